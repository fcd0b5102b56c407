/*
 * Supplies the empty first page of the lock-screen pager; QuickChargingActivity finishes itself
 * when this page is selected, so swiping onto it closes the screen.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.R;

/**
 * 最左边的fragment
 */
public class BlankFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_lockscreen_blank, null);
        return layout;
    }

}
