/*
 * Runs a four-dot PIN pad in one of several start modes. "verify_start_unlock_pin", the default,
 * checks the entry against the PIN stored under "password". "verify_start_set_pin" and
 * "verify_start_reset_pin" take the PIN twice and store it only when both entries match. The mode
 * comes in through newInstance arguments and is reread in onCreate; the first entry, firstPin,
 * survives recreation through saved state. PinLockView callbacks drive the dots and the mode
 * logic. A mismatch plays a horizontal slide over the dots while red failure dots show and input
 * is disabled, and success is reported to a host implementing PinConfirmListener.
 */
package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.PrivacyLockActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.util.AnimationListeners.SimpleAnimationListener;

public class PinVerifyFragment extends BaseVaultFragment {
    private PinLockView pinLockView;
    private PinLockListener pinListener;
    private ImageView pinDot1;
    private ImageView pinDot2;
    private ImageView pinDot3;
    private ImageView pinDot4;
    private Animation slideAnimation;
    private View pinPointsLayout;
    private View failedPointsLayout;
    private TextView noticeText;

    /**
     * Holds the first entry in the set and reset modes; it is empty until then and is not cleared
     * afterwards, so a mismatched confirmation is compared against the same first entry on the
     * next try.
     */
    private String firstPin;
    /**
     * Defaults to unlock mode when no argument is supplied.
     */
    private String startMode = "verify_start_unlock_pin";

    /**
     * Loads a fresh animation on every call and replaces the field, so the listener always refers
     * to the current run.
     */
    private void playSlideAnimation(Context context, View target) {
        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.trans_hori);
        slideAnimation.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the pad during the slide blocks new input while the failure dots are
                // visible.
                pinLockView.setEnabled(false);
                failedPointsLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is reset and the pad re-enabled only at the end, so a failed entry
                // always ends with the pad usable again.
                slideAnimation.reset();
                pinLockView.setEnabled(true);
                failedPointsLayout.setVisibility(View.GONE);
            }
        });
        target.startAnimation(slideAnimation);
    }

    /**
     * GONE rather than INVISIBLE, so hidden dots take no space in the layout.
     */
    private void setDotsVisibility(boolean dot1Visible, boolean dot2Visible, boolean dot3Visible, boolean dot4Visible) {
        pinDot1.setVisibility(dot1Visible ? View.VISIBLE : View.GONE);
        pinDot2.setVisibility(dot2Visible ? View.VISIBLE : View.GONE);
        pinDot3.setVisibility(dot3Visible ? View.VISIBLE : View.GONE);
        pinDot4.setVisibility(dot4Visible ? View.VISIBLE : View.GONE);
    }

    private void initViews(View contentView) {
        final Activity activity = getActivity();

        pinLockView = (PinLockView) contentView.findViewById(R.id.pin_lock_view);
        noticeText = (TextView) contentView.findViewById(R.id.tv_update_pin_notice);
        failedPointsLayout = contentView.findViewById(R.id.failed_red_points_ly);
        pinPointsLayout = contentView.findViewById(R.id.pin_points_ly);
        pinDot1 = (ImageView) contentView.findViewById(R.id.pin_dot_1);
        pinDot2 = (ImageView) contentView.findViewById(R.id.pin_dot_2);
        pinDot3 = (ImageView) contentView.findViewById(R.id.pin_dot_3);
        pinDot4 = (ImageView) contentView.findViewById(R.id.pin_dot_4);

        pinListener = new PinLockListener(){
            @Override
            public void onComplete(String pin) {
                // The set and reset modes share the two-step entry flow; every other mode value
                // falls through to checking the stored PIN.
                if ("verify_start_set_pin".equals(startMode)
                        || "verify_start_reset_pin".equals(startMode)) {
                    // The first completion only records the PIN; storing waits for a matching
                    // second entry.
                    if (TextUtils.isEmpty(firstPin)) {
                        // set new pin
                        firstPin = pin;
                    } else if (activity != null && activity instanceof PinConfirmListener) {
                        // confirm new pin
                        if (pin.equals(firstPin)) {
                            // If commit() returns false, the host is not notified and the notice
                            // stays visible, but the pad is still cleared below.
                            boolean result = PreferenceHelper.getLocalSettingShared(activity).edit().putString("password", firstPin).commit();
                            if (result) {
                                ((PinConfirmListener) activity).pinConfirmed();
                                noticeText.setVisibility(View.GONE);
                            }
                        } else {
                            // A mismatched confirmation keeps firstPin, so the user must re-enter
                            // the first PIN rather than start over.
                            playSlideAnimation(activity, pinPointsLayout);
                        }
                    }
                } else {
                    // check pin
                    if (activity != null && activity instanceof PinConfirmListener) {
                        // When no PIN was ever stored, the entry is compared against the empty
                        // default string.
                        String recordPin = PreferenceHelper
                                .getLocalSettingShared(activity)
                                .getString("password", "");

                        if (pin.equals(recordPin)) {
                            ((PinConfirmListener) activity).pinConfirmed();
                        } else {
                            playSlideAnimation(activity, pinPointsLayout);
                        }
                    }
                }
                // Runs after every completion in every mode. It clears the pad and dots, and it
                // refreshes the notice, which switches to the confirm prompt once firstPin is set.
                pinLockView.resetPinLockView();
                resetDots();
                updateNoticeText();
            }

            @Override
            public void onEmpty() {
                resetDots();
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                // Mirrors the pad's current length onto the four dots.
                showDotsForCount(pinLength);
            }
        };
        pinLockView.setPinLockListener(pinListener);

        updateNoticeText();
    }

    /**
     * Maps a length onto the dots and clamps out-of-range counts. For example, 6 shows all four
     * dots and -1 shows none.
     */
    private void showDotsForCount(int count){
        switch (count) {
            case 0:
                setDotsVisibility(false, false, false, false);
                break;

            case 1:
                setDotsVisibility(true, false, false, false);
                break;

            case 2:
                setDotsVisibility(true, true, false, false);
                break;

            case 3:
                setDotsVisibility(true, true, true, false);
                break;

            case 4:
                setDotsVisibility(true, true, true, true);
                break;

            default:
                if (count < 0) {
                    setDotsVisibility(false, false, false, false);
                } else if (count > 4) {
                    setDotsVisibility(true, true, true, true);
                }
                break;
        }
    }

    /**
     * The mode is set on the field and also stored in the arguments; onCreate reapplies it from
     * the arguments, which is what keeps it across recreation.
     */
    public static PinVerifyFragment newInstance (String startMode) {
        PinVerifyFragment fragment = new PinVerifyFragment();
        fragment.startMode = startMode;
        Bundle args = new Bundle();
        args.putString("start_mode", startMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without a "start_mode" argument, the field keeps its current value, which is unlock mode
        // for a fragment created directly.
        if (args != null && args.containsKey("start_mode")) {
            startMode = args.getString("start_mode");
        }
        if (savedInstanceState != null) {
            // Restores a half-finished set or reset flow, so the confirm step continues after
            // rotation.
            firstPin = savedInstanceState.getString("first_pin");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no first entry has been made, which restores as an empty firstPin.
        outState.putString("first_pin", firstPin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_unlock, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Activity activity = getActivity();
        // Only on the transition to visible does it retitle and show the toolbar; the host is cast
        // to PrivacyLockActivity.
        if (!hidden && activity != null) {
            refreshToolbarTitle();
            ((PrivacyLockActivity) getActivity()).hideToolbar(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void refreshToolbarTitle() {
        Activity activity = getActivity();
        if (activity != null) {
            // Unlock mode gets its own title; the set and reset modes, and any other value, share
            // the set-PIN title.
            if ("verify_start_unlock_pin".equals(startMode)) {
                ((PrivacyLockActivity)activity).updateToolbarTitle(activity.getString(R.string.vault_unlock_pin));
            } else {
                ((PrivacyLockActivity)activity).updateToolbarTitle(activity.getString(R.string.vault_set_pin_title));
            }
        }
    }

    /**
     * Called at setup and after each completion, so the prompt follows the first/confirm step. In
     * unlock mode the notice is simply hidden.
     */
    private void updateNoticeText() {
        if ("verify_start_set_pin".equals(startMode)
                || "verify_start_reset_pin".equals(startMode)) {
            if (TextUtils.isEmpty(firstPin)) {
                noticeText.setText(R.string.unlock_view_set_pwd_notice);
            } else {
                noticeText.setText(R.string.unlock_view_confirm_pwd_notice);
            }
        } else {
            noticeText.setVisibility(View.GONE);
        }
    }

    private void resetDots() {
        showDotsForCount(0);
    }

    /**
     * Implemented by the hosting activity to hear about a verified or newly stored PIN.
     */
    public interface PinConfirmListener {
        public void pinConfirmed();
    }
}
