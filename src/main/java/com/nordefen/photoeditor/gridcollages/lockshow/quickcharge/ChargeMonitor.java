/*
 * Tracks battery charging through one registered receiver and runs a timed trickle phase once the
 * level reaches 100 percent. Each ACTION_BATTERY_CHANGED broadcast recomputes the percentage,
 * stores the plug state, rebuilds or cancels the TrickleTimer, and then sets charging from the
 * battery status. While charging, it appends level samples to a JSON record in shared preferences.
 * When the timer finishes, it persists a finished flag, broadcasts sync intents and may post a
 * charge-complete notification. initInstance creates the single instance, register must run before
 * any events arrive, and unregister clears the instance so the next initInstance builds a new one.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.quickcharge;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.util.BatteryStats;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeMonitor {
	/**
	 * Guards startTrickle so the timer starts only once until discharge, not-charging or
	 * resetTrickleStatus clears this flag.
	 */
	private boolean trickleRunning = false;
	/**
	 * Persisted under trickle_is_finish and restored in the constructor, so a finished trickle
	 * survives restarts; while it is true, a full battery is reported as not charging.
	 */
	private boolean trickleFinished = false;
	/**
	 * -1 means no charging session; otherwise it holds the session start time in milliseconds,
	 * which becomes the record's id.
	 */
	private long chargeRecordId = -1;
	/**
	 * Last percentage seen in the current session, so a sample is saved only when the level
	 * changes.
	 */
	private int lastLevel = 0;
	private List<String> homePackages = null;
	private boolean charging = false;
	private int lastChargeStatus = 0;
	private MagicPhotoService service;
	private SharedPreferences chargePrefs;
	private TrickleTimer trickleTimer;
	private Handler messageHandler;
	private SharedPreferences remoteStatPrefs;
	public ServerConfiguration remoteConfig;
	private static ChargeMonitor instance = null;
	private ChargeMonitor(MagicPhotoService service) {
		this.service = service;
		chargePrefs = PreferenceHelper.getRemoteStatShared(this.service);
		chargePrefs.getString("charge_record_contain", "");
		homePackages = queryHomePackages();
		// Retries broadcasts that failed in sendBroadcastWithRetry: a message with what 400
		// carries the Intent, and re-sending can schedule another retry if it fails again.
		messageHandler = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {  
				switch(msg.what){  
				case 400:  
					sendBroadcastWithRetry((Intent)msg.obj);
					break;  
				}
				super.handleMessage(msg);  
			}  
		};
		trickleFinished = chargePrefs.getBoolean("trickle_is_finish", false);
		remoteStatPrefs = PreferenceHelper.getRemoteStatShared(service);
		remoteConfig = CommonUtils.getRemoteServerConfiguration(service);
	}
	/**
	 * Counts down the trickle phase in 30-second ticks; started tells the receiver that this timer
	 * has run and must be replaced rather than restarted.
	 */
	class TrickleTimer extends CountDownTimer {
		public boolean started = false;
		public TrickleTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The receiver also listens for this action and sets charging to false on it.
			Intent stopIntent = new Intent("stop_trickle_action");
			sendBroadcastWithRetry(stopIntent);
			trickleFinished = true;
			chargePrefs.edit().putBoolean("trickle_is_finish", trickleFinished).commit();

			Intent sendIntent = new Intent("syn_isfinish_action");
			sendIntent.putExtra("isfinish_extra", trickleFinished);
			sendIntent.putExtra("finish_time_extra", System.currentTimeMillis());
			sendBroadcastWithRetry(sendIntent);

			// The notification is still subject to the 4-hour throttle in chargingCompleteAction.
			chargingCompleteAction();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Intent minusIntent = new Intent("update_countdown_action");
			int minuteUntil = 0;
			// Rounds up to whole minutes: 90000 ms leaves 30000, giving 1 + 1 = 2, while exactly
			// 120000 ms gives 2.
			if(millisUntilFinished % 60000 != 0) {
				minuteUntil = (int)(millisUntilFinished / 60000 + 1);
			} else {
				minuteUntil = (int)(millisUntilFinished / 60000);
			}
			minusIntent.putExtra("countdown_extra", minuteUntil);
			sendBroadcastWithRetry(minusIntent);

			// These remaining minutes become the duration of the next timer built at 100 percent,
			// so a rebuilt countdown resumes where it stopped, with a default of 2.
			chargePrefs.edit().putInt("trickle_TIME", minuteUntil).commit();
		}
	}
	/**
	 * Relies on the receiver having already built trickleTimer earlier in the same battery event.
	 */
	public void startTrickle() {
		if(!trickleRunning) {
			trickleRunning = true;
			trickleTimer.start();
			trickleTimer.started = true;
		}
	}
	private final BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				// Integer percentage, for example level 150 of scale 200 gives 75; truncation
				// makes 199 of 200 give 99, not 100.
				int curlevel  = level * 100 / scale;
				batteryLevel = curlevel;
				int temperature = intent.getIntExtra("temperature", 0);
				if (temperature > 0) {
					// Divides by 10 until the value is at most 100, for example 315 becomes 31.
					while (temperature > 100) {
						temperature /= 10;
					}
				}
				lastChargeStatus = chargePrefs.getInt("last_charge_status", 0);
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// The plug state sets charging first; the status switch below can override it.
				switch (plugged) {
				case BatteryManager.BATTERY_PLUGGED_AC:
				case BatteryManager.BATTERY_PLUGGED_USB:
				case BatteryManager.BATTERY_PLUGGED_WIRELESS:
					charging = true;
					chargePrefs.edit().putInt("last_charge_status", 1).commit();
					break;
				default:
					charging = false;
					chargePrefs.edit().putInt("last_charge_status", 0).commit();
					break;
				}

				// At 100 percent an existing timer is kept, so a running countdown is not
				// restarted by repeated events.
				if(curlevel == 100) {
					if(trickleTimer == null) {	
						int trickleDurationMinusMinutes = chargePrefs.getInt("trickle_TIME", 2);
						trickleTimer = new TrickleTimer(trickleDurationMinusMinutes * 60 * 1000, 30 * 1000);
					}
				} else {
					// Reaching 99 clears the finished state, so a later return to 100 percent
					// starts a new trickle.
					if(curlevel == 99) {
						resetTrickleStatus();
					}
					// first start app
					if(trickleTimer == null) {
						trickleTimer = new TrickleTimer(2 * 60 * 1000, 30 * 1000);
					}
					// timer is running
					else if(trickleTimer.started) {
						trickleTimer.cancel();
						trickleTimer = new TrickleTimer(2 * 60 * 1000, 30 * 1000);
					}
				}

				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				switch(status) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN: {
					charging = false;
					break;
				}
				case BatteryManager.BATTERY_STATUS_CHARGING: {
					charging = true;
					// At full level, a finished trickle counts as not charging; otherwise the
					// trickle starts, which does nothing if it is already running.
					if(curlevel == 100) {
						if(trickleFinished) {
							charging = false;
						} else {
							charging = true;
							startTrickle();
						}
					} else {
						charging = true;
					}
					break;
				}
				// Unplugging stops the trickle and removes the notification with id 10033.
				case BatteryManager.BATTERY_STATUS_DISCHARGING: {
					charging = false;
					trickleRunning = false;
					cancelNotification();
					trickleTimer.cancel();
					break;
				}
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
					charging = false;
					trickleRunning = false;
					cancelNotification();
					trickleTimer.cancel();
					break;
				}
				case BatteryManager.BATTERY_STATUS_FULL: {
					charging = true;
					if(curlevel == 100) {
						if(trickleFinished) {
							charging = false;
						} else {
							charging = true;
							startTrickle();
						}
					} else {
						charging = true;
					}
					break;
				}
				default:
					break;
				}
				// The first charging event opens a session and wipes the previous record; later
				// events append a sample only when the percentage moves.
				if(charging) {
					if(chargeRecordId == -1) {
						// start charging: a new record, named by its start time
						chargeRecordId = System.currentTimeMillis();
						chargePrefs.edit().remove("charge_record_contain").commit();
						lastLevel = curlevel;
					} else {
						// charging
						if(curlevel != lastLevel) {
							lastLevel = curlevel;
							saveChargeRecord(curlevel);	
						}
					}
				} else {
					// Only the id is reset; the stored record stays until the next session starts.
					if(chargeRecordId != -1) {
						// stop charging
						chargeRecordId = -1;
					}
				}
			}else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				// Only a home-key dismissal triggers the boost broadcast.
				if (reason != null && reason.equals("homekey")) {
					service.sendBroadcast(new Intent("com.fentedex.battery.ACTION_SCREEN_BOOST"));
				}
			} else if(action.equals("stop_trickle_action")) {
				// This stays in effect only until the next battery event recomputes charging.
				charging = false;
			}
		}
	};
	/**
	 * Stores the record as {"id": sessionId, "data": [{"<ms>": level}, ...]} and returns the data
	 * array as a string, or "" if anything throws. For example, if the first sample was at 40
	 * percent and now is 12 minutes later, the slow-charge check runs.
	 */
	private String saveChargeRecord(int level) {
		String idString = "";
		String datasString = chargePrefs.getString("charge_record_contain", "");
		try {
			JSONObject idObj;
			if(TextUtils.isEmpty(datasString)) {
				idObj = new JSONObject();
			} else {
				idObj = new JSONObject(datasString);
			}
			// The id is written only with the first sample, because the record key is removed when
			// a session starts.
			if(!idObj.has("id")) {
				idObj.put("id", chargeRecordId);
			}

			JSONArray datasArray;
			if(idObj.has("data")) {
				datasArray = idObj.getJSONArray("data");
			} else {
				datasArray = new JSONArray();
			}
			JSONObject dataObj = new JSONObject();
			dataObj.put(String.valueOf(System.currentTimeMillis()), level);
			datasArray.put(dataObj);
			idObj.put("data", datasArray);
			chargePrefs.edit().putString("charge_record_contain", idObj.toString()).commit();
			idString = datasArray.toString();

			if(datasArray.length() > 0) {
				JSONObject firstObj = datasArray.getJSONObject(0);
				Iterator<String> itl = firstObj.keys();
				// Each sample object holds exactly one key, its timestamp.
				String firstKey = itl.next();
				long lastTime = Long.parseLong(firstKey);
				int lastLevel = firstObj.getInt(firstKey);
				if( System.currentTimeMillis() - lastTime >= 10 * 60 * 1000 && lastLevel < 90) {
					showChargingSlowlyPage( lastTime,  lastLevel,  System.currentTimeMillis(),  level);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idString;
	}

	/**
	 * Gated by the remote setting charge_slowly_prompt, a 4-hour gap since
	 * last_show_charging_slowly_time, and a nonzero stored avg_charging_speed.
	 */
	public void showChargingSlowlyPage(long lastTime, int lastLevel, long current, int level){
		boolean enablePrompt = PreferenceHelper.getRemoteSettingShared(service).getBoolean("charge_slowly_prompt", false);
		if(!enablePrompt) {
			return;
		}
		SharedPreferences remoteSharedPreferences= PreferenceHelper.getRemoteStatShared(service);
		long lastShowTime =0;
		lastShowTime = remoteSharedPreferences.getLong("last_show_charging_slowly_time", 0);
		if( System.currentTimeMillis() - lastShowTime< 4 * 3600 * 1000) {
			return;
		}
		double capacity = BatteryStats.getBatteryCapacity(service);
		double avgBatteryCharging = Double.parseDouble(remoteSharedPreferences.getString("avg_charging_speed", "0"));
		if (avgBatteryCharging == 0){
			return ;
		} else {
			// Whole minutes through long division. For example, capacity 3000 with a gain from 40
			// to 45 percent over 12 minutes gives 3000*5/100/12 = 12.5.
			double time = (current-lastTime)/(1000*60);
			double currentBatteryDraw = capacity*(level-lastLevel)/100/time;
			BigDecimal currentDraw = new BigDecimal(currentBatteryDraw);
			currentBatteryDraw =  currentDraw.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();

			// Shortfall against the average, for example (20 - 12.5) * 100 / 20 = 37.5 percent.
			double percent =(avgBatteryCharging - currentBatteryDraw)*100/avgBatteryCharging;
			BigDecimal c = new BigDecimal(percent);
			 c.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();

		}
	}
	/**
	 * Collects the package names of activities that answer the home intent; 65536 is
	 * PackageManager.MATCH_DEFAULT_ONLY.
	 */
	private List<String> queryHomePackages() {
		List<String> homePackages = new ArrayList<String>();
		final PackageManager packageManager = service.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : packageManager.queryIntentActivities(intent, 65536)) {
			homePackages.add(info.activityInfo.packageName);
		}
		return homePackages;
	}
	/**
	 * When sending throws, the same Intent is re-posted to messageHandler 3 seconds later.
	 */
	private void sendBroadcastWithRetry(Intent intent) {
		try {
			service.sendBroadcast(intent);
		} catch (Exception e) {
			Message msgMain = new Message();  
			msgMain.what = 400;  
			msgMain.obj = intent;
			messageHandler.sendMessageDelayed(msgMain, 3000);
		}
	}
	/**
	 * Once an instance exists, the service passed in later calls is ignored.
	 */
	public static ChargeMonitor initInstance(MagicPhotoService service) {
		if(instance != null) {
			return instance;
		}
		instance = new ChargeMonitor(service);
		return instance;
	}
	public boolean getTrickleIsFinish() {
		return trickleFinished;
	}
	/**
	 * Clears both trickle flags, persists them, and broadcasts the sync intent without a finish
	 * time; it does not cancel the timer.
	 */
	public void resetTrickleStatus() {
		trickleRunning = false;
		trickleFinished = false;
		chargePrefs.edit().putBoolean("trickle_is_finish", trickleFinished).commit();
		Intent acIntent = new Intent("syn_isfinish_action");
		acIntent.putExtra("isfinish_extra", trickleFinished);
		sendBroadcastWithRetry(acIntent);
		

		cancelNotification();
	}
	public void register(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction("stop_trickle_action");
		// The priority is the maximum int value, and any registration failure is swallowed.
		intentFilter.setPriority(2147483647);
		try {
			context.registerReceiver(chargeReceiver, intentFilter);
		} catch (Exception e) {
		}
	}
	public boolean isCharging() {
		return charging;
	}
	public void cancelNotification() {
		NotificationManager nmn = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);  
		// This is the same id that showChargeCompleteNotification posts with.
		nmn.cancel(10033);  
	}

	private int notifiedLevel = -1;
	/**
	 * Updated with the latest percentage on every battery event.
	 */
	private int batteryLevel = 1;
	public void chargingCompleteAction() {
		long lastShow = PreferenceHelper.getRemoteStatShared(service).getLong("last_charge_complete_notification_time", 0);
		// Allows at most one notification per 4 hours (14,400,000 ms), using the time that
		// showChargeCompleteNotification stores.
		if((System.currentTimeMillis() - lastShow >= 4 * 3600 * 1000)) {
			showChargeCompleteNotification();
		}	
	}
	private void showChargeCompleteNotification() {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
		builder.setTicker("title");
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.app_logo));
		builder.setContentTitle("complete title");
		builder.setContentText("complete content");
		// Ongoing and not auto-cancelled, so it stays until cancelNotification runs.
		builder.setAutoCancel(false);
		builder.setOngoing(true);
		boolean isVoiceFeedbackClicked = PreferenceHelper.getRemoteSettingShared(service).getBoolean("charge_complete_voice_type", true);
		if(isVoiceFeedbackClicked) {
			int currentHour = CommonUtils.getHourInYear(System.currentTimeMillis());
			// Plays a sound only when the setting is on (default true) and
			// CommonUtils.getHourInYear returns 8 through 22.
			if(8 <= currentHour && currentHour < 23) {
				builder.setSound(getSystemDefultRingtoneUri());
			} 
		}
		// Waits 500 ms, then vibrates for 200 ms.
		builder.setVibrate(new long[] { 500, 200 });
		nm.notify(10033, builder.build());
		PreferenceHelper.getRemoteStatShared(service).edit().putLong("last_charge_complete_notification_time", System.currentTimeMillis()).commit();
	}
	public static Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}
	public void unregister() {
		// Clearing the instance first lets initInstance build a new one even if unregistering
		// throws.
		instance = null;
		try {
			service.unregisterReceiver(chargeReceiver);
		} catch (Exception e) {
		}
	}
}
