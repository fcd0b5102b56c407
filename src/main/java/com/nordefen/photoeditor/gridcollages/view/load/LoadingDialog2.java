package com.nordefen.photoeditor.gridcollages.view.load;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;

/**
 * Progress dialog for a long render: a title with a percent text, a bar, a close button and a
 * cancel text, an optional ad under them, and an exit prompt that takes the progress part's place.
 */
public class LoadingDialog2 extends Dialog implements View.OnClickListener {
    private final LoadingDialogListener listener;
    private final boolean showAd;
    private AdInflater adInflater;

    private View progressLayout;
    private View dialogLayout;
    private TextView loadingText;
    private TextView percentText;
    private ProgressBar progressBar;
    private View cancelBtn;
    private View cancelText;
    private ViewGroup adContainer;

    private LoadingDialog2(Context context, LoadingDialogListener listener, boolean showAd) {
        super(context);
        this.listener = listener;
        this.showAd = showAd;
        setContentView(R.layout.dialog_loading2);
        progressLayout = findViewById(R.id.layout_loading_progress);
        dialogLayout = findViewById(R.id.layout_loading_exit);
        loadingText = (TextView) findViewById(R.id.tv_loading_text);
        percentText = (TextView) findViewById(R.id.tv_loading_percent);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        cancelBtn = findViewById(R.id.btn_loading_close);
        cancelText = findViewById(R.id.tv_loading_cancel);
        adContainer = (ViewGroup) findViewById(R.id.layout_loading_ad);
        cancelBtn.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        findViewById(R.id.btn_loading_exit).setOnClickListener(this);
        findViewById(R.id.btn_loading_stay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_loading_close) {
            listener.cancelBtnClick();
        } else if (id == R.id.tv_loading_cancel) {
            listener.cancelTextClick();
        } else if (id == R.id.btn_loading_exit) {
            listener.dialogExitClick();
        } else if (id == R.id.btn_loading_stay) {
            listener.dialogCancelClick();
        }
    }

    public void setLoadingText(String text, String percent) {
        loadingText.setText(text);
        percentText.setText(percent);
    }

    /**
     * Starts a new run: the bar at 0, the progress part shown, the close button hidden and the
     * cancel text shown.
     */
    public void refreshProgress() {
        progressBar.setProgress(0);
        setPrgressLayoutVisibility(View.VISIBLE);
        setDialogLayoutVisibility(View.GONE);
        setCancelBtnVisibility(View.GONE);
        setCancelTextVisibility(View.VISIBLE);
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setCancelBtnVisibility(int visibility) {
        cancelBtn.setVisibility(visibility);
    }

    public void setCancelTextVisibility(int visibility) {
        cancelText.setVisibility(visibility);
    }

    public void setComplete(boolean complete, int textId) {
        if (complete) {
            progressBar.setProgress(progressBar.getMax());
        }
        setLoadingText(getContext().getString(textId), null);
        setCancelTextVisibility(View.GONE);
    }

    public void setCompleteFailed() {
        setLoadingText(getContext().getString(R.string.loading_dialog2_failed), null);
        setCancelTextVisibility(View.GONE);
    }

    public void setPrgressLayoutVisibility(int visibility) {
        progressLayout.setVisibility(visibility);
    }

    public void setDialogLayoutVisibility(int visibility) {
        dialogLayout.setVisibility(visibility);
    }

    public void setAdInflater(AdInflater adInflater) {
        this.adInflater = adInflater;
    }

    public void fillAdView(Object ad) {
        if (showAd && AdInflater.updateItemAd(ad, adInflater, adContainer)) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    public interface LoadingDialogListener {
        void cancelBtnClick();

        void cancelTextClick();

        void dialogExitClick();

        void dialogCancelClick();
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        private LoadingDialogListener listener;
        private boolean showAd = true;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setListener(LoadingDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadingDialogBuilder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        public LoadingDialog2 build() {
            return new LoadingDialog2(context, listener, showAd);
        }
    }
}
