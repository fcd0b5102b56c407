/*
 * Builds one custom toast and keeps it visible for a chosen time by showing it again every three
 * seconds on the main looper, then posts a cancel at the end. setDuration must be called before
 * show, since show schedules everything from the duration at that moment.
 */
package com.nordefen.photoeditor.gridcollages.view.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;

/**
 * Tells the user to pick a camera app and keep it as the default; it stays up for the set time
 * by being shown again before the system toast runs out, then is cancelled.
 */
public class AlertToast {
    private static final long RESHOW_MILLIS = 3000L;

    private final Toast toast;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With the default, show displays the toast once and cancels it after three seconds.
     */
    private long duration = RESHOW_MILLIS;

    private AlertToast(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_custom_permission_activity, null);
        ((TextView) view.findViewById(R.id.toast_content)).setText(R.string.alert_toast_default_camera);
        // Built on the application context, so the toast holds no reference to the caller's
        // context.
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public static AlertToast create(Context context) {
        return new AlertToast(context);
    }

    public AlertToast setDuration(long millis) {
        duration = millis;
        return this;
    }

    public void show() {
        toast.show();
        // For a duration of 10000 ms the toast is shown again at 3000, 6000 and 9000 ms and
        // cancelled at 10000; a duration of 3000 or less schedules no repeat.
        for (long at = RESHOW_MILLIS; at < duration; at += RESHOW_MILLIS) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            }, at);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
