/*
 * Shows one image full screen: either a drawable bundled with the app or an image whose URI string
 * was passed in the launching intent. Taps on the image show or hide a toolbar. start() puts a
 * "from" tag and an optional URI into the intent. onCreate inflates the layout and then calls
 * setUpPreview, which reads those extras. The toolbar hides itself one second after setup, and
 * each later tap on the image flips it.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.util.AnimationListeners;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    ImageView imageView;
    View toolbar;

    private void setUpPreview() {

        toolbar = findViewById(R.id.toolbar);

        findViewById(R.id.btn_back).setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.image_view);

        imageView.setOnClickListener(this);

        if (isFromMagicGuide()) {
            Resources r = getResources();
            Uri uri = Uri.parse("android.resource://" +
                    r.getResourcePackageName(R.drawable.img_magic_guide2) + '/' +
                    r.getResourceTypeName(R.drawable.img_magic_guide2) + '/' +
                    r.getResourceEntryName(R.drawable.img_magic_guide2));
            imageView.setImageURI(uri);
        } else {
            // This path depends on the caller having passed a non-null uri to start(), because
            // start() only adds the "uri" extra when uri is non-null.
            Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
            imageView.setImageURI(uri);
        }

        // Runs on the main thread after 1000 ms, so the toolbar stays visible for one second after
        // the image is set and then animates away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationListeners.hiddenTitleSetAnimation(toolbar);
            }
        }, 1000);
    }

    private boolean isFromMagicGuide() {
        // Returns true only when the "from" extra is exactly "_from_magic_guide". Because equals
        // is called on the literal, a missing or null extra gives false.
        return getIntent().hasExtra("from") && "_from_magic_guide".equals(getIntent().getStringExtra("from"));
    }

    /**
     * Pass "_from_magic_guide" as from to show the bundled guide image. Any other tag needs a
     * non-null uri for an image to load.
     */
    public static void start(Context context, String from, Uri uri) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("from", from);
        if (uri != null) {
            intent.putExtra("uri", uri.toString());
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.image_view:
                // Only GONE counts as hidden, so a toolbar that is VISIBLE or INVISIBLE gets the
                // hide animation.
                if (toolbar.getVisibility() == View.GONE) {
                    AnimationListeners.showTitleSetAnimation(toolbar);

                } else {
                    AnimationListeners.hiddenTitleSetAnimation(toolbar);
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        setUpPreview();
    }
}
