/*
 * Base for edit panels shown inside BeautyActivity: subclasses supply apply, reset, change-check
 * and hide logic, and reach the activity's CFilterProcessor through it. A listener, once set, is
 * kept for reporting discard, hide or success with an edit type.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit;

import android.app.Fragment;
import android.content.Context;

import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.fentedex.cfilter.core.CFilterProcessor;

public abstract class EditFragment extends Fragment {
    public OnHideListener hideListener;
    public LoadingDialog dialog=null;/**弹出框**/

    public abstract boolean done();

    public abstract void reset();

    protected abstract boolean isChanged();

    protected abstract void onHide();

    public BeautyActivity getBeautyActivity(){
        return (BeautyActivity)getActivity();
    }

    public CFilterProcessor getMagicImageDisplay(){
        return getBeautyActivity().getMagicImageDisplay();
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener=listener;
    }

    @Override
    public void onAttach(Context context) {
        // Flag the activity when the image display is not available
        if(getMagicImageDisplay()==null||getBeautyActivity()==null){
            ((BeautyActivity)context).needsRedirect=true;
        }

        super.onAttach(context);
    } 

    //确保退入后台时弹出框被销毁
    @Override
    public void onPause() {
        super.onPause();

        // A subclass has to assign dialog for this dismissal to take effect.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void hideEdition(){
        // Only the subclass hook is called here, and hideListener is not notified.
        onHide();
    }
    
    public interface OnHideListener {
        public void onDiscard(BeautyActivity.EditType type);

        /**
         * withOK is varargs, so callers may pass no flag.
         */
        public void onHide(BeautyActivity.EditType type, boolean... withOK);

        public void onSuccess(BeautyActivity.EditType type);
    }
}
