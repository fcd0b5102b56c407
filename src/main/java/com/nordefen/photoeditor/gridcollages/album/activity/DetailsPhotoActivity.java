/*
 * Shows a photo's stored details on a full-screen page. onCreate reads an Item from the launching
 * intent and copies its width, height, size, title, orientation and data into fields. It then
 * hides the system bars and calls bindInfoViews, which fills the text views from those fields and
 * takes the path straight from the item. Tapping the info layout hides it and closes the activity.
 */
package com.nordefen.photoeditor.gridcollages.album.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

public class DetailsPhotoActivity extends BaseActivity {

    private View infoLayout;
    private TextView dataText;
    private TextView titleText;
    private TextView dimensionText;
    private TextView orientationText;
    private TextView sizeText;
    private TextView filePathText;

    private Item item;
    private int width;
    private int height;
    private long fileSize;
    private String data;
    private String title;
    private int orientation;

    /**
     * Must run after setContentView and after the fields are copied from item. Otherwise
     * findViewById returns null, or the texts show default zeros and nulls.
     */
    private void bindInfoViews() {
        dataText = (TextView) findViewById(R.id.info_data);
        titleText = (TextView) findViewById(R.id.info_title);
        dimensionText = (TextView) findViewById(R.id.info_dimension);
        orientationText = (TextView) findViewById(R.id.info_orientation);
        sizeText = (TextView) findViewById(R.id.info_size);
        filePathText = (TextView) findViewById(R.id.info_filepath);

        infoLayout = findViewById(R.id.btn_info_liner);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                finish();
            }
        });

        dataText.setText(data);
        titleText.setText(title);
        // Joins the two sizes with an "x", so width 1920 and height 1080 give "1920x1080".
        dimensionText.setText(width + "x" + height);
        // The orientation is shown as a raw number, such as 90. Concatenating it with an empty
        // string only turns it into text.
        orientationText.setText(orientation + "");
        sizeText.setText("" + CommonUtils.FormetFileSize(fileSize));
        filePathText.setText(item.path);
    }

    /**
     * Requests immersive sticky full screen: status and navigation bars are hidden, and the layout
     * is drawn beneath them and kept stable when a swipe brings them back. Any exception is
     * swallowed, so the screen still opens.
     */
    private void hideSystemUi() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsinfo);

        // The caller must put an Item under this exact key. It is dereferenced below without a
        // null check.
        item = (Item) getIntent().getParcelableExtra("DetailsIsPhotoInfo_activity");

        width = item.width;
        height = item.height;
        fileSize = item.size;
        title = item.title;
        orientation = item.orientation;
        data = item.data;

        hideSystemUi();

        bindInfoViews();
    }
}
