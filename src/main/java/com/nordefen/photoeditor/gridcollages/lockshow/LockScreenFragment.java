/*
 * Shows a full-screen panel over the keyguard with a 24-hour clock, the weekday and the date, a
 * toggled settings menu and, when the arguments carry a sticker bean, a clickable sticker card.
 * Two broadcast receivers drive it. One follows battery status and minute ticks, and closes the
 * host on a boost action. The other reacts to the screen going off or on and to a finish action.
 * Receivers are registered in onCreate and dropped in onStop. onStart registers them again only
 * after such a stop. The clock is rewritten on each resume and on each minute tick once the view
 * exists.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.view.TwinkleRoundView;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;

import java.util.HashMap;

public class LockScreenFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until onCreateView inflates the layout; batteryReceiver checks it before refreshing the
     * clock, because receivers are registered in onCreate, before any view exists.
     */
    View rootView;

    /**
     * True while the last battery status was charging or full. It is forced to false when the plug
     * extra is missing.
     */
    private boolean charging = false;
    private TextView ampmText;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    private SharedPreferences statPrefs;

    /**
     * Both are filled by the same local lookup: localConfig in onAttach from the attach context,
     * serverConfig in onCreateView from the host activity.
     */
    private ServerConfiguration serverConfig, localConfig;


    /**
     * The three twinkle views are stopped on screen-off only when non-null.
     */
    private TwinkleRoundView twinkleViewOne = null;

    private TwinkleRoundView twinkleViewTwo = null;
    private TwinkleRoundView twinkleViewThree = null;
    private ImageView moreButton;
    private View settingLayout;

    /**
     * 0 for AC power, 1 for USB or plug value 4, which BatteryManager defines as wireless; any
     * other plug value leaves the previous setting.
     */
    private int plugType = 0;

    private boolean initFlag = false;

    /**
     * Follows the last screen-on or screen-off broadcast; starts true because the panel is created
     * while the screen is on.
     */
    private boolean screenOn = true;
    /**
     * Set in onStop so the next onStart knows to register again; it stays false on the first start
     * because onCreate has already registered.
     */
    private boolean receiversCancelled = false;
    private ImageView stickerView;
    private View defaultStickerView;
    private View stickerCard;
    /**
     * Read from the arguments in loadSticker; while it is null no card is shown and sticker clicks
     * do nothing.
     */
    private StickerRecommendBean stickerInfo = null;
    private RelativeLayout bodyLayout;

    /**
     * Stores the bean as a Serializable under "bean", the same key loadSticker reads back; a null
     * bean gives a lock screen without the sticker card.
     */
    public static LockScreenFragment newInstance(StickerRecommendBean bean) {
        LockScreenFragment fragment = new LockScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks the clock views up again in rootView, then writes "HH:mm", the short weekday and
     * "MM/dd", so 9:05 PM shows as "21:05". It needs rootView and ampmText, so it is valid only
     * after onCreateView.
     */
    private void refreshTime() {
        timeText = (TextView) rootView.findViewById(R.id.tv_sl_time);
        ampmText.setVisibility(View.GONE);
        timeText.setText(CommonUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        weekText = (TextView) rootView.findViewById(R.id.tv_sl_week);
        weekText.setText(CommonUtils.getWeekString(System.currentTimeMillis(), "EEE", (MagicPhotoApplication) getActivity().getApplication()));
        dateText = (TextView) rootView.findViewById(R.id.tv_sl_date);
        dateText.setText(CommonUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    /**
     * Needs stickerView, defaultStickerView and stickerCard to be bound first, because the load
     * and the listener write to all three.
     */
    private void loadSticker() {
        stickerInfo = (StickerRecommendBean) getArguments().getSerializable("bean");
        if (stickerInfo != null) {
            HashMap<String, String> logValuesMap = new HashMap<>();

            logValuesMap.put("action", "show");
            // A "show" event is logged each time the card is built, so recreating the view logs
            // again.
            AppUtils2.logEvent(getActivity(), "\u5e26\u8d34\u7eb8\u9501\u5c4f", logValuesMap);

            // The dimension in pixels is truncated to an int and used for both the width and
            // height override.
            int size = (int) getResources().getDimension(R.dimen.sl_sticker_size);
            Glide.with(getContext())
                    .load(stickerInfo.coverImg)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false leaves failure handling to Glide; the default sticker
                        // view stays visible.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Returning false lets Glide still put the drawable into stickerView; the
                        // listener only hides the default placeholder.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource != null) {
                                defaultStickerView.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .override(size, size)
                    .transform(new RoundedCornerTransform(getContext(), 4))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(stickerView);
            // The card is shown as soon as the load is requested; the default view covers it until
            // the image arrives.
            stickerCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each unregister has its own try, so if the first receiver is not registered and throws, the
     * second is still removed. Both must go through the same activity that registered them.
     */
    public void cancelBroadcastReceiver() {
        Log.d("jsmith", "cancelBroadcastReceiver".toUpperCase());
        if (getActivity() != null) {
            try {
                Log.d("jsmith", "unregister mReceiver");
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Log.d("jsmith", "unregister mScreenReceiver");
                getActivity().unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initFlag) {
        }
    }

    /**
     * Both the preferences and the local configuration are read from the attach context, before
     * any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        statPrefs = PreferenceHelper.getLocalStatShared(context);
        localConfig = CommonUtils.getLocalServerConfiguration(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sl_more: {
                // Toggles the settings panel between shown and gone on each tap of the more
                // button.
                int vs = settingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                settingLayout.setVisibility(vs);
            }
            break;
            case R.id.setting_text: {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SmartLockSettingActivity.class);
                    startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    // Only a QuickChargingActivity host has statService. For any other host the
                    // cast fails and the exception is swallowed, after the settings screen has
                    // already been started.
                    try {
                        ((QuickChargingActivity) getActivity()).statService.updateUnLockTime(1);
                    } catch (Exception e) {
                    }
                }
            }
            break;
            case R.id.iv_sl_sticker: {
                if (getActivity() != null && stickerInfo != null) {

                    HashMap<String, String> logValuesMap = new HashMap<>();

                    logValuesMap.put("action", "clicked");
                    AppUtils2.logEvent(getActivity(), "\u5e26\u8d34\u7eb8\u9501\u5c4f", logValuesMap);

                    // Passes the bean as "cate_info" and marks the source as "FROM_SL" so the
                    // detail screen knows where it was opened from.
                    Intent intent = new Intent(getActivity(), EffectStickerDetailActivity.class);
                    intent.putExtra("from", "FROM_SL");
                    intent.putExtra("cate_info", stickerInfo);
                    startActivity(intent);
                    // The host is finished right after the detail screen starts, so back
                    // navigation from the detail screen does not return to the lock panel.
                    getActivity().finish();
                    MagicPhotoApplication.activityTracker.finishActivityAboveClassName(Shortcuts.mainActivityClass);

                }
            }
            break;
        }
    }

    /**
     * Registered with its own filter for the screen-off, screen-on and finish actions. It stays
     * active while the screen is off, so it can re-register batteryReceiver when the screen turns
     * back on.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen-off the animations stop and batteryReceiver is dropped, so no battery or
            // tick updates arrive while the screen is dark; an unregistered receiver throws and
            // that is swallowed.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (twinkleViewOne != null) {
                    twinkleViewOne.stop();
                }
                if (twinkleViewTwo != null) {
                    twinkleViewTwo.stop();
                }
                if (twinkleViewThree != null) {
                    twinkleViewThree.stop();
                }

                screenOn = false;
                try {
                    getActivity().unregisterReceiver(batteryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("com.fentedex.battery.action_finish_quick_charging".equals(intent.getAction())) {
                // Cover closed or a call coming in: the whole lock screen closes.
                getActivity().finish();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                if (charging) {

                }
                // On screen-on batteryReceiver is registered again, this time with a filter that
                // also carries the screen-off and screen-on actions.
                screenOn = true;
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    filter.addAction(Intent.ACTION_TIME_TICK);
                    filter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
                    filter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
                    filter.addAction("stop_trickle_action");
                    filter.addAction("update_countdown_action");
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    getActivity().registerReceiver(batteryReceiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

    };

    /**
     * Every broadcast is ignored once the host is gone or finishing, so the receiver never touches
     * a dying activity.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing()) {

                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {


                    // A missing status extra falls back to UNKNOWN, which takes the default branch
                    // and clears charging.
                    switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                        case BatteryManager.BATTERY_STATUS_FULL:
                            charging = true;
                            break;

                        default:
                            charging = false;
                            break;
                    }

                    // The plug extra can override the status: -1, meaning the extra is absent,
                    // forces charging to false. A value of 0, meaning on battery, matches no case
                    // and keeps what the status set.
                    int pt = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    switch (pt) {
                        case -1:
                            charging = false;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            plugType = 0;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                        case 4:
                            plugType = 1;
                            break;
                    }

                } else if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                    // The boost action closes the whole host activity, not just this fragment.
                    getActivity().finish();
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && rootView != null) {
                    refreshTime();
                }
            }
        }

    };

    /**
     * Registering here means the sticky battery broadcast is delivered at once, so charging and
     * plugType are set before onCreateView runs.
     */
    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenOn = true;

        registerReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final MagicPhotoApplication application = (MagicPhotoApplication) getActivity()
                .getApplication();

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            serverConfig = CommonUtils.getLocalServerConfiguration(activity);
        }

        // Inflated without a parent, so the root element's layout parameters from the XML are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_sl, null);

        // show over the keyguard in fullscreen
        getActivity()
                .getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity()
                .getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity()
                .getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        moreButton = (ImageView) rootView.findViewById(R.id.iv_sl_more);
        moreButton.setOnClickListener(this);

        // Writes the first clock text before any minute tick arrives; the AM/PM label is hidden
        // because the time uses the 24-hour "HH:mm" pattern.
        ampmText = (TextView) rootView.findViewById(R.id.tv_sl_ampm);
        timeText = (TextView) rootView.findViewById(R.id.tv_sl_time);
        ampmText.setVisibility(View.GONE);
        timeText.setText(CommonUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        weekText = (TextView) rootView.findViewById(R.id.tv_sl_week);
        weekText.setText(CommonUtils.getWeekString(System.currentTimeMillis(), "EEE", (MagicPhotoApplication) getActivity().getApplication()));
        dateText = (TextView) rootView.findViewById(R.id.tv_sl_date);
        dateText.setText(CommonUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));


        settingLayout = rootView.findViewById(R.id.setting_layout);
        View setttingText = rootView.findViewById(R.id.setting_text);
        setttingText.setOnClickListener(this);

        defaultStickerView = rootView.findViewById(R.id.iv_sl_sticker_default);
        stickerCard = rootView.findViewById(R.id.cv_sl_sticker);
        stickerView = (ImageView) rootView.findViewById(R.id.iv_sl_sticker);
        stickerView.setOnClickListener(this);
        bodyLayout = (RelativeLayout) rootView.findViewById(R.id.ly_sl_body);
        // Called last, after the three sticker views have been bound.
        loadSticker();

        if (charging) {

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            MagicPhotoApplication application = (MagicPhotoApplication) getActivity()
                    .getApplication();

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws the clock on return, since the receivers were unregistered in onStop and missed the
     * minute ticks in between.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers only after onStop has cancelled, so a start that follows onCreate does not
        // register the receivers twice.
        if (receiversCancelled && getActivity() != null) {
            registerReceivers();
            receiversCancelled = false;
        }
    }

    /**
     * Needs an attached activity, and registers on that activity, so the unregister calls must go
     * through the same activity.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
        filter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        // Registering at runtime is required here, since Android delivers ACTION_TIME_TICK only to
        // receivers registered in code.
        getActivity().registerReceiver(batteryReceiver, filter);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction("com.fentedex.battery.action_finish_quick_charging");
        getActivity().registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * Unregisters before marking receiversCancelled, so onStart re-registers after every stop.
     */
    @Override
    public void onStop() {
        cancelBroadcastReceiver();
        receiversCancelled = true;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only logs the sticker size in pixels and in dp; nothing here changes the view.
        float size = getResources().getDimension(R.dimen.sl_sticker_size);
        Log.d("jsmith", "sticker.size: " + size + "; " + CommonUtils.pxToDp(getContext(), size));
    }


}
