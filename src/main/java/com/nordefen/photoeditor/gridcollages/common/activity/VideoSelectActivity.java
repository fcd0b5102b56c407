/*
 * Lets the user pick a device video from a three-column grid and returns its path as the
 * "video_path" result extra. Half a second after creation, a background thread walks the list and
 * writes missing thumbnails as JPEG files. Each finished item is posted to the main-thread
 * handler, which refreshes only that grid cell. Back navigation goes through the back view's
 * click.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.adapter.VideoAdapter;
import com.nordefen.photoeditor.gridcollages.common.utils.ThumbnailDirs;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.main.bean.VideoItem;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;

import java.io.File;
import java.util.List;

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    View backView;
    private List<VideoItem> videos;
    private VideoAdapter adapter;

    /**
     * The position indexes the same list the adapter shows, so it maps straight to the chosen
     * item; the result is RESULT_OK with the item's path.
     */
    public VideoAdapter.OnVideoSelectedListener videoSelectListener = new VideoAdapter.OnVideoSelectedListener() {
        @Override
        public void onVideoSelected(View view, int position) {
            VideoItem videoItem = videos.get(position);
            Intent intent = new Intent();
            intent.putExtra("video_path", videoItem.path);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    /**
     * Created with the activity on the main thread, so its messages run there and may touch the
     * adapter. Code 10 carries a VideoItem whose thumbnail is ready; its cell is found by indexOf
     * and redrawn, and the step is skipped once the activity is finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (!isFinishing()) {
                        VideoItem videoItem = (VideoItem) msg.obj;
                        int index = videos.indexOf(videoItem);
                        adapter.notifyItemChanged(index);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        recyclerView = getView(R.id.rv_video_list);
        backView = getView(R.id.rl_back);
        videos = LocalBitmapLoader.getAllVideo(this);
        DisplayMetrics dm = CommonUtils.getScreenPix(this);
        adapter = new VideoAdapter(this, videos, dm.widthPixels, videoSelectListener);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        backView.setOnClickListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                generateMissingThumbnails();
            }
        }, 500);
    }

    /**
     * Runs on the worker thread. Thumbnails live in a hidden ".thumbnail" folder under the app
     * name on external storage, one file per video id, e.g. id 42 gives ".../<app
     * name>/.thumbnail/42.jpg". An existing file is reused without decoding; otherwise a mini-kind
     * frame is extracted and saved. The item is reported to the handler only when a path is set,
     * so a failed save leaves the cell unchanged, and nothing happens if the directory cannot be
     * created.
     */
    private void generateThumbnail(final VideoItem videoItem) {
        if (ThumbnailDirs.createThumbnailDirectory(this)) {
            String appName = getString(R.string.app_name);
            final String thumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName + File.separator + ".thumbnail";
            String thumbName = thumbPath + File.separator + videoItem.id + ".jpg";
            if (new File(thumbName).exists()) {
                videoItem.thumbnailPath = thumbName;
                Message message = new Message();
                message.what = 10;
                message.obj = videoItem;
                handler.sendMessage(message);
            } else {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoItem.path, MediaStore.Images.Thumbnails.MINI_KIND);
                File path = PictureSaver.savePictureFile(bitmap, thumbName);
                if (path != null) {
                    videoItem.thumbnailPath = thumbName;
                    Message message = new Message();
                    message.what = 10;
                    message.obj = videoItem;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Walks the video list on a new thread and creates missing thumbnails.
     * The loop stops once the activity is finishing, and any exception ends the whole pass.
     */
    private void generateMissingThumbnails() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    for(VideoItem videoItem : videos) {
                        if(isFinishing()) {
                            break;
                        }
                        // A thumbnail is regenerated both when no path is recorded and when the
                        // recorded file no longer exists.
                        if(TextUtils.isEmpty(videoItem.thumbnailPath)) {
                            generateThumbnail(videoItem);
                        } else {
                            if(!(new File(videoItem.thumbnailPath)).exists()) {
                                generateThumbnail(videoItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back is delegated to onBackPressed, which finishes with the BaseActivity exit slide
            // and no result set, so the caller receives RESULT_CANCELED.
            case R.id.rl_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
