/*
 * Applies a colour filter to the image and hands the result back to the hosting BeautyActivity.
 * The filter bar controller previews filters on the shared magic image display. done() commits
 * that preview, and bitmapFinishListener receives the rendered bitmap, writes it to a temp JPEG,
 * points the display at that file and signals the handler. The handler then dismisses the loading
 * dialog and either saves the whole result or hides the panel, depending on where the activity was
 * entered from; it also reloads the filter bar with the cached code after resume.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.filter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.views.FilterBarController;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.flurry.android.FlurryAgent;
import com.fentedex.cfilter.core.CFilterProcessor;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class FilterEditFragment extends EditFragment {
    /**
     * Created in onViewCreated; isChanged, onHiddenChanged, done and the reload message use it
     * without a null check, so they rely on the view already existing.
     */
    private FilterBarController filterPanel;
    /**
     * Filter code to reselect on resume; it is set from outside through setCacheFilterCode and set
     * to "none" by onHide.
     */
    private String cacheFilterCode;

    private CFilterProcessor.OnBitmapFinishListener bitmapFinishListener =
            new CFilterProcessor.OnBitmapFinishListener() {
                @Override
                public void onGetBitmapFinish(Bitmap bitmap, boolean... failed) {
                    if (null != failed && failed.length > 0 && failed[0]) {
                        // Failure is posted to the handler so the hide and the toast run on the
                        // handler's thread; the toast is skipped when the activity is gone or
                        // finishing.
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        hideListener.onHide(BeautyActivity.EditType.Filter);
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            Toaster.show(
                                                    getString(R.string.filter_apply_failed_txt),
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                    } else {
                        // The save runs first and queues message 1, so the display already points
                        // at the saved file when the handler later saves or hides.
                        saveFilteredBitmap(bitmap);
                        hideListener.onSuccess(BeautyActivity.EditType.Filter);
                    }
                }
            };
    /**
     * Kept distinct from 0 and 1, the handler's other codes.
     */
    private final int reloadCode = 16;
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Makes the loading dialog non-cancelable, then schedules case 1 two
                        // seconds later.
                        case 0:
                            if (getActivity() != null) {
                                ((BeautyActivity) getActivity()).updateLoadingDialogCancelable(false);
                            }
                            sendEmptyMessageDelayed(1, 2000);
                            break;
                        case 1:
                            if (getActivity() != null) {
                                ((BeautyActivity) getActivity()).dismissLoadingDialog();
                            }
                            // When entryFrom is 130 the dialog is dismissed but neither save nor
                            // hide happens.
                            if (EffectsActivity.entryFrom != 130) {
                                // Entered through "main_filter", the whole result is saved at
                                // once; otherwise only this panel closes, with the extra true
                                // argument.
                                if (getActivity() != null
                                        && ((BeautyActivity) getActivity()).isEverFrom("main_filter")) {
                                    ((BeautyActivity) getActivity()).saveResult();
                                } else {
                                    if (null != hideListener) {
                                        hideListener.onHide(BeautyActivity.EditType.Filter, true);
                                    }
                                }
                            }
                            break;
                        case reloadCode:
                            // Skips the reload while hidden or with no cached code; after onHide
                            // the code is "none", which is non-empty and so still reloads.
                            if (isVisible() && !TextUtils.isEmpty(cacheFilterCode)) {
                                filterPanel.reloadData(cacheFilterCode);
                            }
                            break;
                    }
                }
            };

    @Override
    protected boolean isChanged() {
        String currentCode = filterPanel.getmFilterTypeCode();
        return !(currentCode == null
                || currentCode.equals("")
                || currentCode.equals("none"));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit_cfilter, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            LogUtil.d("devuser", "onFragmentShow");
            filterPanel.init(getView());
        }
    }

    @Override
    protected void onHide() {
        // Clears the cached code so a later resume does not reselect the discarded filter, then
        // restores the unfiltered bitmap.
        cacheFilterCode = "none";
        getMagicImageDisplay().restore();
        hideListener.onHide(BeautyActivity.EditType.Filter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If not yet visible, the reload is sent again a second later; the handler checks
        // visibility at that point as well.
        if (isVisible()) {
            handler.sendEmptyMessage(reloadCode);
        } else {
            handler.sendEmptyMessageDelayed(reloadCode, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        filterPanel = new FilterBarController();
        filterPanel.setParams(getActivity(), getMagicImageDisplay());
        filterPanel.init(getView());
        view.findViewById(R.id.filter_market)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBeautyActivity(), EffectsActivity.class);
                                intent.putExtra("from", 65);
                                // Started through the activity, so the result goes to the
                                // activity's onActivityResult, not this fragment's.
                                getActivity().startActivityForResult(intent, 20);
                            }
                        });
    }

    @Override
    public void reset() {
        getMagicImageDisplay().restore();
        hideListener.onDiscard(BeautyActivity.EditType.Filter);
        hideListener.onHide(BeautyActivity.EditType.Filter);
    }

    public void setCacheFilterCode(String cacheFilterCode) {
        this.cacheFilterCode = cacheFilterCode;
    }

    @Override
    public boolean done() {
        if (isChanged()) {
            if (getActivity() != null && !((BeautyActivity) getActivity()).isEverFrom("main_filter")) {
                ((BeautyActivity) getActivity()).loadingDialog.setLoadingText(getString(R.string.loading_title));
                ((BeautyActivity) getActivity()).loadingDialog.show();
            }
            TaskExecutor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The listener is set before commit so the rendered bitmap reaches
                            // bitmapFinishListener.
                            getMagicImageDisplay().setGetBitmapListener(bitmapFinishListener);
                            getMagicImageDisplay().commit();
                            // 统计使用的滤镜
                            HashMap<String, String> event = new HashMap<>();
                            event.put("used", filterPanel.getmFilterTypeCode());
                            FlurryAgent.logEvent("EditF", event);
                        }
                    });
        } else {
            // Nothing to render, so the panel restores the image, reports a discard and hides.
            reset();
        }
        return true;
    }

    private void saveFilteredBitmap(Bitmap filterBitmap) {
        // Fixed file name, so each applied filter overwrites the previous temp file.
        String path = FilePaths.encodeTempEditFolder(getBeautyActivity()) + File.separator + "text_edit_temp_file.jpeg";

        Uri uri = PictureSaver.savePicture(filterBitmap, path);

        // Makes the saved file the display's new origin, then detaches the listener so it does not
        // stay registered after this commit.
        getMagicImageDisplay().setmOriginBitmapUri(uri);
        getMagicImageDisplay().setGetBitmapListener(null);

        handler.sendEmptyMessage(1);
    }
}
