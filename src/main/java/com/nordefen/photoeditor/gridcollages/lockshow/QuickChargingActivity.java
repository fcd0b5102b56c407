/*
 * Shows a pager over the keyguard: a blank page at index 0 and, at index 1, a
 * sticker-recommendation fragment or a function-panel fragment, chosen by the intent's type extra.
 * onCreate loads the server configuration and local preferences, parses the intent, binds
 * MagicPhotoService, sets window flags and only then builds the pager, because initViewPager needs
 * launchType and the preferences. Swiping to the blank page finishes the activity and records
 * lastFinishMillis. When a lastMilliKey extra is given, the show timestamp and a daily counter are
 * written through the service, both while the sticker is prepared and again once the binder
 * connects.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseFragmentActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Notifications;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;

import java.util.ArrayList;
import java.util.List;

/**
 * Locker Activity, shown over the lock screen
 */

public class QuickChargingActivity extends BaseFragmentActivity{
    private ViewPager viewPager;
    private QuickChargingFragment functionPanelFragment;
    private List<Fragment> fragments;
    private LockScreenPagerAdapter pagerAdapter;
    /**
     * Holds a ShowType code; it defaults to FUNCTION_PANEL when the type extra is absent, and any
     * other code leaves only the blank page in the pager.
     */
    private int launchType;
    private LockScreenFragment stickerFragment; //贴纸推荐
    private SharedPreferences localStatPrefs;
    /**
     * Preference key names passed in the intent; both stay null when their extras are missing,
     * which disables the remote updates.
     */
    private String lastMilliKey;
    private String showCountKey;
    private StickerRecommendBean slRecommendSticker = null;
    /**
     * Static, so it keeps the latest finish time across instances of this activity within the
     * process.
     */
    public static long lastFinishMillis = 0;
    public enum ShowType {
        STICKER_RECOMMEND(0), FUNCTION_PANEL(1);
        public int code;
        ShowType(int code) {
            this.code = code;
        }
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            launchType = intent.getIntExtra("type", ShowType.FUNCTION_PANEL.code);
            if(intent.hasExtra("lastMilliKey")) {
                lastMilliKey = intent.getStringExtra("lastMilliKey");
            }
            if(intent.hasExtra("showCountKey")) {
                showCountKey = intent.getStringExtra("showCountKey");
            }
        }
    }

    /**
     * Must run after localStatPrefs is set, because it reads the stored sticker data from it.
     * loadRecommendStickers must fill recommendStickers before getSlRecommendSticker reads the
     * list.
     */
    private void prepareRecommendSticker() {
        loadRecommendStickers();

        // Picks one sticker from the filtered list using the stored show data, read with an empty
        // default when nothing has been saved yet.
        slRecommendSticker = PreferenceHelper.getSlRecommendSticker(localStatPrefs,
                localStatPrefs.getString("sl_recommend_sticker_show_data", ""), recommendStickers);
        Log.d("lianglei", "quickChar:" + (lastMilliKey != null) + "; " + !TextUtils.isEmpty(lastMilliKey) + "; " + (statService != null) + "; " + System.currentTimeMillis());
        //更新
        try {
            // Writes only when a key was passed and the binder is already connected; if it is not,
            // onServiceConnected performs the same update later.
            if(lastMilliKey != null && !TextUtils.isEmpty(lastMilliKey) && statService != null) {
                statService.updateLongShared(lastMilliKey, System.currentTimeMillis());
                // The counter key selects the daily limit: count_1 uses stickerDailyMax1 and
                // count_2 uses stickerDailyMax2; any other key updates only the timestamp.
                if("daily_sl_sticker_show_count_1".equals(showCountKey)) {
                    PreferenceHelper.DailyCallLimiter.updateRemote(statService, showCountKey, chargingState.stickerDailyMax1);
                } else if("daily_sl_sticker_show_count_2".equals(showCountKey)) {
                    PreferenceHelper.DailyCallLimiter.updateRemote(statService, showCountKey, chargingState.stickerDailyMax2);
                }
                Log.d("lianglei", "quickChar.updateSuccess:");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private List<StickerRecommendBean> recommendStickers = new ArrayList<>();
    private void loadRecommendStickers() {
        MarketDataLoader marketDataLoader = new MarketDataLoader(this);
        // Clearing first keeps repeated calls from adding the same stickers twice.
        recommendStickers.clear();
        List<StickerRecommendBean> stickerRecommends = marketDataLoader.getRecommendSticker();
        // Example: an incomplete sticker of type 7 is kept, while one of type 93, or any sticker
        // whose isComplete is true, is dropped.
        for (StickerRecommendBean srb : stickerRecommends) {
            // keep incomplete stickers, except types 93 and 15
            if (srb.type != 93 && srb.type != 15 && !srb.isComplete) {
                recommendStickers.add(srb);
                Log.d("lianglei", "SlSticker: "+ srb.type);
            }
        }
    }

    @Override
    public void finish() {
        // Every path that closes the activity goes through here, so the timestamp is recorded even
        // when the pager does not trigger the close.
        lastFinishMillis = System.currentTimeMillis();
        super.finish();
    }

    protected void initViewPager() {
        fragments = new ArrayList<>();
        // The blank page must stay at index 0, because selecting position 0 is what closes the
        // activity.
        fragments.add(new BlankFragment());

        if(launchType == ShowType.STICKER_RECOMMEND.code) {
            prepareRecommendSticker();
            stickerFragment = LockScreenFragment.newInstance(slRecommendSticker);
            fragments.add(stickerFragment);
        } else if(launchType == ShowType.FUNCTION_PANEL.code) {
            functionPanelFragment = new QuickChargingFragment();
            fragments.add(functionPanelFragment);
        }

        pagerAdapter = new LockScreenPagerAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the content page at index 1, so one swipe to the left reaches the blank page.
        viewPager.setCurrentItem(1, true);
        // With at most two pages, a limit of 3 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    lastFinishMillis = System.currentTimeMillis();
                    finish();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickcharge_screensaver);

        // chargingState supplies the daily limits used when the show counters are updated.
        chargingState = CommonUtils.getLocalServerConfiguration(this);

        localStatPrefs = PreferenceHelper.getLocalStatShared(this);

        parseIntent(getIntent());

        Intent statIntent = new Intent(this, MagicPhotoService.class);
        // Holds bindService's result; onDestroy reads it to decide whether to unbind.
        serviceBound = bindService(statIntent, statConnection, Context.BIND_AUTO_CREATE);

        if(getIntent().hasExtra("tag")) {
            Log.d("lianglei", "launchQuickCharge-4.tag: " + getIntent().getStringExtra("tag"));
        }

        //opened from the notification: cancel it
        if(getIntent().hasExtra("from") && "notification".equals(getIntent().getStringExtra("from"))) {
            Notifications.cancelSmartLockNotification(this);
            AppUtils2.updateBoostCharging(this, true);
        }

        // Lets the window show above the lock screen, dismiss a non-secure keyguard and cover the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The pager must be found before initViewPager sets its adapter.
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        // serviceBound becomes true once bindService succeeds in onCreate. It stays true after
        // onServiceDisconnected, so a bound connection is still released here.
        if(serviceBound) {
            unbindService(statConnection);
            statService = null;
            serviceBound = false;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Returning true consumes every key press, so keys such as back never reach the default
        // handling.
        return true;
    }

    /**
     * Stays null until onServiceConnected runs, and again after a disconnect, so each remote call
     * checks it first.
     */
    public MagicPhotoService2 statService = null;
    private boolean serviceBound = false;
    public ServiceConnection statConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cN, IBinder binder) {
            // Converts the raw binder into the MagicPhotoService2 interface, which
            // updateLongShared and the daily limiter use.
            statService = MagicPhotoService2.Stub.asInterface(binder);
            serviceBound = true;
            //更新
            try {
                if(lastMilliKey != null && !TextUtils.isEmpty(lastMilliKey) && statService != null) {
                    statService.updateLongShared(lastMilliKey, System.currentTimeMillis());
                    if("daily_sl_sticker_show_count_1".equals(showCountKey)) {
                        PreferenceHelper.DailyCallLimiter.updateRemote(statService, showCountKey, chargingState.stickerDailyMax1);
                    } else if("daily_sl_sticker_show_count_2".equals(showCountKey)) {
                        PreferenceHelper.DailyCallLimiter.updateRemote(statService, showCountKey, chargingState.stickerDailyMax2);
                    }
                    Log.d("lianglei", "quickChar.updateSuccess2:");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d("lianglei", "quickChar.connected:" + System.currentTimeMillis());
        }

        @Override
        public void onServiceDisconnected(ComponentName cN) {
            // Clearing the reference makes later updates skip the service until it connects again.
            statService = null;
        }
    };
}
