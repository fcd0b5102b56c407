/*
 * Inflates a layout resource once in the constructor and exposes its root, so subclasses can look
 * up child views by id right after calling super.
 */
package com.nordefen.photoeditor.gridcollages.beauty.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

public class BaseView {
    protected View rootView;
    public BaseView(Context context, @LayoutRes int res){
        rootView = LayoutInflater.from(context).inflate(res, null);
    }

    public View findViewById(int id){
        return rootView.findViewById(id);
    }

    public View getView(){
        return rootView;
    }
}
