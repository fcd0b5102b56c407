/*
 * Runs one adjust session on the shared image display. Picking a code sets that filter on the
 * display and centres the slider, and slider moves write the filter's uniform and redraw. done
 * commits the display with a listener that saves the rendered bitmap, hands its Uri to the display
 * and closes the panel. reset and onHide drop the chosen code and restore the display. The session
 * state lives in currentCode, neutralValue and valueChanged, which the bitmap listener changes
 * only through handler.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.adjust;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.widget.BubbleSeekBar;
import com.fentedex.cfilter.core.CFilterProcessor;
import com.fentedex.cfilter.data.filters.FilterCodeTable;
import com.fentedex.cfilter.engine.gl.filter.BaseFilter;
import com.fentedex.cfilter.filter.ShaderFilter;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;

/**
 * Adjust panel: one button per adjust filter (FilterCodeTable.adjustFilterCodes) and a slider
 * that moves the chosen filter's uniform, named like its code, across its range. Choosing another
 * adjustment bakes the one before into the photo; done commits like the filter panel.
 */
public class AdjustEditPanel extends EditFragment {
    /**
     * The bitmap listener runs on the GL thread, so its UI work and state changes are posted
     * through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BubbleSeekBar seekBar;
    private LinearLayout adjustList;
    /**
     * The adjustment on the photo now; null while none was chosen.
     */
    private String currentCode;
    /**
     * The uniform's value when its adjustment was chosen; the slider's middle keeps it.
     */
    private Float neutralValue;
    /**
     * Set by the first slider move after a code was chosen. selectAdjust bakes the previous filter
     * only when it is true.
     */
    private boolean valueChanged = false;

    private final CFilterProcessor.OnBitmapFinishListener bitmapFinishListener =
            new CFilterProcessor.OnBitmapFinishListener() {
                @Override
                public void onGetBitmapFinish(Bitmap bitmap, boolean... failed) {
                    // A failed render closes the panel without saving anything, and the toast
                    // appears only while the activity is still alive.
                    if (failed != null && failed.length > 0 && failed[0]) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideListener.onHide(BeautyActivity.EditType.Adjust);
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    Toaster.show(getString(R.string.filter_apply_failed_txt), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        return;
                    }
                    // On the GL thread: the temp file is written here, the panel closed on the UI
                    // thread.
                    String path = FilePaths.encodeTempEditFolder(getBeautyActivity()) + File.separator + "adjust_temp_file.jpeg";
                    Uri uri = PictureSaver.savePicture(bitmap, path);
                    getMagicImageDisplay().setmOriginBitmapUri(uri);
                    // Clearing the listener keeps a later commit, such as the bake in
                    // selectAdjust, from saving and closing again.
                    getMagicImageDisplay().setGetBitmapListener(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // State is cleared on the UI thread, where selectAdjust and applyValue
                            // read it.
                            currentCode = null;
                            valueChanged = false;
                            hideListener.onHide(BeautyActivity.EditType.Adjust, true);
                        }
                    });
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view starts with no adjustment chosen, whatever the previous view left.
        currentCode = null;
        valueChanged = false;
        seekBar = (BubbleSeekBar) view.findViewById(R.id.adjust_seek_bar);
        seekBar.setOnBubbleSeekBarChangeListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        adjustList = (LinearLayout) view.findViewById(R.id.adjust_list);
        int padding = CommonUtils.dpToPx(getActivity(), 12);
        for (final String code : FilterCodeTable.adjustFilterCodes) {
            TextView item = new TextView(getActivity());
            // The label capitalises the code's first letter, so a code such as "brightness" reads
            // "Brightness". The tag keeps the raw code for the highlight loop in selectAdjust.
            item.setText(Character.toUpperCase(code.charAt(0)) + code.substring(1));
            item.setTag(code);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            item.setTextColor(getResources().getColor(R.color.white_smoke));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAdjust(code);
                }
            });
            adjustList.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The slider stays off until an adjustment is chosen, since applyValue has no code to
        // write before then.
        seekBar.setEnabled(false);
    }

    private void selectAdjust(String code) {
        // Tapping the chosen adjustment again keeps its slider position and filter.
        if (code.equals(currentCode)) {
            return;
        }
        // The renderer draws one filter at a time: a moved slider is baked into the photo first.
        if (currentCode != null && valueChanged) {
            // The listener is cleared so this intermediate commit does not trigger the
            // save-and-close path of done.
            getMagicImageDisplay().setGetBitmapListener(null);
            getMagicImageDisplay().commit();
        }
        currentCode = code;
        // neutralValue is reset so the next slider move reads it from the new filter.
        neutralValue = null;
        valueChanged = false;
        getMagicImageDisplay().setFilter(code);
        // This setProgress is not from the user, so applyValue does not run; the middle of the
        // slider stands for the filter's own value.
        seekBar.setProgress(seekBar.getMax() / 2);
        seekBar.setEnabled(true);
        for (int i = 0; i < adjustList.getChildCount(); i++) {
            TextView item = (TextView) adjustList.getChildAt(i);
            item.setTextColor(getResources().getColor(code.equals(item.getTag())
                    ? R.color.dot_selected_color : R.color.white_smoke));
        }
    }

    /**
     * Sets the uniform from the slider and draws again: the left half runs from the range's
     * minimum to the value the filter came with, the right half from there to the maximum. Until
     * the filter has reached the GL thread there is nothing to set.
     */
    private void applyValue(int progress) {
        BaseFilter filter = getMagicImageDisplay().getFilter();
        if (currentCode == null || !(filter instanceof ShaderFilter)) {
            return;
        }
        ShaderFilter shaderFilter = (ShaderFilter) filter;
        Float min = shaderFilter.getUniformVariableMin(currentCode, Float.class);
        Float max = shaderFilter.getUniformVariableMax(currentCode, Float.class);
        if (neutralValue == null) {
            // Captured on the first move, before any write, because later reads return the value
            // the slider already set.
            neutralValue = shaderFilter.getUniformVariable(currentCode, Float.class);
        }
        if (min == null || max == null || neutralValue == null) {
            return;
        }
        // Example with a slider maximum of 100 (half 50) and a range of -1 to 1 with neutral value
        // 0: progress 25 gives -1 + 1 × 25 / 50 = -0.5, 50 gives 0, and 75 gives 0.5.
        float half = seekBar.getMax() / 2f;
        float value = progress < half ? min + (neutralValue - min) * progress / half
                : neutralValue + (max - neutralValue) * (progress - half) / half;
        shaderFilter.setUniformVariable(currentCode, value, Float.class);
        valueChanged = true;
        getMagicImageDisplay().refreshDisplay();
    }

    @Override
    protected boolean isChanged() {
        // Choosing any code counts as a change even if the slider never moved, so done then
        // commits rather than restoring.
        return currentCode != null;
    }

    @Override
    public boolean done() {
        if (isChanged()) {
            ((BeautyActivity) getActivity()).loadingDialog.setLoadingText(getString(R.string.loading_title));
            ((BeautyActivity) getActivity()).loadingDialog.show();
            // The listener is set before commit because it is what saves the result and closes the
            // panel.
            getMagicImageDisplay().setGetBitmapListener(bitmapFinishListener);
            getMagicImageDisplay().commit();
        } else {
            // With nothing chosen, done falls back to reset, which restores the display and
            // reports a discard.
            reset();
        }
        return true;
    }

    @Override
    public void reset() {
        currentCode = null;
        getMagicImageDisplay().restore();
        hideListener.onDiscard(BeautyActivity.EditType.Adjust);
        hideListener.onHide(BeautyActivity.EditType.Adjust);
    }

    @Override
    protected void onHide() {
        // Unlike reset, hiding restores the display without reporting a discard.
        currentCode = null;
        getMagicImageDisplay().restore();
        hideListener.onHide(BeautyActivity.EditType.Adjust);
    }
}
