/*
 * Shows an email entry screen inside PrivacyLockActivity, focusing the input and raising the soft
 * keyboard as soon as the view exists. On confirm, empty input or input rejected by
 * AppUtils2.checkEmailFormat shows a toast. A valid address is committed to local settings under
 * "retrive_email", and then the host activity is told through EmailConfirmListener. Each time the
 * fragment is shown again after being hidden, it resets the toolbar title and makes the toolbar
 * visible.
 */
package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.PrivacyLockActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

public class EmailUpdateFragment extends BaseVaultFragment {
    private TextView confirmButton;
    private EditText emailInput;

    private void refreshToolbarTitle() {
        Activity activity = getActivity();
        // The host is cast to PrivacyLockActivity, so attaching this fragment to any other
        // activity throws ClassCastException here.
        if (activity != null) {
            ((PrivacyLockActivity)activity).updateToolbarTitle(activity.getString(R.string.vault_set_email_title));
        }
    }

    private void showKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than only showing it, so this relies
            // on the keyboard being hidden when the view is created.
            imm.toggleSoftInput(2, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_update_email, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Activity activity = getActivity();
        // Runs only on the transition to visible; hiding the fragment leaves the toolbar alone.
        if (!hidden && activity != null) {
            refreshToolbarTitle();
            ((PrivacyLockActivity)getActivity()).hideToolbar(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm_email);
        emailInput = (EditText) view.findViewById(R.id.et_email);

        // Focus is requested before the keyboard is raised so that typed keys go into the email
        // field.
        emailInput.requestFocus();
        showKeyboard();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                String email = emailInput.getText().toString();
                // If the host does not implement EmailConfirmListener, clicks do nothing at all,
                // not even the validation toasts.
                if (activity != null && activity instanceof EmailConfirmListener) {
                    if (TextUtils.isEmpty(email)) {
                        Toaster.show(activity, activity.getString(R.string.vault_set_email_empty_input),
                                1);
                    } else if (AppUtils2.checkEmailFormat(email)) {
                        // commit() writes synchronously, so the address is already stored by the
                        // time emailConfirmed() runs; readers must use the same "retrive_email"
                        // key string.
                        PreferenceHelper.getLocalSettingShared(activity).edit().putString("retrive_email", email).commit();
                        ((EmailConfirmListener)activity).emailConfirmed();
                    } else {
                        Toaster.show(activity, activity.getString(R.string.vault_set_email_bad_format), 1);
                    }
                }
            }
        });
    }

    /**
     * Implemented by the hosting activity to learn that a valid email was saved.
     */
    public interface EmailConfirmListener {
        public void emailConfirmed();
    }
}
