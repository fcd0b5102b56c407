/*
 * Drives a face-retouching screen: the user picks a photo, chooses a tool from the main bottom bar
 * (one-key beauty, smoothing, whitening, lipstick, hair colour, tooth whitening or eye-colour
 * stickers), adjusts it, then confirms or cancels it. The integer field mode records the active
 * tool (0 main bar, 1 level beauty, 2 lipstick, 3 hair, 4 whitening, 5 smoothing, 6 teeth, 7 eye
 * stickers), and done() and reset() each branch on it. Tools 1 to 6 swap the BeautyFunction held
 * by an ImageRenderer that draws into a GLSurfaceView. Eye colour instead overlays a
 * StickerPhotoView whose flattened bitmap is written back into the renderer. Confirming on the
 * main bar saves a PNG in the background and then returns a result or opens a preview, depending
 * on the caller's "from" extra.
 */
package com.nordefen.photoeditor.gridcollages.beauty.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.beauty.brush.BeautyFilter;
import com.nordefen.photoeditor.gridcollages.beauty.brush.ParticleBrushFilter;
import com.nordefen.photoeditor.gridcollages.beauty.brush.ParticleRenderer;
import com.nordefen.photoeditor.gridcollages.beauty.color.BeautyConfig;
import com.nordefen.photoeditor.gridcollages.beauty.color.ColorOption;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.StickerGroupPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.StickerPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.render.ColorPresets;
import com.nordefen.photoeditor.gridcollages.beauty.render.ImageRenderer;
import com.nordefen.photoeditor.gridcollages.beauty.view.BaseView;
import com.nordefen.photoeditor.gridcollages.beauty.view.BeautyLevelSelector;
import com.nordefen.photoeditor.gridcollages.beauty.view.BeautyListView;
import com.nordefen.photoeditor.gridcollages.beauty.view.WhitenPanel;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.AdDialog;
import com.nordefen.photoeditor.gridcollages.common.views.HairColorGuideDialog;
import com.nordefen.photoeditor.gridcollages.common.views.edit.sticker.EraserSeekBar;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.main.newgallery.GalleryMain2Activity;
import com.nordefen.photoeditor.gridcollages.market.adapter.OnItemClickListener;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.nordefen.photoeditor.gridcollages.widget.BubbleSeekBar;
import com.fentedex.cfilter.utils.DeviceUtils;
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

import uk.co.senab.photoview.StickerPhotoView;

public class FaceBeautyActivity extends BeautyBaseActivity implements View.OnClickListener {

    /**
     * String resource ids, one per built-in sticker category; updateViewFactory turns each id into
     * a category via loadStickerCategory, so adding an id here adds a tab to the sticker pager.
     */
    private static final int[] stickerIds = new int[]{
            R.string.sticker_eye};
    /**
     * Set by done() and never cleared; once true, onBackPressed asks through the exit dialog
     * before leaving instead of finishing at once.
     */
    private boolean saved;

    private TextView editTypeText;
    FrameLayout bottomContainer;
    GLSurfaceView glSurfaceView;
    ImageRenderer renderer;
    View sizeLayout;
    Uri imageUri;
    LinearLayout choosePhotoLayout;
    BaseView mainBottomView;
    BeautyLevelSelector levelBottomView;
    BeautyListView colorSelectView;
    BaseView seekBarBottomView;
    WhitenPanel toothBottomView;
    BubbleSeekBar whiteSeekBar;
    View paintView;
    View colorEraserView;
    View doneView;
    HairColorGuideDialog hairGuideDialog;


    /**
     * Default render function, set whenever a photo loads and restored when the lipstick, hair or
     * tooth tools are cancelled; the one-key and slider tools only change its parameters.
     */
    BeautyFilter beautyFilter;
    /**
     * Created lazily by switchBlendColor and shared by the lipstick and hair tools, so its colour
     * and eraser flag carry over between them.
     */
    ParticleRenderer brushFunction;
    /**
     * Brush for the tooth tool, created the first time that tool is opened.
     */
    ParticleBrushFilter eraserFunction;

    EraserSeekBar brushSizeBar;

    //VIEW
    private StickerPhotoView stickerPhotoView;
    private View alphaControlLayout;
    private SeekBar alphaSeekBar;
    BaseView eyeColorBottomView;
    private final int defaultMode = 1;
    private final int initialMode = defaultMode;
    // 标记编辑模式*
    private int mode = 0;
    private AdDialog exitDialog;
    public LoadingDialog loadingDialog = null;
    private AssetManager assets;
    private List<StickerCateBean> stickerCategories = new ArrayList<>();
    private List<LanguageIndex> marketItems = new ArrayList<>();
    private List<BeautyConfig> categoryList;
    private ViewPager stickerViewPager;
    private View stickerEraserLayout;
    private View eraserOpLayout;
    private View undoButton;
    private View recoverButton;
    private View eraserSoftHardLayout;
    private View hardEraserButton;
    private View softEraserButton;
    private StickerPagerAdapter stickerAdapter;
    private View alphaView;
    private View eraserView;
    private EraserSeekBar eraserSizeBar;
    /**
     * Adds the tapped sticker to the photo view and hides the pager only when the add reports
     * success, so a failed load leaves the picker open.
     */
    private StickerGroupPagerAdapter.StickerClickListener stickerClickListener = new StickerGroupPagerAdapter.StickerClickListener() {
        @Override
        public void onClick(int position, StickerBean s) {
            if (addStickerFromBean(position, s)) {
                stickerViewPager.setVisibility(View.GONE);
            }
        }
    };

    // 入口来源，影响保存后的跳转
    private int fromType;


    /**
     * Loads a sticker by its source type, 16 from the APK assets and 17 from a file path, and adds
     * it as a DrawableSticker keyed by its path; any other type adds nothing but still returns
     * true. Exceptions are caught and reported as false.
     */
    private boolean addStickerFromBean(int position, StickerBean s) {
        boolean ret = false;
        try {
            LogUtil.logDebug("devuser", "StickerOnclick::::" + s.toString());
            if (s == null) {
                return false;
            }
            // 16: asset file, 17: local file
            if (16 == s.getSrcType()) {
                // The asset stream is closed in the finally block even when decoding throws, and
                // the exception then reaches the outer catch.
                InputStream stream = assets.open(s.getPath());
                // load image as Drawable
                Drawable drawable;
                try {
                    drawable = InputStream2Drawable(stream);
                } finally {
                    stream.close();
                }
                if (null == drawable) {
                    return false;
                }
                stickerPhotoView.addSticker(new DrawableSticker(drawable, s.getPath()));
            } else if (17 == s.getSrcType()) {
                // Drawable.createFromPath returns null when the file cannot be decoded, which is
                // reported as a failed add.
                Drawable drawable = Drawable.createFromPath(s.getPath());

                if (null == drawable) {
                    return false;
                }

                stickerPhotoView.addSticker(new DrawableSticker(drawable, s.getPath()));
            }

            ret = true;
        } catch (Exception localException) {
        }
        return ret;
    }

    /**
     * Builds and shows the hair-colour guide. Both the cancel button and the back key store
     * "hair_guide_show" as true, so the btn_hair handler does not show the guide again.
     */
    private void showHairGuideDialog() {
        hairGuideDialog = new HairColorGuideDialog.Builder(this)
                .setListener(new HairColorGuideDialog.CancelListener() {
                    @Override
                    public void cancelClicked() {

                        hairGuideDialog.dismiss();
                        PreferenceHelper.getLocalVarShared(FaceBeautyActivity.this).edit()
                                .putBoolean("hair_guide_show", true)
                                .apply();
                    }
                })
                .build();
        hairGuideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PreferenceHelper.getLocalVarShared(FaceBeautyActivity.this).edit()
                            .putBoolean("hair_guide_show", true)
                            .apply();
                }
                // Returning false leaves the key unconsumed, so the dialog still handles back in
                // its default way after the flag is stored.
                return false;
            }
        });
        hairGuideDialog.show();
    }

    /**
     * Builds one asset-backed category for a string resource. The asset folder comes from the
     * English version of the string, so paths stay the same in every locale, while the category id
     * uses the current locale. For example, a folder "dir" holding "a.png" and "b.png" gives two
     * StickerBeans with paths "dir/a.png" and "dir/b.png". If the folder cannot be listed, no
     * category is added.
     */
    private void loadStickerCategory(int fileDirId) {
        String pathPrefix = AppUtils2.getLocalizedResources(this, new Locale("en")).getString(fileDirId);
        String catId = getString(fileDirId);

        StickerCateBean stickerCate = new StickerCateBean(catId);
        stickerCate.setSrcType(16);
        try {
            String[] list = assets.list(pathPrefix);
            // AssetManager.list can return null, and then the category is dropped without being
            // added.
            if (null == list) {
                return;
            }

            List<StickerBean> stickerPics = new ArrayList<>();
            for (String imgPath : list) {
                StickerBean bean = new StickerBean(pathPrefix);
                bean.setName(imgPath);
                bean.setPath(pathPrefix + File.separator + imgPath);
                bean.setSrcType(16);
                stickerPics.add(bean);
            }
            stickerCate.setList(stickerPics);
            stickerCategories.add(stickerCate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two foot blockers cover the bottom tools while no photo is loaded; tapping them shows a
     * "please select picture" toast through onClick instead of opening a tool.
     */
    private void setFootBlockersVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.foot_blocker).setVisibility(View.VISIBLE);
            findViewById(R.id.foot_blocker1).setVisibility(View.VISIBLE);
            findViewById(R.id.foot_blocker).setOnClickListener(this);
            findViewById(R.id.foot_blocker1).setOnClickListener(this);
        } else {
            findViewById(R.id.foot_blocker).setVisibility(View.GONE);
            findViewById(R.id.foot_blocker1).setVisibility(View.GONE);
        }
    }

    /**
     * Launches this screen, optionally with the photo URI as intent data; with no URI, onCreate
     * shows the photo chooser.
     */
    public static void start(Context context, Uri uri) {
        Intent starter = new Intent(context, FaceBeautyActivity.class);
        if (uri != null) {
            starter.setData(uri);
        }
        context.startActivity(starter);
    }


    public Bitmap InputStream2Bitmap(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Decodes the stream with BitmapFactory and wraps the result in a BitmapDrawable; used for
     * asset stickers.
     */
    public Drawable InputStream2Drawable(InputStream inputStream) {
        Bitmap bitmap = this.InputStream2Bitmap(inputStream);
        return this.bitmap2Drawable(bitmap);
    }

    public Drawable bitmap2Drawable(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    /**
     * Leaves eye-colour editing without applying it: it hides every sticker panel, drops a pending
     * alpha or eraser edit, removes all stickers and hides the overlay. Each other tool button
     * calls this first, so unsaved stickers never stay on top of another tool.
     */
    public void cancelEyeColor() {
        changedAlphaLayout(4);
        if (stickerPhotoView.isInOtherSetting()) {
            stickerPhotoView.cancelOperate();
        }
        stickerPhotoView.removeAllStickers();
        stickerPhotoView.setVisibility(View.GONE);
        doneView.setSelected(false);
    }

    // 0: hide panels, 1: sticker pager, 2: alpha setting, 3: eraser setting, 4: hide all
    public void changedAlphaLayout(int sEmode) {
        switch (sEmode) {
            case 0:
                if (!stickerPhotoView.isInOtherSetting()) {
                    if (stickerPhotoView != null) {
                        stickerPhotoView.cancelHandlingStickerFocus();
                    }
                    alphaControlLayout.setVisibility(View.GONE);
                    stickerViewPager.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (stickerPhotoView != null) {
                    stickerPhotoView.cancelHandlingStickerFocus();
                }
                alphaControlLayout.setVisibility(View.GONE);
                stickerViewPager.setVisibility(View.VISIBLE);
                break;
            case 2:

                // Turns eraser touch mode off so drags on the photo move the sticker again while
                // the alpha slider is shown.
                stickerPhotoView.setEraser(false);
                alphaControlLayout.setVisibility(View.VISIBLE);
                stickerViewPager.setVisibility(View.GONE);
                stickerEraserLayout.setVisibility(View.VISIBLE);
                eraserOpLayout.setVisibility(View.GONE);
                eraserSoftHardLayout.setVisibility(View.GONE);
                eraserSizeBar.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // The undo and recover buttons are refreshed before the eraser panel appears, so
                // they match the history of the current sticker.
                updateUndoAndRecoverEnable();
                eraserSoftHardLayout.setVisibility(View.VISIBLE);
                stickerPhotoView.setEraser(true);
                stickerViewPager.setVisibility(View.GONE);
                alphaControlLayout.setVisibility(View.INVISIBLE);
                stickerEraserLayout.setVisibility(View.VISIBLE);
                eraserOpLayout.setVisibility(View.VISIBLE);
                eraserSizeBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                eraserSoftHardLayout.setVisibility(View.GONE);
                stickerEraserLayout.setVisibility(View.GONE);
                eraserOpLayout.setVisibility(View.GONE);
                eraserSizeBar.setVisibility(View.INVISIBLE);
                alphaControlLayout.setVisibility(View.GONE);
                stickerViewPager.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Confirms the active tool. Tools 1 to 6 log a "save" event and call renderOffScreen. The
     * result listener set in onCreate calls reset(false), which returns to the main bar without
     * logging a cancel. Mode 0 saves the whole image. Every path sets saved, so a later back press
     * asks before leaving.
     */
    protected void done() {
        saved = true;
        HashMap<String, String> map = new HashMap<>();
        switch (mode) {
            case 0:
                AppUtils2.logEvent(this, "编辑-美颜-保存");
                saveAndJumpToResult();
                break;
            case 1:
                map.clear();
                map.put("beauty_type", "save");
                AppUtils2.logEvent(this, "编辑-美颜-自动", map);
                renderer.renderOffScreen();
                break;
            case 2:
                map.clear();
                map.put("beauty_type", "save");
                AppUtils2.logEvent(this, "编辑-美颜-口红", map);
                renderer.renderOffScreen();
                break;
            case 3:
                map.clear();
                map.put("beauty_type", "save");
                AppUtils2.logEvent(this, "编辑-美颜-发色", map);
                renderer.renderOffScreen();
                break;
            case 4:
                map.clear();
                map.put("beauty_type", "save");
                AppUtils2.logEvent(this, "编辑-美颜-美白", map);
                renderer.renderOffScreen();
                break;
            case 5:
                renderer.renderOffScreen();
                break;
            case 6:
                //美白牙齿done事件
                map.clear();
                map.put("beauty_type", "save");
                AppUtils2.logEvent(this, "编辑-美颜-美白牙齿", map);
                renderer.renderOffScreen();
                break;
            case 7:
                // In the eye tool, done first commits a pending alpha or eraser edit and goes back
                // to the main bar with the sticker overlay still visible; a second done then
                // flattens the stickers, or simply closes the tool if none were added.
                if (stickerPhotoView.isInOtherSetting()) {
                    stickerPhotoView.saveOperate();
                    showBottomView(mainBottomView);
                    doneView.setSelected(true);
                    eraserOpLayout.setVisibility(View.INVISIBLE);
                    eraserSoftHardLayout.setVisibility(View.GONE);
                } else {
                    editTypeText.setText(getString(R.string.retouch_text));
                    if (stickerPhotoView.getStickerCount() > 0) {
                        saveEyeColor();
                    } else {
                        changedAlphaLayout(4);
                        stickerPhotoView.setVisibility(View.GONE);
                        showBottomView(mainBottomView);
                        mode = 0;
                    }
                    map.clear();
                    map.put("beauty_type", "save");
                    AppUtils2.logEvent(this, "编辑-美颜-美瞳", map);
                }
                break;
        }
    }

    /**
     * Creates the colour list shared by lipstick and hair. A tap marks the item and, only while
     * the renderer is using the shared brush, sends that colour to it and re-renders.
     */
    protected void initColorSelectView() {
        colorSelectView = new BeautyListView(this, R.layout.fragment_color_blend);
        colorSelectView.setOnItemClickListener(new OnItemClickListener<ColorOption>() {
            @Override
            public void onItemCLickListener(ColorOption option, int position) {
                colorSelectView.setSelectIndex(position);
                colorSelectView.notifyDataSetChanged();
                if (brushFunction != null && renderer.getBeautyFunction() == brushFunction) {
                    brushFunction.setBrushColor(option.getColor());
                    brushFunction.setRefreshMode(1);
                    renderer.requestRender();
                }
            }
        });


    }

    /**
     * Builds the eye-colour panel with its alpha and eraser tabs. The alpha slider is inverted, so
     * progress 55 sets the current sticker's alpha to 255 - 55 = 200. The eraser bar passes its
     * position straight through as the eraser size.
     */
    protected void initEyeBottomView() {
        eyeColorBottomView = new BeautyLevelSelector(this, R.layout.layout_eye_color_bottom_view);
        alphaControlLayout = eyeColorBottomView.findViewById(R.id.alpha_control_layout);
        stickerEraserLayout = eyeColorBottomView.findViewById(R.id.sticker_eraser_rl);
        eraserView = eyeColorBottomView.findViewById(R.id.eraser_view);
        alphaView = eyeColorBottomView.findViewById(R.id.alpha_view);
        eraserView.setOnClickListener(this);
        alphaView.setOnClickListener(this);

        alphaSeekBar = (SeekBar) eyeColorBottomView.findViewById(R.id.sticker_alpha_seek_bar);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Sticker stk = stickerPhotoView.getCurrentSticker();
                if (stk instanceof DrawableSticker) {
                    ((DrawableSticker) stk).setAlpha(255 - i);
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

        eraserSizeBar = (EraserSeekBar) eyeColorBottomView.findViewById(R.id.sticker_eraser_size_seekbar);
        eraserSizeBar.setOnSeekPositionListener(new EraserSeekBar.SeekPositionListener() {
            @Override
            public void onSeek(int position) {
                float eraserSize = (float) position;
                stickerPhotoView.setEraserSize((int) eraserSize, 0f);
            }
        });

    }

    /**
     * Wires the sticker overlay: hard and soft eraser buttons toggle blur, undo and recover
     * buttons, focus and eraser-end listeners, and taps that close the panels. It also loads the
     * intent image as the overlay background and attaches the sticker pager adapter. It must run
     * before initEyeBottomView and onResume, because those and the click handlers rely on
     * stickerPhotoView, the pager and the adapter being set here.
     */
    protected void initEyeColorView() {
        eraserSoftHardLayout = findViewById(R.id.eraser_soft_hard_ly);
        hardEraserButton = findViewById(R.id.btn_hard_eraser);

        softEraserButton = findViewById(R.id.btn_soft_eraser);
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

        stickerPhotoView = (StickerPhotoView) findViewById(R.id.sticker_photo_view);
        eraserOpLayout = findViewById(R.id.eraser_op_rl);
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);
        recoverButton = findViewById(R.id.btn_recover);
        recoverButton.setOnClickListener(this);
        stickerPhotoView.setStickerIcons(this, StickerIcon.StickerIconType.values());
        stickerPhotoView.setBackgroundColor(0);
        stickerPhotoView.setStickerViewLocked(false);
        stickerPhotoView.setStickerViewConstrained(false);

        // When focus moves to another sticker during an alpha edit, the slider is reloaded from
        // that sticker's alpha so it never shows the previous sticker's value.
        stickerPhotoView.registerOnFocusListener(new StickerPhotoView.PairConsumer<Sticker, Sticker>() {
            @Override
            public void consume(Sticker lastSticker, Sticker focusedSticker) {
                if (stickerPhotoView.isInOtherSetting()) {
                    Sticker stk = focusedSticker;
                    if (stk != null && stk instanceof DrawableSticker) {
                        alphaSeekBar.setProgress(255 - ((DrawableSticker) stk).getAlpha());
                    }
                }
            }
        });

        stickerPhotoView.registerStickerListener(StickerPhotoView.StickerEvent.OnEraserEnd, new StickerPhotoView.ValueConsumer<Sticker>() {
            @Override
            public void consume(Sticker value) {
                updateUndoAndRecoverEnable();
            }
        });

        // Fires when the overlay enters its other-setting state for a sticker. It opens the alpha
        // panel, builds the eye panel if needed and puts it in the bottom container.
        StickerPhotoView.ValueConsumer<Sticker> stickerValueConsumer = new StickerPhotoView.ValueConsumer<Sticker>() {
            @Override
            public void consume(Sticker sticker) {
                showSetting(2);
                if (eyeColorBottomView == null) {
                    initEyeBottomView();
                }
                showBottomView(eyeColorBottomView);
                updateUndoAndRecoverEnable();
            }
        };

        stickerPhotoView.registerStickerListener(StickerPhotoView.StickerEvent.OtherSetting, stickerValueConsumer);
        // Loaded from the intent URI; btn_eye later replaces this background with the renderer's
        // current bitmap so stickers sit on top of earlier edits.
        Bitmap originalBitmap = LocalBitmapLoader.getLocalBitmap(this, imageUri);
        stickerPhotoView.setBackgroundImageBitmap(originalBitmap);
        stickerPhotoView.registerOnPhotoTapListener(new StickerPhotoView.PairConsumer<Float, Float>() {
            @Override
            public void consume(Float x, Float y) {
                changedAlphaLayout(0);
            }
        });

        stickerPhotoView.registerOnOutsidePhotoTapListener(new Runnable() {
            @Override
            public void run() {
                changedAlphaLayout(0);
            }
        });

        assets = getAssets();


        categoryList = new ArrayList<>();

        stickerViewPager = (ViewPager) findViewById(R.id.sticker_view_pager);
        stickerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            int pageIndex;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageIndex = position;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        // The adapter receives the same stickerCategories list that updateViewFactory clears and
        // refills on each resume, so it sees new content after notifyDataSetChanged.
        stickerAdapter = new StickerPagerAdapter(this, stickerIds,
                stickerCategories, marketItems);
        stickerAdapter.setOnStickerItemClickedListener(stickerClickListener);
        stickerViewPager.setAdapter(stickerAdapter);

    }

    /**
     * Buttons for the three beauty levels; onClick maps them to levels 1, 3 and 5, and reset uses
     * level 0 to clear.
     */
    protected void initLevelBeautyView() {
        levelBottomView = new BeautyLevelSelector(this, R.layout.layout_level_beauty_bottom_view);
        levelBottomView.findViewById(R.id.beauty_level_mind).setOnClickListener(this);
        levelBottomView.findViewById(R.id.beauty_level_natural).setOnClickListener(this);
        levelBottomView.findViewById(R.id.beauty_level_perfect).setOnClickListener(this);
    }

    /**
     * Registers this activity as the click handler for every tool button on the main bar; onClick
     * switches on the view id.
     */
    protected void initMainBottomView() {
        mainBottomView = new BaseView(this, R.layout.layout_beauty_bottom);
        mainBottomView.findViewById(R.id.btn_one_key_beauty).setOnClickListener(this);
        mainBottomView.findViewById(R.id.btn_dermabrasion).setOnClickListener(this);
        mainBottomView.findViewById(R.id.btn_whitening).setOnClickListener(this);
        mainBottomView.findViewById(R.id.btn_lip).setOnClickListener(this);
        mainBottomView.findViewById(R.id.btn_hair).setOnClickListener(this);
        mainBottomView.findViewById(R.id.btn_tooth_whitening).setOnClickListener(this);
        mainBottomView.findViewById(R.id.btn_eye).setOnClickListener(this);
    }


    /**
     * Tooth panel with paint and eraser tabs and a brush-size bar that feeds eraserFunction.
     */
    protected void initWTBottomView() {
        toothBottomView = new WhitenPanel(this, R.layout.layout_whiten_tooth);
        toothBottomView.findViewById(R.id.whiten_paint_view).setOnClickListener(this);
        toothBottomView.findViewById(R.id.whiten_eraser_view).setOnClickListener(this);

        final EraserSeekBar seekBar = (EraserSeekBar) toothBottomView.findViewById(R.id.tw_seekbar);
        seekBar.setOnSeekPositionListener(new EraserSeekBar.SeekPositionListener() {
            @Override
            public void onSeek(int position) {
                float availabelMax = 2.0f;
                if (eraserFunction != null) {
                    eraserFunction.setkBrushScale(position / seekBar.getMax() * availabelMax);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    boolean bError = false;
                    // Assumes a non-null Intent on RESULT_OK; the URI read here replaces the one
                    // from the launch intent.
                    imageUri = data.getData();


                    renderer.setBeautyFunction(beautyFilter);
                    if (!renderer.setBitmapUri(imageUri)) {
                        bError = true;
                    }
                    if (bError) {
                        Toaster.show("图片设置失败", Toast.LENGTH_SHORT);
                    }

                    if (choosePhotoLayout != null) {
                        if (bError) {
                            //显示选图界面
                            choosePhotoLayout.setVisibility(View.VISIBLE);
                        } else {
                            choosePhotoLayout.setVisibility(View.GONE);
                            renderer.requestRender();
                        }
                    }

                    setFootBlockersVisible(imageUri == null);

                    //从美发或口红入口进入时，默认点击对应按钮
                    if (fromType != -1 && fromType == 11) {
                        // Delayed by 700 ms before clicking the tool button, so the renderer can
                        // show the new photo first; fromType 11 opens hair and 12 opens lipstick.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainBottomView.findViewById(R.id.btn_hair).performClick();
                            }
                        }, 700);
                    } else if (fromType != -1 && fromType == 12) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainBottomView.findViewById(R.id.btn_lip).performClick();
                            }
                        }, 700);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (saved) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_blocker:
            case R.id.foot_blocker1:
                Toaster.show(this, getString(R.string.please_select_picture), Toast.LENGTH_SHORT);
                break;
            case R.id.layout_choose_photo:
                Intent intent = new Intent(this, GalleryMain2Activity.class);
                intent.putExtra("gallery_from", getClass().getSimpleName());
                startActivityForResult(intent, 1);
                break;
            case R.id.done_view:
                done();
                break;
            case R.id.reset_view:
                reset(true);
                break;
            // Level buttons pass themselves so the selector can highlight them; values 1, 3 and 5
            // go to BeautyFilter.setBeautyLevel.
            case R.id.beauty_level_mind:
                setBeautyLevel(v, 1);
                break;
            case R.id.beauty_level_natural:
                setBeautyLevel(v, 3);
                break;
            case R.id.beauty_level_perfect:
                setBeautyLevel(v, 5);
                break;
            case R.id.paint_view:
                paintView.setSelected(true);
                colorEraserView.setSelected(false);
                if (brushFunction != null) {
                    brushFunction.setEraser(false);
                }
                break;
            case R.id.color_eraser_view:
                colorEraserView.setSelected(true);
                paintView.setSelected(false);
                if (brushFunction != null) {
                    brushFunction.setEraser(true);
                }
                break;

            // Highlights the alpha tab and shows the alpha slider (layout 2).
            case R.id.alpha_view:
                selectAlpha();
                changedAlphaLayout(2);
                break;

            // Highlights the eraser tab and shows the eraser panel (layout 3).
            case R.id.eraser_view:
                selectEraser();
                changedAlphaLayout(3);
                break;

            case R.id.btn_one_key_beauty:
                editTypeText.setText(getString(R.string.retouch_text));
                cancelEyeColor();
                if (levelBottomView == null) {
                    initLevelBeautyView();
                }
                showBottomView(levelBottomView);
                mode = 1;
                break;
            case R.id.btn_dermabrasion:
                editTypeText.setText(getString(R.string.smooth_text));
                cancelEyeColor();
                showSeekBarView();
                mode = 5;
                break;
            case R.id.btn_whitening:
                editTypeText.setText(getString(R.string.whitenimg_text));
                cancelEyeColor();
                showSeekBarView();
                mode = 4;
                break;
            // Lipstick and hair share the colour list and brush; callOnClick on the paint button
            // resets both the tab highlight and the brush eraser flag to painting.
            case R.id.btn_lip:

                editTypeText.setText(getString(R.string.lipstick_text));
                cancelEyeColor();
                sizeLayout.setVisibility(View.VISIBLE);
                switchBlendColor(ColorPresets.LipstickColor.values());
                paintView.callOnClick();
                mode = 2;
                break;
            case R.id.btn_hair:
                editTypeText.setText(getString(R.string.hair_text));
                // The guide is shown only until its preference flag is set by dismissing it.
                if (!PreferenceHelper.getLocalVarShared(this).getBoolean("hair_guide_show", false)) {
                    showHairGuideDialog();
                }
                cancelEyeColor();
                sizeLayout.setVisibility(View.VISIBLE);
                switchBlendColor(ColorPresets.HairColor.values());
                paintView.callOnClick();
                mode = 3;
                break;
            case R.id.btn_tooth_whitening:
                editTypeText.setText(getString(R.string.tooth_whiten));
                cancelEyeColor();
                if (toothBottomView == null) {
                    initWTBottomView();
                }
                showBottomView(toothBottomView);
                toothBottomView.setPaintSelected();
                // The tooth brush is reused between openings, but it is reset to paint mode each
                // time before it becomes the render function.
                if (eraserFunction == null) {
                    eraserFunction = new ParticleBrushFilter();
                }
                eraserFunction.setEraser(false);
                renderer.setBeautyFunction(eraserFunction);
                renderer.requestRender();
                mode = 6;
                break;
            case R.id.whiten_paint_view:
                toothBottomView.setPaintSelected();
                eraserFunction.setEraser(false);
                break;
            case R.id.whiten_eraser_view:
                toothBottomView.setEraserSelected();
                eraserFunction.setEraser(true);
                // falls through to undo
            case R.id.btn_undo:
                stickerPhotoView.undoEraser();
                updateUndoAndRecoverEnable();
                break;
            case R.id.btn_recover:
                stickerPhotoView.recoverEraser();
                updateUndoAndRecoverEnable();
                break;
            // Eye colour does not call cancelEyeColor. It shows the sticker overlay above the GL
            // view with the renderer's current bitmap as background, opens the sticker pager on
            // its first page and marks done as active.
            case R.id.btn_eye:
                editTypeText.setText(getString(R.string.eyecolor_text));
                stickerPhotoView.setBackgroundImageBitmap(renderer.getSrcBitmap());
                stickerPhotoView.setVisibility(View.VISIBLE);
                doneView.setSelected(true);
                changedAlphaLayout(1);
                stickerViewPager.setCurrentItem(0);

                mode = 7;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_beauty);
        // -1 when the caller gave no "from" extra; 10 makes a save return a result, and 11 and 12
        // open hair or lipstick after a gallery pick.
        fromType = getIntent().getIntExtra("from", -1);
        sizeLayout = findViewById(R.id.fragment_beauty_size);
        paintView = findViewById(R.id.paint_view);
        paintView.setOnClickListener(this);
        colorEraserView = findViewById(R.id.color_eraser_view);
        colorEraserView.setOnClickListener(this);
        paintView.setSelected(true);
        doneView = findViewById(R.id.done_view);
        doneView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        brushSizeBar = (EraserSeekBar) findViewById(R.id.seekbar);
        brushSizeBar.setOnSeekPositionListener(new EraserSeekBar.SeekPositionListener() {
            @Override
            public void onSeek(int position) {
                float availabelMax = 3.0f;
                if (brushFunction != null) {
                    brushFunction.setkBrushScale(position / brushSizeBar.getMax() * availabelMax);
                }
            }
        });
        editTypeText = (TextView) findViewById(R.id.edit_type_text);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_view_container);
        initMainBottomView();
        showBottomView(mainBottomView);

        imageUri = getIntent().getData();
        findViewById(R.id.reset_view).setOnClickListener(this);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        renderer = new ImageRenderer(this, glSurfaceView);
        // The result bitmap is not used here: the listener only runs reset(false) on the UI
        // thread, ending the current tool without a cancel event.
        renderer.setOnGetResultBitmap(new ImageRenderer.ResultBitmapListener() {
            @Override
            public void onGetResultBitmap(final Bitmap bitmap) {
                FaceBeautyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FaceBeautyActivity.this.reset(false);
                    }
                });
            }
        });

        beautyFilter = new BeautyFilter();
        // Starts as true so a missing URI also shows the chooser; it is cleared only when
        // setBitmapUri reports success.
        boolean bError = true;
        if (imageUri != null) {
            renderer.setBeautyFunction(beautyFilter);
            if (renderer.setBitmapUri(imageUri)) {
                bError = false;
            }
            if (bError) {
                Toaster.show("图片设置失败", Toast.LENGTH_SHORT);
            }
            renderer.requestRender();
        }
        choosePhotoLayout = (LinearLayout) findViewById(R.id.layout_choose_photo);
        choosePhotoLayout.setOnClickListener(this);
        if (bError) {
            //显示选图界面
            choosePhotoLayout.setVisibility(View.VISIBLE);
        }

        setFootBlockersVisible(imageUri == null);
        initEyeColorView();

        initEyeBottomView();

    }


    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog so it does not outlive the activity, for example when
        // finish runs during a save.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViewFactory();
    }

    /**
     * Cancels the active tool and returns to the main bar with mode 0. needGotoMainPage is true
     * for the reset button, which logs cancel events. It is false when called after an off-screen
     * render, and then only the UI is restored. In mode 0 it goes through onBackPressed, which may
     * show the exit dialog.
     */
    protected void reset(boolean needGotoMainPage) {

        HashMap<String, String> map = new HashMap<>();
        switch (mode) {
            case 0:
                if (needGotoMainPage) {
                    AppUtils2.logEvent(this, "编辑-美颜-取消");
                    map.clear();
                    if (AppUtils2.isFirstLaunch(this)) {
                        map.put("user_exit_firstLaunch", "exitWithActions:1");
                    }
                    map.put("user_exit", "exitWithActions:1");
                    AppUtils2.logEvent(this, "v2_Beauty", map);
                    map.clear();
                    map.put("used_edit", "BeautyView");
                    AppUtils2.logEvent(this, "v2_Beauty", map);
                }
                onBackPressed();
                break;
            case 1:
                if (needGotoMainPage) {
                    map.clear();
                    map.put("beauty_type", "cancel");
                    AppUtils2.logEvent(this, "编辑-美颜-自动", map);
                }

                // A null view clears every level highlight, and level 0 is sent to the filter.
                setBeautyLevel(null, 0);
                editTypeText.setText(getString(R.string.retouch_text));
                showBottomView(mainBottomView);
                mode = 0;
                break;
            case 2:
                if (needGotoMainPage) {
                    map.clear();
                    map.put("beauty_type", "cancel");
                    AppUtils2.logEvent(this, "编辑-美颜-口红", map);
                }
                sizeLayout.setVisibility(View.GONE);
                editTypeText.setText(getString(R.string.retouch_text));
                showBottomView(mainBottomView);
                colorSelectView.setSelectIndex(0);
                renderer.setBeautyFunction(beautyFilter);
                renderer.requestRender();
                mode = 0;
                break;
            case 3:
                if (needGotoMainPage) {
                    map.clear();
                    map.put("beauty_type", "cancel");
                    AppUtils2.logEvent(this, "编辑-美颜-发色", map);
                }

                sizeLayout.setVisibility(View.GONE);
                editTypeText.setText(getString(R.string.retouch_text));
                showBottomView(mainBottomView);
                colorSelectView.setSelectIndex(0);
                renderer.setBeautyFunction(beautyFilter);
                renderer.requestRender();
                mode = 0;
                break;
            case 4:
                if (needGotoMainPage) {
                    map.clear();
                    map.put("beauty_type", "cancel");
                    AppUtils2.logEvent(this, "编辑-美颜-美白", map);
                }
                // Putting the default parameter array back undoes both the whitening and the
                // smoothing slider, since both write into the same filter parameters.
                beautyFilter.setBeautyParam(new float[]{1f, 1f, 0f, 0f});
                renderer.requestRender();
                editTypeText.setText(getString(R.string.retouch_text));
                showBottomView(mainBottomView);
                mode = 0;
                break;
            case 5:
                beautyFilter.setBeautyParam(new float[]{1f, 1f, 0f, 0f});
                renderer.requestRender();
                editTypeText.setText(getString(R.string.retouch_text));
                showBottomView(mainBottomView);
                mode = 0;
                break;
            case 6:
                //美白牙齿
                editTypeText.setText(getString(R.string.retouch_text));
                showBottomView(mainBottomView);
                renderer.setBeautyFunction(beautyFilter);
                renderer.requestRender();
                mode = 0;
                break;
            case 7:
                changedAlphaLayout(4);

                // As in done(), cancel first drops only a pending alpha or eraser edit and keeps
                // the stickers; a second cancel removes them all and closes the tool.
                if (stickerPhotoView.isInOtherSetting()) {
                    stickerPhotoView.cancelOperate();
                    showBottomView(mainBottomView);
                    doneView.setSelected(true);
                } else {

                    stickerPhotoView.removeAllStickers();
                    stickerPhotoView.setVisibility(View.GONE);
                    if (needGotoMainPage) {
                        map.clear();
                        map.put("beauty_type", "cancel");
                        AppUtils2.logEvent(this, "编辑-美颜-美瞳", map);
                    }
                    editTypeText.setText(getString(R.string.retouch_text));
                    showBottomView(mainBottomView);
                    renderer.requestRender();
                    mode = 0;
                }
                break;
        }
    }

    /**
     * Shows a loading dialog, writes the renderer's current bitmap as a PNG on a TaskExecutor
     * thread and returns to the UI thread. After a further 1500 ms it either returns the saved URI
     * to the caller (fromType 10) or opens MediaPreviewActivity with it and shows a toast. Both
     * branches finish this activity.
     */
    protected void saveAndJumpToResult() {
        loadingDialog.setLoadingText(getString(R.string.dialog_saving));
        loadingDialog.show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; renderer.getSrcBitmap() is expected to already hold the
                // committed edits.
                final Uri savedUri = FileSaver.savePNGResult(FaceBeautyActivity.this, renderer.getSrcBitmap());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                if (fromType != -1 && fromType == 10) {
                                    Intent intent = new Intent();
                                    intent.setData(savedUri);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(FaceBeautyActivity.this, MediaPreviewActivity.class);
                                    intent.putExtra("image_uri", savedUri);
                                    intent.putExtra("from", "_from_beauty");
                                    intent.putExtra("start_type", MediaPreviewActivity.ResultType.SaveResult);
                                    Toast.makeText(FaceBeautyActivity.this, R.string.result_saved_txt, Toast.LENGTH_SHORT).show();
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, 1500);
                    }
                });
            }
        });
    }

    /**
     * Flattens the stickers onto the photo through the overlay's async bitmap call. The result
     * becomes the renderer's source and the overlay's background, so later tools and the final
     * save work on the merged image. View changes are posted to the UI thread.
     */
    public void saveEyeColor() {

        List<Sticker> stickers = stickerPhotoView.getStickers();
        for (Sticker stk : stickers) {
        }

        stickerPhotoView.asyncCreateBitmapWithInitialScale(new StickerPhotoView.ValueConsumer<Bitmap>() {
            @Override
            public void consume(Bitmap bitmap) {
                renderer.setSrcBitmap(bitmap);
                stickerPhotoView.setBackgroundImageBitmap(bitmap);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        stickerPhotoView.removeAllStickers();
                        stickerPhotoView.setVisibility(View.GONE);
                        renderer.requestRender();
                        mode = 0;
                        showBottomView(mainBottomView);
                    }
                });

            }
        });

    }


    /**
     * Highlights the alpha tab and clears the eraser tab; the two tabs behave as a pair.
     */
    public void selectAlpha() {
        eraserView.setSelected(false);
        alphaView.setSelected(true);
    }


    public void selectEraser() {
        eraserView.setSelected(true);
        alphaView.setSelected(false);
    }

    /**
     * Passing null clears all highlights, which reset uses along with level 0; any other view is
     * highlighted as the chosen level.
     */
    protected void setBeautyLevel(View v, int type) {
        if (v == null) {
            levelBottomView.unselectedAll();
        } else {
            levelBottomView.setViewSelected(v);
        }
        beautyFilter.setBeautyLevel(type);
        renderer.requestRender();
    }

    /**
     * Swaps the single child of the bottom container and marks done as active for every panel
     * except the main bar.
     */
    protected void showBottomView(BaseView view) {
        doneView.setSelected(view != mainBottomView);
        bottomContainer.removeAllViews();
        bottomContainer.addView(view.getView());
    }

    /**
     * The exit dialog is built once and reused. Its positive button saves and leaves through the
     * save flow; its negative button finishes without saving.
     */
    protected void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new AdDialog.Builder()
                    .setContext(this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.sure_to_change))
                    .setListener(new AdDialog.ButtonListener() {

                        @Override
                        public void positiveEvent() {
                            exitDialog.dismiss();
                            saveAndJumpToResult();
                        }

                        @Override
                        public void negativeEvent() {
                            exitDialog.dismiss();
                            finish();
                        }
                    }).isShowNegativeBtn(true).isShowAd(true).build();
        }
        exitDialog.show();
    }

    /**
     * Slider panel shared by whitening and smoothing, built on first use. The filter is updated
     * only when the thumb is released, not while dragging.
     */
    protected void showSeekBarView() {
        if (seekBarBottomView == null) {
            seekBarBottomView = new BaseView(this, R.layout.layout_bottom_seekbar);
            whiteSeekBar = (BubbleSeekBar) seekBarBottomView.findViewById(R.id.fragment_beauty_white_seekbar);
            whiteSeekBar
                    .setOnBubbleSeekBarChangeListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            try {
                                float all = 150f;
                                float value_1 = 1f - (float) seekBar.getProgress() / all;
                                float value_2 = 1f - (float) seekBar.getProgress() / 270.0f;
                                float value_whiten = (float) seekBar.getProgress() / 250f;
                                float value_dermabrasion = (float) seekBar.getProgress() / 285.0f;
                                // Only index 1 of the filter parameters is written: 1 - progress /
                                // 270, so progress 135 gives 0.5 and progress 0 gives 1, the same
                                // value reset restores.
                                beautyFilter.getBeautyParam()[1] = value_2;
                                renderer.requestRender();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        // The slider goes back to 0 each time the panel opens, matching the default filter
        // parameters that reset restores.
        whiteSeekBar.setProgress(0);
        showBottomView(seekBarBottomView);
    }

    /**
     * Puts the overlay into its other-setting state, selects the alpha tab and reloads the slider
     * from the current sticker's alpha (255 - alpha), then shows the requested panel layout.
     */
    protected void showSetting(int sEmode) {
        selectAlpha();
        stickerPhotoView.setInOtherSetting(true);
        Sticker stk = stickerPhotoView.getCurrentSticker();
        if (stickerPhotoView.isInOtherSetting() && (stk != null) && stk instanceof DrawableSticker) {
            DrawableSticker drawableStk = (DrawableSticker) stk;
            alphaSeekBar.setProgress(255 - drawableStk.getAlpha());
        }
        changedAlphaLayout(sEmode);
    }

    /**
     * Shows the colour list with the given presets and makes the shared brush the render function,
     * starting with the first preset. The colors array must not be empty, because colors[0] is
     * read.
     */
    protected void switchBlendColor(ColorOption[] colors) {
        if (colorSelectView == null) {
            initColorSelectView();
        }
        showBottomView(colorSelectView);
        colorSelectView.setBlendColors(colors);
        colorSelectView.notifyDataSetChanged();
        if (brushFunction == null) {
            brushFunction = new ParticleRenderer(colors[0].getColor());
        } else {
            brushFunction.setBrushColor(colors[0].getColor());
        }
        renderer.setBeautyFunction(brushFunction);
        renderer.requestRender();
    }


    /**
     * Enables undo and recover from the overlay's eraser history; it is called after each stroke
     * ends, after undo or recover, and when panels open.
     */
    protected void updateUndoAndRecoverEnable() {
        undoButton.setEnabled(stickerPhotoView.isCanUndo());
        recoverButton.setEnabled(stickerPhotoView.isCanRecover());
    }

    /**
     * Rebuilds the sticker categories from assets and the per-category tab configs. Only the first
     * tab is enabled, and the size depends on label length: under 9 characters gives LEVEL_LOW, 9
     * to 14 LEVEL_MID, longer LEVEL_HIGH, each converted from dp to pixels. For example, a
     * 7-character label gets the low size.
     */
    public void updateViewFactory() {
        if (stickerCategories == null) {
            stickerCategories = new ArrayList<>();
        } else {
            stickerCategories.clear();
        }
        for (int index = 0; index < stickerIds.length; index++) {
            loadStickerCategory(stickerIds[index]);
        }

        if (categoryList == null) {
            categoryList = new ArrayList<>();
        } else {
            categoryList.clear();
        }

        int categorySize = stickerCategories.size();
        for (int index = 0; index < categorySize; index++) {
            BeautyConfig categoryConfig = new BeautyConfig();
            categoryConfig.label = stickerCategories.get(index).getCateName();
            categoryConfig.enabled = index == 0;
            if (categoryConfig.label.length() < 9) {
                categoryConfig.intensity = DeviceUtils.dpToPx(this, BeautyConfig.LEVEL_LOW);
            } else if (categoryConfig.label.length() < 15) {
                categoryConfig.intensity = DeviceUtils.dpToPx(this, BeautyConfig.LEVEL_MID);
            } else {
                categoryConfig.intensity = DeviceUtils.dpToPx(this, BeautyConfig.LEVEL_HIGH);
            }
            categoryList.add(categoryConfig);
        }
        Iterator<LanguageIndex> iterator = marketItems.iterator();
        while (iterator.hasNext()) {
            LanguageIndex item = iterator.next();
            if (stickerCategories.contains(item)) {
                iterator.remove();
            }
        }

        // The adapter holds the same list object, so notifying it is enough for the pager to show
        // the reloaded categories.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

}
