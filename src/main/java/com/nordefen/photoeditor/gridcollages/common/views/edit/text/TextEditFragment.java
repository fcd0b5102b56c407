/*
 * Lets the user place, retype and style text stickers over the image being edited, then draws them
 * into that image. onViewCreated wires the sticker view, the option buttons, the font list and the
 * effect pager, and OptionClickListener sends each tap to the text dialog, the font panel, the
 * color menu, the shader dialog or the effect panel. holder.sticker is the sticker the text input
 * dialog edits; addNewSticker, the change-text option and FocusCleared events set it. The font and
 * effect panels open one at a time: each opening path first calls effectgone, which closes both.
 * done draws the stickers into a bitmap and saves it on a worker thread when at least one sticker
 * exists, and otherwise only hides the editor.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.text;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.adapter.TextEffectGroupPagerAdapter;
import com.nordefen.photoeditor.gridcollages.common.adapter.TextEffectPagerAdapter;
import com.nordefen.photoeditor.gridcollages.common.adapter.TextStyleAdapter;
import com.nordefen.photoeditor.gridcollages.common.model.FontInfo;
import com.nordefen.photoeditor.gridcollages.common.model.LabeledFlag;
import com.nordefen.photoeditor.gridcollages.common.utils.BitmapUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.fontutil.FontLoader;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.doodle.ColorPickerDialog;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.view.dialog.CheckedListDialog;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.flurry.android.FlurryAgent;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerIcon.StickerIconType;
import com.fentedex.photoedit.sticker.TextSticker;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.StickerPhotoView;

public class TextEditFragment extends EditFragment implements AdapterView.OnItemClickListener {

	/**
	 * Shows the background image and holds the stickers; it is found in onViewCreated and
	 * destroyed in onDestroyView.
	 */
	private StickerPhotoView stickerView;

	private ListView fontListView;

	private FrameLayout styleLayout;

	/**
	 * True while the font panel is closed; the style button, onItemClick and effectgone update it.
	 */
	private boolean styleHidden = true;

	private FrameLayout effectLayout;

	private ViewPager effectPager;
	/**
	 * the whole editor view
	 */
	private View rootView;
	/**
	 * buttons edit s t y l e
	 */
	private View addTextButton, changeTextButton, textStyleButton, textColorButton, textShaperButton, textEffectButton;

	private ColorPickerDialog colorPicker;

	private TextInputDialog textDialog;

	/**
	 * Set only by colorListener, and only when no sticker is selected and the text is the color
	 * target.
	 */
	private int textColor = Color.BLACK;

	private int shaderColor = Color.WHITE;

	/**
	 * Index checked in the shader dialog, whose options are "have" then "none", so 0 means the
	 * selected sticker has a shader.
	 */
	private int shaperMode = 1;

	/**
	 * Pending shader choice for stickers not yet created; 0 makes addNewSticker apply shaderColor
	 * as a shader.
	 */
	private int shaderMode = 1;

	/**
	 * Color target picked in the color menu: 0 is the text and 1 is the shader; passed to
	 * updateTextColor.
	 */
	private int editTarget = 0;

	private String text;

	private AssetManager assets;

	private View guideView;

	private boolean effectHidden = true;

	/**
	 * Each name is both an asset folder that loadEffectAssets lists and a key into effectFiles.
	 */
	private static final String[] effectNames = {
			"texteffect_stripe",
	};
	/**
	 * Wrapper kept in a final field so the anonymous listeners all read and write the same sticker
	 * reference.
	 */
	private static class StickerHolder {
		TextSticker sticker;
	}

	/**
	 * Maps an effect folder to its asset paths, for example "texteffect_stripe" to
	 * "texteffect_stripe/" plus each file name listed in that folder.
	 */
	private HashMap<String, List<String>> effectFiles = new HashMap<>();

	private ImageView switchButton;
	private final StickerHolder holder = new StickerHolder();

	/**
	 * Kept so showToast can cancel the previous toast instead of queuing another behind it.
	 */
	private Toast toast;

	/**
	 * Gives focus back to holder.sticker when nothing is selected; the change-text option calls it
	 * after opening the dialog.
	 */
	private void ensureStickerSelected() {
		if (stickerView.getCurrentSticker() == null) {
			stickerView.setCurrentSticker(holder.sticker);
		}
	}

	/**
	 * setup and show guide view
	 *
	 * @param rootView the rootview containing the stub view
	 */
	private void setupGuide(View rootView) {
		if (rootView != null) {
			final ViewStub stub = (ViewStub) rootView.findViewById(R.id.ly_guide_text);
			guideView = stub.inflate();
			View confirm = rootView.findViewById(R.id.edit_text_relat_i_know);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guideView.setVisibility(View.GONE);
					// Storing 2 stops textDialogListener from showing the guide again, since it
					// shows the guide only while the value is 1.
					PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("text_gesture_guide", 2).apply();
				}
			});
			guideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guideView.setVisibility(View.GONE);
					PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("text_gesture_guide", 2).apply();
				}
			});
		}
	}

	private void showToast(String content) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(getBeautyActivity(), content, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Decodes the asset at path and applies it to the selected sticker. It returns true whenever a
	 * bitmap decoded, even if only a hint toast was shown; a failed open or decode is swallowed
	 * and returns false.
	 */
	private boolean applyEffect(int position, String path) {
		boolean flag = false;
		try {
			Log.d("Mr", "EffectOnclick::::" + path);
			if (path != null) {
				InputStream isEffect = assets.open(path);
				final Bitmap effectBmp;
				// The finally block closes the asset stream even when decoding throws.
				try {
					effectBmp = InputStream2Bitmap(isEffect);
				} finally {
					isEffect.close();
				}
				if (effectBmp != null) {
					if (stickerView.getCurrentSticker() != null) {
						stickerView.getStickerView().setTextEffect(effectBmp);
					} else if (stickerView.getStickerCount() != 0) {
						showToast(getString(R.string.text_checktext));
					} else {
						showToast(getString(R.string.text_addtext));
					}
					flag = true;
				}
			}
		} catch (Exception ignored) {
		}
		return flag;
	}

	@Override
	public boolean done() {
		// Any sticker counts as a change, so even a sticker still holding the blank placeholder is
		// saved.
		if (isChanged())
			saveEdit();
		else
			hideListener.onHide(BeautyActivity.EditType.Text);
		return true;
	}

	@Override
	protected boolean isChanged() {
		return stickerView.getStickerCount() > 0;
	}
	private TextEffectGroupPagerAdapter.OnTextEffectItemClickedListener effectListener = new TextEffectGroupPagerAdapter.OnTextEffectItemClickedListener() {
		@Override
		public void onClick(int position, String path) {
			if (applyEffect(position, path)) {
			}
		}
	};
	/**
	 * Closes whichever panel is open; the null checks cover calls made before onViewCreated has
	 * found the layouts.
	 */
	public void effectgone() {
		if (effectLayout != null && !effectHidden) {
			effectLayout.setVisibility(View.GONE);
			effectHidden = true;
		}
		if (styleLayout != null && !styleHidden) {
			styleLayout.setVisibility(View.GONE);
			styleHidden = true;
		}
	}
	@Override
	public void onAttach(Context context) {
		// Fonts load at attach time so the list is filled before onViewCreated builds the
		// TextStyleAdapter from it.
		super.onAttach(context);
		fonts = new ArrayList<>();
		fonts.addAll(FontLoader.getAllFonts(context));
	}

	/**
	 * Indexed by the font list position in onItemClick.
	 */
	private List<FontInfo> fonts;

	public Bitmap InputStream2Bitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Single listener for the six option buttons and the switch button.
	 */
	public class OptionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_add_text:
					effectgone();
					addNewSticker();
					break;
				case R.id.ll_change_text:
					effectgone();
					if (stickerView.getCurrentSticker() instanceof TextSticker) {
						// Remembers the selected sticker in holder so textChangeListener edits it,
						// and locks focus while the dialog is open.
						text = ((TextSticker) stickerView.getCurrentSticker()).getText();
						holder.sticker = (TextSticker) stickerView.getCurrentSticker();
						stickerView.lockStickerFocus(true);
						textDialog.setText(text);
						textDialog.show(getFragmentManager(), "TextDialogFragment");
						styleLayout.setVisibility(View.GONE);
						ensureStickerSelected();
					} else if (stickerView.getStickerCount() != 0) {
						showToast(getString(R.string.text_checktext));
					} else {
						showToast(getString(R.string.text_addtext));
					}
					break;
				case R.id.ll_textstyle_text:
					// When closed, the panel opens only if a text sticker is selected; styleHidden
					// becomes false either way, so the next tap goes to effectgone.
					if (styleHidden) {
						effectgone();
						styleLayout.setVisibility(View.GONE);
						if (stickerView.getCurrentSticker() instanceof TextSticker) {
							styleLayout.setVisibility(View.VISIBLE);
						} else if (stickerView.getStickerCount() == 0) {
							showToast(getString(R.string.text_addtext));
						} else {
							showToast(getString(R.string.text_checktext));
						}
						styleHidden = false;
					} else {
						effectgone();
					}
					break;
				case R.id.ll_textcolor_text:
					effectgone();
					showColorMenu(textColorButton);
					break;
				case R.id.ll_textshaper_text:
					effectgone();
					showShaperDialog();
					break;
				case R.id.ll_texteffect_text:
					// The effect panel opens even with nothing selected; applyEffect shows the
					// hint when an effect is then tapped.
					if (effectHidden) {
						effectgone();
						effectLayout.setVisibility(View.VISIBLE);
						effectHidden = false;
					} else {
						effectgone();
					}
					break;
				case R.id.tf_btn_switch:
					if (stickerView.getCurrentSticker() instanceof TextSticker) {
						// Clears the effect only when the selection is a text sticker; the panels
						// close in both branches.
						stickerView.getStickerView().cleanTextEffect();
						effectgone();
					} else {
						effectgone();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_edit_text, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stickerView.destroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On showing again, the background is reloaded from the current display image and a fresh
		// blank sticker is added.
		if (!hidden) {
			if (stickerView != null) {
				stickerView.setBackgroundImageBitmap(BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay()));
			}
			addNewSticker();
		} else
			effectgone();
	}

	@Override
	protected void onHide() {
		// First back press only dismisses a visible guide and marks it seen; the next one discards
		// all stickers and leaves.
		if ((guideView != null) && (guideView.getVisibility() == View.VISIBLE)) {
			guideView.setVisibility(View.GONE);
			PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("text_gesture_guide", 2).apply();
		} else {
			stickerView.removeAllStickers();
			hideListener.onHide(BeautyActivity.EditType.Text);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int pos, long id) {
		if (stickerView.getCurrentSticker() != null) {
			// The cast assumes the selected sticker is a TextSticker.
			String text = ((TextSticker) stickerView.getCurrentSticker()).getText();
			try {
				stickerView.getStickerView().updateTextStyle(fonts.get(pos).typeface, text);
			} catch (ArrayIndexOutOfBoundsException ex) {
				Map<String, String> eventParams = new ArrayMap<>();
				eventParams.put("ItemClick Position", String.valueOf(pos));
				eventParams.put("Fragment FontList Length", String.valueOf(fonts.size()));
				eventParams.put("Widget Adapter DataSet Length", String.valueOf(fontListView.getAdapter().getCount()));
				FlurryAgent.logEvent("TextEditFragment FontList ArrayIndexOutOfBoundsException", eventParams);

				stickerView.getStickerView().updateTextStyle(Typeface.DEFAULT, text);
			}
		}
		// The panel closes after any pick, including one made with nothing selected.
		styleLayout.setVisibility(View.GONE);
		styleHidden = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on pause so the loading dialog is not left showing over a paused screen.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		dialog = new LoadingDialog(getBeautyActivity());

		// Default preferences hold "text_edit_color", the saved text color.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		//----------------init edit dialog---------------//
		textDialog = new TextInputDialog(getBeautyActivity(), textChangeListener, textDialogListener);
		stickerView = (StickerPhotoView) view.findViewById(R.id.spv_edit);
		stickerView.setBackgroundImageBitmap(BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay()));

		addTextButton = view.findViewById(R.id.ll_add_text);
		changeTextButton = view.findViewById(R.id.ll_change_text);
		textStyleButton = view.findViewById(R.id.ll_textstyle_text);
		textColorButton = view.findViewById(R.id.ll_textcolor_text);
		textShaperButton = view.findViewById(R.id.ll_textshaper_text);
		textEffectButton = view.findViewById(R.id.ll_texteffect_text);

		stickerView.setStickerViewLocked(false);
		stickerView.setStickerViewConstrained(true);
		switchButton = (ImageView) view.findViewById(R.id.tf_btn_switch);

		styleLayout = (FrameLayout) view.findViewById(R.id.fram_style_text);
		effectLayout = (FrameLayout) view.findViewById(R.id.fram_text_effect);
		assets = getBeautyActivity().getAssets();
		// Effects load before the pager adapter is built so effectFiles is already filled when the
		// adapter gets it.
		for (String name : effectNames)
			loadEffectAssets(name);
		effectPager = (ViewPager) view.findViewById(R.id.texteffect_view_pager);
		List<LabeledFlag> flags = new ArrayList<>();
		for (int j = 0; j < effectNames.length; j++) {
			LabeledFlag offFlag = new LabeledFlag();
			offFlag.label = effectNames[j];
			offFlag.on = (j == 0);
			flags.add(offFlag);
		}
		TextEffectPagerAdapter adapter = new TextEffectPagerAdapter(getBeautyActivity(), effectNames, effectFiles);
		adapter.setOnTextEffectItemClickedListener(effectListener);
		effectPager.setAdapter(adapter);
		effectPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}

		});
		styleLayout = (FrameLayout) view.findViewById(R.id.fram_style_text);
		fontListView = (ListView) view.findViewById(R.id.list_style_text);
		fontListView.setAdapter(new TextStyleAdapter(getBeautyActivity(), fonts));
		fontListView.setOnItemClickListener(this);
		stickerView.setStickerIcons(getBeautyActivity(),
				new StickerIconType[]{StickerIconType.Delete, StickerIconType.ZoomIn,
						StickerIconType.LeftPerspective, StickerIconType.RightPerspective,
						StickerIconType.UpPerspective, StickerIconType.DownPerspective});

		// When the sticker view reports a new sticker, the text dialog opens empty with focus
		// locked, so typing edits holder.sticker.
		stickerView.registerStickerListener(StickerPhotoView.StickerEvent.NewSticker, new StickerPhotoView.ValueConsumer<Sticker>() {

			@Override
			public void consume(Sticker newSticker) {
				text = "";
				stickerView.lockStickerFocus(true);
				textDialog.setText(text);
				textDialog.show(getFragmentManager(), "TextDialogFragment");
				styleLayout.setVisibility(View.GONE);
			}
		});
		setListener();
		// Remembers the last text sticker that lost focus so later dialog edits still have a
		// target.
		stickerView.registerStickerListener(StickerPhotoView.StickerEvent.FocusCleared, new StickerPhotoView.ValueConsumer<Sticker>() {

			@Override
			public void consume(Sticker t) {
				if(t instanceof TextSticker){
					holder.sticker = (TextSticker) t;
				}
			}
		});
	}

	@Override
	public void reset() {
		onHide();
	}

	/**
	 * Shows the loading dialog, saves on a worker thread, then dismisses it and reports the edit
	 * as applied on the UI thread.
	 */
	public void saveEdit() {
		dialog.setLoadingText(getString(R.string.loading_title));
		dialog.show();
		// The bitmap must be drawn before removeAllStickers, or the stickers would be missing from
		// the saved image.
		final Bitmap bitmap = stickerView.createBitmapWithInitialScale();
		stickerView.removeAllStickers();
		new Thread(new Runnable() {

			@Override
			public void run() {

				getMagicImageDisplay().setImageBitmap(bitmap);
				// A fixed file name, so each save overwrites the previous temp file.
				String path = FilePaths.encodeTempEditFolder(getBeautyActivity())
						+ File.separator + "text_edit_temp_file.jpeg";
				Uri uri = PictureSaver.savePicture(bitmap, path);
				getMagicImageDisplay().setmOriginBitmapUri(uri);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						hideListener.onHide(BeautyActivity.EditType.Text, true);

					}
				});
			}
		}).start();
	}

	public void setListener() {
		OptionClickListener mOptionClickListener = new OptionClickListener();

		addTextButton.setOnClickListener(mOptionClickListener);
		changeTextButton.setOnClickListener(mOptionClickListener);
		textStyleButton.setOnClickListener(mOptionClickListener);
		textColorButton.setOnClickListener(mOptionClickListener);
		textShaperButton.setOnClickListener(mOptionClickListener);
		textEffectButton.setOnClickListener(mOptionClickListener);
		switchButton.setOnClickListener(mOptionClickListener);
		// A tap on the photo or outside it ends the current edit.
		stickerView.registerOnPhotoTapListener(new StickerPhotoView.PairConsumer<Float, Float>() {
			@Override
			public void consume(Float x, Float y) {
				finishEditing();
			}
		});
		stickerView.registerOnOutsidePhotoTapListener(new Runnable() {
			@Override
			public void run() {
				finishEditing();
			}
		});

	}

	/**
	 * Drops an untyped placeholder sticker, releases sticker focus, then closes both panels.
	 */
	private void finishEditing() {
		textAdded();
		stickerView.cancelHandlingStickerFocus();
		effectgone();
	}

	/**
	 * Drops the current sticker when it is the held sticker and still carries the single-space
	 * placeholder set in addNewSticker, so a text box that was never typed into is not kept.
	 */
	public void textAdded() {
		if(holder.sticker != null && holder.sticker == stickerView.getCurrentSticker() && " ".equals(holder.sticker.getText()))
			stickerView.removeCurrentSticker();
	}

	private void showColorMenu(View anchor) {

		final PopupMenu popup = new PopupMenu(getBeautyActivity(), anchor);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.main, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					// Both menu items open the same picker; only editTarget differs.
					case R.id.text:
						editTarget = 0;
						showColorPicker();
						break;
					case R.id.shader:
						editTarget = 1;
						showColorPicker();
						break;
					default:
						popup.dismiss();
				}
				return false;
			}
		});
		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

			@Override
			public void onDismiss(PopupMenu menu) {

			}
		});
		popup.show();
	}

	private SharedPreferences preferences;

	/**
	 * The picked color is saved as the default text color only when the text was the target.
	 * addNewSticker and showColorPicker both start from that saved value.
	 */
	private ColorPickerDialog.ColorPickListener colorListener = new ColorPickerDialog.ColorPickListener() {

		@Override
		public void OK() {
			if (editTarget == 0)
				preferences.edit().putInt("text_edit_color", colorPicker.getColor()).apply();

			// With a sticker selected the color goes straight to it; otherwise it is stored, and a
			// shader color also sets shaderMode to 0 so the next new sticker gets the shader.
			if (stickerView.getCurrentSticker() != null) {
				stickerView.getStickerView().updateTextColor(editTarget, colorPicker.getColor());

			} else if (editTarget == 0) {
				textColor = colorPicker.getColor();
			} else {
				shaderColor = colorPicker.getColor();
				shaderMode = 0;
			}
		}
	};

	/**
	 * Lists one effect folder; on failure the trace is printed and the folder is left out of
	 * effectFiles.
	 */
	private void loadEffectAssets(String path) {
		try {
			String[] assets = this.assets.list(path);
			if (assets != null) {
				List<String> list = new ArrayList<>();
				for (String item : assets) {
					list.add(path + File.separator + item);
				}
				effectFiles.put(path, list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a blank text sticker using the saved text color and the pending shader settings.
	 */
	private void addNewSticker() {
		final TextSticker sticker = new TextSticker(getBeautyActivity());

		// A single space marks the sticker as untyped; textAdded removes stickers still holding
		// it.
		sticker.setText(" ");
		sticker.setMaxTextSize(20.0F);
		sticker.setTextColor(preferences.getInt("text_edit_color", Color.BLACK));
		sticker.resizeText();

		// A shader chosen while nothing was selected applies to every new sticker until it is
		// changed.
		if (shaderMode == 0) {
			sticker.setShaderColor(shaderColor);
			sticker.setShader();
		}
		stickerView.addSticker(sticker);
		// Points holder at the new sticker so the text dialog edits it.
		holder.sticker = sticker;
	}

	private void showShaperDialog() {
		// A selected text sticker shows its own shader state; with no text sticker the dialog
		// shows the pending shaderMode.
		if (stickerView.getCurrentSticker() instanceof TextSticker && stickerView.getStickerView().isShaper()) {
			shaperMode = 0;
		} else if (stickerView.getCurrentSticker() instanceof TextSticker && !stickerView.getStickerView().isShaper()) {
			shaperMode = 1;
		} else {
			shaperMode = shaderMode;
		}

		CheckedListDialog dialog = new CheckedListDialog(getBeautyActivity(),
				new String[]{getString(R.string.text_have), getString(R.string.text_none)},
				null, shaperMode, getString(R.string.text_shaper));
		dialog.setCancelable(true);
		// The choice is applied on dismiss, so cancelling also applies whatever index is checked.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				int checkedIndex = ((CheckedListDialog) dialog).getCheckedIndex();
				// With a sticker selected it gets the shader index; otherwise the index is kept
				// for new stickers.
				if (stickerView.getCurrentSticker() != null) {
					stickerView.getStickerView().setTextShader(checkedIndex);
				} else {
					shaderMode = checkedIndex;
				}
			}
		});
		dialog.show();

	}

	/**
	 * Edits holder.sticker, not the current sticker. It requires that addNewSticker, the change-text
	 * option or a FocusCleared event has set holder.sticker first. The text size is updated before the text is
	 * set, then the text is refitted and redrawn.
	 */
	public TextInputDialog.TextChangeListener textChangeListener = new TextInputDialog.TextChangeListener() {
		@Override
		public void onTextChange(String text) {
			holder.sticker.updateTextSize(text);
			holder.sticker.setText(text);
			holder.sticker.resizeText();
			stickerView.invalidate();
		}
	};

	public TextInputDialog.ClickListener textDialogListener = new TextInputDialog.ClickListener() {
		@Override
		public void onclick() {
			// On confirm, a blank placeholder is dropped and focus unlocked; the guide appears
			// while the stored count is 1, which is also the default when it is unset.
			textAdded();
			stickerView.lockStickerFocus(false);
			int count = PreferenceHelper.getLocalSettingShared(getActivity()).getInt("text_gesture_guide", 1);
			if (count == 1) {
				setupGuide(rootView);
			} else {
				if (guideView != null) {
					guideView.setVisibility(View.GONE);
				}
			}
		}
	};

	private void showColorPicker() {
		// The picker starts from the saved text color even when the shader is the target.
		int lastColor = preferences.getInt("text_edit_color", Color.BLACK);
		colorPicker = new ColorPickerDialog(getActivity(), lastColor, colorListener, true);
		colorPicker.show();
		// The alpha slider is shown only after the dialog is displayed.
		colorPicker.setAlphaSliderVisible(true);
	}
}
