package com.nordefen.photoeditor.gridcollages.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;

/**
 * The result page after a save: the saved image goes on to EditResultActivity, with the source
 * that picks the features it suggests.
 */
public class GeneralResultActivity {

    public enum ResultType {
        EDIT("share_from_edit"),
        ART("share_from_art"),
        PIP(null);

        final String shareFrom;

        ResultType(String shareFrom) {
            this.shareFrom = shareFrom;
        }
    }

    public static void start(Activity activity, Uri imageUri, ResultType type, String from) {
        Intent intent = new Intent(activity, EditResultActivity.class);
        intent.putExtra("image_uri", imageUri);
        intent.putExtra("from", from);
        intent.putExtra("share_from", type.shareFrom);
        activity.startActivity(intent);
    }
}
