/*
 * initViews shows the first guide image and opens a LoadingDialog2 the user cannot dismiss. It
 * sends the first 1004 message and starts the ad load. The handler then raises the shared progress
 * counter by one per message until a value above 100 arrives, which triggers 1005. showResult
 * swaps in the second image and, one second later, dismisses the dialog, opens
 * PhotoPreviewActivity and finishes. onDestroy clears every pending message and runnable on the
 * handler, so none of these steps run after the activity is destroyed.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.holder.NativeAdHeap;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog2;

import java.util.Arrays;

/**
 * A guide screen that runs a timed 0–100% "rendering" dialog, then shows a second image and opens
 * it in PhotoPreviewActivity's guide mode. Meanwhile it loads a native ad into NativeAdHeap.
 */
public class MagicGuideActivity extends BaseActivity {

    private ImageView imageView;
    private LoadingDialog2 loadingDialog;
    private final int maxProgress = 100;
    /**
     * Counter shared between handler messages. The local progress in handleMessage shadows it,
     * holding the value carried by the current message.
     */
    private int progress = 0;
    AdLoader2 adLoader;

    private void stashAd(Object o) {
        // Passes whatever the ad loader filled into NativeAdHeap, which loadAds emptied just
        // before.
        NativeAdHeap.stash(o);
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.imageview);
        ImageLoader.loadLocalImage(this, R.drawable.img_magic_guide1, imageView);
        loadingDialog = new LoadingDialog2.LoadingDialogBuilder(this).setShowAd(false).build();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // Returning true consumes every key, including back. Together with the two calls above,
        // this means only the code can close the dialog.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        loadingDialog.show();
        loadingDialog.setLoadingText(getString(R.string.magic_rendering), null);
        loadingDialog.refreshProgress();
        Message msg = new Message();
        msg.what = 1004;
        msg.arg1 = 1;

        // The message is handled on the looper of the thread that created the handler, so the
        // first step runs after initViews returns.
        handler.sendMessage(msg);
        loadAds();
    }

    // 1004 advances the rendering progress every 40 ms, 1005 finishes it
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004:
                    int progress = msg.arg1;
                    // Each step sends the next value, ++progress, 40 ms later, so counting up to
                    // 100 takes about four seconds. The first value above 100 goes to the else
                    // branch and triggers 1005.
                    if (loadingDialog != null && progress <= 100) {
                        loadingDialog.updateProgress(progress);
                        loadingDialog.setLoadingText(getString(R.string.magic_rendering), progress + "%");
                        msg = new Message();
                        msg.what = 1004;
                        msg.arg1 = ++MagicGuideActivity.this.progress;
                        handler.sendMessageDelayed(msg, 40);
                    } else {
                        handler.sendEmptyMessage(1005);
                    }
                    break;
                case 1005:
                    // The counter is reset, and the bar forced to 100, before any queued message
                    // is dropped.
                    MagicGuideActivity.this.progress = 0;
                    loadingDialog.updateProgress(100);

                    // Drops any 1004 message still queued, so the counter cannot restart after
                    // completion.
                    handler.removeCallbacksAndMessages(null);
                    showResult();
                    break;
            }
        }
    };

    private void showResult() {
        ImageLoader.loadLocalImage(this, R.drawable.img_magic_guide2, imageView);
        // Posted on the same handler, so onDestroy's removeCallbacksAndMessages cancels it if the
        // activity is destroyed within that second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                PhotoPreviewActivity.start(MagicGuideActivity.this, "_from_magic_guide", null);
                finish();
            }
        }, 1000);
    }

    private void loadAds() {
        // Empties the heap before the new load, so the fill listener adds to an empty heap.
        NativeAdHeap.clearHeap();
        // Both ids are looked up under the "MAGIC_GUIDE_RESULT" key, with the listed unit ids
        // passed as the defaults.
        String admobAdId = CommonUtils.getAdmobAdId(MagicPhotoApplication.getInstance(), "MAGIC_GUIDE_RESULT", AdIds.AdUnit.MAGIC_GUIDE_RESULT_NATIVE.unitId);
        String fbAdId = CommonUtils.getFbAdId(MagicPhotoApplication.getInstance(), "MAGIC_GUIDE_RESULT", AdIds.InterstitialAdUnit.MAGIC_GUIDE_RESULT_NATIVE.unitId);
        adLoader = new AdLoader2.AdLoaderBuilder()
                .setContext(this)
                .setFbNativeID(fbAdId)
                .setAdmobNativeId(admobAdId)
                .setLocation("MAGIC_GUIDE_RESULT")
                .setFillListener(fillListener)
                .build();
        // "admob" is the only name in the default priority list passed to the loader.
        adLoader.setDefaultPriority(Arrays.asList("admob"));
        adLoader.init();
    }

    /**
     * Initialised with the activity, so it is ready before loadAds hands it to the builder.
     */
    AdLoader2.FillListener fillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object ad) {
            stashAd(ad);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_guide);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Also cancels the pending showResult runnable, so a destroyed activity never starts
        // PhotoPreviewActivity or touches the dialog.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
