package com.nordefen.photoeditor.gridcollages.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A titled single-choice list. Picking an item checks it, tells the optional listener and
 * dismisses the dialog; getCheckedIndex then gives the pick (or the initial index when the dialog
 * was cancelled).
 */
public class CheckedListDialog extends Dialog {
    private int checkedIndex;

    public CheckedListDialog(Context context, String[] items, final DialogInterface.OnClickListener listener,
                             int checkedIndex, String title) {
        super(context);
        this.checkedIndex = checkedIndex;
        setTitle(title);
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setItemChecked(checkedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedListDialog.this.checkedIndex = position;
                if (listener != null) {
                    listener.onClick(CheckedListDialog.this, position);
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }
}
