/*
 * Shows a fixed blank page by inflating one layout, with no state or behaviour of its own.
 */
package com.nordefen.photoeditor.gridcollages.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.R;

public class BlankPageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the root passed is null, the layout parameters on the layout's root element are
        // not built from a parent container.
        return inflater.inflate(R.layout.fragment_blank_page, null);
    }

}
