/*
 * A bottom-anchored, full-width dialog that wraps a ColorPickerView and mirrors each color change
 * into a preview panel. Views are bound in onCreate, so getColor and setAlphaSliderVisible need
 * the dialog to have been created first (normally by show). OK calls the listener and then
 * dismisses; Cancel only dismisses. The listener gets no color, so it reads the choice through
 * getColor.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordefen.photoeditor.gridcollages.R;

public class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private ColorPickerView colorPickerView;
    private ColorPanelView newColorPanel;
    private RelativeLayout okButton;
    private RelativeLayout cancelButton;
    private ColorPickListener okListener;
    /**
     * Copied to the picker in bindViews, so changing it after creation has no effect.
     */
    private boolean alphaEnabled = false;

    private int initialColor;

    public interface ColorPickListener{
        void OK();
    }

    /**
     * The last argument becomes alphaEnabled.
     */
    public ColorPickerDialog(Context context, int initialColor, ColorPickListener okListener, boolean b) {
        super(context,R.style.ActionSheetDialogStyle);

        this.initialColor = initialColor;
        this.okListener = okListener;
        alphaEnabled = b;
    }

    private void bindViews(){
        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);

        newColorPanel = (ColorPanelView) findViewById(R.id.color_panel_new);

        okButton = (RelativeLayout) findViewById(R.id.relat_ok);
        okButton.setOnClickListener(this);

        cancelButton = (RelativeLayout) findViewById(R.id.relat_cancel);
        cancelButton.setOnClickListener(this);

        // The listener is attached before the initial color is set.
        colorPickerView.setOnColorChangedListener(this);
        colorPickerView.setColor(initialColor, true);

        colorPickerView.setIsAlpha(alphaEnabled);
    }

    public int getColor()
    {
        return colorPickerView.getColor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relat_ok:
                // The listener runs before dismiss, while colorPickerView still holds the chosen
                // color for getColor.
                if(okListener != null)
                    okListener.OK();
                dismiss();
                break;
            case R.id.relat_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onColorChanged(int newColor) {
        newColorPanel.setColor(newColor);
    }

    /**
     * Toggle Alpha Slider visibility
     *
     * @param visible
     * 			<code>true</code> to show slider, otherwise <code>false</code>
     */
    public void setAlphaSliderVisible(boolean visible) {
        this.colorPickerView.setAlphaSliderVisible(visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        // Asks for a 32-bit window surface for the color gradients.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        bindViews();
    }


    /**
     * Gravity, full width and zero decor padding are applied after super.show(), which turns the
     * dialog into a bottom sheet.
     */
    public void show(){
        super.show();
        // Reads the window's current attributes so only gravity, width and height change.
        WindowManager.LayoutParams layoutParams = getWindow ().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM ;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT ;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }
}
