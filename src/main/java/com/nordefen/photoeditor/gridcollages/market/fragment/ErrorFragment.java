/*
 * Base fragment for the market lists. When the view is created, it adds a hidden, centred
 * tap-to-refresh TextView to a RelativeLayout root and offers helpers to show it, hide it and
 * change its text. The click listener is read once while that view is built, so subclasses must
 * set it before calling super.onViewCreated. needRetry, itemClicked and enableHeadAd are state
 * shared with subclasses.
 */
package com.nordefen.photoeditor.gridcollages.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

public class ErrorFragment extends Fragment {


    TextView errorTv;

    public boolean itemClicked;

    public boolean enableHeadAd = true;

    View.OnClickListener errorClickListener = null;

    protected boolean needRetry = false;

    /**
     * The view starts as GONE until showErrorTv makes it visible; if dpToPx throws, a fixed 36
     * pixels of padding is used.
     */
    private void createErrorTv(View rootView) {
        // 添加刷新错误的textView
        errorTv = new TextView(getContext());
        errorTv.setText(getString(R.string.click_refresh));
        errorTv.setId(R.id.effect_manual_refresh);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorTv.setLayoutParams(params);
        int padding;
        try {
            padding = CommonUtils.dpToPx(getContext(), 12);
        } catch (Exception e) {
            padding = 36;
        }
        errorTv.setPadding(padding, padding, padding, padding);
        ((RelativeLayout) rootView).addView(errorTv);
        errorTv.setVisibility(View.GONE);
        // Reads the listener at this moment, so a later setErrorOnClickListener call does not
        // reach this view.
        errorTv.setOnClickListener(getErrorOnClickListener());
    }

    /**
     * Other root types get no error view; errorTv stays null, and the show, hide and text helpers
     * then do nothing.
     */
    protected void addEmptyView(View rootView) {

        if (rootView instanceof RelativeLayout) {
            createErrorTv(rootView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failure while building the error view is printed so the subclass's own view setup can
        // still go on.
        try {
            addEmptyView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that subclasses override to react when their page becomes selected.
     */
    public void onPageSelected() {

    }

    protected View.OnClickListener getErrorOnClickListener() {
        return errorClickListener;
    }

    protected void hideErrorTv() {
        if (errorTv != null)
            errorTv.setVisibility(View.GONE);
    }

    protected void setErrorOnClickListener(View.OnClickListener listener) {
        errorClickListener = listener;
    }

    protected void showErrorTv() {
        if (errorTv != null)
            errorTv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the error view on demand if it is missing; before the view exists, getView returns
     * null and nothing is added.
     */
    protected void updateErrorMsg(int resId) {
        if (errorTv != null)
            errorTv.setText(resId);
        else {
            addEmptyView(getView());
            if (errorTv != null)
                errorTv.setText(resId);
        }

    }
}
