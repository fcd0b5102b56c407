/*
 * Adjusts the image with a vertical and a horizontal ladder offset, each set by a seek bar whose
 * midpoint means zero. Every progress change turns the bar position into an offset and redraws the
 * preview ladderImage through cropAfterLadderChange without applying it. done() applies both
 * offsets to the shared magic image display and saves the result as a PNG on a background thread.
 * The message handler then dismisses the loading dialog, hides the panel and recenters both bars.
 * Tab clicks switch which bar's layout is shown.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.ladder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.widget.BubbleSeekBar;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;

public class LadderEditFragment extends EditFragment implements View.OnClickListener {
    /**
     * Offset passed to cropAfterLadderChange; zero when the bar sits at max / 2.
     */
    private int verticalOffset = 0;
    private int horizontalOffset = 0;
    private BubbleSeekBar verticalSeek;
    private BubbleSeekBar horizontalSeek;
    private TextView verticalTabText;
    private TextView horizontalTabText;
    /**
     * Inflated layout; onViewCreated finds every child view through it.
     */
    private View rootView;
    private TextView verticalValueText;
    private TextView horizontalValueText;
    private ImageView ladderImage;
    private LinearLayout horizontalLayout;
    private LinearLayout verticalLayout;

    /**
     * Only message 1 is handled; done()'s save thread sends it once the new origin URI is set.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // dialog is the activity's loading dialog taken in onViewCreated; the bars are
                    // recentered so the panel starts at zero next time.
                    dialog.dismiss();
                    hideListener.onHide(BeautyActivity.EditType.LadderChange, true);
                    verticalSeek.setProgress(verticalSeek.getMax() / 2);
                    horizontalSeek.setProgress(horizontalSeek.getMax() / 2);
                    break;
            }
        }

    };

    /**
     * Writes to a fixed PNG name in the temp edit folder, so each apply overwrites the last file.
     */
    private Uri saveLadderBitmap(Bitmap ladderBitmap) {
        String path = FilePaths.encodeTempEditFolder(getActivity()) + File.separator + "ladder_change_temp_file.png";

        Uri uri = PictureSaver.savePicture(ladderBitmap, path);
        return uri;
    }

    @Override
    public boolean done() {
        // The true flag applies the offsets to the display, unlike the preview calls with false;
        // it runs before the thread reads getBitmap, so the saved file contains the change.
        getMagicImageDisplay().cropAfterLadderChange(verticalOffset, horizontalOffset, true);
        dialog.show();
        new Thread(new Runnable() {
            // Runs off the main thread; UI work after the save goes through messageHandler.
            @Override
            public void run() {
                getMagicImageDisplay().setmOriginBitmapUri(saveLadderBitmap(getMagicImageDisplay().getBitmap()));
                messageHandler.sendEmptyMessage(1);
            }
        }).start();
        // Returns true at once, before the save finishes.
        return true;
    }

    @Override
    protected boolean isChanged() {
        // Changed when either offset is nonzero.
        return !((verticalOffset == 0) & (horizontalOffset == 0));
    }

    @Override
    public void onClick(View v) {
        // Shows one axis's layout and hides the other, colouring the selected tab violet and the
        // other white.
        switch (v.getId()) {
            case R.id.ll_select_h:
                horizontalLayout.setVisibility(View.VISIBLE);
                verticalLayout.setVisibility(View.GONE);

                horizontalTabText.setTextColor(getResources().getColor(R.color.violet));
                verticalTabText.setTextColor(getResources().getColor(R.color.white_100));
                break;
            case R.id.ll_select_v:
                horizontalLayout.setVisibility(View.GONE);
                verticalLayout.setVisibility(View.VISIBLE);

                horizontalTabText.setTextColor(getResources().getColor(R.color.white_100));
                verticalTabText.setTextColor(getResources().getColor(R.color.violet));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_edit_ladder, container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refreshes the preview from the display, whose bitmap may have changed while this
            // panel was hidden.
            resetBitmap();
        }
    }

    @Override
    protected void onHide() {
        // Zeros both offsets and shows the display's current bitmap again, dropping the unapplied
        // preview.
        verticalOffset = horizontalOffset = 0;
        getMagicImageDisplay().setImageBitmap(getMagicImageDisplay().getBitmap());
        hideListener.onHide(BeautyActivity.EditType.LadderChange);
        verticalSeek.setProgress(verticalSeek.getMax() / 2);
        horizontalSeek.setProgress(horizontalSeek.getMax() / 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Borrows the activity's loading dialog for done() and the handler.
        dialog = getBeautyActivity().loadingDialog;
        ladderImage = (ImageView) rootView.findViewById(R.id.gov_ladder);
        ladderImage.setImageBitmap(getMagicImageDisplay().getBitmap());

        horizontalValueText = (TextView) rootView.findViewById(R.id.tv_ladder_horizontal);
        verticalValueText = (TextView) rootView.findViewById(R.id.tv_ladder_vertical);

        horizontalTabText = (TextView) rootView.findViewById(R.id.tv_perspective_horizontal);
        // The horizontal tab starts selected, matching the horizontal layout made visible below.
        horizontalTabText.setTextColor(getResources().getColor(R.color.violet));
        verticalTabText = (TextView) rootView.findViewById(R.id.tv_perspective_vertical);
        verticalTabText.setTextColor(getResources().getColor(R.color.white_100));

        verticalLayout = (LinearLayout) rootView.findViewById(R.id.ll_ladder_vertical);
        verticalLayout.setVisibility(View.GONE);

        horizontalLayout = (LinearLayout) rootView.findViewById(R.id.ll_ladder_horizontal);
        horizontalLayout.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.ll_select_h).setOnClickListener(this);
        rootView.findViewById(R.id.ll_select_v).setOnClickListener(this);

        horizontalSeek = (BubbleSeekBar) rootView.findViewById(R.id.ladder_horizontal_seek);
        horizontalSeek.setShowBubbleIndicator(false);
        horizontalSeek.setOnBubbleSeekBarChangeListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bubbleSeekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bubbleSeekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar bubbleSeekBar, int progress, boolean fromUser) {
                // Shown value and stored offset have opposite signs: with max 100 and progress 70
                // the text reads 20, while horizontalOffset becomes 50 - 70 = -20.
                horizontalValueText.setText(progress - bubbleSeekBar.getMax() / 2 + "");
                horizontalOffset = bubbleSeekBar.getMax() / 2 - progress;
                // Preview only: the false flag renders into ladderImage without applying, using
                // the latest offsets of both bars.
                ladderImage.setImageBitmap(
                        getMagicImageDisplay().cropAfterLadderChange(verticalOffset, horizontalOffset, false));
            }
        });

        verticalSeek = (BubbleSeekBar) rootView.findViewById(R.id.ladder_vertical_seek);
        verticalSeek.setShowBubbleIndicator(false);
        verticalSeek.setOnBubbleSeekBarChangeListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bubbleSeekBar) {
                // Recomputes the offset from the final position with the same formula as
                // onProgressChanged.
                verticalOffset = bubbleSeekBar.getMax() / 2 - bubbleSeekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bubbleSeekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar bubbleSeekBar, int progress, boolean fromUser) {
                verticalValueText.setText(progress - bubbleSeekBar.getMax() / 2 + "");
                verticalOffset = bubbleSeekBar.getMax() / 2 - progress;
                ladderImage.setImageBitmap(
                        getMagicImageDisplay().cropAfterLadderChange(verticalOffset, horizontalOffset, false));
            }
        });
    }

    @Override
    public void reset() {
        // Shows the display's bitmap and recenters both bars before the panel is hidden.
        getMagicImageDisplay().setImageBitmap(getMagicImageDisplay().getBitmap());
        hideListener.onHide(BeautyActivity.EditType.LadderChange);
        verticalSeek.setProgress(verticalSeek.getMax() / 2);
        horizontalSeek.setProgress(horizontalSeek.getMax() / 2);
    }

    public void resetBitmap() {
        // Null when called before onViewCreated has run.
        if (ladderImage != null) {
            ladderImage.setImageBitmap(getMagicImageDisplay().getBitmap());
        }
    }

}
