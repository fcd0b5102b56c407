package com.nordefen.photoeditor.gridcollages.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a picture is processed; it cannot be cancelled by the user.
 */
public class ProcessingDialog extends Dialog {
    public ProcessingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
