/*
 * Base FragmentActivity that sets the app locale from the stored "lion_language" preference on
 * creation and reports each start and resume to Flurry analytics. It follows the same locale rule
 * and label-or-class-name event keying as the AppCompat base, tagging events with
 * baseFragmentActivity. On resume it also calls appHelper.sendData, with a flag that subclasses
 * can steer by setting chargingState.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.QuickChargingActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;

public class BaseFragmentActivity extends FragmentActivity {
			/**
			 * Null unless a subclass sets it; when set, its exitAdShown flag is the value onResume
			 * passes to sendData.
			 */
			protected ServerConfiguration chargingState = null;
			
    private void setLocale(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Same rule as the AppCompat base: stored values containing "zh" give Chinese, others English.
     * The first-run choice is written with commit(), which writes synchronously on the calling
     * thread before the locale is set.
     */
    private void initLanguage() {
        try {
            SharedPreferences sp = PreferenceHelper.getLocalSettingShared(this);
            if (sp.contains("lion_language")) {
                String language = sp.getString("lion_language", "DEFAULT");
                if (language.contains("zh")) {
                    setLocale(Locale.CHINESE);
                } else {
                    setLocale(Locale.ENGLISH);
                }
            } else {
                String language = new Locale(Locale.getDefault().getLanguage()).getLanguage();
                if (language.contains("zh")) {
                        PreferenceHelper.getLocalSettingShared(this).edit().putString("lion_language", "zh").commit();
                        setLocale(Locale.CHINESE);
                } else {
                    PreferenceHelper.getLocalSettingShared(this).edit().putString("lion_language", "en").commit();
                    setLocale(Locale.ENGLISH);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
		/**
		 * initLanguage runs after super.onCreate, so the locale applies to resources loaded later,
		 * such as a subclass's layout.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			Log.v("johndoe", getClass().getSimpleName());
			super.onCreate(savedInstanceState);
			initLanguage();
		}

    /**
     * Unlike onResume, this start event never calls sendData.
     */
    private void reportActivityOnStart(){
        try {
            PackageManager mPackageManager = getPackageManager();
            ActivityInfo mActivityInfo = mPackageManager.getActivityInfo(getComponentName(), 0);
            String label = mActivityInfo.loadLabel(mPackageManager).toString();
            String app_name = getResources().getString(R.string.app_name);
            HashMap<String, String> eventHashMap = new HashMap<>();
            if (label == null || "".equals(label) || app_name.equals(label)) {
                String name = mActivityInfo.name;
                name = name.substring(name.lastIndexOf(".") + 1);
                eventHashMap.put("activity-onStart", name);
            } else {
                eventHashMap.put("label-onStart", label);
            }
            eventHashMap.put("baseType-onStart","baseFragmentActivity");
            FlurryAgent.logEvent("Activity_count", eventHashMap);
            
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * In the class-name case sendData receives chargingState.exitAdShown when chargingState is set
	 * and true when it is not, while a class whose simple name is BaseFragmentActivity always
	 * sends false. A label that is non-empty and differs from the app name skips sendData
	 * entirely.
	 */
	@Override 
	protected void onResume() {
		super.onResume();
        try {
			PackageManager mPackageManager = getPackageManager();
			ActivityInfo mActivityInfo = mPackageManager.getActivityInfo(getComponentName(), 0);
			String label = mActivityInfo.loadLabel(mPackageManager).toString();
			
			String app_name = getResources().getString(R.string.app_name);
			HashMap<String, String> eventHashMap = new HashMap<>();
			
			if (label == null || "".equals(label) || app_name.equals(label)) {
				String name = mActivityInfo.name;
				// lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name.
				name = name.substring(name.lastIndexOf(".") + 1);
				
				eventHashMap.put("activity", name);
				if(chargingState!=null) {
					Log.d("activitynameBBB", "quickChargingPageStaticable:" + chargingState.exitAdShown+" ["+name.equals(QuickChargingActivity.class.getSimpleName())+"]");
					if(!name.equals(BaseFragmentActivity.class.getSimpleName())) {
						MagicPhotoApplication.getInstance().appHelper.sendData(chargingState.exitAdShown);
					} else {
						MagicPhotoApplication.getInstance().appHelper.sendData(false);
					}
				}
		        else if(!name.equals(BaseFragmentActivity.class.getSimpleName())) MagicPhotoApplication.getInstance().appHelper.sendData(true);
				else
					MagicPhotoApplication.getInstance().appHelper.sendData(false);
				Log.i("activitynameBBB M", name+":"+mActivityInfo.targetActivity);
			}
			
			else {
				eventHashMap.put("label", label);
				Log.i("activityname M1", label);
			}
			
			eventHashMap.put("baseType","baseFragmentActivity");
			FlurryAgent.logEvent("Activity_count", eventHashMap);
		}catch (Exception e){
			e.printStackTrace();}
	}

    /**
     * The Flurry session opens before super.onStart and closes in onStop, so each start has a
     * matching end.
     */
    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this);
        reportActivityOnStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
