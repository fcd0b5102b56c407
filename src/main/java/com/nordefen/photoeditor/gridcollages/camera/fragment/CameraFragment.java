/*
 * Runs the camera screen: a GL preview sized to a 3:4 frame, a shutter whose shots are rotated,
 * merged with on-screen stickers, saved and animated into a thumbnail, and bottom tabs for scenes,
 * filters and stickers. onViewCreated builds the views and the CameraController. onResume and
 * onHiddenChanged reopen the camera with the stored facing id, and onPause or hiding pauses it.
 * Static CameraHelper state (camera id, safe-to-take flag, flash mode) is shared by the shutter
 * touch handler, the capture callback and the switch button, and the safe flag gates both shooting
 * and switching. Sticker categories are rebuilt on every resume from bundled assets, downloaded
 * folders and cached market JSON into lists the pager adapter holds by reference, while scene
 * content comes from SceneLoader and is downloaded on demand.
 */
package com.nordefen.photoeditor.gridcollages.camera.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.b.a.CircleImageTransform;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.beauty.activity.FaceBeautyActivity;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.LegacyStickerPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.StickerGroupPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.color.BeautyConfig;
import com.nordefen.photoeditor.gridcollages.camera.activity.BeautyCameraPreview2Activity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.camera.helper.scene.SceneLoader;
import com.nordefen.photoeditor.gridcollages.camera.render.ScreenSize;
import com.nordefen.photoeditor.gridcollages.common.model.MarketCategory;
import com.nordefen.photoeditor.gridcollages.common.model.MarketData;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.SceneCategory;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.common.model.StickerGroup;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.common.views.FilterBarController;
import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.main.newgallery.GalleryMain2Activity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.matisse.Matisse;
import com.nordefen.photoeditor.gridcollages.matisse.MimeType;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.PathUtils;
import com.nordefen.photoeditor.gridcollages.view.CircleImageView;
import com.nordefen.photoeditor.gridcollages.view.CompatHorizontalScrollView;
import com.nordefen.photoeditor.gridcollages.view.DotImageView;
import com.nordefen.photoeditor.gridcollages.view.indicator.TabIconPageIndicator;
import com.fentedex.cfilter.camera.CameraHelper;
import com.fentedex.cfilter.controller.CameraController;
import com.fentedex.cfilter.utils.DeviceUtils;
import com.fentedex.cfilter.widget.LionCameraSurface;
import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.StickerBean;
import com.fentedex.photoedit.sticker.StickerIcon;
import com.fentedex.photoedit.sticker.StickerView;
import com.fentedex.ucrop.callback.CropCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.StickerCameraView;

public class CameraFragment extends CameraPreviewFragment implements Handler.Callback, OnClickListener, AlbumLoader.AlbumCallback {
    /**
     * Asset sticker categories are loaded in this order by updateViewFactory, and the same array
     * goes to the pager adapter. Each id resolves, through English resources, to an asset folder
     * name and, through the current locale, to the shown title.
     */
    private static final int[] stickerTitleIds = {R.string.sticker_emoji, R.string
            .sticker_animal, R.string.sticker_cartoon_emoji, R.string.sticker_cartoon_food};
    private static Executor threadPool = Executors.newFixedThreadPool(4);
    /**
     * Handler message codes. safeToTakeMsg is sent 3000 ms after a camera switch and sets
     * cameraReady again. filterLoadMsg is sent 1000 ms into onResume; it selects the filter tab
     * and reloads filterCode.
     */
    private final int safeToTakeMsg = 16;
    private final int filterLoadMsg = 17;
    /**
     * When non-null, a finished shot is written to this URI's path and the activity finishes with
     * RESULT_OK. The sticker merge, thumbnail and album steps are skipped.
     */
    public Uri photoUri = null;
    TabLayout tabLayout;
    private LionCameraSurface cameraSurface;
    private View actionBar;
    PhotoInfo photoInfo;
    ImageView resetButton;
    TextView toastText;
    FilterBarController filterPanel;
    private View progressBar;
    private AssetManager assets;
    private ViewPager stickerPager;
    private RelativeLayout typeListLayout;
    private TabIconPageIndicator stickerIndicator;
    /**
     * Page last picked through the sticker indicator. It starts at -1, so the first reselect of
     * any tab takes the branch that opens the pager.
     */
    private int stickerPageIndex = -1;
    private LegacyStickerPagerAdapter stickerAdapter;
    /**
     * Market sub-category metadata loaded in onCreate; loadStickerFolders accepts a downloaded
     * folder only when its id and file count match an entry here.
     */
    private List<MarketSubCategoryInfo> marketSubCategories = new ArrayList<>();
    private List<StickerCateBean> stickerCategories = new ArrayList<>();
    /**
     * Up to six recommended market categories built by listRecommends. The pager adapter holds
     * this same list instance, so the list is cleared and refilled in place rather than replaced.
     */
    private List<LanguageIndex> recommendItems = new ArrayList<>();
    /**
     * Cached JSON array of objects with id and name, read per in-app language; loadStickerFolders
     * uses it to give downloaded categories a localized name.
     */
    private JSONArray stickerNames;
    private List<BeautyConfig> filterItems;
    private CircleImageView smallPhotoView;
    private ImageView photoView;
    private Handler handler;
    private ImageView shutterButton;
    private ImageView beautyButton;
    private ImageView scaleButton;
    private View switchCamButton;
    private View previewLayout;
    /**
     * Guards camera switching. It is cleared when a switch starts and set again by surfaceChanged
     * or by the delayed safeToTakeMsg, whichever comes first.
     */
    private boolean cameraReady;
    private boolean cameraSwitched = false;
    private View scalePanel;
    private View touchHintView;
    private DotImageView exitButton;
    private TextView testInfoView;
    private ImageView thumbnailView;
    private ImageView recentPhotoView;
    private Toast toast;
    private int cameraFacingId, previewWidth, previewHeight;
    private AnimatorSet shutterPressAnim, shutterReleaseAnim;
    private LinearLayout filterTabLayout;
    private CompatHorizontalScrollView sceneScrollView;
    private List<SceneCategory> sceneList = new ArrayList<>();
    /**
     * selectedScene is the scene last picked in the strip and the one reset re-applies.
     * pendingScene is a scene whose content was missing and was sent to download.
     */
    private SceneCategory selectedScene, pendingScene;
    private List<String> sceneTitles = new ArrayList<>();
    /**
     * Becomes true once the user alters scene stickers after a scene was applied; it decides
     * whether the reset button lights up when the scene tab is shown again.
     */
    private boolean sceneChanged = false;
    private StickerCameraView stickerView;
    private View dismissView;
    /**
     * Hides the action bar while a sticker is being dragged and shows it again when the sticker is
     * released.
     */
    private StickerView.OnStickerDragDeleteCallback stickerDragCallback = new StickerView.OnStickerDragDeleteCallback() {
        @Override
        public void onStickerDragFree() {
            if (actionBar != null)
                actionBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStickerDragging() {
            if (actionBar != null)
                actionBar.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Marks the scene as edited. The reset button is enabled right away only if the scene tab
     * (position 0) is selected; otherwise onTabSelected enables it later from sceneChanged.
     */
    private StickerCameraView.SceneStickerListener sceneStickerListener = new StickerCameraView.SceneStickerListener() {
        @Override
        public void onSceneStickerChanged(String s) {
            sceneChanged = true;
            if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
                setResetEnabled(true);
            }
        }
    };
    /**
     * Receives camera events from CameraController. An error cancels and finishes the host
     * activity. onPictureTaken processes a captured frame. surfaceChanged refreshes the flash and
     * beauty controls and marks the camera ready.
     */
    private CameraController.DisplayCallback captureCallback = new CameraController.DisplayCallback() {
        @Override
        public void onError() {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }

        @Override
        public void onPictureTaken(final Bitmap picture) {
            StringBuffer btnText = new StringBuffer();
            if (picture != null) {
                try {
                    ( (CameraActivity) getActivity() ).restartedFromShortcut = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HashMap map = new HashMap();
                // CameraHelper's current id, combined with whether beauty is on, selects which of
                // four event values is logged; the event is sent before any saving starts.
                if (CameraHelper.getmCameraID() == 1) {
                    if (beautyOn) {
                        map.put("take_photo_way", "开启美颜-前置摄像头");
                    } else {
                        map.put("take_photo_way", "关闭美颜-前置摄像头");
                    }
                } else {
                    if (beautyOn) {
                        map.put("take_photo_way", "开启美颜-后置摄像头");
                    } else {
                        map.put("take_photo_way", "关闭美颜-后置摄像头");
                    }
                }
                AppUtils2.logEvent(getActivity(), "相机-拍照", map);

                // Logs the filter bar's current type code. filterPanel is created in
                // initCameraButtons, so this relies on onViewCreated having run.
                HashMap filterMap = new HashMap();
                filterMap.put("used", filterPanel.getmFilterTypeCode());
                AppUtils2.logEvent(getActivity(), "CameraF", filterMap);

                // A scene event is logged whenever a strip entry was picked; the 'none' entry
                // counts too, since picking it also sets selectedScene.
                if (selectedScene != null) {
                    HashMap<String, String> sceneMap = new HashMap<>();
                    sceneMap.put("key", "" + selectedScene.categoryId);
                    FlurryLogger.logEvent("scene - select", sceneMap);
                }
                // Rotation runs on TaskExecutor, off the UI thread. The save, the sticker merge
                // and the view updates are posted back with runOnUiThread because they touch
                // views. getActivity() is read inside the task, so a detached fragment skips all
                // further work.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = Shortcuts.rotatePicture(getPhotoRotation(), picture);
                        final Activity host = getActivity();

                        if (null != bitmap && host != null) {
                            // A caller-supplied photoUri cuts the normal flow short: the rotated
                            // frame is saved there without stickers, and the host finishes with
                            // RESULT_OK.
                            if (photoUri != null) {
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String path = photoUri.getPath();
                                        LogUtil.logDebug("jdoe", "path:::" + path);
                                        PictureSaver.savePicture(getActivity(), bitmap, path);
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                host.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Composites the on-screen stickers onto the rotated
                                        // frame. The merged copy, not the raw frame, is what gets
                                        // saved and what the thumbnail shows.
                                        Bitmap copy = stickerView.createBitmapWithInitialScale(bitmap, 0);
                                        lastBeautyUri = null;

                                        lastBeautyUri = FileSaver.saveShutterJPEGResult(getActivity(), copy, false);
                                        if (null != copy) {
                                            thumbnailView.setVisibility(View.INVISIBLE);
                                            Matrix matrix = new Matrix();
                                            // The thumbnail bitmap is a 15% scaled copy built
                                            // before copy is recycled; for example, a 1080x1440
                                            // frame becomes 162x216. startFlyAnimation then
                                            // enlarges the view to the preview size and shrinks it
                                            // again.
                                            matrix.setScale(0.15f, 0.15f);
                                            Bitmap newBitmap = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy
                                                            .getHeight(),
                                                    matrix, false);

                                            thumbnailView.setImageBitmap(newBitmap);

                                            // The fly animation starts 200 ms later from anchor 2,
                                            // the lower-right point of the preview; thumbnailView
                                            // stays invisible until then.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startFlyAnimation(2);
                                                }
                                            }, 200);
                                            copy.recycle();

                                        }
                                        refreshAlbums();
                                        // When the camera was opened from the main page beauty
                                        // button, the saved shot is handed straight to
                                        // FaceBeautyActivity.
                                        if (((CameraActivity) getActivity()).fromSource != null && "mainPage_btn_beauty".equals
                                                (((CameraActivity) getActivity()).fromSource)) {
                                            FaceBeautyActivity.start(getActivity(), lastBeautyUri);
                                        }
                                    }
                                });

                            }
                        }
                    }
                });

            }


            // The safe-to-take flag cleared by the shutter is set back 1800 ms after a capture,
            // and only when the host implements RecentClickListener; in this class the flag is set
            // back only here.
            if (getActivity() instanceof RecentClickListener) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraHelper.setSafeToTakePiture(true);
                    }
                }, 1800);

            }
        }

        @Override
        public void surfaceChanged() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LogUtil.logDebug("jdoe", "- 1 - flashSupported:" + CameraHelper.isFlashSupported());
                        // Flash is hidden when unsupported and for camera id 1; for id 0 it is
                        // shown and its icon synced. The beauty button is refreshed only in the
                        // flash-supported branch.
                        if (!CameraHelper.isFlashSupported()) {
                            flashButton.setVisibility(View.GONE);
                        } else {
                            if (CameraHelper.getmCameraID() == 1) {
                                flashButton.setVisibility(View.GONE);
                            } else if (CameraHelper.getmCameraID() == 0) {
                                flashButton.setVisibility(View.VISIBLE);
                            }
                            updateFlashIcon(flashButton);
                            updateBeautyButton();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set right after posting, not inside the runnable, so switching may be allowed again
            // before the flash controls update.
            cameraReady = true;
        }
    };
    private ImageView flashButton;
    private String filterCode;
    private boolean beautyOn, usedCameraBeauty;
    private boolean albumLoadEnabled = true;
    private AlbumLoader albumLoader = new AlbumLoader();
    private boolean beautyEnabled = true;
    private CameraController cameraController;
    /**
     * Handles a finished crop. The input image is deleted on a separate thread, and a media scan
     * broadcast is sent for the deleted file. Meanwhile the cropped result is saved, albums are
     * refreshed and the preview restarts.
     */
    CropCallback cropCallback = new CropCallback() {

        @Override
        public void onCropFailure(Throwable e) {

        }

        @Override
        public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, Uri inputUri) {
            //delete original
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // PathUtils resolves the URI to a file path; a null path, a directory or a
                    // missing file leaves the original untouched.
                    String path = PathUtils.getPath(getActivity(), inputUri);

                    if (path != null) {
                        File file = new File(path);
                        if (file.isFile() && file.exists()) {
                            boolean delete = file.delete();
                            if (delete) {
                                //上报到mediascanner 删除数据库中数据
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                getActivity().sendBroadcast(intent);
                            }
                        }
                    }
                }
            }).start();


            Bitmap localBitmap = LocalBitmapLoader.getLocalBitmap(getActivity(), resultUri);
            FileSaver.saveShutterJPEGResult(getActivity(),
                    localBitmap, true);

            refreshAlbums();

            progressBar.setVisibility(View.GONE);
            CameraHelper.getCamera().startPreview();
            // Routing after a crop: the main-page beauty entry goes to FaceBeautyActivity.
            // Otherwise, with beauty on, a preference flag is set, the beauty preview opens and
            // this activity finishes. With beauty off the user stays in the camera.
            if (((CameraActivity) getActivity()).fromSource != null && "mainPage_btn_beauty".equals(
                    (((CameraActivity) getActivity()).fromSource))) {
                FaceBeautyActivity.start(getActivity(), resultUri);
            } else if (beautyOn) {
                PreferenceHelper.getLocalVarShared(getActivity()).edit().putBoolean("edit_retouch_clicked", true).apply();
                BeautyCameraPreview2Activity.start(getActivity(), resultUri);
                getActivity().finish();
            }

        }
    };
    /**
     * Drives the shutter. Down plays the press animation and takes a photo if CameraHelper reports
     * it safe; up plays the release animation. Both cases return true, so the view keeps receiving
     * the gesture.
     */
    private OnTouchListener shutterTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ((CameraActivity) getActivity()).userOperated = true;

            if (touchHintView != null)
                touchHintView.setVisibility(View.GONE);

            boolean isHandled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Animations are posted to the handler. Ending the opposite set first stops a
                    // running release or press, so the new one starts from its own fixed values.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            shutterReleaseAnim.end();
                            shutterPressAnim.start();
                        }
                    });


                    // The flag is cleared before savePicture, so touches during a capture are
                    // ignored until onPictureTaken's delayed reset.
                    if (CameraHelper.isSafeToTakePiture()) {
                        CameraHelper.setSafeToTakePiture(false);
                        cameraController.savePicture(null, getPhotoRotation());

                    }
                    isHandled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            shutterPressAnim.end();
                            shutterReleaseAnim.start();
                        }
                    });
                    isHandled = true;
                    break;
            }

            return isHandled;
        }
    };

    /**
     * Central click handler for the top bar, the market buttons, the recent photo and reset; most
     * branches also log an analytics event.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_camera_beauty:
                    ((CameraActivity) getActivity()).userOperated = true;
                    beautyOn = !beautyOn;

                    // On the first-ever beauty toggle with camera id 0 active, the switch button
                    // is clicked programmatically, moving to the other camera. The used flag is
                    // persisted, so this happens once per stored preferences.
                    if (!usedCameraBeauty) {
                        usedCameraBeauty = true;
                        if (CameraHelper.getmCameraID() == 0) {
                            switchCamButton.callOnClick();
                        }
                        PreferenceHelper.saveUsedCameraBeauty(getActivity(), usedCameraBeauty);
                    }

                    showBeautyTips();

                    updateBeautyButton();
                    PreferenceHelper.saveLastIsBeauty(getActivity(), beautyOn);
                    HashMap<String, String> beautyHashMap = new HashMap<>();
                    beautyHashMap.put("key", "" + beautyOn);
                    FlurryLogger.logEvent("camera - top - beauty", beautyHashMap);

                    break;
                case R.id.btn_switch_cam:
                    ((CameraActivity) getActivity()).userOperated = true;

                    // A switch needs both the safe-to-take flag and cameraReady. The 3000 ms
                    // message restores cameraReady even if surfaceChanged does not arrive.
                    if (CameraHelper.isSafeToTakePiture() && cameraReady) {
                        cameraSurface.setSafeToTouchFocus(false);
                        cameraReady = false;
                        handler.sendEmptyMessageDelayed(safeToTakeMsg, 3000);
                        cameraFacingId = CameraHelper.switchCamera();

                        PreferenceHelper.saveLastCameraFacingId(getActivity(), cameraFacingId);
                        if (!CameraHelper.isFlashSupported()) {
                            flashButton.setVisibility(View.GONE);
                        } else {
                            // cameraFacingId 0 equals Camera.CameraInfo.CAMERA_FACING_BACK, so
                            // flash is offered only for the back camera, and touch focus below is
                            // enabled only for it.
                            flashButton.setVisibility(cameraFacingId == 0 ? View.VISIBLE : View.GONE);
                            updateFlashIcon(flashButton);
                        }

                        // Reopening through the controller with the new id applies the switch to
                        // the GL preview.
                        cameraController.onResume(cameraFacingId);

                        if (cameraSurface != null)
                            cameraSurface.setSafeToTouchFocus(cameraFacingId == Camera.CameraInfo.CAMERA_FACING_BACK);

                        cameraSwitched = !cameraSwitched;
                        HashMap<String, String> switchHashMap = new HashMap<>();
                        switchHashMap.put("key", "" + cameraFacingId);
                        FlurryLogger.logEvent("camera - top - switch", switchHashMap);
                    }
                    break;
                case R.id.btn_flash:

                    toggleFlash();
                    FlurryLogger.logEvent("camera - top - flash");

                    break;
                // Exit logs events and, if the main activity is not in the tracker, starts it with
                // CLEAR_TOP; the camera activity is not finished in this branch.
                case R.id.ic_exit:

                    if (!((CameraActivity) getActivity()).userOperated) {
                        AppUtils2.logEvent(getActivity(), "相机-无操作返回");
                    }
                    AppUtils2.logEvent(getActivity(), "相机-左上角返回");
                    try {
                        if (!MagicPhotoApplication.activityTracker.isContainActivity(Shortcuts.mainActivityClass)) {
                            Intent intent = new Intent(getActivity(), Shortcuts.mainActivityClass);
                            intent.putExtra("Splash", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Market buttons open EffectsActivity with a numeric from extra: 64 for filters,
                // 83 for stickers.
                case R.id.filter_market:
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent2 = new Intent(activity, EffectsActivity.class);
                        intent2.putExtra("from", 64);
                        activity.startActivity(intent2);
                    }
                    FlurryLogger.logEvent("camera - market - filter");
                    break;
                case R.id.sticker_market_iv:
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), EffectsActivity.class);
                        intent.putExtra("from", 83);
                        getActivity().startActivity(intent);
                    }
                    FlurryLogger.logEvent("camera - market - sticker");
                    break;
                // From the main page beauty entry the gallery opens. Otherwise the newest camera
                // album found by onAlbumLoad, possibly null, is passed to a host implementing
                // RecentClickListener.
                case R.id.recent_photo:
                    if (((CameraActivity) getActivity()).fromSource != null && "mainPage_btn_beauty".equals(
                            (((CameraActivity) getActivity()).fromSource))) {
                        GalleryMain2Activity.start(getActivity());
                    } else {
                        ((CameraActivity) getActivity()).userOperated = true;

                        if (getActivity() instanceof RecentClickListener) {
                            ((RecentClickListener) getActivity()).onRecentClick(latestAlbum);
                        }
                    }
                    FlurryLogger.logEvent("camera - op - recent");
                    break;
                // Reset re-applies the selected scene from scratch, discarding the user's changes
                // to the scene stickers.
                case R.id.btn_reset:
                    applyScene(selectedScene);
                    FlurryLogger.logEvent("camera - op - reset");
                    break;

                default:
                    break;
            }

        }
    };
    private Album latestAlbum = null;

    /**
     * Two 200 ms sets scale the shutter down to 80% and back; both are built once and reused on
     * every touch.
     */
    private void initShutterAnimators() {
        ObjectAnimator animatorDownX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 1.0f, 0.8f);
        ObjectAnimator animatorDownY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 1.0f, 0.8f);
        shutterPressAnim = new AnimatorSet();
        shutterPressAnim.setDuration(200);
        shutterPressAnim.playTogether(animatorDownX, animatorDownY);

        ObjectAnimator animatorUpX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.8f, 1.0f);
        ObjectAnimator animatorUpY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.8f, 1.0f);
        shutterReleaseAnim = new AnimatorSet();
        shutterReleaseAnim.setDuration(200);
        shutterReleaseAnim.playTogether(animatorUpX, animatorUpY);
    }

    /**
     * Builds one asset category for a title id. The asset folder name comes from the English
     * resources and the display name from the current locale, so folder lookups do not change with
     * language. Each file becomes a sticker with path folder/file, and srcType 16 makes the click
     * listener open it from assets. A listing failure is printed and no category is added.
     */
    private void loadAssetStickers(int titleId) {
        Activity activity = getActivity();
        if (activity != null) {
            Locale en = new Locale("en");
            Resources res = AppUtils2.getLocalizedResources(activity, en);
            String srcStickerPath = res.getString(titleId);
            String lanStickerPath = activity.getString(titleId);
            StickerCateBean cateBean = new StickerCateBean(lanStickerPath);
            cateBean.setSrcType(16);
            try {
                String[] files = null;
                files = assets.list(srcStickerPath);

                if (files != null) {
                    List<StickerBean> beanList = new ArrayList<>();
                    StickerBean stickerBean;
                    for (String file : files) {
                        stickerBean = new StickerBean(srcStickerPath);
                        stickerBean.setName(file);
                        stickerBean.setPath(srcStickerPath + File.separator + file);
                        stickerBean.setSrcType(16);
                        stickerBean.setUseType(33);
                        beanList.add(stickerBean);
                    }
                    cateBean.setList(beanList);
                    stickerCategories.add(cateBean);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the current flash mode string to an icon; any mode other than auto, on or off leaves
     * the icon as it was.
     */
    private void updateFlashIcon(ImageView flashButton) {
        String flashMode = CameraHelper.getFlashMode();

        LogUtil.logDebug("jdoe", "flashMode:" + flashMode);

        if (Camera.Parameters.FLASH_MODE_AUTO.equalsIgnoreCase(flashMode)) {
            flashButton.setImageResource(R.drawable.ic_flash_auto);
        } else if (Camera.Parameters.FLASH_MODE_ON.equalsIgnoreCase(flashMode)) {
            flashButton.setImageResource(R.drawable.ic_flash_on);
        } else if (Camera.Parameters.FLASH_MODE_OFF.equalsIgnoreCase(flashMode)) {
            flashButton.setImageResource(R.drawable.ic_flash_off);
        }
    }

    /**
     * Clears all stickers and the edited state, then places the scene's stickers if SceneLoader
     * already holds its content. Missing content records pendingScene and starts a download, and
     * the progress bar stays visible until the download callback re-enters here. A null scene or
     * sticker view just hides the progress bar.
     */
    private void applyScene(SceneCategory scene) {
        if (stickerView != null && scene != null) {
            stickerView.removeAllStickers();
            sceneChanged = false;

            setResetEnabled(false);
            StickerGroup group = SceneLoader.getInstance().getSceneContent(scene.categoryId);
            if (group == null) {
                pendingScene = scene;
                downloadScene(scene);
            } else {
                List<StickerBean> stickerList = new ArrayList<>();
                stickerList.addAll(group.stickers);
                stickerView.setSceneElementList(stickerList);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling keeps the reset button visible but gray and unclickable; only enabling forces it
     * visible.
     */
    private void setResetEnabled(boolean enabled) {
        if (enabled) {
            resetButton.setVisibility(View.VISIBLE);
            resetButton.setImageResource(R.drawable.ico_reset_light);
            resetButton.setClickable(true);
        } else {
            resetButton.setImageResource(R.drawable.ico_reset_gray);
            resetButton.setClickable(false);
        }
    }

    /**
     * Returns a point in pixels. Anchors 0 to 3 are corners of the preview, inset 24 dp from the
     * left or top, or 88 dp from the right and 120 dp from the bottom. For example, at density 3
     * with a 1080 px preview, anchor 2 has x = 1080 - 264 = 816. Other values compute a point
     * inside R.id.camera_preview_layout, offset by that view's position.
     */
    private PointF getAnchorPoint(int anchor) {
        PointF pt = null;
        float x = 0, y = 0, adHeight = 0;
        switch (anchor) {
            case 0:
                x = CommonUtils.dpToPx(getActivity(), 24);
                y = CommonUtils.dpToPx(getActivity(), 24);
                break;
            case 1:
                x = previewLayout.getMeasuredWidth() - CommonUtils.dpToPx(getActivity(), 88);
                y = CommonUtils.dpToPx(getActivity(), 24);
                break;
            case 2:
                x = previewLayout.getMeasuredWidth() - CommonUtils.dpToPx(getActivity(), 88);
                y = previewLayout.getMeasuredHeight() - CommonUtils.dpToPx(getActivity(), 120);
                break;
            case 3:
                x = CommonUtils.dpToPx(getActivity(), 24);
                y = previewLayout.getMeasuredHeight() - CommonUtils.dpToPx(getActivity(), 120);
                break;
            default:
                final View parent = getView().findViewById(R.id.camera_preview_layout);
                // For a 1080 px wide parent at density 3, gap = (1080 - 552) / 4 = 132 px. y is
                // half the height left after 90 dp, minus 24 dp; both then move by the parent's X
                // and Y.
                float gap = (parent.getMeasuredWidth() - CommonUtils.dpToPx(getActivity(), 184)) / 4;
                adHeight = (parent.getMeasuredHeight() - CommonUtils.dpToPx(getActivity(), 90)) / 2;
                y = adHeight - CommonUtils.dpToPx(getActivity(), 24);
                x = gap + View.X.get(parent);
                y += View.Y.get(parent);
                break;
        }
        pt = new PointF(x, y);
        return pt;
    }

    /**
     * Rebuilds the strip data. A locally built 'none' entry with id 0 is always first, followed by
     * SceneLoader's categories when any exist. Titles are uppercased in the same order, so a strip
     * index equals a sceneList index.
     */
    private void refreshSceneList() {
        List<SceneCategory> realList = SceneLoader.getInstance().getSceneCatList();
        sceneList.clear();
        SceneCategory noneScene;
        MarketSubCategoryInfo info = new MarketSubCategoryInfo();
        info.categoryName = getString(R.string.scene_none);
        info.categoryId = 0;
        noneScene = new SceneCategory(info);
        sceneList.add(noneScene);
        if (realList != null && realList.size() > 0) {
            sceneList.addAll(realList);
        }

        sceneTitles.clear();
        for (SceneCategory sceneCategory : sceneList) {
            sceneTitles.add(sceneCategory.title.toUpperCase());
        }
        sceneScrollView.setIndicatorData(sceneTitles);
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Chains the slide-out after the looping wobble: when loopAnimator ends or is cancelled,
     * slideAnimator starts unless it is already running.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (slideAnimator != null && !slideAnimator.isRunning())
                slideAnimator.start();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (slideAnimator != null && !slideAnimator.isRunning())
                slideAnimator.start();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };


    private void downloadScene(SceneCategory scene) {
        SceneLoader.getInstance().tryDownloadScene(scene);
    }


    /**
     * Tab positions 0, 1 and 2 are scene, filter and sticker, and applySticker and the
     * filterLoadMsg branch select tabs by these positions. Selecting a tab shows its panel, hides
     * the others and updates the reset button.
     */
    private void initTabs() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scene_upper));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.filter_upper));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sticker_upper));
        tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.white));
        tabLayout.setTabTextColors(getActivity().getResources().getColor(R.color.gray), getActivity().getResources()
                .getColor(R.color.white));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                switch (pos) {
                    case 0:
                        showView(sceneScrollView);
                        hideView(filterTabLayout);
                        hideView(typeListLayout);
                        stickerPager.setVisibility(View.GONE);
                        resetButton.setVisibility(View.VISIBLE);

                        // Returning to the scene tab re-enables reset only if scene stickers were
                        // edited since the last apply.
                        if (sceneChanged) {
                            setResetEnabled(true);
                        }
                        break;
                    case 1:
                        showView(filterTabLayout);
                        hideView(typeListLayout);
                        hideView(sceneScrollView);
                        stickerPager.setVisibility(View.GONE);
                        setResetEnabled(false);
                        break;
                    case 2:
                        showView(typeListLayout);
                        hideView(filterTabLayout);
                        hideView(sceneScrollView);
                        setResetEnabled(false);
                        break;
                    default:
                        break;
                }

                HashMap map = new HashMap();
                map.put("key", "" + pos);
                FlurryLogger.logEvent("camera - func - change", map);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Posted so the tab strip has its children before setIndicator resizes them with 10 dp
        // margins and bottom padding.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 10, 10, 10);
            }
        });
    }

    private float zoom = 0;

    /**
     * ObjectAnimator along a Path needs API 21, and startFlyAnimation calls this only on Lollipop
     * and later. Both animators are created once, so the startPoint and anchor of the first call
     * fix their paths for the fragment's lifetime.
     */
    @TargetApi(21)
    private void prepareFlyAnimation(int anchor) {
        startPoint = getAnchorPoint(anchor);
        if (loopAnimator == null) {
            // The wobble plays the loop path twice (repeat count 1), 1500 ms each, at constant
            // speed.
            loopAnimator = ObjectAnimator.ofFloat(thumbnailView, View.X, View.Y, createLoopPath());
            loopAnimator.setRepeatCount(1);
            loopAnimator.setDuration(1500);
            loopAnimator.setInterpolator(new LinearInterpolator());
        }
        if (slideAnimator == null) {
            Path returnPath = new Path();
            returnPath.moveTo(startPoint.x, startPoint.y);
            // Anchors 1 and 2 slide off the right edge to 32 px past the preview width; the others
            // slide off the left to -72 dp.
            switch (anchor) {
                case 1:
                case 2:
                    returnPath.lineTo(previewWidth + 32, startPoint.y);
                    break;
                default:
                    returnPath.lineTo(-CommonUtils.dpToPx(getActivity(), 72), startPoint.y);
                    break;
            }
            slideAnimator = ObjectAnimator.ofFloat(thumbnailView, View.X, View.Y, returnPath);
            slideAnimator.setDuration(800);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Wires the scene strip and the SceneLoader callbacks, then loads scene data and fills the
     * strip. Each callback posts its work with runOnUiThread and does nothing once the fragment
     * has no activity.
     */
    private void initSceneControls() {
        resetButton = (ImageView) getView().findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(clickListener);
        sceneScrollView = (CompatHorizontalScrollView) getView().findViewById(R.id.recycle_scene);
        sceneScrollView.setItemSelectListener(new CompatHorizontalScrollView.OnItemSelectListener() {
            @Override
            public void onSelectItemClick(int index) {
                progressBar.setVisibility(View.GONE);

                SceneCategory scene = sceneList.get(index);
                if (scene != null) {
                    selectedScene = scene;
                    // Index 0 is the locally added 'none' scene: picking it only clears stickers,
                    // with no loading or progress bar.
                    if (index == 0) {
                        if (stickerView != null) {
                            stickerView.removeAllStickers();
                        }
                        setResetEnabled(false);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        applyScene(scene);
                    }
                }
            }
        });

        SceneLoader.getInstance().setSceneLoadCallback(new SceneLoader.SceneLoadListener() {
            @Override
            public void onSceneIndexUpdated() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSceneList();
                        }
                    });
                }
            }

            @Override
            public void onSceneDownloadSuccess(final int sceneId) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingScene != null) {
                                // A download applies the scene only if it is both the pending one
                                // and still the selected one, so a scene the user has since moved
                                // away from is not placed on screen.
                                if (pendingScene.subCategoryInfo.categoryId == sceneId && selectedScene.subCategoryInfo.categoryId == sceneId) {
                                    applyScene(selectedScene);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSceneDownloadFail(final int sceneId) {
                // A failure shows a toast with the scene name and hides the progress bar, again
                // only for the pending and still-selected scene.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingScene != null && pendingScene.subCategoryInfo.categoryId == sceneId && selectedScene.subCategoryInfo
                                    .categoryId == sceneId) {
                                Toaster.show(getActivity(), pendingScene.subCategoryInfo.categoryName + "下载失败",
                                        0);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        SceneLoader.getInstance().loadData();
        refreshSceneList();
    }

    private Uri lastBeautyUri;

    /**
     * First grows thumbnailView to the full preview size. Then, pivoted at its top-left, it
     * shrinks to 64 dp wide while fading in and moving from (0,0) to startPoint. For example, with
     * 1080 px at density 3 the scale is 192 / 1080, about 0.178. Below Lollipop nothing animates
     * and the thumbnail stays invisible.
     */
    private void startFlyAnimation(int anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            prepareFlyAnimation(anchor);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
            params.width = previewWidth;
            params.height = previewHeight;
            thumbnailView.setLayoutParams(params);
            thumbnailView.setVisibility(View.VISIBLE);

            float scale = CommonUtils.dpToPx(getActivity(), 64) * 1.0f / previewWidth;
            AnimatorSet animatorSet = new AnimatorSet();
            thumbnailView.setPivotX(0f);
            thumbnailView.setPivotY(0f);
            thumbnailView.setAlpha(0f);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(thumbnailView, "scaleX", 1.0f, scale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(thumbnailView, "scaleY", 1.0f, scale);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(thumbnailView, "alpha", 0f, 1f);
            scaleX.setDuration(shortDuration);
            scaleY.setDuration(shortDuration);
            alpha.setDuration(shortDuration + 240);
            Path backPath = createReturnPath();
            ObjectAnimator path = ObjectAnimator.ofFloat(thumbnailView, View.X, View.Y, backPath);
            path.setDuration(shortDuration);
            path.setRepeatMode(repeatMode);
            animatorSet.playTogether(scaleX, scaleY, alpha, path);
            // AnimatorSet.setDuration applies 600 ms to every child, the alpha animator included.
            animatorSet.setDuration(shortDuration);
            animatorSet.start();

            // When the move to startPoint ends, the wobble loop starts with animatorListener
            // attached, which in turn starts the slide-out.
            path.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (startPoint != null && loopAnimator != null && !loopAnimator.isRunning()) {
                        loopAnimator.addListener(animatorListener);
                        loopAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (startPoint != null && loopAnimator != null && loopAnimator.isRunning()) {
                        loopAnimator.addListener(animatorListener);
                        loopAnimator.start();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    /**
     * Sets up the sticker pager and its icon indicator. The adapter receives stickerCategories and
     * recommendItems by reference; updateViewFactory later refills those lists and notifies the
     * adapter and the indicator.
     */
    private void initStickerPager() {

        typeListLayout = (RelativeLayout) getView().findViewById(R.id.type_list_rl);
        stickerPager = (ViewPager) getView().findViewById(R.id.sticker_view_pager);
        assets = getActivity().getAssets();
        filterItems = new ArrayList<BeautyConfig>();



        stickerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            int lastPosition;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        stickerIndicator = (TabIconPageIndicator) getView().findViewById(R.id.sticker_main_indicator);

        stickerAdapter = new LegacyStickerPagerAdapter(getActivity(), stickerTitleIds, stickerCategories, recommendItems);
        stickerAdapter.setOnStickerItemClickedListener(stickerItemListener);
        stickerAdapter.setOnDownloadClickListener(downloadListener);
        stickerPager.setAdapter(stickerAdapter);

        // Tapping the current indicator tab again toggles the pager, and tapping a different one
        // shows it; either way the pager moves to that page.
        stickerIndicator.setOnTabReselectedListener(new TabIconPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position != stickerPageIndex) {
                    stickerPager.setVisibility(View.VISIBLE);
                } else if (stickerPager.getVisibility() == View.GONE) {
                    stickerPager.setVisibility(View.VISIBLE);
                } else {
                    stickerPager.setVisibility(View.GONE);
                }
                stickerPager.setCurrentItem(position);
            }

        });
        stickerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                     @Override
                                                     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                     }

                                                     @Override
                                                     public void onPageSelected(int position) {
                                                         stickerPager.setVisibility(View.VISIBLE);
                                                         stickerPageIndex = position;

                                                     }

                                                     @Override
                                                     public void onPageScrollStateChanged(int state) {

                                                     }
                                                 }
        );
    }


    /**
     * Scans the sticker files directory for downloaded categories named sticker_id followed by a
     * number; for example, sticker_id118 gives id 118. A folder counts only if a market
     * sub-category has that id and a totalNum equal to the folder's file count, so folders with
     * any other file count are skipped. The root directory is created when absent, in which case
     * nothing is added.
     */
    private void loadStickerFolders() {
        List<StickerCateBean> newCates = new ArrayList<>();
        String rootPath = FileUtils.getFilesDirForSticker(getActivity());
        File root = new File(rootPath);
        StringBuffer buffer = new StringBuffer();

        if (!root.exists()) {
            root.mkdirs();
            buffer.append("root.mkdir\n");
        } else {

            File files[] = root.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String name = file.getName();
                    buffer.append("--- " + name + "; " + file.getAbsolutePath() + "\n");
                    if (!name.contains("sticker_id"))
                        continue;
                    // The remainder after removing sticker_id is parsed outside any try, so it
                    // must be an integer.
                    int marketFile = Integer.valueOf(name.replace("sticker_id", ""));
                    boolean isMarket = false;
                    for (MarketSubCategoryInfo info : marketSubCategories) {
                        if (info.categoryId == marketFile && file.list().length == info.totalNum) {
                            isMarket = true;
                        }
                    }
                    if (isMarket) {
                        StickerCateBean categoryBean = new StickerCateBean(name);
                        categoryBean.setSrcType(17);
                        // The localized name comes from the last JSON entry whose id equals the
                        // folder id; a parse error stops the lookup but keeps the category.
                        if (stickerNames != null && stickerNames.length() > 0) {
                            try {
                                for (int i = 0; i < stickerNames.length(); i++) {
                                    JSONObject object = (JSONObject) stickerNames.get(i);
                                    int tempId = object.getInt("id");
                                    if (tempId == marketFile) {
                                        categoryBean.setLanName(object.getString("name"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        String[] stickFiles = file.list();
                        List<StickerBean> list = new ArrayList<>();
                        StickerBean bean;
                        for (String stickFile : stickFiles) {
                            bean = new StickerBean(name);
                            bean.setName(stickFile);
                            bean.setPath(rootPath + File.separator + name + File.separator + stickFile);
                            bean.setSrcType(17);
                            list.add(bean);
                            buffer.append("------ " + stickFile + "\n");
                        }
                        if (list.size() != 0) {
                            categoryBean.setList(list);
                            newCates.add(categoryBean);
                        }
                    }


                }

                //filter
                int originCateSize = stickerCategories.size();
                // Duplicates are judged by category name against the categories present before
                // this pass, which in updateViewFactory are the asset ones. New folders are
                // appended after them in listFiles order.
                for (int i = 0; i < newCates.size(); i++) {
                    boolean flag = false;
                    StickerCateBean cate = newCates.get(i);
                    for (int j = 0; j < originCateSize; j++) {
                        if (stickerCategories.get(j).getCateName().equals(cate.getCateName()))
                            flag = true;
                    }
                    if (!flag)
                        stickerCategories.add(cate);
                }
            } else {
                buffer.append("root list none\n");
            }

        }
    }

    private void initPhotoThumbs() {
        smallPhotoView = (CircleImageView) getView().findViewById(R.id.img_photo_small);
        photoView = (ImageView) getView().findViewById(R.id.img_photo);
    }

    /**
     * Toggles scalePanel between visible and gone and records that the user interacted.
     */
    private void initScaleButton() {
        scaleButton = (ImageView) getView().findViewById(R.id.btn_scale);
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraActivity) getActivity()).userOperated = true;
                if (scalePanel.getVisibility() == View.VISIBLE) {
                    scalePanel.setVisibility(View.GONE);
                } else {
                    scalePanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Binds the top and bottom controls to clickListener. cameraController must already exist
     * because FilterBarController receives it here, which is why onViewCreated calls
     * initCameraSurface first.
     */
    private void initCameraButtons() {
        shutterButton = (ImageView) getView().findViewById(R.id.btn_camera_shutter);
        shutterButton.setImageResource(R.drawable.ico_btn_camera);

        beautyButton = (ImageView) getView().findViewById(R.id.btn_camera_beauty);
        beautyButton.setOnClickListener(clickListener);

        switchCamButton = getView().findViewById(R.id.btn_switch_cam);
        switchCamButton.setOnClickListener(clickListener);

        getView().findViewById(R.id.filter_market).setOnClickListener(clickListener);

        exitButton = (DotImageView) getView().findViewById(R.id.ic_exit);
        exitButton.setOnClickListener(clickListener);

        getView().findViewById(R.id.sticker_market_iv).setOnClickListener(clickListener);

        flashButton = (ImageView) getView().findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(clickListener);

        filterTabLayout = (LinearLayout) getView().findViewById(R.id.layout_filter_tab);
        filterPanel = new FilterBarController();
        filterPanel.setParams(getActivity(), cameraController);
        filterPanel.initFromCamera(getView());
        initShutterAnimators();

        shutterButton.setOnTouchListener(shutterTouchListener);

    }

    /**
     * Sizes the preview container and the GL surface to previewWidth x previewHeight, the 3:4
     * frame computed in onCreate, and centers the surface. It then creates the CameraController
     * that drives the surface, with captureCallback attached.
     */
    private void initCameraSurface() {

        previewLayout = getView().findViewById(R.id.ly_preview);
        LayoutParams params = (LayoutParams) previewLayout.getLayoutParams();
        params.width = previewWidth;
        params.height = previewHeight;
        previewLayout.setLayoutParams(params);

        cameraSurface = (LionCameraSurface) getView().findViewById(R.id.glsurfaceview_camera);
        LayoutParams p = new LayoutParams(previewWidth, previewHeight);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraSurface.setLayoutParams(p);
        cameraController = new CameraController(getActivity(), cameraSurface);
        cameraController.setDisplayCallback(captureCallback);
    }

    /**
     * When beauty is disabled the button is hidden; otherwise its icon follows beautyOn.
     */
    private void updateBeautyButton() {
        if (!beautyEnabled) {
            beautyButton.setVisibility(View.GONE);
        } else {
            beautyButton.setImageResource(beautyOn ? R.drawable.ic_beauty_on : R.drawable.ic_beauty_off);

        }
    }

    private void toggleFlash() {
        CameraHelper.switchFlashMode();

        updateFlashIcon(flashButton);
    }

    /**
     * Requests fullscreen on the decor view; any exception is ignored.
     */
    private void hideSystemUi() {
        try {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
        }
    }

    /**
     * After onDestroy albumLoader is null, so the first call creates, binds and loads a new
     * loader. Otherwise the reload runs 200 ms later on a Handler bound to the calling thread's
     * looper.
     */
    private void refreshAlbums() {
        if (albumLoader == null) {
            albumLoader = new AlbumLoader();
            albumLoader.onCreate((CameraActivity) getActivity(), this);
            albumLoader.loadAlbums();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (albumLoader != null) {
                        albumLoader.restartLoadAlbums();
                    }
                }
            }, 200);

        }

    }

    /**
     * Straight line from the view's origin (0,0) to startPoint, used for the first move of the
     * shrinking thumbnail; it requires startPoint from prepareFlyAnimation.
     */
    private Path createReturnPath() {
        PointF midPoint = new PointF(0, 0);
        Path path = new Path();
        path.moveTo(midPoint.x, midPoint.y);
        path.lineTo(startPoint.x, startPoint.y);
        return path;
    }

    /**
     * Two quadratic curves form a small loop. The first goes down 28.8 px (18 x 1.6) with a
     * control point 8 px left; the second comes back up to the start with a control point 8 px
     * right.
     */
    private Path createLoopPath() {
        float dis = 18;
        PointF midPoint0 = new PointF(startPoint.x, startPoint.y);
        PointF midPoint1 = new PointF(midPoint0.x, midPoint0.y + dis * 1.6f);
        PointF midPoint2 = new PointF(midPoint0.x - 8, midPoint0.y + dis);
        PointF midPoint3 = new PointF(midPoint1.x + 8, midPoint1.y - dis);
        Path path = new Path();
        path.moveTo(midPoint0.x, midPoint0.y);
        path.quadTo(midPoint2.x, midPoint2.y, midPoint1.x, midPoint1.y);

        path.moveTo(midPoint1.x, midPoint1.y);
        path.quadTo(midPoint3.x, midPoint3.y, midPoint0.x, midPoint0.y);
        return path;
    }

    /**
     * Sticker handle types given to the sticker view in onViewCreated.
     */
    StickerIcon.StickerIconType[] stickerEffects = {StickerIcon.StickerIconType.Flip, StickerIcon
            .StickerIconType.ZoomIn,
            StickerIcon.StickerIconType.DownPerspective, StickerIcon.StickerIconType.UpPerspective, StickerIcon
            .StickerIconType
            .LeftPerspective, StickerIcon.StickerIconType.RightPerspective};

    /**
     * Switches to the sticker tab. For the first downloaded category (srcType 17) whose folder
     * name yields categoryId, it shows that page after 1200 ms. Asset categories are never
     * matched, and an id with no folder only switches the tab.
     */
    public void applySticker(final int categoryId) {
        showView(typeListLayout);
        hideView(filterTabLayout);
        hideView(sceneScrollView);
        try {
            tabLayout.getTabAt(2).select();
        } catch (Exception e) {
        }
        for (final StickerCateBean cate : stickerCategories) {
            String cateName = cate.getCateName();
            if (cate.getSrcType() == 17) {
                if (!TextUtils.isEmpty(cateName) && categoryId == Integer.valueOf(cateName.replace("sticker_id", ""))) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stickerPager.setVisibility(View.VISIBLE);
                            stickerPager.setCurrentItem(stickerAdapter.getItemPosition(cate));
                        }
                    }, 1200);
                    break;
                }
            }
        }
    }

    /**
     * The handler is created on the main thread in onCreate. Every message is reported as handled,
     * unknown codes included.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case safeToTakeMsg:
                cameraReady = true;
                break;
            case filterLoadMsg:
                showView(filterTabLayout);
                hideView(typeListLayout);
                hideView(sceneScrollView);
                try {
                    tabLayout.getTabAt(1).select();
                } catch (Exception e) {
                }
                // Applies filterCode, set by onResume from the activity's request, to the filter
                // bar.
                filterPanel.reloadData(filterCode);
                filterTabLayout.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    protected void initToast() {
        // Toast
        toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.toast_transparent, null);
        toastText = (TextView) view.findViewById(R.id.text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Reads cached market JSON for the in-app language. Only when the stored server market version
     * equals the current sticker version does it collect up to six sub-categories whose ids are in
     * a fixed set of five. When the versions differ or the JSON is empty, recommendItems keeps its
     * previous contents.
     */
    protected void listRecommends() {
        String marketKey = "market_data_" +
                AppUtils2.getInAppLanguage(getActivity());
        String jsonData = PreferenceHelper.getLocalStickerDataShared(getActivity()).getString(marketKey, "");
        String v = PreferenceHelper.getLocalStatShared(getActivity()).getString("server_market_version", "0");
        String cv = PreferenceHelper.getLocalStatShared(getActivity()).getString("current_sticker_version", "0");
        if (v.equals(cv)) {
            if (!TextUtils.isEmpty(jsonData)) {

                Map<Integer, MarketData> list = marketManager.getMarketCategory(jsonData);
                // The sticker market data is taken from entry 1 of the parsed map.
                MarketData data = list.get(1);
                recommendItems.clear();
                int categoryIndex = 0;
                int subCategoryIndex = 0;
                List<MarketCategory> categories = data.categories;

                // categoryIndex is incremented before the inner loop, so it is 1-based.
                // subCategoryIndex is incremented after it, once per category, so for the third
                // category the two values are 3 and 2.
                for (MarketCategory category : categories) {
                    categoryIndex++;
                    for (MarketSubCategoryInfo subCategoryInfo : category.subCategories) {
                        if (subCategoryInfo.categoryId == 118 ||
                                subCategoryInfo.categoryId == 98 ||
                                subCategoryInfo.categoryId == 143 ||
                                subCategoryInfo.categoryId == 122 ||
                                subCategoryInfo.categoryId == 99) {
                            recommendItems.add(new LanguageIndex(2, subCategoryIndex, categoryIndex, subCategoryInfo));
                        }
                        // The size check after each sub-category, repeated after each category,
                        // stops both loops once six items are collected.
                        if (recommendItems.size() >= 6) break;
                    }
                    if (recommendItems.size() >= 6) break;
                    subCategoryIndex++;
                }

            }
        }
    }

    /**
     * Closes the pager and adds the picked sticker. srcType 16 is read from assets and srcType 17
     * from its file path; other types add nothing, and a null drawable is skipped.
     */
    private StickerGroupPagerAdapter.StickerClickListener stickerItemListener = new StickerGroupPagerAdapter
            .StickerClickListener() {
        @Override
        public void onClick(int cateIndex, StickerBean sticker) {
            stickerPager.setVisibility(View.GONE);
            if (stickerView != null) {
                if (16 == sticker.getSrcType()) {
                    try {
                        InputStream ims = getActivity().getAssets().open(sticker
                                .getPath());
                        Drawable d = AppUtils2.InputStream2Drawable
                                (ims);
                        if (d != null) {
                            stickerView.addSticker(new DrawableSticker
                                    (d, sticker));
                        }
                        ims.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (17 == sticker.getSrcType()) {
                    Drawable drawable = Drawable
                            .createFromPath(sticker.getPath());
                    if (drawable != null) {
                        stickerView.addSticker(new DrawableSticker
                                (drawable, sticker));
                    }
                }
            }
        }
    };

    /**
     * Copies the recommended item's sub-category info into a BaseItem for the detail screen.
     * Starting through the activity with request code 10 delivers the result to the activity
     * rather than to this fragment.
     */
    private LegacyStickerPagerAdapter.LegacyDownloadClickListener downloadListener = new LegacyStickerPagerAdapter.LegacyDownloadClickListener() {
        @Override
        public void onDownload(int position, LanguageIndex item) {

            BaseItem baseItem = new BaseItem();
            baseItem.categoryId = item.language.categoryId;
            baseItem.categoryName = item.language.categoryName;
            baseItem.coverImg = item.language.coverImg;
            baseItem.totalNum = item.language.totalNum;
            Intent intent = new Intent(getActivity(), EffectStickerDetailActivity.class);
            intent.putExtra("from", "cameraRecommend");
            intent.putExtra("cate_info", baseItem);
            getActivity().startActivityForResult(intent, 10);
        }
    };

    /**
     * Walks the album cursor until the first album with an id other than -1 whose cover lies
     * directly in /storage/emulated/0/DCIM/Camera. That folder path is 31 characters, so the
     * cover's last slash must be at index 31. The match becomes latestAlbum and its cover is
     * loaded as a circle into recentPhotoView; with no match the view is cleared and made
     * unclickable.
     */
    @Override
    public void onAlbumLoad(final Cursor cursor) {
        latestAlbum = null;
        List<Album> albums = new ArrayList<>();
        while (cursor.moveToNext()) {
            Album album = Album.valueOf(cursor);
            albums.add(album);
            String id = album.getId();
            String path = album.getCoverPath();
            int fn = path.lastIndexOf("/");
            if (!id.equals("-1") && path.contains("/storage/emulated/0/DCIM/Camera") && fn == 31) {
                latestAlbum = album;
                break;
            }
        }
        if (latestAlbum != null && latestAlbum.getCoverPath() != null && !"".equals(latestAlbum.getCoverPath())) {
            recentPhotoView.setClickable(true);
            recentPhotoView.setVisibility(View.VISIBLE);
            Uri uri = new Uri.Builder()
                    .scheme("file")
                    .path(latestAlbum.getCoverPath())
                    .build();
            Glide.with(this).load(uri).centerCrop().transform(new CircleImageTransform(getActivity())).into
                    (recentPhotoView);
            recentPhotoView.setVisibility(View.VISIBLE);
        } else {
            recentPhotoView.setClickable(false);
            recentPhotoView.setImageBitmap(null);
        }

    }

    @Override
    public void onAlbumReset() {

    }


    /**
     * If dismissView is showing, back is routed to its click handler; otherwise the activity's
     * back handling runs.
     */
    public void onBackPress() {
        if (dismissView != null && dismissView.getVisibility() == View.VISIBLE) {
            dismissView.callOnClick();
        } else {
            try {
                getActivity().onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Implemented by a host activity that handles the recent album click; onPictureTaken also
     * checks for it before re-enabling the shutter.
     */
    public interface RecentClickListener {
        void onRecentClick(Album album);
    }

    /**
     * Fixes the preview to the screen width with a 3:4 height and passes both to CameraHelper; for
     * example, a width of 1080 gives 1440. The facing id comes from preferences, falling back to
     * CameraHelper's current id if reading throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewWidth = ScreenSize.width;
        previewHeight = (int) (ScreenSize.width * 1.0f / 3 * 4);
        CameraHelper.setMetricsWidth(previewWidth);
        CameraHelper.setMetricsHeight(previewHeight);
        handler = new Handler(this);
        try {
            cameraFacingId = PreferenceHelper.getLastCameraFacingId(getActivity());
        } catch (Exception e) {
            cameraFacingId = CameraHelper.getmCameraID();
        }

        marketManager = new MarketDataLoader(getActivity());
        marketSubCategories.clear();
        marketSubCategories.addAll(marketManager.initMarketSubCategoryData());


    }

    private MarketDataLoader marketManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lion_camera, container, false);
    }


    /**
     * Releases the controller and the scene callback, then resets CameraHelper's static id to 0 so
     * the next camera session starts on id 0. albumLoader is nulled, which makes refreshAlbums
     * build a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraController != null)
            cameraController.onDestroy();
        SceneLoader.getInstance().removeSceneLoadCallback();
        CameraHelper.setmCameraID(0);
        albumLoader.onDestroy();
        albumLoader = null;
    }

    /**
     * Showing the fragment reopens the camera with the stored facing and syncs flash, albums and
     * beauty; the beauty toast appears unless dismissView is on screen. Hiding cancels the toast
     * and pauses the controller, mirroring onPause.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            hideSystemUi();
            if (cameraController != null) {
                cameraController.onResume(cameraFacingId);
                if (cameraSurface != null)
                    cameraSurface.setSafeToTouchFocus(cameraFacingId == Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            updateFlashIcon(flashButton);
            refreshAlbums();
            updateBeautyButton();
            if (dismissView == null || dismissView.getVisibility() == View.GONE)
                showBeautyTips();
        } else {
            if (toast != null)
                toast.cancel();
            photoInfo = null;
            if (cameraController != null) {
                cameraController.onPause();
            }
        }
    }

    /**
     * While paused, beauty is switched off: no toast is shown, but the controller's beauty level
     * is still lowered. restoreBeauty remembers to turn it back on in onResume. The current filter
     * code is stored for filterLoadMsg.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (toast != null)
            toast.cancel();
        photoInfo = null;
        if (cameraController != null) {
            if (beautyOn) {
                beautyOn = false;
                showBeautyTips(false);
                updateBeautyButton();
                restoreBeauty = true;
            }
            cameraController.onPause();
        }
        filterCode = filterPanel.getmFilterTypeCode();
    }

    private boolean restoreBeauty = false;

    /**
     * Rebuilds the sticker data, then applies one-shot requests left on CameraActivity. A sticker
     * id opens that category, and a filter code is applied after 1000 ms. The fields are cleared
     * afterwards, so each request runs once.
     */
    @Override
    public void onResume() {
        super.onResume();
        reLoadStickerData(true);
        //update sticker or filter state
        try {
            String type = ((CameraActivity) getActivity()).beautyType;
            String two = ((CameraActivity) getActivity()).filterApplyType;
            int id = ((CameraActivity) getActivity()).stickerId;
            if ("sticker".equals(type)) {
                if (id != -1)
                    applySticker(id);
            } else if ("filter".equals(type)) {
                if (two != null) {
                    filterCode = two;
                    handler.sendEmptyMessageDelayed(filterLoadMsg, 1000);
                }
            }
            ((CameraActivity) getActivity()).beautyType = null;
            ((CameraActivity) getActivity()).filterApplyType = null;
            ((CameraActivity) getActivity()).stickerId = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cameraController != null) {
                // The controller is resumed now and again after 1200 ms with the same facing id;
                // the delayed call runs only while cameraController is still set.
                cameraController.onResume(cameraFacingId);
                if (cameraSurface != null)
                    cameraSurface.setSafeToTouchFocus(cameraFacingId == Camera.CameraInfo.CAMERA_FACING_BACK);

                hideSystemUi();
                // restoreBeauty, set by onPause, turns beauty back on without the toast and is
                // cleared at the end of this method.
                if (restoreBeauty) {
                    beautyOn = true;
                    showBeautyTips(false);
                    updateBeautyButton();
                }
                updateFlashIcon(flashButton);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraController != null) {
                            cameraController.onResume(cameraFacingId);
                            if (cameraSurface != null)
                                cameraSurface.setSafeToTouchFocus(cameraFacingId == Camera.CameraInfo.CAMERA_FACING_BACK);
                        }
                    }
                }, 1200);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAlbums();

        restoreBeauty = false;
    }

    /**
     * Loads the beauty preferences, binds views and builds components. Order matters here: the
     * surface and controller come before the buttons that use them, and the album loader is bound
     * before its first load. The sticker view is configured last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        usedCameraBeauty = PreferenceHelper.getUsedCameraBeauty(getActivity());
        beautyOn = PreferenceHelper.getLastIsBeauty(getActivity());

        progressBar = view.findViewById(R.id.progress_bar_crop);

        actionBar = view.findViewById(R.id.ly_actionbar);
        testInfoView = (TextView) view.findViewById(R.id.test_info);
        thumbnailView = (ImageView) getView().findViewById(R.id.iv_test);
        // Tapping the thumbnail opens BeautyActivity with the last saved shot; before any shot
        // lastBeautyUri is null and the tap does nothing.
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastBeautyUri != null) {
                    Intent intent = new Intent(getActivity(), BeautyActivity.class);
                    intent.putExtra("beauty_input_uri", lastBeautyUri);
                    intent.putExtra("from", "lion_camera_shortcut");
                    getActivity().startActivity(intent);
                    FlurryLogger.logEvent("camera - thumb - click");
                }
            }
        });


        initCameraSurface();
        initCameraButtons();
        initToast();
        initScaleButton();
        initTabs();
        initSceneControls();
        initStickerPager();
        initPhotoThumbs();

        recentPhotoView = (ImageView) view.findViewById(R.id.recent_photo);
        recentPhotoView.setOnClickListener(clickListener);

        Matisse.from(getActivity())
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .addFilter(new MediaTypeFilter(MimeType.ofNeedImage()));

        albumLoader.onCreate((CameraActivity) getActivity(), this);
        albumLoader.loadAlbums();
        // login_camera_num counts camera openings. The first opening moves it from 1 to 2. The
        // second moves it from 2 to 3 and shows a dot on the exit button. From 3 on nothing
        // changes.
        if (PreferenceHelper.getLocalVarShared(getActivity()).getInt("login_camera_num", 1) == 1) {
            PreferenceHelper.getLocalVarShared(getActivity()).edit().putInt("login_camera_num", 2).apply();
        } else if (PreferenceHelper.getLocalVarShared(getActivity()).getInt("login_camera_num", 1) == 2) {
            exitButton.setShowDot(true);
            exitButton.invalidate();
            PreferenceHelper.getLocalVarShared(getActivity()).edit().putInt("login_camera_num", 3).apply();
        }

        if (PreferenceHelper.getIsFirstCamera(getActivity())) {
        }
        updateBeautyButton();

        stickerView = (StickerCameraView)view.findViewById(R.id.sticker_view_camera);
        stickerView.setStickerIcons(getActivity(), stickerEffects);
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setStickerViewLocked(false);
        stickerView.setStickerViewConstrained(false);
        stickerView.setStickerDragCallback(stickerDragCallback);
        stickerView.setSceneStickerListener(sceneStickerListener);

    }

    /**
     * Reloads the localized sticker-name JSON; a missing key parses the empty default, which
     * org.json rejects, leaving stickerNames as it was. With b true the whole sticker data set is
     * rebuilt.
     */
    public void reLoadStickerData(boolean b) {
        try {
            String namesKey = "market_sticker_names_" + AppUtils2.getInAppLanguage
                    (getActivity());
            stickerNames = new JSONArray(PreferenceHelper.getLocalStickerDataShared(getActivity()).getString(namesKey,
                    ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (b) {
            updateViewFactory();
        }
    }

    /**
     * The tab strip is reached through the private TabLayout field "slidingTabIndicator". Each tab gets
     * equal weight and the given dp margins and bottom padding, e.g. 10 dp at density 3 is 30 px.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip, int bottomDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dips are converted with the system display metrics and truncated by the cast; for
        // example, 10 dp at density 2.625 gives 26 px.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem()
                .getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem()
                .getDisplayMetrics()));
        int bottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomDip, Resources.getSystem()
                .getDisplayMetrics()));

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setPadding(0, 0, 0, bottom);
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    PointF startPoint = null;
    final int shortDuration = 600;
    final int longDuration = 1500;
    final int repeatMode = ValueAnimator.REVERSE;
    ObjectAnimator loopAnimator = null, slideAnimator = null;

    /**
     * Always pushes beautyOn to the controller as level 1 or 0. The toast shows unless the first
     * optional argument is false, so showBeautyTips() shows it and showBeautyTips(false) does not.
     */
    protected void showBeautyTips(boolean... omit) {
        boolean show = true;
        if (omit != null && omit.length > 0) {
            show = omit[0] ? true : false;
        }

        cameraController.setFilterBeautyLevel(beautyOn ? 1 : 0);

        if (show) {
            toastText.setText(beautyOn ? R.string.beauty_on : R.string.beauty_off);
            toast.show();
        }
    }

    /**
     * Rebuilds stickerCategories in place, in this order: asset categories from stickerTitleIds,
     * downloaded folders, then recommendations. Clearing the same list keeps the adapter's
     * reference valid. filterItems then gets one entry per category, the first enabled, with
     * intensity chosen by label length: under 9 characters LEVEL_LOW, under 15 LEVEL_MID,
     * otherwise LEVEL_HIGH, each converted from dp. For example, sticker_id118 has 13 characters
     * and gets LEVEL_MID.
     */
    public void updateViewFactory() {
        if (stickerCategories == null)
            stickerCategories = new ArrayList<>();
        else {
            int size = stickerCategories.size();
            stickerCategories.clear();
        }
        for (int resId : stickerTitleIds)
            loadAssetStickers(resId);
        loadStickerFolders();
        listRecommends();
        if (filterItems == null)
            filterItems = new ArrayList<BeautyConfig>();
        else
            filterItems.clear();
        for (int i = 0; i < stickerCategories.size(); i++) {
            BeautyConfig config = new BeautyConfig();
            config.label = stickerCategories.get(i).getCateName();
            config.enabled = i == 0;
            if (config.label.length() < 9) {
                config.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_LOW);
            } else if (config.label.length() < 15) {
                config.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_MID);
            } else {
                config.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_HIGH);
            }
            filterItems.add(config);
        }
        // Drops any recommendation that stickerCategories.contains reports as already present.
        for (Iterator<LanguageIndex> iterator = recommendItems.iterator(); iterator.hasNext(); ) {
            LanguageIndex languageIndex = iterator.next();
            if (stickerCategories.contains(languageIndex))
                iterator.remove();
        }

        // The adapter and indicator exist only after initStickerPager. The indicator is re-bound
        // to the pager so its tabs follow the new page count.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
            stickerIndicator.setViewPager(stickerPager);
            stickerIndicator.notifyDataSetChanged();
        }
    }
}
