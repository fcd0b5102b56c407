/*
 * Shows a long toast saying whether the retrieval email was sent, based on the boolean
 * "email_result" extra, and then finishes at once. A missing extra counts as failure.
 */
package com.nordefen.photoeditor.gridcollages.album.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;

public class ToastActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getIntent().getStringExtra("debug_msg");

        boolean emailResult = getIntent().getBooleanExtra("email_result", false);
        Toast.makeText(ToastActivity.this,
                emailResult ?
                        getString(R.string.retrive_email_sent_successfully)
                        : getString(R.string.retrive_email_sent_failed),
                Toast.LENGTH_LONG).show();

        // Finishing inside onCreate closes the activity before it is really used. The toast still
        // appears because the system displays it.
        finish();

    }
}
