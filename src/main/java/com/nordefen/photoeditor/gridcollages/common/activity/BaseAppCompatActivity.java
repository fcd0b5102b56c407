/*
 * Base activity that applies a stored Chinese-or-English locale at creation, colors the status
 * bar, adds slide animations to one-argument startActivity and to finish, and logs each start and
 * resume to Flurry analytics. Subclasses read the "from" and "ever_from" intent extras to learn
 * how they were reached, swap fragments inside R.id.fragment_holder, and can pair
 * registerHomeReceiver with unregisterHomeReceiver to watch system-dialog dismissals. The Flurry
 * session opens in onStart and closes in onStop, so each start has a matching end.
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.common.broadcast.HomePressReceiver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;

public class BaseAppCompatActivity extends AppCompatActivity {

  public boolean fullScreen;

  /**
   * Non-null only while a receiver registered through registerHomeReceiver is held; it blocks a
   * second registration and tells unregisterHomeReceiver whether there is anything to remove.
   */
  private HomePressReceiver homeReceiver;



  /**
   * Returns null when the launching intent has no "from" extra; isFrom uses TextUtils.equals, so
   * isFrom(null) is true in that case, and the same holds for the "ever_from" pair.
   */
  protected String from() {
    return getIntent().getStringExtra("from");
  }

   protected String everFrom(){
    return getIntent().getStringExtra("ever_from");
  }

  public boolean isEverFrom(String key) {
    String everFrom = getIntent().getStringExtra("ever_from");
    return TextUtils.equals(everFrom, key);
  }

  protected boolean isFrom(String key) {
    String from = getIntent().getStringExtra("from");
    return TextUtils.equals(from, key);
  }

  /**
   * The exit animation is set after super.finish(), so the closing screen slides out to the right
   * while the one below slides in from the left.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransitionExit();
  }

  /**
   * Only this one-argument overload is overridden, so callers that use other start methods get no
   * enter animation.
   */
  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    overridePendingTransitionEnter();
  }

  /**
   * The unchecked cast takes whatever type the caller assigns to; a wrong target type fails with
   * ClassCastException at the assignment, and an unknown id gives null.
   */
  @SuppressWarnings("unchecked")
  public final <T extends View> T getView(int id) {
    return (T) findViewById(id);
  }

  /**
   * initLanguage catches its own exceptions, so this catch only reacts to super.onCreate failing;
   * the status bar is colored in either case because that call sits outside the try.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      initLanguage();
    } catch (Exception e) {
      finish();
      e.printStackTrace();
    }
    setStatusBarColor(R.color.main_status_bar_bg_color);
  }

  protected void overridePendingTransitionEnter() {
    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
  }

  protected void overridePendingTransitionExit() {
    overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_to_right);
  }

  /**
   * getSupportActionBar() returns null when the theme has no action bar and none was set, so these
   * toolbar helpers need one in place.
   */
  public void hideToolbar(boolean hide) {
    if (hide) {
      getSupportActionBar().hide();
    } else {
      getSupportActionBar().show();
    }
  }

  public void updateToolbarTitle(int titleID) {
    getSupportActionBar().setTitle(titleID);
  }

  public void updateToolbarTitle(String title) {
    getSupportActionBar().setTitle(title);
  }

  /**
   * Changes the Configuration of this activity's Resources in place and pushes it back with
   * updateConfiguration, so resources resolved after the call use the new locale.
   */
  private void setLocale(Locale locale) {
    Resources resources = getResources();
    Configuration config = resources.getConfiguration();
    DisplayMetrics dm = resources.getDisplayMetrics();
    config.locale = locale;
    resources.updateConfiguration(config, dm);
  }

  /**
   * The "lion_language" preference holds "zh" or "en"; any stored value containing "zh" selects
   * Chinese and every other value English. On first run the device language decides: a device set
   * to zh_TW yields "zh", stores "zh" and picks Locale.CHINESE, while fr stores "en". apply()
   * saves the choice asynchronously.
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
          PreferenceHelper.getLocalSettingShared(this)
              .edit()
              .putString("lion_language", "zh")
              .apply();
          setLocale(Locale.CHINESE);
        } else {
          PreferenceHelper.getLocalSettingShared(this)
              .edit()
              .putString("lion_language", "en")
              .apply();
          setLocale(Locale.ENGLISH);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Logs an "Activity_count" event on each resume. When the manifest label is empty or equals the
   * app name, the event is keyed by the simple class name; otherwise by the label. Exceptions such
   * as NameNotFoundException are only printed, so analytics never interrupts the resume.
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
        // lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name;
        // "com.x.EditActivity" becomes "EditActivity".
        name = name.substring(name.lastIndexOf(".") + 1);
        eventHashMap.put("activity", name);

      } else {
        eventHashMap.put("label", label);
      }
      eventHashMap.put("baseType", "baseAppCompatActivity");
      FlurryAgent.logEvent("Activity_count", eventHashMap);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Registers on the given context, so unregisterHomeReceiver needs that same context. Only
   * message[0] is kept as subMessage; calls while a receiver is held change nothing, pageName
   * included.
   */
  public void registerHomeReceiver(Context context, String pageName, String... message) {
    if (homeReceiver == null) {
      homeReceiver = new HomePressReceiver();
      homeReceiver.pageName = pageName;
      if(message != null && message.length > 0) {
        homeReceiver.subMessage = message[0];
      }
      // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, which includes
      // pressing Home or opening recent apps.
      IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
      context.registerReceiver(homeReceiver, homeFilter);
    }
  }

  /**
   * Exceptions, such as IllegalArgumentException when the context never registered this receiver,
   * are swallowed, and homeReceiver then stays set.
   */
  public void unregisterHomeReceiver(Context context) {
    try {
      if (homeReceiver != null) {
        context.unregisterReceiver(homeReceiver);
        homeReceiver = null;
      }
    } catch (Exception e) {

    }
  }


  /**
   * A fragment not yet added is added hidden in one transaction and shown in a second; other
   * fragments in the holder stay visible. commitAllowingStateLoss lets this run after state is
   * saved, but the change can be lost if the activity is later restored.
   */
  protected void switchFragment(Fragment fragment) {
    if (!fragment.isAdded()) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_holder, fragment)
          .hide(fragment)
          .commitAllowingStateLoss();
    }
    getSupportFragmentManager().beginTransaction()
        .show(fragment)
        .commitAllowingStateLoss();
  }

  /**
   * from may be null, as for the first fragment shown; after when is shown, the options menu is
   * rebuilt so the visible fragment's items apply.
   */
  protected void switchFragment(Fragment from, Fragment when) {
    if (from != null && from.isAdded()) {
      getSupportFragmentManager()
          .beginTransaction()
          .hide(from)
          .commitAllowingStateLoss();
    }

    if (!when.isAdded()) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_holder, when)
          .hide(when)
          .commitAllowingStateLoss();
    }
    getSupportFragmentManager().beginTransaction()
        .show(when)
        .commitAllowingStateLoss();
    supportInvalidateOptionsMenu();
  }

  /**
   * Uses the same label-or-class-name keying as onResume, with "-onStart" keys. Only in the
   * class-name case does it call sendData: true when the name matches the simple name of
   * Shortcuts.mainActivityClass, false otherwise.
   */
  private void reportActivityOnStart() {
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

        Log.d("janedoe", "PostStatisticsData  -  name:" + name +
            "; simpleName:" + Shortcuts.mainActivityClass.getSimpleName() + "; " +( name.equals(Shortcuts.mainActivityClass.getSimpleName())));
        if(name.equals(Shortcuts.mainActivityClass.getSimpleName()))
          MagicPhotoApplication.getInstance().appHelper.sendData(true);
        else MagicPhotoApplication.getInstance().appHelper.sendData(false);
      } else {
        eventHashMap.put("label-onStart", label);
      }
      eventHashMap.put("baseType-onStart", "baseAppCompatActivity");
      FlurryAgent.logEvent("Activity_count", eventHashMap);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The session start and the start event both come before super.onStart.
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

  /**
   * Does nothing below API 21, where Window has no status bar color. The translucent flag must be
   * cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for the color to show; an unknown colorId
   * falls back to the main status bar color.
   */
  protected void setStatusBarColor(int colorId) {
    if(Build.VERSION.SDK_INT >= 21){
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      try {
        window.setStatusBarColor(getResources().getColor(colorId));
      } catch (Resources.NotFoundException e) {
        window.setStatusBarColor(
            getResources().getColor(R.color.main_status_bar_bg_color
        ));
      }
    }
  }
}
