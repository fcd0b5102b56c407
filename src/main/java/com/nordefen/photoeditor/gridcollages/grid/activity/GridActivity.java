/*
 * Works as a small flow of results. onCreate opens the gallery at once, and the pick result either
 * ends the activity, reopens the gallery or builds the collage view; the edit result swaps one
 * cell's photo. jigsawView stays null until a valid pick is laid out, so editCell and save check
 * it first. Cells are added in photo order, which keeps a cell's child index equal to its photo
 * and template-shape index; the tap and long-press handlers rely on this to tell the collage view
 * which cell was touched.
 */
package com.nordefen.photoeditor.gridcollages.grid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fentedex.liongrids.core.model.GridPathInfo;
import com.fentedex.liongrids.shape.GridShape;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.grid.views.JigsawSvgRootView;
import com.nordefen.photoeditor.gridcollages.grid.views.PathImageView;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.market.svg.ShapeParser;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage. The photos picked in the gallery are laid into the template for their count
 * (assets/grid/<count>.svg), one cell each, in a square as wide as the screen. A tap selects a
 * cell and Edit opens its photo in BeautyActivity, whose result replaces it; a long press drags a
 * photo onto another cell and swaps the two. Save writes the collage as a PNG and opens the result
 * page.
 */
public class GridActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes told apart in onActivityResult, where the gallery result and the edit result
     * take different paths.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_EDIT = 2;
    /**
     * Bounds on the photo count; each count between them needs its own template file in the
     * assets.
     */
    private static final int MIN_PHOTOS = 2;
    private static final int MAX_PHOTOS = 4;

    /**
     * Set once a photo was dragged or edited; HomePressReceiver reports it.
     */
    public boolean photoEdited = false;

    private FrameLayout container;
    /**
     * Null until layoutPhotos succeeds.
     */
    private JigsawSvgRootView jigsawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        container = (FrameLayout) findViewById(R.id.grid_container);
        findViewById(R.id.grid_back).setOnClickListener(this);
        findViewById(R.id.grid_save).setOnClickListener(this);
        findViewById(R.id.grid_edit).setOnClickListener(this);
        // No layout is built here; the collage appears only after the gallery returns a valid
        // pick.
        pickPhotos();
    }

    private void pickPhotos() {
        Intent in = new Intent(this, GalleryMainActivity.class);
        in.putExtra("gallery_from", GridActivity.class.getSimpleName());
        startActivityForResult(in, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            // The gallery hands back every photo picked while it was open.
            ArrayList<PhotoInfo> photos = resultCode == RESULT_OK && data != null
                    ? (ArrayList<PhotoInfo>) data.getSerializableExtra("grid_selected_photos") : null;
            // A cancelled pick, or a result without the list, closes the activity because there is
            // no collage to show.
            if (photos == null) {
                finish();
            } else if (photos.size() < MIN_PHOTOS || photos.size() > MAX_PHOTOS) {
                Toast.makeText(this, R.string.grid_pick_count, Toast.LENGTH_SHORT).show();
                // A count out of range reopens the gallery, and this repeats until the user picks
                // two to four photos or cancels.
                pickPhotos();
            } else {
                layoutPhotos(photos);
            }
        } else if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra("grid_uri");
            if (uri != null) {
                // BeautyActivity writes every edit to the same file: this one is kept under its
                // own name, so that editing another cell leaves this cell's photo as it is.
                File kept = new File(uri.getPath() + System.currentTimeMillis());
                // If the rename fails, the cell keeps the shared file's Uri, so a later edit of
                // another cell can overwrite it.
                if (new File(uri.getPath()).renameTo(kept)) {
                    uri = Uri.fromFile(kept);
                }
                jigsawView.beautyBitmap(uri, LocalBitmapLoader.getLocalBitmap(this, uri));
                photoEdited = true;
            }
        }
    }

    /**
     * Reads the template's cells and scales them from the template's extent (its cells start at
     * 0,0) to a size x size collage.
     */
    private GridPathInfo loadTemplate(int count, int size) throws Exception {
        // Each template path becomes one cell, in the order the parser returns them.
        List<Path> paths = ShapeParser.parseXMLWithPull(AppUtils2.getConfigJson(this, "grid/" + count + ".svg"));
        RectF extent = new RectF();
        RectF bounds = new RectF();
        for (Path path : paths) {
            path.computeBounds(bounds, true);
            // The extent grows to cover every cell's bounds, so it ends at the template's right
            // and bottom edges.
            extent.union(bounds);
        }
        Matrix matrix = new Matrix();
        // Dividing by right and bottom rather than by width and height maps the far edges to size.
        // For example, with a 300 by 300 template on a 1080 px wide screen, both factors are 3.6.
        matrix.setScale(size / extent.right, size / extent.bottom);
        List<GridShape> shapes = new ArrayList<>();
        for (Path path : paths) {
            path.transform(matrix);
            shapes.add(new GridShape(path));
        }
        return new GridPathInfo(size, size, shapes);
    }

    private void layoutPhotos(ArrayList<PhotoInfo> photos) {
        // The collage side is the screen width in pixels, and the same value serves as both width
        // and height.
        int size = getResources().getDisplayMetrics().widthPixels;
        GridPathInfo pathInfo;
        try {
            pathInfo = loadTemplate(photos.size(), size);
        } catch (Exception e) {
            LogUtil.error(e);
            finish();
            return;
        }
        jigsawView = new JigsawSvgRootView(this);
        jigsawView.setBackgroundColor(Color.WHITE);
        jigsawView.setPathInfo(pathInfo);
        jigsawView.setPhotoInfos(photos);
        jigsawView.setViewWidth(size);
        jigsawView.setViewHeight(size);
        for (int i = 0; i < photos.size(); i++) {
            // Cell i gets shape i, so the template for this count must hold at least as many
            // shapes as there are photos.
            PathImageView cell = new PathImageView(this, pathInfo.getShapes().get(i));
            cell.setViewBitmap(LocalBitmapLoader.getLocalBitmap(this, Uri.fromFile(new File(photos.get(i).photoPath))));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jigsawView.enterClickStatus(jigsawView.indexOfChild(v));
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    jigsawView.enterLongClickStatus(jigsawView.indexOfChild(v));
                    // A long press counts as an edit even if the drag ends without a swap.
                    photoEdited = true;
                    return true;
                }
            });
            jigsawView.addView(cell);
        }
        // Cells 8 dp apart and from the edge, with 8 dp corners.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        jigsawView.setPadding(gap);
        jigsawView.setBorderWidth(gap);
        jigsawView.refreshCurrentPath();
        jigsawView.setCornerRadius(2 * gap);
        container.addView(jigsawView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    private void editCell() {
        // A null photo is taken to mean that no cell is selected.
        PhotoInfo photo = jigsawView == null ? null : jigsawView.getCurrentUri();
        if (photo == null) {
            Toast.makeText(this, R.string.grid_select_cell, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent in = new Intent(this, BeautyActivity.class);
        in.putExtra("gridFrom", "from_grid");
        // The cell's photo goes out as a file Uri built from its path; the edited photo comes back
        // under grid_uri in onActivityResult.
        in.putExtra("beauty_input_uri", Uri.fromFile(new File(photo.photoPath)));
        startActivityForResult(in, REQUEST_EDIT);
    }

    private void save() {
        if (jigsawView == null) {
            return;
        }
        // Cleared before drawing so that the selection frame is not captured in the PNG.
        jigsawView.cancelFocusedChildSelectBox();
        // The bitmap matches the collage view's own width and height, so the PNG is at screen
        // resolution, not at the photos' full size.
        Bitmap bitmap = Bitmap.createBitmap(jigsawView.getViewWidth(), jigsawView.getViewHeight(), Bitmap.Config.ARGB_8888);
        jigsawView.draw(new Canvas(bitmap));
        Uri uri = FileSaver.savePNGResult(this, bitmap);
        // When writing fails, the activity stays open and shows no message.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(this, EditResultActivity.class);
        intent.putExtra("image_uri", uri);
        intent.putExtra("share_from", "share_from_grid");
        startActivity(intent);
        Toast.makeText(this, R.string.result_saved_txt, Toast.LENGTH_SHORT).show();
        // The collage screen closes once the result page has started.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grid_back:
                finish();
                break;
            case R.id.grid_save:
                save();
                break;
            case R.id.grid_edit:
                editCell();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so the receiver is active only
        // while this screen is in the foreground.
        registerHomeReceiver(this, "拼图");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeReceiver(this);
    }
}
