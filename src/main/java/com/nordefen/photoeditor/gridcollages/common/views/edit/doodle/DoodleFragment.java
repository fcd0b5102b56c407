/*
 * Runs the doodle panel, where the user paints or erases strokes over the displayed photo, picks
 * one of five brush sizes and a color, and then saves or discards the result. onViewCreated loads
 * preferences and then calls initViews, which wires every control, captures the display bitmap and
 * builds a DoodlePainter that hands that bitmap to the DrawingBoardView. Every brush change goes
 * through applyPaintSettings, which derives the stroke width from the bitmap height and the chosen
 * size divisor and passes brush type, color and size to the board through the painter. Saving is
 * asynchronous: the board writes its result to a URI, and its callback updates the display and
 * notifies hideListener.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.BitmapUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;

@SuppressLint("ValidFragment")
public class DoodleFragment extends EditFragment implements View.OnClickListener {

    private LinearLayout paintButton, eraseButton, clearButton;
    private TextView eraseLabel, paintLabel;
    private View colorPickerButton;
    private View dotListLayout;
    private ImageView dotSize1View, dotSize2View, dotSize3View, dotSize4View, dotSize5View;
    private DrawingBoardView drawingBoard;
    /**
     * Created in initViews. Any brush change made before initViews runs would hit a null painter.
     */
    private DoodlePainter painter = null;
    /**
     * Loaded from the "doodle_color" preference, which defaults to black. Only the color picker's
     * OK callback changes it, and that callback writes the preference too, so the field and the
     * stored value stay equal.
     */
    private int paintColor;
    private ColorPickerDialog colorPickerDialog;
    private float paintScale = 0.8f;
    private int paintSize = 10;
    private SharedPreferences preferences;
    /**
     * When true, applyPaintSettings selects the eraser brush and hides the color button. Paint,
     * clear and re-showing the panel all set it back to false, and the erase button toggles it.
     */
    private boolean eraserMode = false;

    private Bitmap backgroundBitmap;
    /**
     * Divisor of the background bitmap's height, so a larger value gives a thinner brush. The
     * default 20 matches dot 2, which initViews highlights.
     */
    private int dotSizeValue = 20;

    private View guideView;

    /**
     * Handles the dialog's OK: it reads the picked color once for the preference and again for the
     * live paint color, then re-applies the brush so the next stroke uses it.
     */
    private ColorPickerDialog.ColorPickListener colorPickListener = new ColorPickerDialog.ColorPickListener() {

        @Override
        public void OK() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("doodle_color", colorPickerDialog.getColor());
            // commit writes synchronously, so the next time the picker opens and reads the
            // preference it sees this color.
            editor.commit();
            paintColor = colorPickerDialog.getColor();
            applyPaintSettings();
        }
    };

    /**
     * Integer-divides the bitmap height by the size divisor and converts the result with pxToDp.
     * For example, height 1000 with divisor 20 gives 50 px before conversion, while divisor 5
     * gives 200. A height below the divisor gives 0, which PaintSettings later raises to 1.
     */
    private int calcBrushSize(Bitmap bitmap, int sizeValue) {
        int brushSize = bitmap.getHeight() / sizeValue;
        return CommonUtils.pxToDp(getActivity(), brushSize);
    }

    private PaintSettings createPaintSettings(int paintSize, int color) {
        PaintSettings settings = new PaintSettings();
        settings.setPaintSize(paintSize);
        settings.setPaintColor(color);
        return settings;
    }

    /**
     * Needs a laid-out view and a loaded preferences field, so it must run from onViewCreated
     * after preferences is set. The lookups below fail with a NullPointerException if the layout
     * lacks any of these ids.
     */
    private void initViews() {
        drawingBoard = (DrawingBoardView) getView().findViewById(R.id.draw_image);

        clearButton = (LinearLayout) getView().findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        eraseButton = (LinearLayout) getView().findViewById(R.id.btn_erase);
        eraseButton.setOnClickListener(this);
        eraseLabel = (TextView) getView().findViewById(R.id.erase_txt);

        dotSize1View = (ImageView) getView().findViewById(R.id.dot_size_1);
        dotSize1View.setOnClickListener(this);
        dotSize2View = (ImageView) getView().findViewById(R.id.dot_size_2);
        dotSize2View.setOnClickListener(this);
        dotSize3View = (ImageView) getView().findViewById(R.id.dot_size_3);
        dotSize3View.setOnClickListener(this);
        dotSize4View = (ImageView) getView().findViewById(R.id.dot_size_4);
        dotSize4View.setOnClickListener(this);
        dotSize5View = (ImageView) getView().findViewById(R.id.dot_size_5);
        dotSize5View.setOnClickListener(this);

        dotListLayout = getView().findViewById(R.id.dot_list_layout);
        getView().findViewById(R.id.btn_size).setOnClickListener(this);
        colorPickerButton = getView().findViewById(R.id.btn_color_picker);
        colorPickerButton.setOnClickListener(this);
        paintButton = (LinearLayout) getView().findViewById(R.id.btn_paint);
        paintButton.setOnClickListener(this);
        paintLabel = (TextView) getView().findViewById(R.id.paint_txt);

        // The loading dialog is built here and shown only while saveDoodle waits for the board's
        // save callback.
        dialog = new LoadingDialog(getActivity());
        dialog.setLoadingText(getString(R.string.loading_title));
        // Must be loaded before the painter is built and before applyPaintSettings runs, because
        // calcBrushSize reads this bitmap's height.
        backgroundBitmap = BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay());
        paintColor = preferences.getInt("doodle_color", Color.BLACK);
        painter = new DoodlePainter(getActivity(), drawingBoard, backgroundBitmap);

        // Highlights dot 2 to match the default divisor 20. The labels start in paint mode because
        // eraserMode starts false.
        selectDotSize(2);
        applyPaintSettings();
        paintLabel.setTextColor(getResources().getColor(R.color.dot_selected_color));

        // A stored value of 1, which is also the default, means the guide has not been dismissed.
        // Dismissing it stores 2.
        if (PreferenceHelper.getLocalSettingShared(getActivity()).getInt(
                "doodle_gesture_guide", 1) == 1) {
            showGestureGuide(getView());
        } else {
            if (guideView != null) {
                guideView.setVisibility(View.GONE);
            }
        }

    }

    private void selectDotSize(int sizeNumber) {
        dotSize1View.setImageResource(sizeNumber == 1 ? R.drawable.pin_dot_violet : R.drawable.pin_dot);
        dotSize2View.setImageResource(sizeNumber == 2 ? R.drawable.pin_dot_violet : R.drawable.pin_dot);
        dotSize3View.setImageResource(sizeNumber == 3 ? R.drawable.pin_dot_violet : R.drawable.pin_dot);
        dotSize4View.setImageResource(sizeNumber == 4 ? R.drawable.pin_dot_violet : R.drawable.pin_dot);
        dotSize5View.setImageResource(sizeNumber == 5 ? R.drawable.pin_dot_violet : R.drawable.pin_dot);
    }

    private void showGestureGuide(View view) {
        if (view != null) {
            ViewStub stub = (ViewStub) view.findViewById(R.id.ly_guide_doodle);
            guideView = stub.inflate();
            view.findViewById(R.id.doodle_relat_i_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    guideView.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit()
                            .putInt("doodle_gesture_guide", 2).commit();
                }
            });
            guideView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    guideView.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit()
                            .putInt("doodle_gesture_guide", 2).commit();
                }
            });

        }
    }

    /**
     * With no strokes it just notifies hideListener. Otherwise it shows the loading dialog and
     * waits for the board's asynchronous save, so the panel closes only from inside the callback.
     */
    private void saveDoodle() {
        if (isChanged()) {
            dialog.show();

            drawingBoard.save(new DrawingBoardView.SaveCallback() {

                @Override
                public void onBitmapDoodle(Uri uri) {
                    // A null URI leaves the display untouched, but the dialog is still dismissed
                    // and the hide is still reported with the changed flag.
                    if (uri != null) {
                        getMagicImageDisplay().setImageBitmap(
                                LocalBitmapLoader.getLocalBitmap(getActivity(), uri));
                        getMagicImageDisplay().setmOriginBitmapUri(uri);
                    }
                    dialog.dismiss();
                    hideListener.onHide(BeautyActivity.EditType.Doodle, true);
                }
            });
        } else {
            hideListener.onHide(BeautyActivity.EditType.Doodle);
        }
    }

    /**
     * Recomputes the stroke width each time, so a size change, a mode switch or a new background
     * bitmap all take effect together.
     */
    private void applyPaintSettings() {
        paintSize = calcBrushSize(backgroundBitmap, dotSizeValue);
        if (eraserMode) {
            drawingBoard.setEraserType(1);
            // INVISIBLE instead of GONE keeps the button's space in the layout, so the toolbar
            // does not shift when switching modes.
            colorPickerButton.setVisibility(View.INVISIBLE);
            painter.creatStampPainterPath(BrushTypes.BrushType.PEN_ERASER,
                    createPaintSettings(paintSize, paintColor));
        } else {
            painter.creatStampPainterPath(BrushTypes.BrushType.PEN_WATER,
                    createPaintSettings(paintSize, paintColor));
            colorPickerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean done() {
        saveDoodle();
        return true;
    }

    @Override
    protected boolean isChanged() {
        return drawingBoard.isChange();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (getMagicImageDisplay() == null || getBeautyActivity() == null) {
            ((BeautyActivity) activity).needsRedirect = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_paint:
                eraserMode = false;
                eraseLabel.setTextColor(getResources().getColor(R.color.white_smoke));
                paintLabel.setTextColor(getResources().getColor(R.color.dot_selected_color));
                applyPaintSettings();
                break;
            case R.id.btn_erase:
                // Erase toggles, while the paint and clear buttons always force paint mode. Both
                // labels are recolored so the highlighted one matches the mode.
                eraserMode = !eraserMode;
                eraseLabel.setTextColor(getResources().getColor(eraserMode ? R.color.dot_selected_color : R.color.white_smoke));
                paintLabel.setTextColor(getResources().getColor(eraserMode ? R.color.white_smoke : R.color.dot_selected_color));
                applyPaintSettings();
                break;
            case R.id.btn_clear:
                // Clearing the board also drops the user back to paint mode.
                drawingBoard.clear();
                eraserMode = false;
                eraseLabel.setTextColor(getResources().getColor(R.color.white_smoke));
                paintLabel.setTextColor(getResources().getColor(R.color.dot_selected_color));

                applyPaintSettings();
                break;
            // Dots 1 to 5 map to divisors 25, 20, 15, 10 and 5, so the brush grows with the dot
            // number. With a height of 1000 that is 40, 50, 66, 100 and 200 px before conversion.
            case R.id.dot_size_1:
                selectDotSize(1);
                paintScale = 0.2f;
                dotSizeValue = 25;
                applyPaintSettings();
                break;
            case R.id.dot_size_2:
                selectDotSize(2);
                paintScale = 0.4f;
                dotSizeValue = 20;
                applyPaintSettings();
                break;
            case R.id.dot_size_3:
                selectDotSize(3);
                paintScale = 0.6f;
                dotSizeValue = 15;
                applyPaintSettings();
                break;
            case R.id.dot_size_4:
                selectDotSize(4);
                paintScale = 0.8f;
                dotSizeValue = 10;
                applyPaintSettings();
                break;
            case R.id.dot_size_5:
                selectDotSize(5);
                paintScale = 1.1f;
                dotSizeValue = 5;
                applyPaintSettings();
                break;
            case R.id.btn_size:
                // The size button only shows or hides the dot row. It does not change the brush.
                dotListLayout.setVisibility(dotListLayout.getVisibility()== View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            case R.id.btn_color_picker:
                // The picker starts from the stored color, which equals paintColor because the OK
                // callback updates both.
                int color = preferences.getInt("doodle_color", Color.BLACK);
                colorPickerDialog = new ColorPickerDialog(getActivity(), color,
                        colorPickListener, false);
                colorPickerDialog.show();
                // The alpha slider is turned on after show(), so picked colors can carry
                // transparency.
                colorPickerDialog.setAlphaSliderVisible(true);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_edit_doodle, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the board's resources before the base class tears the view down.
        drawingBoard.recycle();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the panel is shown again, it reloads the current display image as the background,
        // since other edits may have changed it. It also resets to paint mode while keeping the
        // chosen dot size and color.
        if (!hidden) {
            backgroundBitmap = BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay());
            drawingBoard.setBackgroundBitmap(backgroundBitmap);
            eraserMode = false;
            eraseLabel.setTextColor(getResources().getColor(R.color.white_smoke));
            paintLabel.setTextColor(getResources().getColor(R.color.dot_selected_color));
            applyPaintSettings();
        }
    }

    @Override
    public void onHide() {
        // If the guide is open, this first back/cancel only closes the guide and records it as
        // seen, leaving the panel open. Otherwise the strokes are discarded and the panel hides.
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            PreferenceHelper.getLocalSettingShared(getActivity()).edit()
                    .putInt("doodle_gesture_guide", 2).apply();
        } else {
            drawingBoard.clear();
            hideListener.onHide(BeautyActivity.EditType.Doodle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initViews, which reads the stored doodle color from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        initViews();
    }

    @Override
    public void reset() {
        // Reports the hide before clearing, so listeners see the close first and the board is
        // emptied for the next visit.
        hideListener.onHide(BeautyActivity.EditType.Doodle);
        drawingBoard.clear();
    }

}
