/*
 * Shows a grid of photo albums from the host GalleryMainActivity, and on an album tap loads that
 * album's media through AlbumMediaLoader into a second grid. Loaded rows are filtered into
 * `items`, handed to MediaListAdapter, and the fragment swaps which RecyclerView is visible. A
 * long press turns on multiple mode, where `checkedItems` tracks the chosen Item objects alongside
 * each Item's `checked` flag. The selection can be deleted one photo at a time through a chain of
 * Handler messages with a progress dialog. It can also be sent to VaultDataManager, whose callback
 * deletes the matched originals. The `deleting` and `encoding` flags are read and written through
 * the same Handler, so those steps run in message order.
 */
package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.AlbumListAdapter;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.MediaListAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.SimpleCameraActivity;
import com.nordefen.photoeditor.gridcollages.common.views.AdDownloadDialog;
import com.nordefen.photoeditor.gridcollages.grid.activity.GridActivity;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditShareActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumMediaLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.PathUtils;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Several methods cast getActivity() to GalleryMainActivity and to MenuUpdateListener, so the host
 * must be both or those calls throw ClassCastException.
 */
public class OtherAlbumMediaFragment extends BaseVaultFragment implements View.OnClickListener, AlbumListAdapter.OnAlbumClickListener, MediaListAdapter.ItemClickListener, VaultDataManager.EncodeFinishedCallback, AlbumMediaLoader.LoaderCallbacks, SelectionPage {
    private View rootView;
    private RecyclerView mediaRecycler;
    private RecyclerView albumRecycler;
    private MediaListAdapter mediaAdapter;
    private AlbumListAdapter albumAdapter;
    /**
     * Stays null until the first onAlbumMediaLoad. checkOneImage, cancelPhotoSelect and
     * countMediaItems read it without a null check, so they rely on a load having run.
     */
    private List<Item> items;
    /**
     * Holds the same Item objects that `items` holds, so `contains` and `remove` match by the
     * objects' equality. This list object is also passed as the payload of MSG_DELETE_NEXT, so
     * clearing it shortens a delete run that is in progress.
     */
    private List<Item> checkedItems = new ArrayList<>();
    /**
     * Set to true only by onItemLongClick and set back to false only by resetMultipleMode. It
     * decides whether a tap opens or picks a photo, and whether back leaves selection or leaves
     * the album.
     */
    private boolean multipleMode;
    private RelativeLayout emptyView;
    /**
     * Created on the first album tap and reused afterwards. setData reloads through it only when
     * it exists.
     */
    private AlbumMediaLoader mediaLoader = null;
    /**
     * The album tapped last. Reloads and the toolbar title read it. onAlbumMediaLoad assumes it is
     * set whenever the loaded list is non-empty.
     */
    private Album currentAlbum = null;
    private int pendingCount = 0;
    /**
     * Becomes true when the delete dialog is shown. It becomes false on cancel, on dismiss or when
     * deletion is done. Each MSG_DELETE_NEXT step checks it, so clearing it ends the run after the
     * current photo.
     */
    public boolean deleting = false;
    private AdDownloadDialog progressDialog;
    private AlertDialog deleteDialog;
    /**
     * Message codes for `handler`. Only their distinctness within that switch matters.
     */
    private final int MSG_SHOW_DELETE_DIALOG = 16;
    private final int MSG_UPDATE_DELETE_TEXT = 17;
    private final int MSG_DELETE_NEXT = 18;
    private final int MSG_DELETE_DONE = 19;
    private final int MSG_ENCODE_PROGRESS = 20;
    private final int MSG_ENCODE_DONE = 21;
    /**
     * Column count for the album grid only. The media grid uses a fixed 4 columns.
     */
    private final int SPAN_COUNT = 3;

    /**
     * Assigns the two inherited fields directly on the new instance, before it is attached.
     */
    public static OtherAlbumMediaFragment newInstance(int sourceType, int pageMode) {
        OtherAlbumMediaFragment fragment = new OtherAlbumMediaFragment();
        fragment.sourceType = sourceType;
        fragment.pageMode = pageMode;
        return fragment;
    }

    /**
     * Returns a new list that is empty when the grouped cursor is null or already closed. Each row
     * of the cursor from AppUtils2.groupItems becomes an Item through Item.valueOf. The `false`
     * flag is passed through unchanged.
     */
    private List<Item> loadItems(Cursor mCursor) {
        List<Item> itemList = new ArrayList<>();
        MatrixCursor cursor1 = AppUtils2.groupItems(mCursor, false);
        if (cursor1 != null && !cursor1.isClosed()) {
            while (cursor1.moveToNext()) {
                Item item = Item.valueOf(cursor1);
                // Date headers and capture tiles are always kept. Other rows are kept only when
                // mimeType is set and getContentUri() is non-null.
                if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * Builds both grids at once, and also wires the empty view. Each album cell gets a 2dp inset
     * on every side, plus 2dp padding on the list. So two neighbouring cells are 2+2 = 4dp apart,
     * and edge cells sit 2+2 = 4dp from the list border.
     */
    private void setupAlbumView(View view) {
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_picture);
        emptyView.setOnClickListener(this);

        final int spacting = DeviceUtils.dpToPx(getActivity(), 2);
        albumRecycler = (RecyclerView) view.findViewById(R.id.rv_albums);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        albumRecycler.setLayoutManager(mGridLayoutManager);
        albumRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacting, spacting, spacting, spacting);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        albumRecycler.setPadding(spacting, spacting, spacting, spacting);
        albumAdapter = new AlbumListAdapter(getActivity(), albumRecycler);
        albumAdapter.registerOnMediaClickListener(this);

        albumRecycler.setAdapter(albumAdapter);
        // The media grid uses the same 2dp inset and padding, so its spacing works out to 4dp in
        // the same way.
        final int decorSpacting = DeviceUtils.dpToPx(getActivity(), 2);
        mediaRecycler = (RecyclerView) view.findViewById(R.id.rv_media);
        mediaAdapter = new MediaListAdapter(getContext(), mediaRecycler);
        mediaAdapter.registerItemClickListener(this);

        // The lookup below must never return more than this span count of 4, because
        // GridLayoutManager rejects an item that asks for more spans than the grid has.
        GridLayoutManager mediaAdapterGridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mediaAdapterGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 3 and 4 take the whole row
                if (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });

        mediaRecycler.setLayoutManager(mediaAdapterGridLayoutManager);
        mediaRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(decorSpacting, decorSpacting, decorSpacting, decorSpacting);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        mediaRecycler.setPadding(decorSpacting, decorSpacting, decorSpacting, decorSpacting);
        mediaRecycler.setAdapter(mediaAdapter);

        // If the host has no albums yet, the adapter stays empty until setData delivers a list.
        List<Album> albums = ((GalleryMainActivity) getActivity()).getAlbums();
        if (albums != null)
            albumAdapter.setData(albums);
    }

    /**
     * Builds only the album grid, the same way setupAlbumView does. It does not touch the empty
     * view. switchRecyclerView calls it when `albumRecycler` is still null.
     */
    private void setupAlbumList(View view) {
        final int spacting = DeviceUtils.dpToPx(getActivity(), 2);
        albumRecycler = (RecyclerView) view.findViewById(R.id.rv_albums);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        albumRecycler.setLayoutManager(mGridLayoutManager);
        albumRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacting, spacting, spacting, spacting);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        albumRecycler.setPadding(spacting, spacting, spacting, spacting);
        albumAdapter = new AlbumListAdapter(getActivity(), albumRecycler);
        albumAdapter.registerOnMediaClickListener(this);
        albumRecycler.setAdapter(albumAdapter);

        List<Album> albums = ((GalleryMainActivity) getActivity()).getAlbums();
        if (albums != null)
            albumAdapter.setData(albums);
    }

    /**
     * Builds only the media grid with its 4-column span rule. switchRecyclerView calls it when
     * `mediaRecycler` is still null.
     */
    private void setupMediaList(View view) {
        final int spacting = DeviceUtils.dpToPx(getActivity(), 2);
        mediaRecycler = (RecyclerView) view.findViewById(R.id.rv_media);
        mediaAdapter = new MediaListAdapter(getContext(), mediaRecycler);
        mediaAdapter.registerItemClickListener(this);

        GridLayoutManager mediaAdapterGridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mediaAdapterGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 3 and 4 take the whole row
                if (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        mediaRecycler.setLayoutManager(mediaAdapterGridLayoutManager);
        mediaRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacting, spacting, spacting, spacting);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        mediaRecycler.setPadding(spacting, spacting, spacting, spacting);
        mediaRecycler.setAdapter(mediaAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_album_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that switchRecyclerView can build a missing grid later from the same inflated
        // layout.
        rootView = view;

        // Both adapters, and so every later adapter call, exist only after this runs.
        setupAlbumView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onViewCreated ran, since `mediaAdapter` is only created there.
        mediaAdapter.releaseAdRes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Returns true when it consumed the back press, which happens only while the media grid is
     * visible. The first press leaves multiple mode. A press outside multiple mode returns to the
     * album grid with the default title. With the album grid showing it returns false, so the host
     * handles back itself.
     */
    public boolean onBack() {
        boolean dealt = false;
        if (mediaRecycler != null && mediaRecycler.getVisibility() == View.VISIBLE) {
            if (multipleMode) {
                resetMultipleMode();
            } else {
                switchRecyclerView(true);
                ((GalleryMainActivity) getActivity()).updateToolbarTitle(R.string.gallery_main_other_album);
            }
            dealt = true;
        }
        return dealt;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Messages from the encode worker thread and the delete chain therefore run their UI work on
     * that thread, one at a time.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DELETE_DIALOG:
                    deleting = true;
                    showDeleteDialog();
                    break;
                case MSG_UPDATE_DELETE_TEXT:
                    updateDeleteDialog(msg.arg1, msg.arg2);
                    break;
                case MSG_DELETE_NEXT: {
                    // deletes one photo per message, then schedules the next one
                    List<Item> items = (List<Item>) msg.obj;
                    int index = msg.arg1;
                    if (index < items.size() && deleting) {
                        Message mMsg = new Message();
                        mMsg.what = MSG_UPDATE_DELETE_TEXT;
                        mMsg.arg1 = index + 1;
                        mMsg.arg2 = items.size();
                        handler.sendMessage(mMsg);

                        Item item = items.get(index);
                        // Only a photo that deletePhoto reports as deleted leaves the grid's list.
                        // The local `items` shadows the field, hence the qualified name.
                        if (LocalBitmapLoader.deletePhoto(getActivity(), item)) {
                            OtherAlbumMediaFragment.this.items.remove(item);
                        }
                        Message nextMsg = new Message();
                        nextMsg.what = MSG_DELETE_NEXT;
                        nextMsg.obj = items;
                        nextMsg.arg1 = index + 1;
                        handler.sendMessageDelayed(nextMsg, 100);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_DELETE_DONE, 1200);
                    }
                }
                break;
                // Clears the selection first. If the album is now empty, resetMultipleMode has
                // already turned off multiple mode, so onBack switches to the album grid.
                // Otherwise the delete dialog stays open here, and onAlbumMediaLoad dismisses it
                // when a new load arrives.
                case MSG_DELETE_DONE:
                    deleting = false;
                    resetMultipleMode();
                    if (OtherAlbumMediaFragment.this.items.size() == 0) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                        onBack();
                    } else {
                        ((GalleryMainActivity) getActivity()).reLoadData();
                    }
                    break;
                // arg1 is the 0-based tick index and arg2 the total. The percentage is computed as
                // a float and truncated: tick 1 of 3 gives 33.33, shown as 33. Ticks run from 0 to
                // total-1, so this case never reaches 100 and "(0/3)" is the first text shown. A
                // tick above the total returns without drawing.
                case MSG_ENCODE_PROGRESS: {
                    encoding = true;
                    int progress = msg.arg1;
                    int max = msg.arg2;
                    if (progress > max)
                        return;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.updateProgress((int) (progress * 100 * 1.0f / max));
                        progressDialog.updateProgressText(getString(R.string.picture_encode),
                                "(" + progress + "/" + max + ")");
                    }
                }
                break;
                // Clearing the flag lets the next showEncodeProgress start a fresh run rather than
                // just re-show the dialog.
                case MSG_ENCODE_DONE:
                    encoding = false;
                    if (progressDialog != null) {
                        progressDialog.updateProgress(100);
                        progressDialog.setComplete(true, R.string.picture_encode_success);
                    }
                    break;
            }
        }

    };

    /**
     * Reads the stock message TextView that AlertDialog creates because the dialog was built with
     * setMessage. The Handler delivers MSG_SHOW_DELETE_DIALOG before any MSG_UPDATE_DELETE_TEXT,
     * so the dialog exists and is showing by then.
     */
    public void updateDeleteDialog(int progress, int max) {
        if (deleteDialog != null) {
            TextView textView = (TextView) deleteDialog.findViewById(android.R.id.message);
            textView.setText(getActivity().getString(R.string.multiple_photo_delete_dialog_message, progress + "/" + max));
        }
    }

    /**
     * The first message is formatted with an empty progress string. The key listener consumes
     * every key, back included, and outside taps are off. The dialog therefore closes only through
     * the cancel button or from code, and either way `deleting` becomes false.
     */
    public void showDeleteDialog() {
        deleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.multiple_photo_delete_dialog_title)
                .setMessage(getActivity().getString(R.string.multiple_photo_delete_dialog_message, ""))
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleting = false;
                        resetMultipleMode();
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        deleting = false;
                    }
                }).create();

        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        deleteDialog.show();
    }

    /**
     * Returns how many photos were queued, not how many were deleted, because deletion runs later
     * through the Handler. It returns 0 when the host is not a GalleryMainActivity or nothing is
     * checked. The show message is sent before the first delete step so that `deleting` is already
     * true when that step checks it.
     */
    public int deleteCheckedPhotos() {
        int photoNumber = 0;
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof GalleryMainActivity))
            return photoNumber;
        List<Item> list = checkedItems;
        if (list == null || list.size() < 1) {
            return photoNumber;
        }

        handler.sendEmptyMessage(MSG_SHOW_DELETE_DIALOG);
        Message msg = new Message();
        msg.what = MSG_DELETE_NEXT;
        msg.arg1 = 0;
        msg.obj = list;
        handler.sendMessage(msg);

        photoNumber = list.size();
        return photoNumber;
    }

    /**
     * Deletes synchronously through FileUtils.deleteImage and logs each result. It then removes
     * every given item from `items` whether or not its delete succeeded, clears the selection and
     * asks the host to reload.
     */
    public void deletePhotos(List<Item> deletedList) {
        for (Item item : deletedList) {
            boolean success = FileUtils.deleteImage(getActivity(), item);
            Log.d("MediaTag", "deletePhoto: " + success);
        }
        items.removeAll(deletedList);
        resetMultipleMode();
        if (getActivity() != null)
            ((GalleryMainActivity) getActivity()).reLoadData();
    }

    public int getCheckedPhotoNumber() {
        return checkedItems != null ? checkedItems.size() : 0;
    }

    /**
     * `position` indexes `items`, the same list the adapter shows. Nothing here prevents adding an
     * item twice, so callers check `contains` first.
     */
    public void checkOneImage(View view, int position) {
        items.get(position).checked = true;
        checkedItems.add(items.get(position));
        mediaAdapter.notifyItemChanged(position);
        refreshTitle();
    }

    public void cancelPhotoSelect(View view, int position) {
        items.get(position).checked = false;
        mediaAdapter.notifyItemChanged(position);
        checkedItems.remove(items.get(position));
        refreshTitle();
    }

    /**
     * Clears only the flag and redraws. It leaves `checkedItems` alone so a caller looping over
     * that list does not change it mid-loop, and that caller removes the entries afterwards, as
     * encodeImages does.
     */
    public void cancelPhotoSelectForLoop(View view, int position) {
        items.get(position).checked = false;
        mediaAdapter.notifyItemChanged(position);
        refreshTitle();
    }

    /**
     * Counts only real photos, leaving out ad, capture and date rows. For rows [date, a, b, date,
     * c] it returns 3.
     */
    private int countMediaItems() {
        int count = 0;
        if (items.size() == 0) return count;
        for (Item item : items) {
            if (!item.isAD() && !item.isCapture() && !item.isDate())
                count++;
        }
        return count;
    }

    /**
     * Sets the toolbar to "checked/total photos", for example 2 checked of 5 gives "2/5", then
     * asks the host to refresh its menu.
     */
    private void refreshTitle() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int total = items.size();
            String mediaCount = checkedItems.size() + "/" + countMediaItems();
            if (!getMultipleMode()) {
            }
            ((GalleryMainActivity) activity).updateToolbarTitle(mediaCount);
            ((MenuUpdateListener) activity).updateMenu(2);
        }
    }

    /**
     * True from the first progress tick until MSG_ENCODE_DONE. While it is true,
     * showEncodeProgress only re-shows the dialog.
     */
    private boolean encoding = false;

    /**
     * The dialog is built once and reset to 0 on each new run. The worker thread does not follow
     * the vault work: it posts one timed tick per checked item, then done. Ticks come every 500 ms
     * when there are more than two items, otherwise every 1000 ms. Three items tick at about 0.5,
     * 1.0 and 1.5 s; two items tick at 1 and 2 s.
     */
    private void showEncodeProgress() {
        if (encoding) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog == null) {
                progressDialog = new AdDownloadDialog.Builder(getActivity()).setMax(100).setListener(new AdDownloadDialog.CancelListener() {
                    @Override
                    public void cancelClicked() {
                        progressDialog.dismiss();
                    }
                }).build();
                progressDialog.setCanceledOnTouchOutside(false);
            } else {
                progressDialog.updateProgress(0);
            }
            progressDialog.show();
            progressDialog.setComplete(false);
            progressDialog.updateProgress(0);
            progressDialog.updateProgressText(getString(R.string.picture_encode));

            // Read once before the thread starts, so later changes to the selection do not change
            // the number of ticks.
            final int total = checkedItems.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < total; i++) {
                        Message message = new Message();
                        message.what = MSG_ENCODE_PROGRESS;
                        message.arg1 = i;
                        message.arg2 = total;
                        try {
                            if(total > 2) {
                                Thread.sleep(500);
                            } else {
                                Thread.sleep(1000);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.sendMessage(message);
                    }
                    handler.sendEmptyMessage(MSG_ENCODE_DONE);
                }
            }).start();
        }
    }

    /**
     * Checks each selected item with SelectionChecker. A rejected item is unchecked in the grid
     * during the loop and removed from `checkedItems` only after it, so the indexed loop never
     * skips an entry. Accepted items become file URIs for the vault. The return value is how many
     * were submitted. When it is 0, no dialog is shown and no vault call is made.
     */
    public int encodeImages() {
        int result = 0;
        if (checkedItems != null) {
            List<Item> errors = new ArrayList<>();
            final List<Uri> encodeUris = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                if (!SelectionChecker.assertAddSelection(getActivity(), checkedItems.get(i), true)) {
                    errors.add(checkedItems.get(i));
                    int position = items.indexOf(checkedItems.get(i));
                    if (position >= 0) {
                        cancelPhotoSelectForLoop(null, position);
                    }
                } else {
                    encodeUris.add(FileUtils.contentUri2FileUri(getContext(), checkedItems.get(i).getContentUri()));
                }
            }
            checkedItems.removeAll(errors);

            if (encodeUris.size() > 0) {
                showEncodeProgress();
                // Registering this fragment makes VaultDataManager call encodeFinished with the
                // URIs it handled.
                VaultDataManager.getInstance().registerVaultCallback(OtherAlbumMediaFragment.this).itemsToPrivacy(encodeUris, 1);
            }
            result = encodeUris.size();
        }
        return result;
    }

    @Override
    public void encodeFinished(final List<Uri> uris) {
        // Iterates a snapshot so that changes to the selection during matching cannot disturb the
        // loop. A checked item matches when the path of its converted file URI equals the path of
        // a returned URI.
        List<Item> testItems = new ArrayList<>(checkedItems);
        final List<Item> matchItems = new ArrayList<>();
        for (Item item : testItems) {
            for (Uri uri : uris) {
                Uri fileUri = FileUtils.contentUri2FileUri(getActivity(), item.uri);
                if (fileUri != null && fileUri.getPath().equals(uri.getPath()))
                    matchItems.add(item);
            }
        }

        Log.d("MediaTag17", "encodeSuccess:" + uris.size() + "; " + matchItems.size());
        // deletePhotos runs one second later on the Handler's thread, whatever thread delivered
        // this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deletePhotos(matchItems);
            }
        }, 1000);
    }

    public boolean getMultipleMode() {
        return multipleMode;
    }

    /**
     * Only the empty view is handled. It opens CameraActivity with from=cameraBtn and logs an
     * event, plus a second event on first launch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_no_picture: {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra("from", "cameraBtn");
                getActivity().startActivity(intent);
                if (AppUtils2.isFirstLaunch(getActivity())) {
                    AppUtils2.logEvent(getActivity(), "相册-相机-first");
                }
                AppUtils2.logEvent(getActivity(), "相册-相机");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Every tap restarts the load for the tapped album. The result arrives in onAlbumMediaLoad,
     * which switches the grids.
     */
    @Override
    public void onAlbumClick(Album album, Item item, int position) {
        if (mediaLoader == null) {
            mediaLoader = new AlbumMediaLoader();
            mediaLoader.onCreate(getActivity(), this);
        }
        currentAlbum = album;
        mediaLoader.restartLoad(currentAlbum, false);
    }

    @Override
    public void onItemClick(View view, Item item, int position) {
        // A null path, or a path naming no existing file, stops here with the damaged-picture toast
        // in either mode.
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new File(item.path).exists()) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        }
        // In single mode the result depends on which screen opened the host. For Beauty,
        // MagicLocal, SimpleCamera and EffectPIP, an accepted photo is returned as a file URI and
        // the host finishes. For Grid, the photo is added to the grid selection and the host stays
        // open. For any other screen a preview opens.
        if (!multipleMode) {
            GalleryMainActivity activity = (GalleryMainActivity) getActivity();
            if (activity != null) {
                if (BeautyActivity.class.getSimpleName().equals(activity.getmFrom())) {
                    if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                        Intent intent = new Intent();
                        // Built from the raw file path with the file scheme, not from the content
                        // URI.
                        Uri uri = new Uri.Builder().scheme("file").path(item.path).build();
                        intent.setData(uri);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                } else if (MagicLocalActivity.class.getSimpleName().equals(activity.getmFrom()) || SimpleCameraActivity.class.getSimpleName().equals(activity.getmFrom())) {
                    if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                        Intent intent = new Intent();
                        Uri uri = new Uri.Builder().scheme("file").path(item.path).build();
                        intent.setData(uri);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                } else if (EffectPIPActivity.class.getSimpleName().equals(activity.getmFrom())) {
                    if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                        Intent intent = new Intent();
                        Uri uri = new Uri.Builder().scheme("file").path(item.path).build();
                        intent.setData(uri);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                } else if (GridActivity.class.getSimpleName().equals(activity.getmFrom())) {
                    if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                        activity.updateGridSelect(Item.ItemtoPhotoInfo(item));
                    }
                } else {
                    // Calling equals on the literal also copes with the extra being null. Both
                    // branches open the same preview and differ only by forwarding cameraFROM.
                    if (activity.getIntent().hasExtra("cameraFROM") && "cameraFROM".equals(activity.getIntent().getStringExtra("cameraFROM"))) {
                        Intent intent = new Intent(getActivity(), MediaPreviewActivity.class);
                        intent.putExtra("extra_album", currentAlbum);
                        intent.putExtra("cameraFROM", "cameraFROM");
                        intent.putExtra("from", "_from_album");
                        intent.putExtra("extra_item", item);
                        intent.putExtra("createTimeMillis", activity.mCreateTimeMillis);
                        startActivity(intent);
                        if (AppUtils2.isFirstLaunch(getActivity())) {
                            AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片-first");
                        }
                        AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片");
                    } else {
                        Intent intent = new Intent(getActivity(), MediaPreviewActivity.class);
                        intent.putExtra("extra_album", currentAlbum);
                        intent.putExtra("extra_item", item);
                        intent.putExtra("from", "_from_album");
                        intent.putExtra("createTimeMillis", activity.mCreateTimeMillis);
                        startActivity(intent);

                        if (AppUtils2.isFirstLaunch(getActivity())) {
                            AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片-first");
                        }
                        AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片");
                    }
                }
            }
        } else {
            // Toggles the tapped item. `position` must index `items`, the list given to the
            // adapter.
            if (checkedItems.contains(items.get(position))) {
                cancelPhotoSelect(view, position);
            } else {
                checkOneImage(view, position);
            }
        }
    }

    /**
     * Applies the same file checks as a tap. When the host was opened from Beauty, MagicLocal,
     * EffectPIP or Grid, a long press does nothing. SimpleCamera is not in that list, so from
     * there it does enter multiple mode. An item that is already checked stays checked.
     */
    @Override
    public void onItemLongClick(View view, Item item, int position) {
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new File(item.path).exists()) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        }
        GalleryMainActivity mActivity = (GalleryMainActivity) getActivity();
        if (mActivity != null && (BeautyActivity.class.getSimpleName().equals(mActivity.getmFrom()) || MagicLocalActivity.class.getSimpleName().equals(mActivity.getmFrom()) || EffectPIPActivity.class.getSimpleName().equals(mActivity.getmFrom()) || GridActivity.class.getSimpleName().equals(mActivity.getmFrom()))) {

        } else {
            multipleMode = true;
            if (!checkedItems.contains(items.get(position))) {
                checkOneImage(view, position);
                if (AppUtils2.isFirstLaunch(getActivity())) {
                    AppUtils2.logEvent(getActivity(), "相册图片列表-选中图片-first");
                }
                AppUtils2.logEvent(getActivity(), "相册图片列表-选中图片");

            }
        }
    }

    /**
     * Clears state only when in multiple mode, but always resets the title to the album name, or
     * the default when there is none, and refreshes the menu. Clearing `checkedItems` also empties
     * the payload of any delete run still in progress.
     */
    public void resetMultipleMode() {
        if (multipleMode) {
            multipleMode = false;

            if (checkedItems != null)
                checkedItems.clear();
            if (items != null) {
                for (Item item : items) {
                    item.checked = false;
                }
            }
            if (mediaAdapter != null)
                mediaAdapter.notifyDataSetChanged();

        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (currentAlbum != null && currentAlbum.getDisplayName(getActivity()) != null)
                ((GalleryMainActivity) activity).updateToolbarTitle(currentAlbum.getDisplayName(getActivity()));
            else
                ((GalleryMainActivity) activity).updateToolbarTitle(R.string.gallery_main_other_album);
            ((MenuUpdateListener) activity).updateMenu(2);
        }
    }

    /**
     * Acts only when exactly one item is checked and passes SelectionChecker. It resolves the file
     * path from the content URI and opens BeautyActivity. Any other count returns silently.
     */
    public void editOneImage() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (checkedItems != null && checkedItems.size() == 1) {
            Item item = checkedItems.get(0);
            if (SelectionChecker.assertAddSelection(activity, item)) {
                Uri contentUri = item.getContentUri();
                Uri uri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), contentUri)));
                Intent intent = new Intent(getActivity(), BeautyActivity.class);
                intent.putExtra("from", "gallery_folder_detail");
                intent.putExtra("beauty_input_uri", uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Works like editOneImage but opens the share screen. A checked count other than one shows a
     * toast. A single item that fails SelectionChecker returns without one.
     */
    public void shareOneImage() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (checkedItems != null && checkedItems.size() == 1) {
            Item item = checkedItems.get(0);
            if (SelectionChecker.assertAddSelection(activity, item)) {
                Uri contentUri = item.getContentUri();
                Uri uri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), contentUri)));
                Intent intent = new Intent(getActivity(), EditShareActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("from", "_from_folder_detail");
                intent.putExtra("start_type", EditResultActivity.ResultType.OnlyShareResult);
                intent.putExtra("share_to", "share_to_ins");
                intent.putExtra("share_from", "share_from_album");
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), "請選擇單張圖片分享", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAlbumMediaReset() {

    }

    /**
     * Dismisses a delete dialog left open by the done step. It refills the existing `items` object
     * in place rather than replacing it. An empty result returns to the album grid with the
     * default title. Otherwise the media grid shows, titled with `currentAlbum`, which
     * onAlbumClick set before loading.
     */
    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        List<Item> mediaItems = loadItems(cursor);
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        items.addAll(mediaItems);

        if (items.size() == 0) {
            mediaAdapter.setData(items);
            mediaAdapter.notifyDataSetChanged();
            switchRecyclerView(true);
            ((GalleryMainActivity) getActivity()).updateToolbarTitle(R.string.gallery_main_other_album);
        } else {
            mediaAdapter.setData(items);
            mediaAdapter.notifyDataSetChanged();
            switchRecyclerView(false);
            ((GalleryMainActivity) getActivity()).updateToolbarTitle(currentAlbum.getDisplayName(getActivity()));
        }
    }

    /**
     * Returns early before the view exists. A single album with an empty cover path counts as no
     * pictures: the empty view shows and the adapter keeps its old data. More than one album
     * always replaces the data, and an empty list shows the empty view.
     */
    public void setData(List<Album> data) {
        if (albumAdapter == null) return;
        if (data.size() == 1) {
            Album album = data.get(0);
            if (album != null && !album.getCoverPath().equals("")) {
                albumAdapter.setData(data);
                albumAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (data.size() > 1) {
            albumAdapter.setData(data);
            albumAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // When an album is open, it is reloaded 200 ms later so its grid reflects the new album
        // data.
        if (mediaRecycler.getVisibility() == View.VISIBLE && currentAlbum != null && mediaLoader != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaLoader.restartLoad(currentAlbum, false);
                }
            }, 200);
        }
    }

    /**
     * Builds a missing grid from `rootView`, or returns if there is no view yet. It switches only
     * when the other grid is the visible one, so asking for the grid already shown, or calling
     * while both are hidden, changes nothing.
     */
    public void switchRecyclerView(boolean isShowAlbumRV) {
        if (albumRecycler == null) {
            if (rootView == null)
                return;
            setupAlbumList(rootView);
        }
        if (mediaRecycler == null) {
            if (rootView == null)
                return;
            setupMediaList(rootView);
        }
        if (isShowAlbumRV) {
            if (mediaRecycler != null && mediaRecycler.getVisibility() == View.VISIBLE) {
                mediaRecycler.setVisibility(View.GONE);
                albumRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            if (mediaRecycler != null && albumRecycler.getVisibility() == View.VISIBLE) {
                albumRecycler.setVisibility(View.GONE);
                mediaRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The host implements this. refreshTitle and resetMultipleMode cast the activity to it and
     * pass 2.
     */
    public interface MenuUpdateListener {
        void updateMenu(int current);
    }
}
