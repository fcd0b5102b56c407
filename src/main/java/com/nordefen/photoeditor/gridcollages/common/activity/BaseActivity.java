/*
 * Base for the app's activities: on creation it forces the UI locale to Chinese or English and
 * tints the status bar. On each start and resume it logs an "Activity_count" event inside a Flurry
 * session that onStart opens and onStop closes. Subclasses also get slide animations on
 * startActivity and finish, null-safe readers of the "from" and "ever_from" extras, and a
 * home-press receiver that is registered and unregistered in pairs.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.broadcast.HomePressReceiver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;

public class BaseActivity extends FragmentActivity {
    /**
     * Non-null only while registered, and also the guard against a second registration.
     */
    private HomePressReceiver homeReceiver;

    /**
     * Writes the locale into this activity's live Resources configuration, so lookups made
     * afterwards use that language, including layouts that subclasses inflate later.
     */
    @SuppressWarnings("deprecation")
    private void setLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    /**
     * Only two UI languages are possible: a stored "lion_language" containing "zh" picks Chinese,
     * and anything else picks English. On first run the system language decides and is persisted,
     * e.g. "zh" stores "zh" and "fr" stores "en", so later starts skip that check.
     */
    private void initLanguage() {
        try {
            SharedPreferences sp = PreferenceHelper.getLocalSettingShared(this);
            if (sp.contains("lion_language")) {
                if (sp.getString("lion_language", "DEFAULT").contains("zh")) {
                    setLocale(Locale.CHINESE);
                } else {
                    setLocale(Locale.ENGLISH);
                }
            } else {
                Locale systemLocale = new Locale(Locale.getDefault().getLanguage());
                if (systemLocale.getLanguage().contains("zh")) {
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

    protected String everFrom() {
        return getIntent().getStringExtra("ever_from");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    protected String from() {
        return getIntent().getStringExtra("from");
    }

    /**
     * The return type is inferred at the call site, so a wrong id/type pair fails there with
     * ClassCastException.
     */
    public final <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /**
     * TextUtils.equals is null-safe, so passing null matches an intent that has no such extra;
     * isFrom works the same way.
     */
    public boolean isEverFrom(String from) {
        String everFrom = getIntent().getStringExtra("ever_from");
        return TextUtils.equals(everFrom, from);
    }

    protected boolean isFrom(String from) {
        String oldFrom = getIntent().getStringExtra("from");
        return TextUtils.equals(oldFrom, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If super.onCreate or the locale setup throws, finish() is requested, but the status bar
        // step below still runs.
        try {
            super.onCreate(savedInstanceState);
            initLanguage();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
        // setStatusBarColor only takes effect with the translucent flag cleared and system-bar
        // background drawing enabled.
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_status_bar_bg_color));
        }
    }

    /**
     * An activity whose manifest label differs from the app name is logged under "label".
     * Otherwise the class name after the last dot is used, e.g. "com.x.EditActivity" gives
     * "EditActivity", and the helper's sendData(false) is called too. Failures are printed and
     * ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            PackageManager manager = getPackageManager();
            ActivityInfo activityInfo = manager.getActivityInfo(getComponentName(), 0);
            CharSequence label = activityInfo.loadLabel(manager);
            String activityTitle = label.toString();
            String appName = getResources().getString(R.string.app_name);
            HashMap<String, String> articleParams = new HashMap<>();
            if (activityTitle != null && !"".equals(activityTitle) && !appName.equals(activityTitle)) {
                articleParams.put("label", activityTitle);
            } else {
                activityTitle = activityInfo.name;
                articleParams.put("activity", activityTitle.substring(activityTitle.lastIndexOf(".") + 1));
                MagicPhotoApplication.getInstance();
                MagicPhotoApplication.appHelper.sendData(false);
            }
            articleParams.put("baseType", "baseActivity");
            FlurryAgent.logEvent("Activity_count", articleParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // The session opens before reportActivityStart so that its event falls within the session.
        FlurryAgent.onStartSession(this);
        reportActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Mirrors onResume with "-onStart" suffixed keys, so both events share one name but differ by
     * their parameters.
     */
    private void reportActivityStart() {
        try {
            PackageManager manager = getPackageManager();
            ActivityInfo activityInfo = manager.getActivityInfo(getComponentName(), 0);
            CharSequence label = activityInfo.loadLabel(manager);
            String activityTitle = label.toString();
            String appName = getResources().getString(R.string.app_name);
            HashMap<String, String> articleParams = new HashMap<>();
            if (activityTitle != null && !"".equals(activityTitle) && !appName.equals(activityTitle)) {
                articleParams.put("label-onStart", activityTitle);
            } else {
                activityTitle = activityInfo.name;
                articleParams.put("activity-onStart", activityTitle.substring(activityTitle.lastIndexOf(".") + 1));
                MagicPhotoApplication.getInstance();
                MagicPhotoApplication.appHelper.sendData(false);
            }
            articleParams.put("baseType-onStart", "baseActivity");
            FlurryAgent.logEvent("Activity_count", articleParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_to_right);
    }

    /**
     * While a receiver is held, later calls are ignored, pageName included. Only the first
     * subMessage is kept. ACTION_CLOSE_SYSTEM_DIALOGS is broadcast by the system when, for
     * example, the home key dismisses dialogs.
     */
    public void registerHomeReceiver(Context context, String pageName, String... subMessage) {
        if(homeReceiver == null) {
            homeReceiver = new HomePressReceiver();
            homeReceiver.pageName = pageName;
            if (subMessage != null && subMessage.length > 0) {
                homeReceiver.subMessage = subMessage[0];
            }
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeReceiver, intentFilter);
        }
    }

    /**
     * Needs the Context used at registration. Exceptions are swallowed, and in that case the field
     * stays set, so later register calls are still ignored.
     */
    public void unregisterHomeReceiver(Context context) {
        try {
            if(homeReceiver != null) {
                context.unregisterReceiver(homeReceiver);
                homeReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * The enter slide is applied right after launch so it replaces the default transition; finish
     * applies the reverse slide the same way.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }
}
