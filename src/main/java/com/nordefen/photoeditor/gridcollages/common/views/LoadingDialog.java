/*
 * Shows a simple progress dialog with a message, a bar and a cancel button. All settings come
 * through the constructor and are applied in onCreate once the layout is inflated. updateProgress
 * then moves the bar while work runs.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;

public class LoadingDialog extends Dialog {
    /**
     * 0 leaves the layout's maximum on the bar.
     */
    private int max;
    private String message;

    private String buttonText;

    private int buttonTextColor;

    private ProgressBar progressBar;
    private TextView messageText;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        messageText = (TextView) findViewById(R.id.message_text);
        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        messageText.setText(message);
        // A text of only spaces counts as blank, so the layout's own label stays.
        if (buttonText != null && !"".equals(buttonText.trim())) {
            cancelButton.setText(buttonText);
        }

        if (buttonTextColor != 0){
            cancelButton.setTextColor(buttonTextColor);
        }

        if (max != 0) {
            progressBar.setMax(max);
        }
    }

    /**
     * A value above the bar's maximum leaves the bar where it is. Before onCreate the bar is null,
     * so the call does nothing.
     */
    public void updateProgress(int progress) {
        if (progressBar != null && progress <= progressBar.getMax()) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * A blank or null buttonText and a buttonTextColor of 0 keep the layout's cancel button.
     */
    public LoadingDialog(Context context, String message, int max, String buttonText, int buttonTextColor) {
        super(context);
        this.message = message;
        this.max = max;
        this.buttonText = buttonText;
        this.buttonTextColor = buttonTextColor;
    }
}
