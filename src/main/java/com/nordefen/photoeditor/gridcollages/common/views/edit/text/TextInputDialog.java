/*
 * Wraps one EditText in an AlertDialog. onCreateDialog seeds the field from the stored text, a
 * TextWatcher copies each edit back into that field and on to the text listener, and onDismiss
 * fires the click listener. The context and listeners come only through the three-argument
 * constructor; an instance made with the no-argument one uses the host activity and calls no
 * listener.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Text entry for a text sticker: every edit goes to the TextChangeListener at once, and closing
 * the dialog (OK or back) tells the ClickListener that input is over.
 */
public class TextInputDialog extends DialogFragment {

    public interface TextChangeListener {
        void onTextChange(String text);
    }

    public interface ClickListener {
        void onclick();
    }

    private Context context;
    private TextChangeListener textChangeListener;
    private ClickListener clickListener;
    /**
     * Read once when the dialog is built, so setText must come before onCreateDialog for the text
     * to show in the field.
     */
    private String text = "";

    public TextInputDialog() {
    }

    public TextInputDialog(Context context, TextChangeListener textChangeListener, ClickListener clickListener) {
        this.context = context;
        this.textChangeListener = textChangeListener;
        this.clickListener = clickListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = context != null ? context : getActivity();
        EditText input = new EditText(ctx);
        input.setId(android.R.id.edit);
        input.setText(text);
        // Puts the caret after the seeded text, so typing appends to it.
        input.setSelection(input.getText().length());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in the field so that a dialog rebuilt by this same instance shows the
                // latest text.
                text = s.toString();
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(text);
                }
            }
        });
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (clickListener != null) {
            clickListener.onclick();
        }
    }
}
