/*
 * Shows the photos of one album as a horizontal pager that settles on one photo at a time, with a
 * "position/total" counter and buttons that act on the photo on screen. The album arrives through
 * the newInstance arguments. onViewCreated wires the pager and starts AlbumMediaLoader, whose
 * onAlbumMediaLoad callback refills the shared item list and jumps back to the first page; each
 * unhide reloads it after 200 ms. Info, share, edit and magic open other activities, and the last
 * three finish the host; delete asks for confirmation and keeps the pager near the removed photo.
 * Back goes to RecentTakenListener when one is set, otherwise it finishes the activity.
 */
package com.nordefen.photoeditor.gridcollages.camera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.DetailsPhotoActivity;
import com.nordefen.photoeditor.gridcollages.util.AnimationListeners;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.camera.helper.adapter.RecentAdapter;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.AdDialog;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditShareActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.FunctionAdapter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumMediaLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.PathUtils;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentTakenFragment extends Fragment implements View.OnClickListener, AlbumMediaLoader.LoaderCallbacks
{
	private LinearLayoutManager layoutManager;
	private View header;
	private View footer;
	private RecyclerView recyclerView;
	private RecentAdapter adapter;
	private Album album;
	private TextView pageIndexText;
	/**
	 * The photo the last button press acted on. The delete confirmation callback reads it again
	 * later, after the dialog is answered.
	 */
	private Item current_item;
	private AlbumMediaLoader albumLoader = new AlbumMediaLoader();
	/**
	 * The same list instance is given to RecentAdapter, so refilling it and calling
	 * notifyDataSetChanged updates the pager.
	 */
	private List<Item> items = new ArrayList<>();
	private RecentTakenListener actionListener;
	private boolean hasPendingLoad = false;
	/**
	 * One handler serves every action button, and each case works on the photo at the first
	 * visible position.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		// With PagerSnapHelper one page fills the view, so the first visible position is the photo
		// being shown. The position is -1 when nothing is laid out.
		final 	int position = layoutManager.findFirstVisibleItemPosition();
			if (position == -1 || items.size() == 0)
			{
				return;
			} else
			{
				// If the position is past the end, current_item keeps its earlier value. It is
				// null only before any photo has been picked.
				if (items != null&&position<items.size())
				{
					current_item = items.get(position);
				}
				if (current_item == null) return;
				// A file-scheme Uri built from the item's path is the input for the editor and
				// magic screens and for the share path lookup.
				final Uri uri = new Uri.Builder().scheme("file").path(current_item.path).build();

				switch (v.getId())
				{
					case R.id.btn_recent_info:
					{
						Intent intent = new Intent(getActivity(), DetailsPhotoActivity.class);
						intent.putExtra("DetailsIsPhotoInfo_activity", current_item);
						startActivity(intent);
					}
					break;
					case R.id.btn_recent_share:
					{
						// Share, edit and magic go on only when SelectionChecker accepts the item;
						// otherwise this case does nothing more.
						if (SelectionChecker.assertAddSelection(
								getActivity(), current_item))
						{
							Intent intent = new Intent(getActivity(), EditShareActivity.class);
							// The file Uri is turned back into a filesystem path by PathUtils and
							// wrapped again with Uri.fromFile for the share screen.
							intent.putExtra("image_uri", Uri.fromFile(new File(PathUtils.getPath(getActivity(), uri))));
							intent.putExtra("from", "_from_recent_taken");
							intent.putExtra("start_type", EditResultActivity.ResultType.OnlyShareResult);
							intent.putExtra("share_from", "share_from_album");
							startActivity(intent);
							getActivity().finish();
						}
					}
					break;
					case R.id.btn_recent_edit:
					{
						if (SelectionChecker.assertAddSelection(
								getActivity(), current_item))
						{
							// Clearing this flag hides the edit red dot the next time the view is
							// created. It also lets the magic dot appear if the magic flag is
							// still set.
							PreferenceHelper.getLocalVarShared(getActivity()).edit().putBoolean("preview_edit_guide_new", false).apply();
							Intent intent = new Intent(getActivity(), BeautyActivity.class);
							intent.putExtra("from", "LionRecentTakenFROM");
							intent.putExtra(
									"beauty_input_uri", uri);
							startActivity(intent);
							getActivity().finish();
						}
					}
					break;
					case R.id.btn_recent_magic:
					{
						if (SelectionChecker.assertAddSelection(
								getActivity(), current_item))
						{
							// Clearing this flag keeps the magic red dot hidden from then on.
							PreferenceHelper.getLocalVarShared(getActivity()).edit().putBoolean("preview_magic_guide_new", false).apply();
							Intent intent = new Intent(getActivity(), MagicLocalActivity.class);
							intent.putExtra("from", "LionRecentTakenFROM");
							intent.putExtra("uri", uri);
							intent.putExtra("uri_string", uri.toString());
							startActivity(intent);
							RecentTakenFragment.this.getActivity().finish();
						}

					}
					break;
					case R.id.btn_recent_delete:
					{
						// The negative button is hidden, so the photo is deleted only in
						// positiveEvent.
						new AdDialog.Builder().setContext(getActivity()).setTitle(getString(R.string.tips)).setMessage(getString(R.string.delete_content))
								.isShowNegativeBtn(false).setListener(new AdDialog.ButtonListener()
						{
							@Override
							public void negativeEvent()
							{

							}

							@Override
							public void positiveEvent()
							{
								LocalBitmapLoader.deletePhoto(getActivity(), current_item);
								// Changes to the list, adapter and pager are posted to the UI
								// thread.
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// The click-time position keeps the pager near the deleted
										// photo. With 5 photos, deleting index 4 leaves 4, so pos
										// becomes 3 and the counter reads "4/4"; deleting index 1
										// stays at 1 and reads "2/4". An empty list leaves the
										// screen through onBackPress.
										items.remove(current_item);
										if (items.size() > 0)
										{
											adapter.setmList(items);
											adapter.notifyDataSetChanged();
											int pos;
											if (position > items.size() - 1)
											{
												pos = items.size() - 1;
											} else if (position < 0)
											{
												pos = 0;
											} else
											{
												pos = position;
											}
											recyclerView.scrollToPosition(pos);
											updatePageIndex(pos + 1, items.size());
										} else
										{
											onBackPress();
										}
									}
								});

							}
						}).build().show();
					}
					break;
					case R.id.btn_gallery:
					{
						if (AppUtils2.isFirstLaunch(getActivity()))
						{
							// On first launch an extra event is logged in addition to the general
							// gallery event.
							AppUtils2.logEvent(getActivity(), "主页-相册-first");
						}
						AppUtils2.logEvent(getActivity(), "主页-相册");
						// When the host was opened from the gallery with the matching extra,
						// finishing it returns there. Otherwise the gallery is opened on top
						// without finishing this screen.
						if (getActivity() != null
								&& getActivity().getIntent().hasExtra(
								"GalleryFROM")
								&& "GalleryFROM".equals(
								getActivity().getIntent().getStringExtra("GalleryFROM")))
						{
							getActivity().finish();
						} else
						{
							Intent intent = new Intent();
							intent.setClass(getActivity(), GalleryMainActivity.class);
							intent.putExtra("cameraFROM", "cameraFROM");
							intent.putExtra("gallery_from", "LionRecentTakenFROM");
							getActivity().startActivity(intent);
						}
					}
					break;
				}
			}

		}
	};

	/**
	 * Every load lands on the first page with the counter at "1/n". With no items, 1 > 0 hides the
	 * counter.
	 */
	private void refreshItems()
	{
		adapter.notifyDataSetChanged();
		recyclerView.scrollToPosition(0);
		updatePageIndex(1, items.size());
	}

	/**
	 * The counter shows only when 1 <= pos <= total. A pager with nothing laid out gives -1 + 1 =
	 * 0 and hides it.
	 */
	private void updatePageIndex(int pos, int total)
	{
		if (pageIndexText != null)
		{
			if (pos > 0 && pos <= total)
			{
				pageIndexText.setText(pos + "/" + total);
				pageIndexText.setVisibility(View.VISIBLE);
			} else
			{
				pageIndexText.setVisibility(View.INVISIBLE);
			}
		}
	}

	public RecentTakenFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Fragments made this way carry the album under "extra_album", which onCreate reads back.
	 * Without arguments, album stays null and is passed to the loader as null.
	 */
	public static RecentTakenFragment newInstance(Album album)
	{
		RecentTakenFragment fragment = new RecentTakenFragment();
		Bundle args = new Bundle();
		args.putParcelable("extra_album", album);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			album = getArguments().getParcelable("extra_album");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_recent_taken_photo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		header = view.findViewById(R.id.header);
		footer = view.findViewById(R.id.footer);
		// Header and footer start hidden and are then animated in; the adapter also receives both
		// views.
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
		AnimationListeners.showTitleSetAnimation(header);
		AnimationListeners.showBottomSetAnimation(footer);
		pageIndexText = (TextView) view.findViewById(R.id.pager_index_text);
		recyclerView = (RecyclerView) view.findViewById(R.id.recent_recyclerview);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RecentAdapter(getActivity(), items);
		adapter.setmHeadler(header);
		adapter.setmFooter(footer);
		recyclerView.setAdapter(adapter);
		// Swipes settle on a single page, which is what lets the first visible position stand for
		// the photo being shown.
		PagerSnapHelper def = new PagerSnapHelper();
		def.attachToRecyclerView(recyclerView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				// The counter is recomputed on every scroll state change, against the adapter's
				// item count.
				int pos = layoutManager.findFirstVisibleItemPosition();
				updatePageIndex(pos + 1, adapter.getItemCount());
			}
		});
		view.findViewById(R.id.btn_gallery).setOnClickListener(itemClickListener);
		view.findViewById(R.id.btn_recent_info).setOnClickListener(itemClickListener);
		view.findViewById(R.id.btn_recent_share).setOnClickListener(itemClickListener);
		view.findViewById(R.id.btn_recent_edit).setOnClickListener(itemClickListener);
		view.findViewById(R.id.btn_recent_delete).setOnClickListener(itemClickListener);
		view.findViewById(R.id.btn_recent_magic).setOnClickListener(itemClickListener);
		view.findViewById(R.id.btn_recent_back).setOnClickListener(this);
		// The magic button shows only when the function order, built from the local server
		// configuration and split on ";", contains F_ART.
		List<FunctionAdapter.FunctionType> list_function = CommonUtils.transString2MainFunction(AppUtils2.getFunctionOrder(getActivity(), CommonUtils.getLocalServerConfiguration(getActivity())), ";");
		if (list_function.contains(FunctionAdapter.FunctionType.F_ART))
		{
			view.findViewById(R.id.btn_recent_magic).setVisibility(View.VISIBLE);
		} else
		{
			view.findViewById(R.id.btn_recent_magic).setVisibility(View.GONE);
		}
		// The edit dot shows until the edit flag is cleared. The magic dot shows only after that
		// and while its own flag is still set, so at most one dot is ever visible.
		if(PreferenceHelper.getLocalVarShared(getActivity()).getBoolean("preview_edit_guide_new", true)){
			view.findViewById(R.id.edit_red_point).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.edit_red_point).setVisibility(View.GONE);
		}
		if(!PreferenceHelper.getLocalVarShared(getActivity()).getBoolean("preview_edit_guide_new", true) && PreferenceHelper.getLocalVarShared(getActivity()).getBoolean("preview_magic_guide_new", true)){
			view.findViewById(R.id.magic_red_point).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.magic_red_point).setVisibility(View.GONE);
		}
		// The host must be a CameraActivity, or this cast throws a ClassCastException.
		albumLoader.onCreate((CameraActivity) getActivity(), this);
		// Shown in the same pass that adds it, the fragment gets no onHiddenChanged(false) the first
		// time.
		albumLoader.load(album);
	}

	@Override
	public void onAlbumMediaLoad(Cursor cursor)
	{
		// Each load replaces the whole list, and rows without a MIME type or content Uri are
		// skipped.
		items.clear();
		while (cursor.moveToNext())
		{
			Item item = Item.valueOf(cursor);

			if (item.mimeType == null) continue;
			if (item.getContentUri() != null)
			{
				items.add(item);
			}
		}
		refreshItems();
	}

	@Override
	public void onAlbumMediaReset()
	{

	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// The null check skips reloads before the view exists. The reload runs 200 ms after
			// the fragment is shown.
			if (recyclerView != null)
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						albumLoader.restartLoad(album, false);
					}
				}, 200);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_recent_back:
				onBackPress();
				break;
		}
	}

	public interface RecentTakenListener
	{
		void recentBackToCamera();
	}

	/**
	 * With a listener set, back returns to the camera instead of finishing the activity.
	 */
	public void setActionListener(RecentTakenListener actionListener)
	{
		this.actionListener = actionListener;
	}

	public void onBackPress()
	{
		if (actionListener != null)
		{
			actionListener.recentBackToCamera();
		} else
		{
			// This also casts the host to CameraActivity. An event is logged only when its
			// userOperated flag is false, and the activity finishes either way.
			if (((CameraActivity) getActivity()).userOperated)
			{

			} else
			{
				AppUtils2.logEvent(getActivity(), "相机-无操作返回");
			}
			getActivity().finish();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
