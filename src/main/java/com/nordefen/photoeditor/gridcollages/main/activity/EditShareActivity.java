/*
 * Shows the image passed in the "image_uri" extra and hands it to EditResultActivity to be shared
 * to one of two targets. onCreate inflates the layout, wires the back and share buttons in
 * initViews, then loadImage stores the uri and asks the image engine on the SelectionSpec
 * singleton to load it into a callback target. Both share methods depend on that stored uri: when
 * it is null they show a toast and stop. Otherwise they copy the caller's "from", "start_type" and
 * "share_from" extras and add a "share_to" tag naming the target.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.matisse.engine.impl.GlideImageEngine;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

public class EditShareActivity extends BaseAppCompatActivity implements View.OnClickListener {


    private ImageView imageView;
    /**
     * Set only by loadImage. The share methods read it later, so it is null when the intent
     * carried no uri.
     */
    private Uri imageUri;
    private View loadingLayout;


    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.layout_share_ins).setOnClickListener(this);
        findViewById(R.id.layout_share_fb).setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.img_share_photo);
        loadingLayout = findViewById(R.id.loading_layout);
        // The loading layout starts visible. It is hidden once the drawable arrives, when the load
        // fails, or when there is no uri.
        loadingLayout.setVisibility(View.VISIBLE);

    }

    private void loadImage() {
        // Kept in a field so that shareToIns and shareToFb can test it after the load has
        // finished.
        imageUri = getIntent().getParcelableExtra("image_uri");
        if (imageUri != null) {
            // p holds the image's width and height as reported by SelectionChecker. They are
            // passed to the engine as p.x and p.y.
            Point p = SelectionChecker.getBitmapSize(imageUri, EditShareActivity.this);

            // The engine is created lazily on the shared SelectionSpec instance, so any later user
            // of that singleton sees this Glide engine too.
            if (SelectionSpec.getInstance().imageEngine == null) {
                SelectionSpec.getInstance().imageEngine = new GlideImageEngine();
            }

            // Both callbacks hide the loading layout. A failed load therefore leaves the image
            // view empty rather than leaving the loading layout showing.
            SimpleTarget target = new SimpleTarget<GlideDrawable>() {

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                    // This callback hides the loading layout once the drawable is ready.
                    imageView.setImageDrawable(resource);
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    loadingLayout.setVisibility(View.GONE);
                }
            };

            SelectionSpec.getInstance().imageEngine.loadImage(EditShareActivity.this, p.x, p.y,
                    target, imageUri);
        } else {
            // With no uri there is nothing to load. The layout is hidden and the user is told to
            // pick a picture, and the share buttons will show the same toast.
            loadingLayout.setVisibility(View.GONE);
            Toaster.show(EditShareActivity.this, getString(R.string.please_select_picture_to_share), Toast.LENGTH_SHORT);
        }

    }

    private void shareToIns() {
        if (imageUri == null) {
            Toaster.show(EditShareActivity.this, getString(R.string.please_select_picture_to_share), Toast.LENGTH_SHORT);
            return;
        }
        // The "from", "start_type" and "share_from" extras are forwarded unchanged. Each is null
        // in the new intent when the caller did not set it.
        Intent i = new Intent(EditShareActivity.this, EditResultActivity.class);
        i.putExtra("image_uri", imageUri);
        i.putExtra("from", getIntent().getStringExtra("from"));
        i.putExtra("start_type", getIntent().getSerializableExtra("start_type"));
        i.putExtra("share_to", "share_to_ins");
        i.putExtra("share_from", getIntent().getStringExtra("share_from"));
        startActivity(i);
    }

    private void shareToFb() {
        if (imageUri == null) {
            Toaster.show(EditShareActivity.this, getString(R.string.please_select_picture_to_share), Toast.LENGTH_SHORT);
            return;
        }
        // Identical to shareToIns except that "share_to" is "share_to_fb".
        Intent i = new Intent(EditShareActivity.this, EditResultActivity.class);
        i.putExtra("image_uri", imageUri);
        i.putExtra("from", getIntent().getStringExtra("from"));
        i.putExtra("start_type", getIntent().getSerializableExtra("start_type"));
        i.putExtra("share_to", "share_to_fb");
        i.putExtra("share_from", getIntent().getStringExtra("share_from"));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than these three ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.layout_share_ins:
                shareToIns();
                break;
            case R.id.layout_share_fb:
                shareToFb();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_share);
        // initViews must run first, because loadImage and its callbacks use the imageView and
        // loadingLayout fields that it assigns.
        initViews();
        loadImage();
    }
}
