/*
 * Builds the body-shape sticker editor: it loads abs and pecs stickers from bundled asset folders
 * into a three-page ViewPager, places a tapped sticker on a StickerPhotoView drawn over the image
 * being edited, and offers per-sticker transparency and soft or hard erasing with undo and redo.
 * changedAlphaLayout is the single switch for which bottom panel is visible, and the photo view's
 * tap, focus and eraser callbacks all route through it. On confirm, saveEdit renders the composite
 * asynchronously, writes it to a temporary JPEG and hands it back to the image display. The
 * message handler then closes the editor in two timed steps. The handler also jumps to a
 * downloaded sticker category when one is pending.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.f;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.beauty.color.BeautyConfig;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.StickerGroupPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.StickerPagerAdapter;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.common.utils.BitmapUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.sticker.EraserSeekBar;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.flurry.android.FlurryAgent;
import com.fentedex.cfilter.utils.DeviceUtils;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerBean;
import com.fentedex.photoedit.sticker.StickerIcon;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import uk.co.senab.photoview.StickerPhotoView;

/**
 * Lint's ValidFragment check is suppressed for this fragment class.
 */
@SuppressLint("ValidFragment")
public class ShapeEditFragment extends EditFragment {
    /**
     * The order fixes each tab's page index: 0 male abs, 1 female abs, 2 pecs. The English-locale
     * text of each id also names the asset folder loaded for that page.
     */
    private static final int[] categoryTitleIds = {R.string.sticker_male_abs, R.string.sticker_female_abs, R.string.sticker_pecs};
    private final int defaultSelection = 1;
    private List<BeautyConfig> categoryItems;
    private View undoButton, recoverButton;
    private StickerPhotoView stickerPhotoView;

    private ViewPager stickerViewPager;
    private StickerPagerAdapter stickerAdapter;

    /**
     * onCreateView sets all four paging counters to zero before the view is built.
     */
    private int loadedCount = 5, maxDisplayCount = 30;
    private int pageSize = 5;
    private int cacheSize = 30;
    private boolean isLoading = false;

    private int currentIndex = 0;
    private StaggeredGridLayoutManager gridLayoutManager;
    private AssetManager assetManager;

    private SeekBar alphaSeekBar;
    private EraserSeekBar eraserSizeSeekBar;
    private int screenWidth;
    private View eraserLayout, typeListLayout, alphaControlLayout, eraserTypeLayout, eraserOpLayout, guideLayout;
    private View softEraserButton, hardEraserButton;
    private MarketDataLoader marketDataLoader;

    /**
     * stickerAdapter is handed this same list object, so updateViewFactory clears and refills it
     * in place and then notifies the adapter.
     */
    private List<StickerCateBean> stickerCategories = new ArrayList<>();
    private List<LanguageIndex> marketStickers = new ArrayList<>();
    private List<MarketSubCategoryInfo> marketSubCategories = new ArrayList<>();

    private ImageView maleImage, femaleImage, pecsImage;
    /**
     * Resets all three tab icons to their normal drawables, then swaps only the tab at index to
     * its hover drawable. An index outside 0..2 leaves every tab unhighlighted.
     */
    private void updateTabIcons(int index) {
        maleImage.setImageResource(R.drawable.ic_edit_male_abs);
        femaleImage.setImageResource(R.drawable.ic_edit_female_abs);
        pecsImage.setImageResource(R.drawable.ic_edit_pecs);

        switch (index){
            case 0:
                maleImage.setImageResource(R.drawable.ic_edit_male_abs_hover);
                break;
            case 1:
                femaleImage.setImageResource(R.drawable.ic_edit_female_abs_hover);
                break;
            case 2:
                pecsImage.setImageResource(R.drawable.ic_edit_pecs_hover);
                break;
            default:
                break;
        }
    }
    /**
     * Shared by the undo and recover buttons and the three category tabs. Undo and recover change
     * the eraser history, so they refresh both buttons' enabled state afterwards. Each tab first
     * switches to layout 1, which shows the pager, and then moves to the matching page.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_undo:
                    stickerPhotoView.undoEraser();
                    updateUndoAndRecoverEnable();
                    break;
                case R.id.btn_recover:
                    stickerPhotoView.recoverEraser();
                    updateUndoAndRecoverEnable();
                    break;
                case R.id.ll_male:
                    changedAlphaLayout(1);
                    stickerViewPager.setCurrentItem(0);
                    break;
                case R.id.ll_female:
                    changedAlphaLayout(1);
                    stickerViewPager.setCurrentItem(1);
                    break;
                case R.id.ll_pecs:
                    changedAlphaLayout(1);
                    stickerViewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the gesture guide stub and makes both the guide itself and its confirm button
     * dismiss it. Dismissal stores 2 under the guide preference key; onViewCreated shows the guide
     * only while that value is still the default 1.
     */
    private void setupGestureGuide(View rootView) {
        if (rootView != null) {
            guideLayout = ((ViewStub) rootView.findViewById(R.id.ly_guide_shape)).inflate();
            rootView.findViewById(R.id.edit_sticker_relat_i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit()
                            .putInt("sticker_edit_gesture_guide", 2)
                            .commit();
                }
            });
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit()
                            .putInt("sticker_edit_gesture_guide", 2)
                            .commit();
                }
            });
        }
    }

    /**
     * Decodes the sticker described by item and adds it to the canvas, returning whether that
     * worked. It returns false for a null item, a null drawable or any exception. An item with a
     * source type other than 16 or 17 adds nothing and still returns true.
     */
    private boolean addStickerToCanvas(int backgroundResId, final StickerBean item) {
        InputStream inputStream = null;
        try {
            LogUtil.logDebug("lianglei", "StickerOnclick::::" + item.toString());
            if (item != null) {
                // 16: bundled asset, 17: file on disk
                if (16 == item.getSrcType()) {
                    // Asset paths are relative to the assets root, as built by
                    // loadCategoryFromAssets ("folder/file").
                    inputStream = assetManager.open(item.getPath());
                    Drawable drawable = InputStream2Drawable(inputStream);
                    if (drawable == null) {
                        return false;
                    }
                    stickerPhotoView.addSticker(new DrawableSticker(drawable, item.getPath()));
                    inputStream.close();
                } else if (17 == item.getSrcType()) {
                    Drawable drawable = Drawable.createFromPath(item.getPath());
                    if (drawable == null) {
                        return false;
                    }
                    stickerPhotoView.addSticker(new DrawableSticker(drawable, item.getPath()));
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The finally block closes the stream on every exit path, including the early false
            // return and an exception. Closing it again after the explicit close above is
            // harmless.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Builds one asset-backed category for a title id. The folder name comes from the English
     * string so asset lookup does not depend on the device language, while the user-visible title
     * uses the current locale. Every file in the folder becomes a StickerBean with path
     * "folder/file" and source type 16. A null listing or an I/O error skips the category
     * entirely, so fewer than three categories may be loaded.
     */
    private void loadCategoryFromAssets(int titleId) {
        Activity ctx = getActivity();
        if (ctx != null) {
            String category = AppUtils2.getLocalizedResources(ctx, new Locale("en")).getString(titleId);
            String title = ctx.getString(titleId);
            StickerCateBean cateInfo = new StickerCateBean(title);
            cateInfo.setSrcType(16);
            try {
                String[] list = assetManager.list(category);
                if (list != null) {
                    List<StickerBean> stickers = new ArrayList<>();
                    for (String sticker : list) {
                        StickerBean cater = new StickerBean(category);
                        cater.setName(sticker);
                        cater.setPath(category + File.separator + sticker);
                        cater.setSrcType(16);
                        stickers.add(cater);
                    }
                    cateInfo.setList(stickers);
                    stickerCategories.add(cateInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap InputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Decodes the whole stream into a Bitmap and wraps it in a BitmapDrawable.
     */
    public Drawable InputStream2Drawable(InputStream is) {
        Bitmap bitmap = InputStream2Bitmap(is);
        return bitmap2Drawable(bitmap);
    }

    public Drawable bitmap2Drawable(Bitmap bitmap) {
        // The deprecated one-argument constructor does not apply the resources' display density to
        // the bitmap.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        return bd;
    }

    /**
     * Switches the bottom panels between five states. 0 collapses the picker and alpha panel,
     * unless a sticker setting is open. 1 shows the sticker pager. 2 opens the transparency panel
     * with erasing off. 3 enters erasing with undo and recover and the size bar. 4 returns to the
     * category list. Cases 0 and 1 also drop sticker focus so no sticker stays selected while
     * browsing.
     */
    public void changedAlphaLayout(int type) {
        switch (type) {
            case 0://默认布局
                if (!stickerPhotoView.isInOtherSetting()) {
                    if (stickerPhotoView != null) {
                        stickerPhotoView.cancelHandlingStickerFocus();
                    }
                    alphaControlLayout.setVisibility(View.GONE);
                    stickerViewPager.setVisibility(View.GONE);
                }
                break;
            case 1://alpahstikerlayou布局
                if (stickerPhotoView != null) {
                    stickerPhotoView.cancelHandlingStickerFocus();
                }
                alphaControlLayout.setVisibility(View.GONE);
                stickerViewPager.setVisibility(View.VISIBLE);
                break;
            case 2://eraserlayout
                stickerPhotoView.setEraser(false);
                typeListLayout.setVisibility(View.GONE);
                alphaControlLayout.setVisibility(View.VISIBLE);
                stickerViewPager.setVisibility(View.GONE);
                eraserLayout.setVisibility(View.VISIBLE);
                eraserOpLayout.setVisibility(View.GONE);
                eraserTypeLayout.setVisibility(View.GONE);
                eraserSizeSeekBar.setVisibility(View.INVISIBLE);
                break;
            case 3://erasereditlayout
                // Undo and recover are refreshed first so the buttons are correct before erasing
                // starts.
                updateUndoAndRecoverEnable();
                eraserTypeLayout.setVisibility(View.VISIBLE);
                stickerPhotoView.setEraser(true);
                stickerViewPager.setVisibility(View.GONE);
                alphaControlLayout.setVisibility(View.INVISIBLE);
                typeListLayout.setVisibility(View.GONE);
                eraserLayout.setVisibility(View.VISIBLE);
                eraserOpLayout.setVisibility(View.VISIBLE);
                eraserSizeSeekBar.setVisibility(View.VISIBLE);
                break;
            case 4://关闭eraser功能操作页面，显示新的sticker至图片上的页面
                eraserTypeLayout.setVisibility(View.GONE);
                typeListLayout.setVisibility(View.VISIBLE);
                eraserLayout.setVisibility(View.GONE);
                eraserOpLayout.setVisibility(View.GONE);
                eraserSizeSeekBar.setVisibility(View.INVISIBLE);
                alphaControlLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Confirm has three outcomes. An open sticker setting is committed and the editor stays open.
     * With at least one sticker, the result is saved, which closes the editor through the handler.
     * With no stickers, the editor closes at once without saving. It always returns true.
     */
    @Override
    public boolean done() {
        if (stickerPhotoView.isInOtherSetting()) {
            stickerPhotoView.saveOperate();
        } else {
            if (stickerPhotoView.getStickerCount() > 0) {
                AppUtils2.logEvent(getActivity(), "编辑-塑形-保存");
                saveEdit();
            } else {
                hideListener.onHide(BeautyActivity.EditType.Shape);
            }
        }
        return true;
    }

    @Override
    protected boolean isChanged() {
        // The editor counts as changed whenever any sticker is on the canvas.
        return stickerPhotoView.getStickerCount() > 0;
    }

    public boolean isInSetting() {
        // Null-safe so it can be called after onDestroyView has released the photo view.
        return stickerPhotoView != null && stickerPhotoView.isInOtherSetting();
    }

    /**
     * Runs on the thread that creates the fragment, which is the main thread for fragments, so the
     * cases below may touch views directly.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by saveEdit once the composite is written. It clears the canvas, dismisses
                // the loading dialog and hides the editor. onSuccess is posted 200 ms later as a
                // separate step after the hide.
                case 1: {
                    stickerPhotoView.removeAllStickers();
                    dialog.dismiss();
                    hideListener.onHide(BeautyActivity.EditType.Shape, true);
                    ShapeEditFragment.this.messageHandler.sendEmptyMessageDelayed(2, 200);
                    break;
                }
                case 2:
                    hideListener.onSuccess(BeautyActivity.EditType.Shape);
                    break;
                // Only acts while visible and while pendingStickerId is positive. It scans
                // file-backed categories (type 17) whose name, with "sticker_id" removed, parses
                // to that id; for example, "sticker_id42" gives 42. Names that do not parse throw
                // NumberFormatException, which is caught and skipped.
                case 48:
                    // Jump to the downloaded category whose id is pending
                    if (isVisible()) {
                        String num;
                        if (pendingStickerId > 0) {
                            for (StickerCateBean item : stickerCategories) {
                                num = item.getCateName();
                                if (num != null) {
                                    try {
                                        if (item.getSrcType() == 17) {
                                            if (pendingStickerId == Integer.valueOf(num.replace(
                                                    "sticker_id", "")).intValue()) {
                                                Message message = new Message();
                                                message.what = 123;
                                                message.obj = item;
                                                // A match is posted 1200 ms later as message 123,
                                                // carrying the category, instead of switching pages
                                                // right away.
                                                ShapeEditFragment.this.messageHandler.sendMessageDelayed(message, 1200);

                                            }
                                        }

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        return;
                    }
                    return;
                // Selects the pager page the adapter reports for the matched category and shows
                // the pager. The case then falls through to default, which does nothing.
                case 123:
                    stickerViewPager.setCurrentItem(stickerAdapter.getItemPosition(msg.obj));
                    changedAlphaLayout(1);
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chained assignment sets all four counters to zero.
        loadedCount = maxDisplayCount = pageSize = cacheSize = 0;

        marketDataLoader = new MarketDataLoader(getActivity());

        marketSubCategories.clear();
        // Refills the list in place instead of replacing it, so any holder of this list sees the
        // new data.
        marketSubCategories.addAll(marketDataLoader.initMarketSubCategoryData());
        return inflater.inflate(R.layout.fragment_image_edit_shape, container, false);
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after destroy lets the null checks in isInSetting and
        // changedAlphaLayout treat the view as gone.
        if (stickerPhotoView != null) {
            stickerPhotoView.destroy();
            stickerPhotoView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the previous stickers are dropped and the background is
        // reloaded from the current display image, so the editor starts over on the latest result.
        // Message 48 goes out immediately when a sticker id is pending, otherwise after one
        // second.
        if (!hidden) {
            stickerPhotoView.removeAllStickers();
            stickerPhotoView.setBackgroundImageBitmap(BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay()));
            reLoadStickerData(true);
            if (pendingStickerId > 0 && !"".equals(pendingStickerId)) {
                messageHandler.sendEmptyMessage(48);
            } else {
                messageHandler.sendEmptyMessageDelayed(48, 1000);
            }
        }
    }

    /**
     * A visible gesture guide consumes this hide request: it is dismissed and recorded as seen,
     * and the editor stays open.
     */
    @Override
    protected void onHide() {
        if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
            PreferenceHelper.getLocalSettingShared(getActivity()).edit()
                    .putInt("sticker_edit_gesture_guide", 2)
                    .apply();
        } else {
            hideListener.onHide(BeautyActivity.EditType.Shape);
        }
    }

    /**
     * Reloads categories on every resume. The pending-category jump is skipped while a sticker
     * setting is open so it does not disturb that panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        reLoadStickerData(true);
        Log.d("lianglei", "ActivityResult:onResume---" + isInSetting());
        if (!isInSetting()) {
            if (pendingStickerId > 0 && !"".equals(pendingStickerId)) {
                messageHandler.sendEmptyMessage(48);
            } else {
                messageHandler.sendEmptyMessageDelayed(48, 1000);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no image to edit, the method returns before any view is bound or any listener is
        // registered.
        if (getMagicImageDisplay() == null) return;

        // 1 is both the default and the "not yet seen" value; setupGestureGuide stores 2 on
        // dismissal.
        if (PreferenceHelper.getLocalSettingShared(getActivity()).
                getInt("sticker_edit_gesture_guide", 1) == 1) {
            setupGestureGuide(view);
        } else {
            if (guideLayout != null) {
                guideLayout.setVisibility(View.GONE);
            }
        }

        alphaControlLayout = view.findViewById(R.id.alpha_control_layout);
        eraserTypeLayout = view.findViewById(R.id.eraser_soft_hard_ly);
        hardEraserButton = view.findViewById(R.id.btn_hard_eraser);
        softEraserButton = view.findViewById(R.id.btn_soft_eraser);
        // Hard erasing is the initial mode. The two buttons behave as a radio pair, and only the
        // soft one turns blur on.
        hardEraserButton.setSelected(true);
        hardEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hardEraserButton.setSelected(true);
                softEraserButton.setSelected(false);
                stickerPhotoView.setBlur(false);
            }
        });
        softEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softEraserButton.setSelected(true);
                hardEraserButton.setSelected(false);
                stickerPhotoView.setBlur(true);
            }
        });

        alphaSeekBar = (SeekBar) view.findViewById(R.id.sticker_alpha_seek_bar);
        stickerPhotoView = (StickerPhotoView) view.findViewById(R.id.sticker_photo_view);
        screenWidth = DeviceUtils.getScreenPix(getActivity()).widthPixels;

        view.findViewById(R.id.ll_male).setOnClickListener(tabClickListener);
        view.findViewById(R.id.ll_female).setOnClickListener(tabClickListener);
        view.findViewById(R.id.ll_pecs).setOnClickListener(tabClickListener);

        // A tap on the photo, a long press or a tap outside it all fall back to layout 0, which
        // collapses the panels unless a setting is open.
        stickerPhotoView.registerOnPhotoTapListener(new StickerPhotoView.PairConsumer<Float, Float>() {
            @Override
            public void consume(Float virtualX, Float virtualY) {
                changedAlphaLayout(0);
            }
        });
        stickerPhotoView.registerOnPhotoLongClickListener(new StickerPhotoView.ValueConsumer<View>() {
            @Override
            public void consume(View view) {

                changedAlphaLayout(0);
            }
        });
        stickerPhotoView.registerOnOutsidePhotoTapListener(new Runnable() {
            @Override
            public void run() {
                changedAlphaLayout(0);
            }
        });
        eraserOpLayout = view.findViewById(R.id.eraser_op_rl);
        undoButton = view.findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(tabClickListener);
        recoverButton = view.findViewById(R.id.btn_recover);
        recoverButton.setOnClickListener(tabClickListener);
        eraserSizeSeekBar = (EraserSeekBar) view.findViewById(R.id.sticker_eraser_size_seekbar);
        eraserSizeSeekBar.setOnSeekPositionListener(new EraserSeekBar.SeekPositionListener() {
            @Override
            public void onSeek(int position) {
                // The seek position is passed as the eraser size, with 0 as the second argument in
                // every call.
                stickerPhotoView.setEraserSize(position, 0);
            }
        });
        eraserLayout = view.findViewById(R.id.sticker_eraser_rl);
        typeListLayout = view.findViewById(R.id.type_list_rl);
        stickerPhotoView.setStickerIcons(getBeautyActivity(),
                StickerIcon.StickerIconType.values());
        stickerPhotoView.setBackgroundColor(Color.TRANSPARENT);
        stickerPhotoView.setStickerViewLocked(false);
        stickerPhotoView.setStickerViewConstrained(false);

        // When focus moves to another drawable sticker while its setting is open, the alpha bar is
        // synced to that sticker. Undo and recover always follow the focused sticker's eraser
        // history.
        stickerPhotoView.registerOnFocusListener(
                new StickerPhotoView.PairConsumer<Sticker, Sticker>() {
                    @Override
                    public void consume(Sticker current, Sticker next) {
                        if (stickerPhotoView.isInOtherSetting() && next != null && next instanceof DrawableSticker) {
                            // The bar is inverted relative to alpha: alpha 255 (opaque) shows as
                            // 0, and alpha 155 shows as 100.
                            alphaSeekBar.setProgress(255 - ((DrawableSticker) next).getAlpha());
                        }
                        updateUndoAndRecoverEnable();
                    }
                });

        stickerPhotoView.registerStickerListener(StickerPhotoView.StickerEvent.OnEraserEnd, new StickerPhotoView.ValueConsumer<Sticker>() {
            @Override
            public void consume(Sticker value) {
                updateUndoAndRecoverEnable();
            }
        });


        // The photo view's OtherSetting event opens the settings bottom bar in layout 2, the
        // transparency panel.
        StickerPhotoView.ValueConsumer<Sticker> otherConsumer = new StickerPhotoView.ValueConsumer<Sticker>() {
            @Override
            public void consume(Sticker sticker) {
                showSetting(2);
            }
        };

        stickerPhotoView.registerStickerListener(StickerPhotoView.StickerEvent.OtherSetting, otherConsumer);

        stickerPhotoView.setBackgroundImageBitmap(BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay()));
        assetManager = getActivity().getAssets();

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Sticker sticker = stickerPhotoView.getCurrentSticker();
                // Applies the inverse of the focus sync: progress 100 sets alpha 155. The canvas
                // is invalidated so the change shows at once. Stickers that are not drawable are
                // ignored.
                if (sticker instanceof DrawableSticker) {
                    ((DrawableSticker) sticker).setAlpha(255 - progress);
                    stickerPhotoView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        maleImage = (ImageView) view.findViewById(R.id.img_male);
        femaleImage = (ImageView) view.findViewById(R.id.img_female);
        pecsImage = (ImageView) view.findViewById(R.id.img_pecs);

        categoryItems = new ArrayList<>();
        // Borrows the activity's shared loading dialog; saveEdit shows it and message 1 dismisses
        // it.
        dialog = ((BeautyActivity) getActivity()).loadingDialog;

        stickerViewPager = (ViewPager) view.findViewById(R.id.sticker_view_pager);
        stickerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            int lastPosition;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                lastPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Keeps the tab icons in step with the page, whether the page changed by swiping
                // or by a tab click.
                updateTabIcons(position);
            }
        });
        // The adapter receives the title ids and both list objects, which updateViewFactory later
        // refills in place.
        stickerAdapter = new StickerPagerAdapter(getBeautyActivity(), categoryTitleIds, stickerCategories, marketStickers);
        stickerAdapter.setOnStickerItemClickedListener(stickerClickListener);
        stickerAdapter.setOnDownloadClickListener(downloadClickListener);
        stickerViewPager.setAdapter(stickerAdapter);
    }

    /**
     * Hides the pager only after a sticker was actually added, so a failed decode leaves the
     * picker open.
     */
    private StickerGroupPagerAdapter.StickerClickListener stickerClickListener = new StickerGroupPagerAdapter.StickerClickListener() {
        @Override
        public void onClick(int backgroundResId, StickerBean item) {
            boolean result = addStickerToCanvas(backgroundResId, item);
            if (result) {
                stickerViewPager.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Copies the category's id, name, cover and count into a BaseItem and opens the market detail
     * screen for it.
     */
    private StickerPagerAdapter.DownloadClickListener downloadClickListener = new StickerPagerAdapter.DownloadClickListener() {
        @Override
        public void onDownload(int index, LanguageIndex item) {
            BaseItem downloadItem = new BaseItem();
            downloadItem.categoryId = item.language.categoryId; //category id
            downloadItem.categoryName = item.language.categoryName;
            downloadItem.coverImg = item.language.coverImg;
            downloadItem.totalNum = item.language.totalNum;
            Intent subCategoryIntent = new Intent(getActivity(), EffectStickerDetailActivity.class);
            subCategoryIntent.putExtra("from", "beautyRecommend");
            subCategoryIntent.putExtra("cate_info", downloadItem);
            // The request is started from the activity, so its result goes to the activity's
            // onActivityResult under request code 10.
            getActivity().startActivityForResult(subCategoryIntent, 10);
        }
    };

    /**
     * Reads the market sticker names stored for the current in-app language as a JSON array. A
     * missing or malformed entry throws, is logged, and leaves stickerNamesJson as it was. When
     * refresh is true, the asset categories are rebuilt as well.
     */
    public void reLoadStickerData(boolean refresh) {
        try {
            stickerNamesJson = new JSONArray(PreferenceHelper.getLocalStickerDataShared(getActivity()).getString("market_sticker_names_" + AppUtils2.getInAppLanguage(getActivity()), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (refresh) {
            updateViewFactory();
        }
    }

    /**
     * Cancel mirrors done. An open setting is only rolled back. Otherwise all stickers are removed
     * and the edit is reported as discarded before the editor is hidden.
     */
    @Override
    public void reset() {
        if (stickerPhotoView.isInOtherSetting()) {
            stickerPhotoView.cancelOperate();
        } else {
            stickerPhotoView.removeAllStickers();
            hideListener.onDiscard(BeautyActivity.EditType.Shape);
            hideListener.onHide(BeautyActivity.EditType.Shape);
            AppUtils2.logEvent(getActivity(), "编辑-塑形-取消");
        }
    }

    /**
     * Logs one Flurry event per sticker with its name, then renders the canvas off the main flow
     * while the loading dialog is up. The cast assumes every sticker is a DrawableSticker, which
     * holds for every sticker added by addStickerToCanvas.
     */
    public void saveEdit() {
        HashMap<String, String> hashMap = new HashMap<>();
        for (Sticker sticker : stickerPhotoView.getStickers()) {
            if (sticker != null) {
                hashMap.put("sticker_used", ((DrawableSticker) sticker).getmName());
                FlurryAgent.logEvent("EditSticker", hashMap);
            }
        }
        dialog.setLoadingText(getString(R.string.loading_title));
        dialog.show();
        stickerPhotoView.asyncCreateBitmapWithInitialScale(new StickerPhotoView.ValueConsumer<Bitmap>() {
            @Override
            public void consume(Bitmap bitmap) {
                getMagicImageDisplay().setImageBitmap((bitmap));
                // The composite replaces the display bitmap and is also saved to a fixed temp
                // path. Its URI becomes the display's origin, so each save overwrites the previous
                // temp file.
                Uri uri = PictureSaver.savePicture(bitmap, FilePaths.encodeTempEditFolder(getBeautyActivity()) + File.separator + "sticker_temp_file.jpeg");
                getMagicImageDisplay().setmOriginBitmapUri(uri);
                // Closing happens through message 1 rather than directly, so the editor is torn
                // down on the handler's thread.
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Marks the photo view as in a setting before reading the current sticker, so the alpha bar
     * starts at that sticker's alpha before layout type is applied.
     */
    protected void showSetting(final int type) {
        ((BeautyActivity) getActivity()).showSettingBottom();
        stickerPhotoView.setInOtherSetting(true);
        Sticker sticker = stickerPhotoView.getCurrentSticker();
        if (stickerPhotoView.isInOtherSetting() && sticker != null && sticker instanceof DrawableSticker) {
            alphaSeekBar.setProgress(255 - ((DrawableSticker) sticker).getAlpha());
        }
        changedAlphaLayout(type);
    }

    /**
     * Both flags are read from the photo view's eraser history for the focused sticker.
     */
    protected void updateUndoAndRecoverEnable() {
        undoButton.setEnabled(stickerPhotoView.isCanUndo());
        recoverButton.setEnabled(stickerPhotoView.isCanRecover());
    }

    /**
     * Rebuilds the category list from the three asset folders in title order. It then derives one
     * BeautyConfig per category and notifies the adapter.
     */
    public void updateViewFactory() {
        if (stickerCategories == null) {
            stickerCategories = new ArrayList<>();
        } else {
            stickerCategories.size();
            stickerCategories.clear();
        }

        for (int resId : categoryTitleIds) {
            loadCategoryFromAssets(resId);
        }

        if (categoryItems == null) {
            categoryItems = new ArrayList<>();
        } else {
            categoryItems.clear();
        }
        for (int i = 0; i < stickerCategories.size(); i++) {
            BeautyConfig config = new BeautyConfig();
            config.label = stickerCategories.get(i).getCateName();
            // Only the first category starts enabled.
            config.enabled = (i == 0);

            // The intensity is chosen by label length. A label under 9 characters gets LEVEL_LOW,
            // one of 9 to 14 gets LEVEL_MID, and anything longer gets LEVEL_HIGH. For example, a
            // 10-character title takes LEVEL_MID, converted from dp to pixels.
            if (config.label.length() < 9) {
                config.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_LOW);
            } else if (config.label.length() < 15) {
                config.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_MID);
            } else {
                config.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_HIGH);
            }
            categoryItems.add(config);
        }

        gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);

        // Removes any market entry that the rebuilt category list contains, as judged by equals.
        // The iterator's remove is used so the list is not modified while it is being iterated.
        Iterator<LanguageIndex> it = marketStickers.iterator();
        while (it.hasNext()) {
            LanguageIndex item = it.next();
            if (stickerCategories.contains(item)) {
                it.remove();
            }
        }

        // The adapter is null on the first call from onResume if onViewCreated returned early.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the last market name list parsed by reLoadStickerData.
     */
    private JSONArray stickerNamesJson = null;
    /**
     * Positive only when a downloaded category should be opened. Messages 48 and 123 compare it
     * with the numeric part of category names.
     */
    private int pendingStickerId = -1;
}
