/*
 * Runs a charging panel that shows over the lock screen, with battery percentage, clock, date, a
 * time estimate and three charging-stage indicators, one of them lit. onCreate registers two
 * receivers on the host activity. batteryReceiver handles battery, clock-tick, countdown and close
 * actions. screenReceiver handles screen on/off and a finish action: it unregisters
 * batteryReceiver when the screen goes off and registers it again when the screen comes on.
 * Battery broadcasts store level, plug type, charging flag and countdown in fields that
 * updateChargeState reads to pick a stage and fill the time text. onDestroy releases both
 * receivers, and the four shortcut buttons open another screen and finish the host activity.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.util.BatteryStats;
import com.nordefen.photoeditor.gridcollages.lockshow.view.TwinkleRoundView;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.FunctionAdapter.FunctionType;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.fentedex.ads.core.BatteryMonitor;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click listener, so one onClick switches on view id for every view that
 * registers it.
 */
public class QuickChargingFragment extends Fragment implements
		View.OnClickListener {
	
	private ValueAnimator animator;
	/**
	 * Set false by a screen-off broadcast, and true by a screen-on broadcast and again in
	 * onCreate.
	 */
	private boolean isScreenOn=true;
	private ImageView smartSettingImg;
	private TextView settingText;
	private View settingLayout;
	
	private TextView ampmText;
	private long timestamp;
	View rootView;
	private BatteryMonitor batteryMonitor;
	private ServerConfiguration serverConfig;
	
	private boolean isCharging = false;
	/**
	 * Percentage from the last ACTION_BATTERY_CHANGED; it picks the charging stage and is the
	 * multiplier in both time estimates.
	 */
	private int batteryLevel = 0;
	/**
	 * Updated only when the level changes while charging and the host activity's statService is
	 * present.
	 */
	private int lastBatteryLevel = 0;
	private TextView batteryPercentText = null;
	private ProgressBar progressBar = null;
	
	private TextView timeText = null;
	private TextView weekText = null;
	private TextView dateText = null;
	private TwinkleRoundView speedRound = null;
	private TwinkleRoundView continuousRound = null;
	private TwinkleRoundView trickleRound = null;
	
	private View timeLeftDetail;
	private TextView fullChargedHourText;
	private TextView fullChargedMinuteText;
	private TextView fullChargedText;
	/**
	 * 0 for an AC charger, 1 for USB or wireless; it chooses which per-percent charging time the
	 * estimate uses.
	 */
	private int plugType = 0;
	
	/**
	 * Shown in the minute field during the trickle stage; set from the "trickle_TIME" preference
	 * or from the countdown broadcast, and reset to 0 in the lower stages.
	 */
	private int countdownSeconds = 2;
	private boolean pendingFlag=false;
	
	private int batteryCapacity = 0;
	/**
	 * Kept in volts after the unit scaling in batteryReceiver.
	 */
	private double batteryVoltage = 0d;

	private boolean isDataLoaded = false;
	private boolean isViewReady = false;
	private boolean isReady;

	/**
	 * Pauses battery and clock updates while the screen is off and restores them when it comes
	 * back on; the finish action closes the host activity instead.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				if (progressBar!=null){
				}
				if (speedRound != null) {
					speedRound.stop();
				}
				if (continuousRound != null) {
					continuousRound.stop();
				}
				if (trickleRound != null) {
					trickleRound.stop();
				}
				// Cleared so the screen-off state is recorded for batteryReceiver.
				isScreenOn = false;

				if(animator!=null) {
					animator.cancel();
				}

				// Wrapped because unregistering a receiver that is not registered throws
				// IllegalArgumentException, for example after two screen-off broadcasts in a row.
				try {
					getActivity().unregisterReceiver(batteryReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if("com.fentedex.battery.action_finish_quick_charging".equals(intent.getAction())){
				// Cover closed or a call coming in: the whole lock screen closes.
				getActivity().finish();
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				if (isCharging){
				}

				// The filter below repeats the one from onCreate plus the two screen actions;
				// batteryReceiver has no branch for those, so they change nothing.
				isScreenOn = true;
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
	 * Updates the user interface based on the charging state selected. 
	 * @param type The type of charging to be displayed in the user interface:
	 * <ul>
	 *  <li>0/Fast charging</li><li>1/Continuous charging</li><li>2/Trickle charging</li><li>-1/no charge</li>
	 * </ul>
	 */
	private void updateChargeState(int type) {
		
		// Each case shows one stage title in white_smoke and the other two in charging_font_color,
		// writes the label and the hour and minute text, and starts only the matching indicator.
		// Any exception is caught and printed, so a missing view, or getResources on a detached
		// fragment, leaves the display as it was.
		try {
			TextView TextView1 = (TextView) rootView.findViewById(R.id.speed_title);
			TextView TextView2 = (TextView) rootView.findViewById(R.id.continuous_title);
			TextView TextView3 = (TextView) rootView.findViewById(R.id.trickle_title);
			
			switch(type) {
			// High-speed charging
			case 0:
				TextView1.setTextColor(getResources().getColor(
						R.color.white_smoke));
				TextView2.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				TextView3.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				fullChargedText.setText(R.string.full_charged_title1);
				// Estimate is the per-percent charging time times the remaining percent; at 60%
				// that is 40 times the AC time when plugType is 0, otherwise 40 times the other
				// time. The result array holds hours at index 0 and minutes at index 1.
				long[] timeLeft = CommonUtils.getHMStringByTime((plugType==0? BatteryStats.getChargingTimeForOnePercent(true):BatteryStats.getChargingTimeForOnePercent(false))*(100-batteryLevel));
				// Pads to two digits, so 7 becomes "07" and 12 stays "12".
				if(timeLeft[0]<10){
					fullChargedHourText.setText("0"+timeLeft[0]);
				}else{
					fullChargedHourText.setText(""+timeLeft[0]);
				}
				if (timeLeft[1] < 10) {
					// At 100% the remaining percent is 0, so the computed minutes are 0; the text
					// shows "15" instead.
					if(batteryLevel == 100){
						fullChargedMinuteText.setText("15");// at 100% still show 15 minutes until full
					}else{
						fullChargedMinuteText.setText("0"+timeLeft[1]);
					}
				}else{
					fullChargedMinuteText.setText(""+timeLeft[1]);
				}
				
				speedRound.start();
				continuousRound.stop();
				trickleRound.stop();
				break;
				
			// Continuous charging
			case 1: 
				TextView1.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				TextView2.setTextColor(getResources().getColor(
						R.color.white_smoke));
				TextView3.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				fullChargedText.setText(R.string.full_charged_title1);
				timeLeft = CommonUtils.getHMStringByTime((plugType==0? BatteryStats.getChargingTimeForOnePercent(true):BatteryStats.getChargingTimeForOnePercent(false))*(100-batteryLevel));
				if(timeLeft[0]<10){
					fullChargedHourText.setText("0"+timeLeft[0]);
				}else{
					fullChargedHourText.setText(""+timeLeft[0]);
				}
				if (timeLeft[1] < 10) {
					fullChargedMinuteText.setText("0"+timeLeft[1]);
				}else{
					fullChargedMinuteText.setText(""+timeLeft[1]);
				}

				speedRound.stop();
				continuousRound.start();
				trickleRound.stop();
				break;
				
			// Trickle charging at 100%
			case 2: 
					TextView1.setTextColor(getResources().getColor(
							R.color.charging_font_color));
					TextView2.setTextColor(getResources().getColor(
							R.color.charging_font_color));
					TextView3.setTextColor(getResources().getColor(
							R.color.white_smoke));
					fullChargedText.setText(R.string.full_charged_title3);
					fullChargedHourText.setText("00");

				// Countdown text: 5 shows "05", 12 shows "12", and any negative value shows "2".
				if (countdownSeconds < 10&&countdownSeconds>=0) {
					fullChargedMinuteText.setText("0"
							+ countdownSeconds);
				}else if(countdownSeconds<0){
					fullChargedMinuteText.setText("2");
				} else {
					fullChargedMinuteText.setText("" + (countdownSeconds));
				}
				
				speedRound.stop();
				continuousRound.stop();
				trickleRound.start();
				
				break;
				
			// charging stop
			case -1: 
				TextView1.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				TextView2.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				TextView3.setTextColor(getResources().getColor(
						R.color.charging_font_color));
				fullChargedText.setText(R.string.quick_charge_title2);
				// Discharge estimate is the per-percent discharge time times the current level, so
				// 40% gives 40 units; unlike the charging stages it does not depend on plugType.
				timeLeft = CommonUtils.getHMStringByTime(BatteryStats.getDisChargingTimeForOnePercent((MagicPhotoApplication)getActivity().getApplication())*batteryLevel);
				if(timeLeft[0]<10){
					fullChargedHourText.setText("0"+timeLeft[0]);
				}else{
					fullChargedHourText.setText(""+timeLeft[0]);
				}
				if (timeLeft[1] < 10) {
					fullChargedMinuteText.setText("0"+timeLeft[1]);
				}else{
					fullChargedMinuteText.setText(""+timeLeft[1]);
				}

				speedRound.stop();
				continuousRound.stop();
				trickleRound.stop();
				break;
				
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Looks up the time, week and date views again and writes the 24-hour HH:mm time, the short
	 * weekday and MM/dd. It uses ampmText, which onCreateView assigns, so it must run after the
	 * view exists, as it does from onResume and the clock tick.
	 */
	private void updateTimeDisplay() {
		// Set current time display
		timeText = (TextView) rootView.findViewById(R.id.time_text);
		// Hide the AM/PM label
		ampmText.setVisibility(View.GONE);
		timeText.setText(CommonUtils.getTimeString(System.currentTimeMillis(),"HH:mm"));
		
		// Set current day of week
		weekText = (TextView) rootView.findViewById(R.id.week_text);
		weekText.setText(CommonUtils.getWeekString(System.currentTimeMillis(), "EEE", (MagicPhotoApplication)getActivity().getApplication()));
		// Set current date display
		dateText = (TextView) rootView.findViewById(R.id.date_text);
		dateText.setText(CommonUtils.getTimeString(System.currentTimeMillis(),"MM/dd"));
		
	}

	/**
	 * Main update path. Battery broadcasts recompute level, voltage, capacity, charging flag and
	 * plug type, then choose a stage; the other actions refresh the clock, close the host, or
	 * change only the countdown or stage text.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops here when the fragment is detached or the host is finishing, because every
			// branch below uses the activity or its views.
			if (getActivity() == null) {
				return;
			}
			if(getActivity().isFinishing()) {
				return;
			}
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Get current battery scale
				int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
						100);
				// Integer percentage of the scale: level 45 on scale 100 gives 45, level 90 on
				// scale 200 gives 45, and fractions truncate.
				batteryLevel = (currentLevel * 100) / batteryScale; // Convert to return by the system level to percentage
				// Update the battery remaining power
				batteryPercentText.setText(getString(R.string.percent_s, "" + batteryLevel));
				progressBar.setProgress(batteryLevel);
				
				// Battery voltage
				int t = intent.getIntExtra("voltage", 0);
				// Brings the voltage extra to volts whatever unit it arrives in: 4200 gives 4.2,
				// 420 gives 4.2, and a value under 10 such as 4 is taken as volts.
				if (t < 1000) {
					if (t < 10) {
						batteryVoltage = t / 1d;
					} else {
						batteryVoltage = t / 100d;
					}
				} else {
					batteryVoltage = t / 1000d;
				}
				// Battery capacity
				batteryCapacity = (int)BatteryStats.getBatteryCapacity((MagicPhotoApplication)getActivity().getApplication());
				batteryCapacity = batteryCapacity*batteryLevel/100;
				batteryCapacity = (batteryCapacity/10)*10;
				
				// Battery charging status
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				
				// FULL counts as charging, so a full battery still on the charger reaches the 100%
				// branches below.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_FULL:
					isCharging = true;
					break;
				default: isCharging = false;
				}

				// plugType: 0 AC charger; 1 USB or wireless
				int plugStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// An unplugged reading (-1) forces isCharging false even if the status said
				// charging; for unplugged or any other value plugType keeps its previous value.
				switch (plugStatus) {
					case BatteryManager.BATTERY_PLUGGED_AC://充电器
						plugType = 0;
						break;
					case BatteryManager.BATTERY_PLUGGED_USB://数据线
					case BatteryManager.BATTERY_PLUGGED_WIRELESS://无线充电
						plugType = 1;
						break;
					case -1://拔出
						isCharging = false;
						break;
				}
				
				// Asks the activity's statService whether trickle charging has finished. If there
				// is no service, or the call throws, it reads the "trickle_is_finish" preference
				// instead; any other failure, including a host that is not QuickChargingActivity,
				// leaves the flag false.
				boolean trickleIsFinish=false;
				try {
					if(((QuickChargingActivity)getActivity()).statService!=null){
							try {
								trickleIsFinish=((QuickChargingActivity)getActivity()).statService.getTrickleIsFinish();
							} catch (Exception e) {
								trickleIsFinish=PreferenceHelper.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
							}
					}else{
						trickleIsFinish=PreferenceHelper.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
					}
				} catch (Exception e){}

				// Stage rules: below 80 is fast (0) and 80 to 99 is continuous (1). At 100 with
				// trickle unfinished it shows trickle (2), using the countdown from preferences
				// (default 2). At 100 with trickle finished it shows the not-charging view. For
				// example, 85 gives stage 1.
				if (isCharging) {
					if (batteryLevel<80) {
						countdownSeconds = 0;
						updateChargeState(0);
					} else if(batteryLevel<100){
						countdownSeconds = 0;
						updateChargeState(1);
					}else if(!trickleIsFinish){
						countdownSeconds = PreferenceHelper.getLocalStatShared(context).getInt("trickle_TIME", 2);
						updateChargeState(2);
					}else{
						updateChargeState(-1);
					}

					// During the charging, the battery remaining power changes
					if(lastBatteryLevel!=batteryLevel ){
						if(getActivity()!=null && ((QuickChargingActivity)getActivity()).statService != null){
							try {
								lastBatteryLevel=batteryLevel;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					}
				} else {
					updateChargeState(-1);
				}

				if (!isScreenOn && progressBar != null) {
				}
			} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				// The system sends ACTION_TIME_TICK once a minute, so the clock updates only while
				// this receiver is registered.
				Log.d("qcharge", "SLTimeTick__!");
				try {
					updateTimeDisplay();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
				// The boost action closes the whole host activity.
				getActivity().finish();
			} else if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {

			} else if ("update_countdown_action"
					.equals(intent.getAction())) {
				//update full charged countdown time
				countdownSeconds = intent.getIntExtra(
						"countdown_extra", 0);
				//set text value.
				if (countdownSeconds < 10&&countdownSeconds>=0) {
					fullChargedMinuteText.setText("0"
							+ countdownSeconds);
				} else {
					fullChargedMinuteText.setText("" + (countdownSeconds));
				}
			} else if ("stop_trickle_action".equals(intent
					.getAction())) {
				// Switches to the not-charging view, which shows the discharge estimate.
				updateChargeState(-1);
			}
		}
	};
	
	/**
	 * Each unregister sits in its own try, so a failure on one, such as batteryReceiver already
	 * removed on screen-off, does not skip the other.
	 */
	public void cancelBroadcastReceiver() {
		Log.d("qcharge", "cancelBroadcastReceiver".toUpperCase());

		if (getActivity() != null) {
			try {
				Log.d("qcharge", "unregister mReceiver");
				getActivity().unregisterReceiver(batteryReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Log.d("qcharge", "unregister mScreenReceiver");
				getActivity().unregisterReceiver(screenReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onClick(View v) {
		// Each logged click puts its target under the "click" key of one event.
		HashMap<String, String> logmap = new HashMap<String, String>();
		switch (v.getId()) {
		// Toggles the settings popup between GONE and VISIBLE.
		case R.id.smart_setting_img: // setting window
			logmap.put("click", "setting");
			AppUtils2.logEvent(getActivity(), "带功能锁屏", logmap);
			if (settingLayout.getVisibility() == View.GONE) {
				settingLayout.setVisibility(View.VISIBLE);
			} else {
				settingLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.setting_text: // Setting items window
			logmap.put("click", "menu");
			AppUtils2.logEvent(getActivity(), "带功能锁屏", logmap);
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(),SmartLockSettingActivity.class);
				startActivity(intent);
				settingLayout.setVisibility(View.GONE);
				// Any failure of the unlock-time update, including a missing statService, is
				// ignored so that opening the settings still completes.
				try {
					((QuickChargingActivity) getActivity()).statService.updateUnLockTime(1);
				} catch (Exception e) {
				}
			}
			break;
		// A tap on the background only hides the settings popup.
		case R.id.ly_qc_root:
			settingLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_qc_gallery: //Open gallery
			if (getActivity() != null) {
				logmap.put("click", "gallery");
				AppUtils2.logEvent(getActivity(), "带功能锁屏", logmap);
				Intent intent = new Intent();
				intent.setClass(getActivity(), GalleryMainActivity.class);
				intent.putExtra("gallery_from", "from_qc");
				// NEW_TASK with CLEAR_TOP starts the gallery in a task and brings an existing
				// instance forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				// Each shortcut finishes the host activity after starting its target, so the
				// lock-screen panel does not stay behind it.
				getActivity().finish();
			}
			break;
		case R.id.btn_qc_camera: // Open camera
			if (getActivity() != null) {
				logmap.put("click", "camera");
				AppUtils2.logEvent(getActivity(), "带功能锁屏", logmap);
				Intent intent = new Intent();
				intent.setClass(getActivity(), CameraActivity.class);
				intent.putExtra("from", "qc");
				getActivity().startActivity(intent);
				getActivity().finish();
			}
			break;
		case R.id.btn_qc_edit: //Open beauty
			if (getActivity() != null) {
				logmap.put("click", "edit");
				AppUtils2.logEvent(getActivity(), "带功能锁屏", logmap);
				Intent intent = new Intent();
				intent.setClass(getActivity(), BeautyActivity.class);
				intent.putExtra("from", "qc");
				getActivity().startActivity(intent);
				getActivity().finish();
			}
			
			break;
		case R.id.btn_qc_art: //Open art
			if(getActivity() != null) {
				logmap.put("click", "art");
				AppUtils2.logEvent(getActivity(), "带功能锁屏", logmap);
				if(getActivity() != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MagicLocalActivity.class);
					intent.putExtra("from", "qc");
					getActivity().startActivity(intent);
					getActivity().finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isScreenOn = true;

		// Both receivers are registered on the host activity here and released in onDestroy
		// through cancelBroadcastReceiver; screenReceiver also removes and re-adds batteryReceiver
		// as the screen turns off and on.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
		filter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
		filter.addAction("stop_trickle_action");
		filter.addAction("update_countdown_action");
		getActivity().registerReceiver(batteryReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_SCREEN_OFF);
        filter2.addAction(Intent.ACTION_SCREEN_ON);
        // The finish action goes to screenReceiver so it still works while batteryReceiver is
        // unregistered with the screen off.
        filter2.addAction("com.fentedex.battery.action_finish_quick_charging");
        getActivity().registerReceiver(screenReceiver, filter2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MagicPhotoApplication application = (MagicPhotoApplication) getActivity().getApplication();
		batteryMonitor = BatteryMonitor.getInstance(getActivity().getApplicationContext());
		
		// Per-view state is reset each time the view is created.
		timestamp = 0;
		isDataLoaded = false;
		isReady = false;
		// Get local server configuration data pulled
		FragmentActivity activity = getActivity();
		if (activity != null) {
			serverConfig = CommonUtils.getLocalServerConfiguration(activity);
		}
		
		// A fullscreenCount of 2 selects the alternate layout, and a null configuration uses the
		// default one. Both layouts need the same view ids, because the lookups and casts below
		// assume them.
		if (serverConfig != null && serverConfig.fullscreenCount==2) {
			// Get the view containing UI
			rootView = inflater.inflate(R.layout.fragment_quickcharging_barttery_type2, null);
		} else {
			rootView = inflater.inflate(R.layout.fragment_quickcharging_barttery, null);
		}
		
		isViewReady = false;
		counter = 0;
		
		// These flags let the activity appear over the keyguard, dismiss a keyguard that is not
		// secure, and hide the status bar.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		countdownSeconds = 0;
		smartSettingImg = (ImageView) rootView.findViewById(R.id.smart_setting_img);
		settingLayout = rootView.findViewById(R.id.setting_layout);
		settingText = (TextView) rootView.findViewById(R.id.setting_text);
		settingText.setOnClickListener(this);
		smartSettingImg.setOnClickListener(this);
		
		
		// Hide the AM/PM label
		ampmText = (TextView) rootView.findViewById(R.id.ampm);
		batteryPercentText = (TextView) rootView.findViewById(R.id.battery_persentage);
		timeText = (TextView) rootView.findViewById(R.id.time_text);
		ampmText.setVisibility(View.GONE);
		timeText.setText(CommonUtils.getTimeString(System.currentTimeMillis(),"HH:mm"));
		

		// Set current day of week
		weekText = (TextView) rootView.findViewById(R.id.week_text);
		weekText.setText(CommonUtils.getWeekString(System.currentTimeMillis(), "EEE", (MagicPhotoApplication)getActivity().getApplication()));
		// Set current date display
		dateText = (TextView) rootView.findViewById(R.id.date_text);
		dateText.setText(CommonUtils.getTimeString(System.currentTimeMillis(),"MM/dd"));
	
		// The indicators also send taps to onClick, which has no case for their ids, so those taps
		// fall to the default branch.
		speedRound = (TwinkleRoundView) rootView.findViewById(R.id.speed_round);
		speedRound.setOnClickListener(this);
		
		continuousRound = (TwinkleRoundView) rootView.findViewById(R.id.continuous_round);
		continuousRound.setOnClickListener(this);
		
		trickleRound = (TwinkleRoundView) rootView.findViewById(R.id.trickle_round);
		trickleRound.setOnClickListener(this);
		
		timeLeftDetail = rootView.findViewById(R.id.block_timeleft_detail);
		fullChargedHourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
		fullChargedMinuteText = (TextView) rootView.findViewById(R.id.text_full_charged_minute);
		fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);		
		
		rootView.findViewById(R.id.btn_qc_gallery).setOnClickListener(this);
		rootView.findViewById(R.id.btn_qc_camera).setOnClickListener(this);
		rootView.findViewById(R.id.btn_qc_edit).setOnClickListener(this);
		rootView.findViewById(R.id.btn_qc_art).setOnClickListener(this);
		
		// The art button is shown only when the ordered function list, split on ";", contains
		// F_ART.
		String strFunctionOrder = AppUtils2.getFunctionOrder(getActivity(), serverConfig);
		List<FunctionType> listFunction = CommonUtils.transString2MainFunction(strFunctionOrder, ";");
		// Hide art image button according to the server configuration
		rootView.findViewById(R.id.btn_qc_art).setVisibility(listFunction.contains(FunctionType.F_ART) ? View.VISIBLE : View.GONE);
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);

		rootView.findViewById(R.id.ly_qc_root).setOnClickListener(this);
		
		// On a new instance isCharging is still false, so the fast stage is shown here only if a
		// battery broadcast arrived before the view was built.
		if (isCharging) {
			updateChargeState(0);
		}
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Receivers are released here whenever the activity exists, finishing or not.
		if(getActivity() != null) {
			// Released before super.onDestroy while getActivity still returns the host that holds
			// the registrations.
			cancelBroadcastReceiver();
			MagicPhotoApplication application = (MagicPhotoApplication) getActivity().getApplication();
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the clock on return, because no tick arrives while the receiver is
		// unregistered or the screen is off.
		updateTimeDisplay();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	private int counter = 0;
}
