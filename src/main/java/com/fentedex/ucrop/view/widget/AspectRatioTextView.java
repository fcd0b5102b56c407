package com.fentedex.ucrop.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentedex.ucrop.model.AspectRatio;

import java.util.Locale;

/**
 * Shows an aspect ratio option; its title, or "x:y".
 */
public class AspectRatioTextView extends TextView {
    private String title;
    private float ratioX;
    private float ratioY;

    public AspectRatioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        title = aspectRatio.getAspectRatioTitle();
        ratioX = aspectRatio.getAspectRatioX();
        ratioY = aspectRatio.getAspectRatioY();
        showRatio();
    }

    /**
     * The ratio x/y, 0 for the picture's own; with toggleRatio, x and y are swapped first (3:4 becomes 4:3).
     */
    public float getAspectRatio(boolean toggleRatio) {
        if (ratioX == 0 || ratioY == 0) {
            return 0;
        }
        if (toggleRatio) {
            float x = ratioX;
            ratioX = ratioY;
            ratioY = x;
            showRatio();
        }
        return ratioX / ratioY;
    }

    private void showRatio() {
        setText(!TextUtils.isEmpty(title) ? title : String.format(Locale.US, "%d:%d", (int) ratioX, (int) ratioY));
    }
}
