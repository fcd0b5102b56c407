package com.nordefen.photoeditor.gridcollages.view.load;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

/**
 * A plain loading dialog: a spinner and one line of text.
 */
public class LoadingDialog extends Dialog {
    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = CommonUtils.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setPadding(padding, 0, 0, 0);
        layout.addView(loadingText);
        setContentView(layout);
    }

    public void setLoadingText(CharSequence text) {
        loadingText.setText(text);
    }
}
