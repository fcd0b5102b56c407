/*
 * Shows one photo through a GL beauty renderer so the user can pick one of three strength levels,
 * hold a button to compare with the unfiltered image, and save the result. onCreate loads the
 * bitmap from the intent URI into BeautyImageRenderer, tags each level view with a BeautyLevel and
 * clicks the middle one so MODERATE is applied from the start. Pressing done calls
 * renderer.commit(); the rendered bitmap comes back through the listener, is posted to the main
 * handler, then saveAndPreview writes it as a PNG on a worker and opens MediaPreviewActivity.
 * Close and back both return to CameraActivity and finish this screen.
 */
package com.nordefen.photoeditor.gridcollages.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.camera.render.BeautyImageRenderer;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.view.dialog.ProcessingDialog;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.fentedex.cfilter.core.CFilterProcessor;

public class BeautyCameraPreview2Activity extends BaseAppCompatActivity implements View.OnClickListener {
    protected GLSurfaceView glSurfaceView;
    protected Uri imageUri;
    protected View switchView;
    protected LoadingDialog loadingDialog;
    protected ProcessingDialog processingDialog;
    private View mindLevelView;
    private View naturalLevelView;
    private View perfectLevelView;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * looper; it carries the bitmap callback and the delayed dialog dismissal.
     */
    Handler handler = new Handler();
    private BeautyImageRenderer renderer;

    /**
     * The image URI travels as the intent data, which onCreate reads back with
     * getIntent().getData().
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, BeautyCameraPreview2Activity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_preview);
        getView(R.id.close_view).setOnClickListener(this);
        getView(R.id.done_view).setOnClickListener(this);
        glSurfaceView = (GLSurfaceView) getView(R.id.glsurfaceview_image);

        mindLevelView = getView(R.id.beauty_level_mind);
        naturalLevelView = getView(R.id.beauty_level_natural);
        perfectLevelView = getView(R.id.beauty_level_perfect);
        switchView = getView(R.id.switch_view);
        mindLevelView.setOnClickListener(this);
        // onClick casts this tag back to BeautyLevel, so each level view must carry one or the
        // cast fails.
        mindLevelView.setTag(BeautyLevel.SUBTLE);
        naturalLevelView.setOnClickListener(this);
        naturalLevelView.setTag(BeautyLevel.MODERATE);
        perfectLevelView.setOnClickListener(this);
        perfectLevelView.setTag(BeautyLevel.STRONG);

        imageUri = getIntent().getData();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText(getString(R.string.loading_title));
        processingDialog = new ProcessingDialog(this);
        renderer = new BeautyImageRenderer(this, glSurfaceView);
        // setImageBitmap ignores a null or recycled bitmap, so a failed load leaves the renderer
        // without a source image.
        renderer.setImageBitmap(LocalBitmapLoader.getLocalBitmap(this, imageUri));
        renderer.setGetBitmapListener(new CFilterProcessor.OnBitmapFinishListener() {
            @Override
            public void onGetBitmapFinish(final Bitmap bitmap, boolean... needRecycle) {

                // Posting to the handler moves the save onto the UI thread, where the dialog and
                // activity start must happen, whichever thread delivered the bitmap.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveAndPreview(bitmap);
                    }
                });
            }
        });
        // Press-and-hold comparison: setBeauty only flips a flag, so refreshDisplay is needed each
        // time to redraw. Returning true consumes the DOWN event so UP and CANCEL are delivered
        // and the filter is always switched back on.
        switchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        renderer.setBeauty(false);
                        renderer.refreshDisplay();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        renderer.setBeauty(true);
                        renderer.refreshDisplay();
                        break;
                }
                return true;
            }
        });
        // Runs the normal onClick path; since no level is selected yet, MODERATE (3) is applied
        // and the processing dialog shows.
        naturalLevelView.callOnClick();
    }

    protected void unselectAll() {
        mindLevelView.setSelected(false);
        naturalLevelView.setSelected(false);
        perfectLevelView.setSelected(false);
    }

    /**
     * Shows the loading dialog, writes the PNG through TaskExecutor away from the UI thread, then
     * back on the UI thread dismisses the dialog, opens the preview with the returned URI and
     * finishes this screen.
     */
    private void saveAndPreview(final Bitmap bitmap) {
        loadingDialog.show();
        AppUtils2.logEvent(BeautyCameraPreview2Activity.this, "相机-美颜-保存");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Uri uri = FileSaver.savePNGResult(BeautyCameraPreview2Activity.this, bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(BeautyCameraPreview2Activity.this, MediaPreviewActivity.class);
                        intent.putExtra("image_uri", uri);
                        intent.putExtra("from", "_from_camera_beauty");
                        intent.putExtra("start_type", MediaPreviewActivity.ResultType.SaveResult);
                        Toast.makeText(BeautyCameraPreview2Activity.this, R.string.result_saved_txt, Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The processing dialog is dismissed on a fixed 600 ms timer, not when rendering completes.
     */
    protected void beautyPhoto(BeautyLevel level) {
        processingDialog.show();
        renderer.setBeautyLevel(level.level);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processingDialog.dismiss();
            }
        },600);
    }

    @Override
    public void onBackPressed() {
        AppUtils2.logEvent(BeautyCameraPreview2Activity.this, "相机-美颜-取消");
        // 返回相机
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("from", "from_beauty_preview");
        startActivity(intent);
        finish();
    }

    /**
     * The numbers 1, 3 and 5 are passed to BeautyFilter.setBeautyLevel and also appended to the
     * logged event name.
     */
    public enum BeautyLevel {
        SUBTLE(1),
        MODERATE(3),
        STRONG(5);

        BeautyLevel(int level) {
            this.level = level;
        }

        public int level;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_view:
                onBackPressed();
                return;
            case R.id.done_view:
                // The renderer reads the rendered image back; it reaches the listener set in
                // onCreate, which saves it.
                renderer.commit();
                return;
            case R.id.beauty_level_natural:
            case R.id.beauty_level_mind:
            case R.id.beauty_level_perfect:
                // Re-tapping the selected level does nothing, e.g. the initial MODERATE click
                // followed by a user tap on the same view is ignored, and nothing is applied once
                // the activity is finishing.
                if (view.isSelected() || isFinishing())
                    return;
                unselectAll();
                view.setSelected(true);
                BeautyLevel level = (BeautyLevel) view.getTag();
                beautyPhoto(level);

                AppUtils2.logEvent(BeautyCameraPreview2Activity.this, "相机-美颜-" + level.level);
                break;
        }
    }
}
