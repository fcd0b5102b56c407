/*
 * Tracks rotate and flip taps on the image display as two counters modulo 4, and turns them into a
 * saved image or a final transform when the panel closes. Each tap changes the display at once and
 * also updates rotateState (quarter turns) and flipState (which rests at 3). isChanged compares
 * both counters with their resting values. done starts a worker thread that writes the display
 * bitmap to a temp JPEG and points the display's origin URI at it; a Handler then dismisses the
 * loading dialog and reports the hide. onHide and reset instead run applyTransform, which also
 * returns both counters to rest.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.e;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;

@SuppressLint("ValidFragment")
public class RotateFlipFragment extends EditFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Both values stay in 0..3. The resting pair (3, 0) means nothing has changed, and every tap
     * handler and resetState keep that meaning.
     */
    private int flipState = 3, rotateState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_edit_rotate_flip, container, false);
        return rootView;
    }

    private Uri saveTempPicture(Bitmap bitmap) {
        // Every call writes to the same file name in the temp edit folder, so each save targets
        // one shared path.
        String savedFile = FilePaths.encodeTempEditFolder(getActivity()) + File.separator
                + "sticker_temp_file.jpeg";
        return PictureSaver.savePicture(bitmap, savedFile);
    }

    /**
     * Applies the stored rotation and flip state to the display, hides the editor and resets the state.
     */
    private void applyTransform() {
        // Rotates the display by the pending quarter turns and moves flipState back by the same
        // amount. Then a flipState other than 3 adds one horizontal flip. Example: one clockwise
        // tap leaves (flip 0, rotate 1), which becomes a 90° rotation with flipState (0+4-1)%4 =
        // 3, so no flip is added.
        if (rotateState != 0) {
            getMagicImageDisplay().rotateByAngel(rotateState * 90.0F, false);
            flipState = (flipState + 4 - rotateState) % 4;
        }
        if (flipState != 3) {
            getMagicImageDisplay().horizontalFlip(false);
        }
        getMagicImageDisplay().refreshDisplay();
        hideListener.onHide(BeautyActivity.EditType.RotateAndFlip);
        resetState();
    }

    @Override
    public void onHide() {
        applyTransform();
    }

    @Override
    protected boolean isChanged() {
        return flipState != 3 || rotateState != 0;
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the fragment, so
     * message 1 from the save thread is handled there and not on the worker thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.dismiss();
                    hideListener.onHide(BeautyActivity.EditType.RotateAndFlip, true);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * The dialog comes from the activity in onViewCreated, so this runs only after the view
     * exists. The bitmap is saved off the UI thread, and the hide is reported only once the
     * handler receives message 1.
     */
    private void saveChanges() {
        if (isChanged()) {
            dialog.setLoadingText(getString(R.string.loading_title));
            dialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    commitChanges();
                }
            }).start();
        } else {
            hideListener.onHide(BeautyActivity.EditType.RotateAndFlip);
        }
    }

    private void commitChanges() {
        getMagicImageDisplay().setmOriginBitmapUri(
                saveTempPicture(getMagicImageDisplay().getBitmap()));
        // Resets the counters before posting the message, so the panel is already at rest when the
        // hide is reported.
        resetState();
        handler.sendEmptyMessage(1);
    }

    private void resetState() {
        rotateState = 0;
        flipState = 3;
    }

    @Override
    public boolean done() {
        saveChanges();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_vertical_flip:
                getMagicImageDisplay().verticalFlip();
                // Adding 6 modulo 4 is the same as adding 2, a half turn. From rest, a vertical
                // flip gives rotateState 2. applyTransform then turns that into a 180° rotation,
                // with flipState (3+4-2)%4 = 1, which adds a horizontal flip.
                if (rotateState % 2 == 0) {
                    rotateState = (rotateState + 6) % 4;
                } else {
                    flipState = (flipState + 6) % 4;
                }
                break;

            case R.id.rl_horizontal_flip:
                getMagicImageDisplay().horizontalFlip();
                // From rest, flipState 3 is odd, so flipState becomes 1 and rotateState stays 0.
                // applyTransform then adds only a horizontal flip.
                if (flipState % 2 == 0) {
                    rotateState = (rotateState + 6) % 4;
                } else {
                    flipState = (flipState + 6) % 4;
                }
                break;
            case R.id.rl_cw_rotate:
                getMagicImageDisplay().CWRotate90();
                // Adding 5 modulo 4 advances both counters by one. From rest this gives (flip 0,
                // rotate 1).
                flipState = (flipState + 5) % 4;
                rotateState = (rotateState + 5) % 4;
                break;
            case R.id.rl_anti_rotate:
                getMagicImageDisplay().antiRotate90();
                // Adding 3 modulo 4 moves both counters back by one without going negative. From
                // rest this gives (flip 2, rotate 3), which applyTransform turns into a 270°
                // rotation with flipState back at 3.
                flipState = (flipState + 3) % 4;
                rotateState = (rotateState + 3) % 4;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView.findViewById(R.id.rl_vertical_flip).setOnClickListener(this);
        rootView.findViewById(R.id.rl_horizontal_flip).setOnClickListener(this);
        rootView.findViewById(R.id.rl_cw_rotate).setOnClickListener(this);
        rootView.findViewById(R.id.rl_anti_rotate).setOnClickListener(this);
        BeautyActivity activity = (BeautyActivity) getActivity();

        // The loading dialog is the activity's shared instance, not one owned by this fragment.
        dialog = activity.loadingDialog;
    }

    @Override
    public void reset() {
        applyTransform();
    }

}
