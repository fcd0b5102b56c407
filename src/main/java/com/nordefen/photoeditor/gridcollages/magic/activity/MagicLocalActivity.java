/*
 * Applies one of the bundled style looks to a single photo, lets the user fade the original back
 * over the result with a seek bar, and saves the outcome. The photo comes from the "uri" or
 * "uri_string" extras or, when there is no "uri" extra, from a gallery pick answered in
 * onActivityResult. onResume then rebuilds the style list from asset thumbnails. A style click
 * posts messages to the handler field, which animates a timed progress bar and either reloads a
 * cached render or runs the model through StyleTaskRunner, then stops the bar on success or
 * failure. The flags rendering, saving and saveInProgress gate clicks, back presses and dialog
 * keys.
 */
package com.nordefen.photoeditor.gridcollages.magic.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.common.ads.InterstitialAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.GeneralResultActivity;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.common.views.AdDialog;
import com.nordefen.photoeditor.gridcollages.holder.EditResourceHeap;
import com.nordefen.photoeditor.gridcollages.magic.manager.StyleTaskRunner;
import com.nordefen.photoeditor.gridcollages.magic.stylize.MagicFileUtils;
import com.nordefen.photoeditor.gridcollages.magic.ui.adapter.StyleAdapter;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectArtActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog2;
import com.nordefen.photoeditor.gridcollages.widget.BubbleSeekBar;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the cancel and save views itself; style clicks go through itemClickListener
 * and asynchronous steps go through handler.
 */
public class MagicLocalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View fields are filled by bindViews, so onCreate must call it before any code touches them.
     */
    ImageView magicImage;
    ImageView originalImage;
    View cancelView;
    View saveView;
    RecyclerView recyclerView;
    RelativeLayout alphaControlLayout;
    BubbleSeekBar alphaSeekBar;

    private StyleAdapter itemAdapter;
    private List<IntValueBean> items;
    private StyleTaskRunner magicTask;
    String sourceFrom;

    /**
     * Last rendered bitmap, set by the cached branch (1001) or the model callback; saving uses it
     * as the base layer.
     */
    private Bitmap resultBitmap;
    /**
     * Written by composeBitmap on a TaskExecutor thread and read right after on that same thread
     * to save the file.
     */
    private Bitmap composedBitmap;
    private Uri resultUri;
    private String imagePath;
    /**
     * MD5 of the source photo; it is part of every cache file name, so each photo gets its own
     * cached renders per style.
     */
    private String imageMd5;

    /**
     * These four values are copied from the stored server configuration in
     * readServerConfiguration; the delays are in milliseconds as passed to sendMessageDelayed.
     */
    int adShowLimit;
    int fakeDelay;
    int styleDelay;
    int interstitialLimit;
    private long startTime;

    /**
     * Request code for the gallery pick that supplies a photo when none came in the intent.
     */
    private final int requestLocal = 1;
    private final int requestEffect = 2;
    /**
     * Style named in the "data" extra; initData selects it once the list exists, and selectItem
     * then clears it.
     */
    private MagicStyleInfo pendingItem;
    private String fileSuffix = ".jpg";


    /**
     * True from a style click until the render completes, fails or is cancelled; while true,
     * further style clicks only show a waiting toast.
     */
    public boolean rendering = false;
    /**
     * Set after the first successful render and never cleared; it decides whether back shows a
     * leave dialog and whether a failure hides the save view.
     */
    private boolean hasResult = false;
    /**
     * Incremented when a render starts, cached or not, and logged as the success count when
     * leaving.
     */
    private int renderCount = 0;
    private LoadingDialog2 loadingDialog;
    /**
     * Failure flag and code are reset on each new style click and set by the model's onFailure.
     */
    private boolean lastFailed = false;
    private int failureCode = -1;

    private Toast toast;
    /**
     * Model location and input size are passed unchanged to StyleTaskRunner.getMagicPhotofromTF.
     */
    private String modelPath = "file:///android_asset/stylize_quantized.pb";
    private int inputSize = 26;
    /**
     * Blocks repeated save clicks; it is cleared in onResume or when a save yields no file.
     */
    private boolean saveInProgress = false;
    /**
     * Set by any style or effect click; back press and save use it to decide on the guide
     * preference and the no-action event.
     */
    public boolean userEdited = false;
    private int actionCount = 0;
    /**
     * Opacity of the original drawn over the render, always 255 minus the seek progress; 0 makes
     * save skip composition.
     */
    private int alphaValue = 255;
    private Bitmap originalBitmap;

    AdLoader2 adLoader;

    /**
     * Maps a duration in seconds to an analytics bucket by the first threshold it falls under,
     * e.g. 27 gives "less_35" and 50 gives "longer_50".
     */
    private String toCostBucket(long cost) {
        return cost < 10 ? "less_10" :
                cost < 20 ? "less_20" :
                        cost < 35 ? "less_35" :
                                cost < 50 ? "less_50" :
                                        "longer_50";
    }

    /**
     * Logs where the screen was opened from, takes the style to preselect, and reads the
     * interstitial flag.
     */
    private void readIntentExtras(Intent intent) {

        if (getIntent().hasExtra("from")) {
            sourceFrom = getIntent().getStringExtra("from");

            HashMap<String, String> map = new HashMap<>();
            map.put("from", sourceFrom);

            FlurryAgent.logEvent("MagicLocal", map);
        }

        if (getIntent().hasExtra("data")) {
            pendingItem = (MagicStyleInfo) getIntent().getSerializableExtra("data");

        }

        if (intent.hasExtra("showEffectInters")) {
            showInterstitial = intent.getBooleanExtra("showEffectInters", false);
        }
    }

    /**
     * Same bucketing as toCostBucket with stay thresholds, e.g. 45 seconds gives "stay_60" and 300
     * gives "stayLonger_300".
     */
    private String toStayBucket(long dur) {

        return dur < 10 ? "stay_10" :
                dur < 30 ? "stay_30" :
                        dur < 60 ? "stay_60" :
                                dur < 120 ? "stay_120" :
                                        dur < 300 ? "stay_300" : "stayLonger_300";
    }


    /**
     * Draws bottom at its own size and stretches top to the same size with the given alpha
     * (0–255). Save passes the render as bottom and the original photo as top, so alphaValue
     * decides how much of the original shows. Example: bottom 1000x800, top 500x400 gives scale 2
     * on both axes. The result goes to composedBitmap rather than being returned.
     */
    private void composeBitmap(Bitmap bottom, Bitmap top, int topAlpha) {

        // This local hides the field of the same name; the field resultBitmap stays unchanged
        // here.
        Bitmap resultBitmap = Bitmap.createBitmap(bottom.getWidth(), bottom
                .getHeight(), bottom.getConfig());

        Canvas canvas = new Canvas(resultBitmap);

        float ratioW = bottom.getWidth() / (float) top.getWidth();
        float ratioH = bottom.getHeight() / (float) top.getHeight();

        //新建一个矩阵
        Matrix matrix = new Matrix();
        //将上层图片缩放到底图尺寸
        matrix.postScale(ratioW, ratioH);
        Paint paint = new Paint();
        paint.setAlpha(topAlpha);
        // 先画底图，再以透明度叠加上层图片
        canvas.drawBitmap(bottom, 0, 0, null);

        canvas.drawBitmap(top, matrix, paint);


        composedBitmap = resultBitmap;
    }

    /**
     * Finds the list index of the style whose name matches; the last match wins, and with no match
     * index 0 is used, so the first item is clicked.
     */
    private void selectItem(MagicStyleInfo item) {
        int clickIndex = 0;
        for (IntValueBean intValueBean : items) {
            if (intValueBean instanceof MagicStyleInfo) {
                if (((MagicStyleInfo) intValueBean).name.equals(item.name)) {
                    clickIndex = items.indexOf(intValueBean);
                }
            }
        }

        // Calls the listener directly, so the preselected style goes through the same rendering
        // guard and message flow as a real tap.
        itemClickListener.onItemClicked(null, clickIndex);
        recyclerView.scrollToPosition(clickIndex);
        // Cleared so that later initData calls, made on every resume, don't start the same render
        // again.
        pendingItem = null;
    }

    /**
     * Item value 2 marks a style entry that renders in place. Value 3 hands the current photo to
     * EffectArtActivity.
     */
    public StyleAdapter.OnItemClickListener itemClickListener = new StyleAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, final int position) {
            final IntValueBean item = items.get(position);
            userEdited = true;
            if (item.value == 2) {
                // Only one render at a time; the flag is cleared by handler messages 1001, 1005
                // and 1006, by the model callbacks, or by cancellation.
                if (!rendering) {
                    rendering = true;
                    lastFailed = false;
                    failureCode = -1;

                    MagicStyleInfo styleItem = (MagicStyleInfo) item;

                    StringBuffer sb = new StringBuffer(styleItem.name);
                    sb.append("_").append(imageMd5).append(fileSuffix);

                    // The cache key is name + "_" + md5 + ".jpg", for example "style3_<md5>.jpg".
                    // A hit replays the stored result after fakeDelay. A miss runs the model after
                    // styleDelay. Both delays come from readServerConfiguration.
                    if (MagicFileUtils.isFileExit(MagicLocalActivity.this, sb.toString())) {

                        loadingDialog.show();
                        loadingDialog.setLoadingText(getString(R.string.magic_rendering), null);
                        loadingDialog.refreshProgress();


                        // Counted at start, before knowing whether the render will succeed.
                        renderCount++;
                        Message msg = new Message();
                        msg.what = 1004;
                        msg.arg1 = 1;
                        // Starts the render progress ticker at 1 percent; it reposts itself until
                        // cleared or until it reaches maxProgress.
                        handler.sendMessage(msg);

                        Message msg2 = new Message();
                        msg2.what = 1001;
                        msg2.arg1 = position;
                        handler.sendMessageDelayed(msg2, fakeDelay);

                    } else {

                        loadingDialog.show();
                        loadingDialog.setLoadingText(getString(R.string.magic_rendering), null);
                        loadingDialog.refreshProgress();


                        renderCount++;
                        Message msg = new Message();
                        msg.what = 1004;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);

                        Message msg2 = new Message();
                        msg2.what = 1002;
                        msg2.arg1 = position;
                        // The style number comes from the item name, e.g. "style7" gives 7, so
                        // names must be "style" followed by digits or Integer.valueOf throws.
                        msg2.arg2 = Integer.valueOf(styleItem.name.replace("style", ""));
                        handler.sendMessageDelayed(msg2, styleDelay);
                    }

                    if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                        AppUtils2.logEvent(MagicLocalActivity.this, "魔法—渲染中-first");
                    }
                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法—渲染中");

                } else {
                    showToast(getString(R.string.magic_waiting));
                }
            } else if (item.value == 3) {
                // The photo is stashed as a file Uri in EditResourceHeap for the effect screen to
                // pick up.
                if (!TextUtils.isEmpty(imagePath)) {

                    Uri fromFileUri = new Uri.Builder().scheme("file")
                            .path(imagePath).build();
                    if (fromFileUri != null) {
                        EditResourceHeap.stash(fromFileUri);
                    }
                }
                Intent intent = new Intent(MagicLocalActivity.this, EffectArtActivity.class);
                intent.putExtra("from", 96);
                startActivityForResult(intent, requestEffect);
            }
        }
    };

    /**
     * Name of the style whose result is on screen; updateItemState unmarks it when a new result
     * arrives, and initData re-marks it after a rebuild.
     */
    private String lastStyle = "";


    /**
     * Cancels the previous toast so rapid clicks don't queue a backlog of messages.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    //魔法进度条最大值
    private final int maxProgress = 100;
    /**
     * Shared by the render ticker (1004) and the save ticker (1007); each completion or failure
     * path resets it to 0.
     */
    private int progressTicks = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://已有缓存的渲染结果，直接加载
                    int position = msg.arg1;
                    final MagicStyleInfo styleItem = (MagicStyleInfo) items.get(position);

                    StringBuffer sb = new StringBuffer(styleItem.name);
                    sb.append("_").append(imageMd5).append(fileSuffix);
                    // The cache file sits in MagicFileUtils' temp folder under the same name that
                    // was checked on click.
                    String filePath = MagicFileUtils.getTempFolderPath(MagicLocalActivity.this) + File.separator + sb.toString();
                    Uri uri = new Uri.Builder().scheme("file")
                            .path(filePath).build();

                    resultBitmap = LocalBitmapLoader.getLocalBitmap(MagicLocalActivity.this, uri);

                    magicImage.setImageBitmap(resultBitmap);

                    rendering = false;
                    cancelView.setVisibility(View.VISIBLE);
                    saveView.setVisibility(View.VISIBLE);
                    hasResult = true;

                    // Unmarks the previously shown style; message 1005 then marks the new
                    // lastStyle as selected.
                    updateItemState(lastStyle, false);
                    lastStyle = styleItem.name;

                    handler.sendEmptyMessage(1005);

                    break;
                case 1002://用TF模型渲染
                    // The model path needs API level 21 or higher; below that only a toast is
                    // shown.
                    if (AppUtils2.getSDKVersionNumber() >= 21) {
                        int position2 = msg.arg1;
                        HashMap<String, String> map = new HashMap();
                        map.clear();

                        map.put("dostyle", position2 + "");

                        FlurryAgent.logEvent("MagicDone", map);
                        final MagicStyleInfo styleItem2 = (MagicStyleInfo) items.get(position2);
                        StringBuffer sb2 = new StringBuffer(styleItem2.name);
                        sb2.append("_").append(imageMd5).append(fileSuffix);

                        int style = msg.arg2;
                        Log.d("magic_dev", "TF: " + style);

                        // Kept in a one-element array that the callback reads; it hides the
                        // startTime field, which measures time on screen rather than render time.
                        final long[] startTime = {System.currentTimeMillis()};
                        AppUtils2.logEvent(MagicLocalActivity.this, "魔法-startConvert");
                        // The first argument is the cache file name built above, the same name the
                        // click handler checks with isFileExit.
                        magicTask.getMagicPhotofromTF(sb2.toString(), imagePath, modelPath, inputSize, style, new ResultCallback<Map>() {
                            @Override
                            public void onSuccess(Map output) {

                                // The callback's map carries the bitmap under "changed_photo" and
                                // its file Uri under "changed_photo_uri"; save falls back to the
                                // Uri when the bitmap is null.
                                resultBitmap = (Bitmap) output.get("changed_photo");
                                resultUri = (Uri) output.get("changed_photo_uri");
                                magicImage.setImageBitmap(resultBitmap);

                                rendering = false;
                                saveView.setVisibility(View.VISIBLE);
                                cancelView.setVisibility(View.VISIBLE);
                                hasResult = true;
                                updateItemState(lastStyle, false);
                                lastStyle = styleItem2.name;

                                handler.sendEmptyMessage(1005);

                                HashMap<String, String> mapEvent = new HashMap<>();

                                // The cast applies before the division, so elapsed milliseconds
                                // become whole seconds, e.g. 12500 ms gives "12" and bucket
                                // "less_20".
                                mapEvent.put("magic_success_cost", String.valueOf((int) (System.currentTimeMillis()
                                        - startTime[0]) / 1000));
                                mapEvent.put("magic_success", toCostBucket((System.currentTimeMillis()
                                        - startTime[0]) / 1000));

                                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                                    mapEvent.put("magic_success_first", toCostBucket((System.currentTimeMillis()
                                            - startTime[0]) / 1000));
                                }

                                AppUtils2.logEvent(MagicLocalActivity.this, "魔法", mapEvent);
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                // A failed render keeps any earlier result on screen; the save
                                // view is hidden only if no render has ever succeeded.
                                lastFailed = true;
                                rendering = false;
                                failureCode = code;
                                if (!hasResult) {
                                    saveView.setVisibility(View.GONE);
                                }
                                HashMap<String, String> mapEvent = new HashMap<>();
                                mapEvent.put("magic_fail_cost", String.valueOf((int) (System.currentTimeMillis()
                                        - startTime[0]) / 1000));
                                mapEvent.put("magic_fail", toCostBucket((System.currentTimeMillis()
                                        - startTime[0]) / 1000));

                                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                                    mapEvent.put("magic_fail_first", toCostBucket((System.currentTimeMillis()
                                            - startTime[0]) / 1000));
                                }

                                AppUtils2.logEvent(MagicLocalActivity.this, "魔法", mapEvent);
                                handler.sendEmptyMessage(1006);

                            }
                        });
                    } else {
                        Toaster.customShow(MagicLocalActivity.this, getResources().getString(R.string.system_version_is_too_low));
                    }
                    break;
                case 1004:
                    int value = msg.arg1;
                    // Each tick shows arg1 percent and posts the next tick 200 ms later with
                    // ++progressTicks. Because the first message carries 1 while the counter is 0,
                    // the bar goes 1, 1, 2, 3 and so on, stops after 99, and takes about 20
                    // seconds.
                    if (loadingDialog != null && value < maxProgress) {
                        loadingDialog.updateProgress(value);
                        loadingDialog.setLoadingText(getString(R.string.magic_rendering), value + "%");
                        Message msg1 = new Message();
                        msg1.what = 1004;
                        msg1.arg1 = ++progressTicks;
                        handler.sendMessageDelayed(msg1, 200);
                    }
                    break;
                case 1005:
                    progressTicks = 0;
                    if (loadingDialog != null) {

                        loadingDialog.setCancelBtnVisibility(View.VISIBLE);
                        loadingDialog.updateProgress(maxProgress);
                        loadingDialog.setComplete(true, R.string.magic_render_complete);
                    }
                    rendering = false;
                    try {
                        updateItemState(lastStyle, true);
                        alphaControlLayout.setVisibility(View.VISIBLE);
                        originalImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Drops any pending ticks so the bar stays at 100. It also drops delayed 1001
                    // or 1002 messages, though none should remain once a render has finished.
                    handler.removeCallbacksAndMessages(null);
                    break;
                case 1006:
                    progressTicks = 0;
                    if (loadingDialog != null) {
                        loadingDialog.setCancelBtnVisibility(View.VISIBLE);
                        loadingDialog.setCompleteFailed();
                    }
                    rendering = false;
                    // Clears pending ticks so the failed state is not overwritten by a later
                    // progress update.
                    handler.removeCallbacksAndMessages(null);
                    break;

                case 1007:
                    // Reuses the value local from case 1004, since all cases share one switch
                    // scope. Ticks every 60 ms, so the save bar reaches 99 in about 6 seconds.
                    value = msg.arg1;
                    if (loadingDialog != null && value < maxProgress) {
                        loadingDialog.updateProgress(value);
                        loadingDialog.setLoadingText(getString(R.string.save_the_picture), value + "%");
                        Message msg1 = new Message();
                        msg1.what = 1007;
                        msg1.arg1 = ++progressTicks;
                        handler.sendMessageDelayed(msg1, 60);
                    }
                    break;
                case 1008:
                    progressTicks = 0;
                    if (loadingDialog != null) {

                        loadingDialog.updateProgress(maxProgress);
                        loadingDialog.setComplete(true, R.string.save_the_picture_success);
                        loadingDialog.dismiss();
                    }
                    handler.removeCallbacksAndMessages(null);
                    // Clears the flag the dialog's back-key handling checks, so back during a
                    // later render works again.
                    saving = false;
                    break;

                case 1009:
                    // Uri of the saved composite from the worker thread; null means the save
                    // produced no file.
                    final Uri uri3 = (Uri) msg.obj;

                    if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                        AppUtils2.logEvent(MagicLocalActivity.this, "魔法-保存分享-first");
                    }
                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-保存分享");

                    // A separate Handler, so the removeCallbacksAndMessages call on the field
                    // handler inside this runnable and in other cases does not cancel it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressTicks = 0;
                            if (loadingDialog != null) {

                                loadingDialog.updateProgress(maxProgress);
                                loadingDialog.setComplete(true, R.string.save_the_picture_success);
                                loadingDialog.dismiss();
                            }
                            handler.removeCallbacksAndMessages(null);
                            saving = false;
                            // With no saved file, the save button is re-enabled and the activity
                            // stays open.
                            if (uri3 == null) {
                                saveInProgress = false;
                                return;
                            }

                            String filePath = from();

                            GeneralResultActivity.start(MagicLocalActivity.this, uri3,
                                    GeneralResultActivity.ResultType.ART, filePath);

                            Toaster.show(getResources().getString(R.string.result_saved_txt),
                                    Toast.LENGTH_SHORT);

                            // Increments the edited-photos counter kept in local settings under
                            // "editedphotosnum119".
                            long photoNum = PreferenceHelper.getLocalSettingShared(MagicLocalActivity.this)
                                    .getLong("editedphotosnum119", 0);

                            PreferenceHelper.getLocalSettingShared(MagicLocalActivity.this).edit()
                                    .putLong("editedphotosnum119", photoNum + 1)
                                    .apply();
                            finish();
                            // After finishing itself, asks activityTracker to finish activities
                            // above NewMainActivity, then tries to show the pre-loaded
                            // interstitial.
                            MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);

                            InterstitialAdManager.getInstance().tryShowPreAd();
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * True while a save dialog is running; the dialog's back-key handling does nothing during a
     * save.
     */
    private boolean saving = false;
    boolean showInterstitial = false;

    /**
     * Saves without composition on the main thread. It uses resultBitmap, else the decoded
     * resultUri file, else whatever magicImage shows, which is the original photo if nothing was
     * rendered. The 1007 ticks only run after this method returns.
     */
    private void saveAndShare() {


        loadingDialog.show();
        loadingDialog.refreshProgress();
        loadingDialog.setLoadingText(getString(R.string.save_the_picture), null);
        loadingDialog.setCancelBtnVisibility(View.GONE);
        loadingDialog.setCancelTextVisibility(View.GONE);

        saving = true;
        Message msg3 = new Message();
        msg3.what = 1007;
        msg3.arg1 = 1;
        handler.sendMessage(msg3);


        Uri fileUri = null;
        try {
            // Any failure here, such as a drawable that is not a BitmapDrawable or a failed write,
            // leaves fileUri null.
            Bitmap bitmap = resultBitmap != null ? resultBitmap : (resultUri != null ? BitmapFactory.decodeFile(resultUri.getPath()) : ((BitmapDrawable) magicImage.getDrawable()).getBitmap());

            if (bitmap != null) {
                fileUri = FileSaver.savePNGResult(this, bitmap);

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        HashMap<String, String> map1 = new HashMap<>();

        if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
            AppUtils2.logEvent(MagicLocalActivity.this, "魔法-保存分享-first");
        }
        AppUtils2.logEvent(MagicLocalActivity.this, "魔法-保存分享");

        // Copied into a local that the runnable can capture.
        Uri uri = fileUri;
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Closes the dialog one second after the save, whether or not a file was written.
                handler.sendEmptyMessage(1008);
                if (uri == null) {
                    saveInProgress = false;
                    return;
                }
                // On success, opens the saved image in MediaPreviewActivity as a save result,
                // bumps the edited-photos counter, and finishes like the composed path does.
                Intent intent = new Intent(MagicLocalActivity.this, MediaPreviewActivity.class);
                intent.putExtra("image_uri", uri);

                intent.putExtra("from", "_from_magic_local");
                intent.putExtra("start_type", MediaPreviewActivity.ResultType.SaveResult);

                Toaster.show(getResources().getString(R.string.result_saved_txt),
                        Toast.LENGTH_SHORT);
                startActivity(intent);

                long photoNum = PreferenceHelper.getLocalSettingShared(MagicLocalActivity.this)
                        .getLong("editedphotosnum119", 0);

                PreferenceHelper.getLocalSettingShared(MagicLocalActivity.this).edit()
                        .putLong("editedphotosnum119", photoNum + 1)
                        .apply();
                finish();
                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
            }
        }, 1000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestLocal:
                if (resultCode == RESULT_OK) {
                    try {

                        checkDailyInterstitialLimit();
                        imagePath = data.getData().getPath();
                        imageMd5 = CommonUtils.getFileMD5(this, data.getData());
                        originalBitmap = LocalBitmapLoader.getLocalBitmap(this, data.getData());
                        magicImage.setImageBitmap(originalBitmap);
                        originalImage.setImageBitmap(originalBitmap);
                        // Cleared so no style appears selected for the newly picked photo.
                        lastStyle = "";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
                break;
            case requestEffect:

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    private void bindViews() {

        magicImage = findViewById(R.id.img_magic_img);
        originalImage = findViewById(R.id.img_original_img);

        cancelView = findViewById(R.id.rl_magic_cancel);
        saveView = findViewById(R.id.ll_magic_save);
        recyclerView = findViewById(R.id.recycler_list);
        alphaControlLayout = findViewById(R.id.alpha_control_layout);
        alphaSeekBar = findViewById(R.id.sticker_alpha_seek_bar);
    }


    /**
     * Deletes only the direct children of dir; File.delete leaves non-empty subfolders in place,
     * and a non-directory argument is ignored.
     */
    public void deleteDirectory(File dir) {
        if (dir.isDirectory()) {

            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {

                files[i].delete();

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        // This must run first. It fills styleDelay, fakeDelay and adShowLimit, which
        // checkDailyInterstitialLimit and the item clicks read.
        readServerConfiguration();

        // Clears the files-dir folder "magic_temp_folder" on a background thread so startup is not
        // blocked by file I/O.
        new Thread(new Runnable() {
            public void run() {
                //耗时操作
                try {
                    File favoritesRootFolder = new File(getFilesDir().getAbsolutePath()
                            + "/magic_temp_folder");
                    deleteDirectory(favoritesRootFolder);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }).start();

        renderCount = 0;

        // Intent extras are read before views are bound; they only set fields and log an event.
        readIntentExtras(getIntent());

        bindViews();
        checkDailyInterstitialLimit();

        // Runs before items exists; it only sets the bitmaps and the path and MD5 of the photo, or
        // starts the gallery pick.
        initMagicPreview();

        // The list starts empty; initData fills it in onResume, after the adapter is attached.
        items = new ArrayList<>();

        magicTask = new StyleTaskRunner(this);

        // Listener callbacks: cancelBtnClick closes the dialog after completion or failure.
        // cancelTextClick and the back key switch to a confirm-exit layout. dialogExitClick aborts
        // the render. dialogCancelClick returns to the progress view.
        loadingDialog = new LoadingDialog2.LoadingDialogBuilder(this).setListener(new LoadingDialog2.LoadingDialogListener() {
            @Override
            public void cancelBtnClick() {
                magicTask.cancelTask();
                rendering = false;
                loadingDialog.dismiss();

                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染完成-关闭-first");
                }
                AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染完成-关闭");
            }

            @Override
            public void cancelTextClick() {

                loadingDialog.setPrgressLayoutVisibility(View.GONE);
                loadingDialog.setDialogLayoutVisibility(View.VISIBLE);
                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-取消-first");
                }
                AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-取消");
            }

            @Override
            public void dialogExitClick() {
                magicTask.cancelTask();

                // Removing all messages also drops a 1001 or 1002 still waiting out its delay, so
                // an exit during the timed wait never starts the render.
                handler.removeCallbacksAndMessages(null);

                rendering = false;
                progressTicks = 0;
                loadingDialog.dismiss();

                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-返回-退出-first");
                }
                AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-返回-退出");
            }

            @Override
            public void dialogCancelClick() {

                loadingDialog.setPrgressLayoutVisibility(View.VISIBLE);
                loadingDialog.setDialogLayoutVisibility(View.GONE);

                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-返回-取消-first");
                }
                AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-返回-取消");
            }
        }).build();

        AdInflater adInflater = new AdInflater.AdInflaterBuilder()
                .setContext(this)
                .setBaseLayoutResId(R.layout.ad_base_native_dialog)
                .setAdmobLayoutResId(R.layout.ad_admob_native_dialog)
                .build();
        loadingDialog.setAdInflater(adInflater);


        // The dialog can't be closed by touching outside or by the default back action; the key
        // listener below handles back itself.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

                            // Back during a render shows the confirm-exit layout; during a save it
                            // does nothing.
                            if (!saving && rendering) {
                                loadingDialog.setPrgressLayoutVisibility(View.GONE);
                                loadingDialog.setDialogLayoutVisibility(View.VISIBLE);

                                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-返回键-first");
                                }
                                AppUtils2.logEvent(MagicLocalActivity.this, "魔法-渲染中-返回键");
                            }

                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every key, not only back, while the dialog is showing.
                return true;
            }
        });

        // One row that scrolls horizontally.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With spaceSize = 6 dp, the first item gets 12 dp on every side and the others
                // get no left inset, so neighbours end up 12 dp apart; e.g. at density 2 that is
                // 24 px.
                int spaceSize = CommonUtils.dpToPx(MagicLocalActivity.this, 6);

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(spaceSize * 2, spaceSize * 2, spaceSize * 2, spaceSize * 2);
                } else {
                    outRect.set(0, spaceSize * 2, spaceSize * 2, spaceSize * 2);
                }
            }
        });


        itemAdapter = new StyleAdapter(this, items, itemClickListener);

        recyclerView.setAdapter(itemAdapter);


        saveView.setOnClickListener(this);

        cancelView.setOnClickListener(this);

        // Start of the stay time that onBackPressed reports through toStayBucket.
        startTime = System.currentTimeMillis();

        alphaSeekBar.setShowBubbleIndicator(false);
        // Progress 128 matches the alpha 127 set next, since the listener applies 255 minus
        // progress.
        alphaSeekBar.setProgress(128);
        originalImage.setAlpha(127);
        alphaValue = 127;

        alphaSeekBar.setOnBubbleSeekBarChangeListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // ImageView's int overload takes 0–255; e.g. progress 200 gives alpha 55, and that
                // same value is used when composing at save time.
                originalImage.setAlpha(255 - progress);
                alphaValue = 255 - progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initNativeAd() {
        // Builds the loader once and reuses it; init is called on every call.
        if (adLoader == null) {
            adLoader = new AdLoader2.AdLoaderBuilder()
                    .setContext(this)

                    .setLocation("MARKET_DETAIL_COVER_AD")

                    .setFbNativeID(AdIds.InterstitialAdUnit.ART_PROCESSING_NATIVE.unitId)

                    .setAdmobNativeId(AdIds.AdUnit.ART_PROCESSING_NATIVE.unitId)

                    .setMopubID(null)
                    .setFillListener(adFillListener)
                    .build();
        }
        adLoader.init();
    }

    /**
     * A filled ad is placed only while the loading dialog is showing; otherwise it is dropped.
     */
    AdLoader2.FillListener adFillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object adView) {
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.fillAdView(adView);
            }
        }
    };

    /**
     * Called from every onResume. It rebuilds the style list from the asset folder
     * "magicthumbnails", naming each style by the file name before its first dot, e.g.
     * "style5.png" gives "style5".
     */
    public void initData() {
        try {

            items.clear();

            List<String> localArt = AppUtils2.getFakeLocalArts(this);
            String[] thumbs = getResources().getAssets().list("magicthumbnails");
            if (thumbs != null && thumbs.length > 0) {

                for (int i = 0; i < thumbs.length; i++) {

                    MagicStyleInfo item = new MagicStyleInfo(2);
                    item.name = thumbs[i].split("\\.")[0];

                    item.uriStr = "file:///android_asset/magicthumbnails/" + thumbs[i];

                    // Restores the selected mark on the shown style, since the rebuild creates
                    // fresh items.
                    if (lastStyle.equals(item.name)) {
                        item.selected = true;
                    }

                    // Styles 1 and 2 are always listed; higher numbers appear only if
                    // getFakeLocalArts names them, e.g. "style4" is shown only when that list
                    // contains "style4".
                    if (Integer.valueOf(thumbs[i].split("\\.")[0].replace("style", "")) > 2) {
                        if (localArt.contains(item.name)) {
                            items.add(item);
                        }
                    } else {
                        items.add(item);
                    }


                }

            }

            itemAdapter.notifyDataSetChanged();

            // Applied only after the list exists, so selectItem can find the index by name.
            if (pendingItem != null) {
                selectItem(pendingItem);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null "uri" extra wins. If it is null, a non-empty "uri_string" is parsed instead; with
     * neither, no photo is loaded. Without the "uri" extra at all, the gallery is opened.
     */
    public void initMagicPreview(){
        if (getIntent().hasExtra("uri")) {

            Uri uri = getIntent().getParcelableExtra("uri");

            if (uri != null) {
                imagePath = uri.getPath();
                imageMd5 = CommonUtils.getFileMD5(this, uri);

                originalBitmap = LocalBitmapLoader.getLocalBitmap(this, uri);
                magicImage.setImageBitmap(originalBitmap);
                originalImage.setImageBitmap(originalBitmap);
            } else if (getIntent().hasExtra("uri_string")) {

                String uriString = getIntent().getStringExtra("uri_string");

                if (uriString != null && !"".equals(uriString)){
                    Uri tmp = Uri.parse(uriString);
                    imagePath = tmp.getPath();
                    imageMd5 = CommonUtils.getFileMD5(this, tmp);

                    originalBitmap = LocalBitmapLoader.getLocalBitmap(this, tmp);
                    magicImage.setImageBitmap(originalBitmap);
                    originalImage.setImageBitmap(originalBitmap);
                }
            }
        } else {
            // Started without a photo (main page, quick charging, result page): the gallery
            // picks one and answers requestLocal.
            Intent intent = new Intent(this, GalleryMainActivity.class);
            intent.putExtra("gallery_from", getClass().getSimpleName());
            startActivityForResult(intent, requestLocal);
        }
    }

    @Override
    public void onBackPressed() {

        if (rendering) {

            magicTask.cancelTask();
            rendering = false;
        } else {

            if (hasResult) {

                new AdDialog.Builder()
                        .setContext(this)
                        .setTitle(getString(R.string.tips))
                        .setMessage(getString(R.string.sure_leave))
                        .isShowNegativeBtn(false)
                        .setListener(new AdDialog.ButtonListener() {
                            @Override
                            public void negativeEvent() {

                            }

                            @Override
                            public void positiveEvent() {

                                // The preview guide is turned off only when the user did something
                                // and came from media preview or the recent-photo entry.
                                if (userEdited && ("mediaPreviewFROM".equals(sourceFrom) || "LionRecentTakenFROM".equals(sourceFrom))) {
                                    PreferenceHelper.getLocalVarShared(MagicLocalActivity.this).edit()
                                            .putBoolean("preview_magic_guide_new", false)
                                            .apply();
                                }

                                HashMap<String, String> map = new HashMap<>();

                                // Seconds since onCreate, bucketed, e.g. 75 gives "stay_120".
                                map.put("magic_duration", toStayBucket((System.currentTimeMillis() - startTime) / 1000));

                                if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {
                                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-完成渲染—取消-first");

                                    map.put("magic_duration_first", toStayBucket((System.currentTimeMillis() - startTime) / 1000));
                                    map.put("successCount-first", String.valueOf(renderCount));

                                }

                                AppUtils2.logEvent(MagicLocalActivity.this, "魔法-完成渲染—取消");

                                map.put("successCount", String.valueOf(renderCount));
                                AppUtils2.logEvent(MagicLocalActivity.this, "魔法", map);

                                // When this is the only activity in the task, the main activity is
                                // started with NEW_TASK and CLEAR_TOP so leaving doesn't close the
                                // app.
                                if (isTaskRoot()) {

                                    Intent i = new Intent(MagicLocalActivity.this, Shortcuts.mainActivityClass);
                                    i.putExtra("Splash", false);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();

                                } else {
                                    if ("mediaPreviewFROM".equals(sourceFrom)) {
                                        finish();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        })
                        .build()
                        .show();


            } else {
                // Leaving without any click is logged as a no-action exit; otherwise the guide
                // preference is cleared for the same two sources as in the dialog.
                if (!userEdited) {
                    if (AppUtils2.isFirstLaunch(MagicLocalActivity.this)) {

                        AppUtils2.logEvent(MagicLocalActivity.this, "魔法-无操作退出-first");
                    }

                    AppUtils2.logEvent(MagicLocalActivity.this, "魔法-无操作退出");

                } else if ("mediaPreviewFROM".equals(sourceFrom) || "LionRecentTakenFROM".equals(sourceFrom)) {

                    PreferenceHelper.getLocalVarShared(MagicLocalActivity.this).edit()
                            .putBoolean("preview_magic_guide_new", false)
                            .apply();
                }


                if (isTaskRoot()) {

                    Intent i = new Intent(MagicLocalActivity.this, Shortcuts.mainActivityClass);
                    i.putExtra("Splash", false);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                } else {
                    if ("mediaPreviewFROM".equals(sourceFrom)) {
                        finish();
                    } else {
                        finish();
                    }
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_magic_cancel:

                if (rendering) {
                    magicTask.cancelTask();
                    rendering = false;
                } else {
                    onBackPressed();
                }

                break;
            case R.id.ll_magic_save:

                if (!saveInProgress) {
                    if (rendering) {
                        showToast(getString(R.string.magic_waiting));
                    } else {

                        if ("mediaPreviewFROM".equals(sourceFrom) || "LionRecentTakenFROM".equals(sourceFrom)) {

                            PreferenceHelper.getLocalVarShared(this).edit()
                                    .putBoolean("preview_magic_guide_new", false)
                                    .apply();
                        }

                        // Composition is skipped when the original is fully transparent or there
                        // is no render bitmap. E.g. seek progress 255 gives alphaValue 0, so the
                        // render is saved as is.
                        if (alphaValue == 0 || resultBitmap == null) {
                            saveAndShare();
                        } else {

                            loadingDialog.show();
                            loadingDialog.setLoadingText(getString(R.string.save_the_picture), null);
                            loadingDialog.refreshProgress();
                            loadingDialog.setCancelBtnVisibility(View.GONE);
                            loadingDialog.setCancelTextVisibility(View.GONE);

                            saving = true;
                            Message msg3 = new Message();
                            msg3.what = 1007;
                            msg3.arg1 = 1;
                            handler.sendMessage(msg3);

                            // Composition and file writing run on a worker thread; only messages
                            // return to the handler.
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        composeBitmap(resultBitmap, originalBitmap, alphaValue);


                                        Uri fileUri = null;
                                        try {
                                            Bitmap bitmap = composedBitmap != null ? composedBitmap : null;
                                            if (bitmap != null) {
                                                fileUri = FileSaver.savePNGResult(MagicLocalActivity.this, bitmap);
                                            }

                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }

                                        Message msgSave = new Message();
                                        msgSave.what = 1009;
                                        msgSave.obj = fileUri;
                                        // Posted two seconds later, and the 1009 case waits
                                        // another second, so the result screen opens about three
                                        // seconds after the save ends.
                                        handler.sendMessageDelayed(msgSave, 2 * 1000);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A failure in composition or saving closes the dialog
                                        // through 1008.
                                        handler.sendEmptyMessage(1008);
                                    }


                                }
                            });
                        }
                    }
                    // Set after any click that reaches this branch; cleared again in onResume or
                    // on a save that yields no file.
                    saveInProgress = true;
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds a daily call limiter over the local-var preferences with the prefix
     * "daily_splash_interstitial_show_count_" and adShowLimit, so readServerConfiguration must run
     * first.
     */
    private void checkDailyInterstitialLimit() {


        PreferenceHelper.DailyCallLimiter dailyCallLimiter = new PreferenceHelper.DailyCallLimiter(
                PreferenceHelper.getLocalVarShared(MagicLocalActivity.this),
                "daily_splash_interstitial_show_count_",
                adShowLimit);
        if (dailyCallLimiter.isAvailable2Call()) {
        }
    }

    /**
     * Sets the selected flag on the first item with that name and refreshes only its row; an empty
     * name changes nothing.
     */
    private void updateItemState(String lastSelected, boolean state) {

        if (!TextUtils.isEmpty(lastSelected)) {
            for (final IntValueBean intValueBean : items) {
                if (intValueBean instanceof MagicStyleInfo && lastSelected.equals(((MagicStyleInfo) intValueBean).name)) {
                    ((MagicStyleInfo) intValueBean).selected = state;

                    itemAdapter.notifyItemChanged(items.indexOf(intValueBean));
                    break;
                }
            }
        }
    }

    /**
     * Maps daemonCount to adShowLimit, startNewProcessDelay to styleDelay, startDoneProcessDelay
     * to fakeDelay and interstitialDisplayType to interstitialLimit.
     */
    private void readServerConfiguration() {

        ServerConfiguration serverConfig = CommonUtils.getLocalServerConfiguration(this);
        adShowLimit = serverConfig.daemonCount;
        styleDelay = serverConfig.startNewProcessDelay;
        fakeDelay = serverConfig.startDoneProcessDelay;
        interstitialLimit = serverConfig.interstitialDisplayType;
    }

    @Override
    protected void onDestroy() {
        if (magicTask != null) {
            magicTask.destroy();
        }

        if (adLoader != null) {
            adLoader.destroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerHomeReceiver in onResume, so the receiver is registered only while
        // the screen is in the foreground.
        unregisterHomeReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables saving when the user returns to this screen.
        saveInProgress = false;
        registerHomeReceiver(this, "魔法");

        // Rebuilds the style list on every resume, so list changes made elsewhere show up, with
        // the shown style kept selected.
        initData();
    }


}
