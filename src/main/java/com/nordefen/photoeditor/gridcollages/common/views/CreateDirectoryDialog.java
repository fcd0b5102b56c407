/*
 * Dialog that asks for a folder name, creates that folder under the parent path given to the
 * constructor and reports the outcome through DirectoryCreateListener. onCreate binds the shared
 * text-input layout, sets the title and icon, and shows the parent path as the message. onClick
 * handles the OK and dismiss buttons. A blank name is the only OK case that leaves the dialog
 * open.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

import java.io.File;

/**
 * @Description: Input Dialog for Create Directory.
 */
public class CreateDirectoryDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Bound in onCreate, so it is null until the dialog is first shown.
     */
    private EditText nameInput;
    private String parentPath;
    private DirectoryCreateListener callback;

    /**
     * For each OK press with a non-blank name, one of these is called, just before the dialog is
     * dismissed.
     */
    public interface DirectoryCreateListener {
        void createSuccess(String path);
        void createFailed();
    }

    public CreateDirectoryDialog(Context context, String parentPath, DirectoryCreateListener callback) {
        super(context);
        this.context = context;
        this.parentPath = parentPath;
        this.callback = callback;
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                String name = nameInput.getText().toString();
                // Whitespace-only input counts as blank, but the untrimmed text is what goes into
                // the path.
                if (!"".equals(name.trim())) {
                    File file = new File(parentPath + File.separator + name);
                    // mkdirs also creates any missing parent folders and returns false when the
                    // folder already exists, so an existing name takes the failure branch.
                    if (file.mkdirs()) {// create ok!
                        Toaster.show(context.getString(R.string.dir_create_success), Toast.LENGTH_SHORT);
                        callback.createSuccess(file.getAbsolutePath());
                        dismiss();
                    } else {
                        callback.createFailed();
                        dismiss();
                        // The failure message is formatted with the full attempted path, not just
                        // the typed name.
                        Toaster.show(String.format(context.getString(R.string.dir_create_fail), parentPath + File.separator + name), Toast.LENGTH_SHORT);
                    }
                } else {
                    Toaster.show(context.getString(R.string.dir_create_bad_input), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.dismiss_button:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_text);
        nameInput = (EditText) findViewById(R.id.content_input);
        findViewById(R.id.dismiss_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);

        ImageView folder_icon = (ImageView) findViewById(R.id.title_icon);
        folder_icon.setImageResource(R.drawable.folder);
        folder_icon.setAlpha(0.6f);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.create_new_storage_directory);
        ((TextView)findViewById(R.id.message_text)).setText(parentPath);
    }
}
