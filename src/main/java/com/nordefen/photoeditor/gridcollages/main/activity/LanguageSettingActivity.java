/*
 * Lets the user pick the app language from the names in R.array.language_style_summaries. The list
 * opens with the row for the current locale selected. Tapping a row marks it, then saves and
 * applies the matching locale. The new language code is passed to LocalService through its binder,
 * and the activity returns to SettingsActivity and finishes. The binder arrives asynchronously
 * after bindService in onCreate, so a tap made before the connection completes skips the service
 * update. Saving also passes the language to BatteryMonitor, re-initialises its ad data and
 * refreshes market categories on a background thread.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.LanguageAdapter;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.fentedex.ads.core.BatteryMonitor;

import java.util.Locale;

public class LanguageSettingActivity extends BaseAppCompatActivity {

    private ListView languageList;
    private LanguageAdapter languageAdapter;
    /**
     * Null until onServiceConnected runs. The tap handler checks it before use.
     */
    private LocalService.LocalBinder localBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localBinder = (LocalService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Maps the locale's language code to a display name: "en" gives "English", any code containing
     * "zh" gives "中文", and every other code falls back to "English". It returns the index of the
     * last entry equal to that name, or 0 when no entry matches. For example, with an array
     * {"English", "中文"} and a "zh" locale, it returns 1.
     */
    private int findCurrentLanguageIndex(String[] languages) {
        int index = 0;
        String currentLanguage = "";
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().equals("en")) {
            currentLanguage = "English";
        } else if (locale.getLanguage().contains("zh")) {
            currentLanguage = "中文";
        } else {
            currentLanguage = "English";
        }
        for (int i = 0; i < languages.length; i++) {
            if (currentLanguage.equals(languages[i])) {
                index = i;
            }
        }
        return index;
    }

    private void initViews() {
        languageList = (ListView) findViewById(R.id.language_list);
        String[] languages = getResources().getStringArray(R.array.language_style_summaries);
        int currentLanguageIndex = findCurrentLanguageIndex(languages);
        languageAdapter = new LanguageAdapter(LanguageSettingActivity.this, languages, currentLanguageIndex);
        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked selected before the screen is left, so the change is visible
                // for the moment the list remains on screen.
                languageAdapter.setSelectIndex(position);
                languageAdapter.notifyDataSetChanged();
                // Must run before the next line, which reads the locale that applyLanguage has
                // just set on the configuration.
                applyLanguage(position);
                if (localBinder != null) {
                    localBinder.updateLanguage(getResources().getConfiguration().locale.getLanguage());
                }
                Intent intent = new Intent(LanguageSettingActivity.this, SettingsActivity.class);
                // With CLEAR_TOP, any activities above an existing SettingsActivity in this task
                // are removed, and this activity then finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Looks up the tapped name in the same array again. An exact "English" maps to Locale.ENGLISH
     * and any name containing "中文" maps to Locale.CHINESE. Any other name changes nothing.
     */
    private void applyLanguage(int position) {
        String language = getResources().getStringArray(R.array.language_style_summaries)[position];
        if (language.equals("English")) {
            Locale aLocale = Locale.ENGLISH;
            saveLangusge(aLocale.getLanguage());
            switchLanguage(aLocale);
        } else if (language.contains("中文")) {
            Locale aLocale = Locale.CHINESE;
            saveLangusge(aLocale.getLanguage());
            switchLanguage(aLocale);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        // A missing toolbar view or a null support action bar throws a NullPointerException. It is
        // printed and the screen is built without the toolbar setup.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.language_settings_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setTitle(R.string.language);
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initViews();
        Intent intent = new Intent(this, LocalService.class);
        // BIND_AUTO_CREATE starts LocalService if it is not already running. The binder is
        // delivered later to serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws if the connection is not registered. That exception is caught
            // here so that super.onDestroy still runs.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // There is no break, but this is the last case, so control goes straight on to the
                // super call and its return value.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The steps run in order: persist "lion_language", update BatteryMonitor, re-initialise ad
     * data, then refresh the market. An exception in any step is printed and the steps after it
     * are skipped.
     */
    public void saveLangusge(String language) {

        try {
            // store the language setting
            PreferenceHelper.getLocalSettingShared(LanguageSettingActivity.this).edit()
                    .putString("lion_language", language).apply();

            BatteryMonitor.getInstance(getApplicationContext()).setLanguage(language);
            // re-initialize ad sources
            BatteryMonitor.getInstance(getApplicationContext()).initAdData(true);

            // reload market categories
            updateMarket();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换语言
     */
    @SuppressWarnings("deprecation")
    public void switchLanguage(Locale aLocale) {
        // Changes the locale on the current Configuration object and pushes it through
        // updateConfiguration. Resources looked up afterwards use the new locale, while views
        // already on screen keep their text.
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = aLocale;
        resources.updateConfiguration(config, dm);
    }

    public void updateMarket() {
        // Runs on a new thread so that the commit calls and the market loading do not block the
        // tap handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences localStatShared = PreferenceHelper
                        .getLocalStatShared(LanguageSettingActivity.this);
                // The stored update time is zeroed with a synchronous commit before
                // getMarketCategory receives the same preferences. After that call returns, the
                // time is set to the current moment.
                localStatShared.edit().putLong("last_market_update_time", 0).commit();

                MarketDataLoader marketDataLoader = new MarketDataLoader(
                        LanguageSettingActivity.this);
                marketDataLoader.getMarketCategory(localStatShared);
                localStatShared.edit()
                        .putLong("last_market_update_time", System.currentTimeMillis())
                        .commit();
            }
        }).start();
    }
}
