/*
 * Hosts a pager with sticker and filter pages and a bottom navigation bar that stays in sync with
 * the pager in both directions. The integer "from" extra picks the starting tab and the analytics
 * label. onCreate creates the handler, reads the server configuration and builds the pages. A
 * self-reposting handler message then hides the loading overlay once a time limit passes or the
 * sticker page reports its header ad loaded. Tab taps, page changes and each page's itemClicked
 * flag decide whether back-press logs a no-action exit. OK results from child screens are passed
 * to the caller, and camera entries post a CameraHelper event.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.camera.misc.CameraHelper;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdDisplayHelper;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderHeap;
import com.nordefen.photoeditor.gridcollages.holder.NullFreeAdHeap;
import com.nordefen.photoeditor.gridcollages.market.adapter.CategoryPagerAdapter;
import com.nordefen.photoeditor.gridcollages.market.fragment.EffectStickerFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.ErrorFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.FilterListFragment;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Notifications;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 聚合了滤镜，特效的页面 分发页面
 * 对应的统计key：EffectsActivity
 */
public class EffectsActivity extends BaseAppCompatActivity implements Handler.Callback {

    /**
     * This is static, so it is shared by every instance and holds the value stored by the latest
     * onCreate. postCameraEvent, onBackPressed and onActivityResult read it later.
     */
    public static int entryFrom;
    PreferenceHelper.DailyCallLimiter interstitialCallback;
    private CategoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private BottomNavigationView navigationView;
    private MenuItem checkedMenuItem;
    /**
     * Tab taps and page changes set this, and checkAnyPageAction also sets it from the pages. It
     * is only read in onBackPressed.
     */
    private boolean hasAction;//是否点击了页面
    private View loadingLayout;
    private long startTime;
    private ServerConfiguration serverConfig;
    /**
     * This identifies the loading-check message, and onDestroy removes pending checks by this
     * value.
     */
    private final int loadMsgWhat = 16;
    /**
     * pages.get(0) 特效的滤镜
     * pages.get(1) 滤镜
     */
    private SparseArray<ErrorFragment> pages = new SparseArray<>();
    /**
     * The pip and art cases can only fire if those menu items exist. initEffectPages removes both,
     * so only the sticker and filter tabs reach this switch.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true shows the tapped item as selected. Moving the pager fires
            // onPageSelected only if the page actually changes.
            switch (item.getItemId()) {
                case R.id.navigation_sticker:
                    viewPager.setCurrentItem(EffectPage.PAGE_STICKER.index);//0
                    hasAction = true;
                    break;
                case R.id.navigation_filter:
                    viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index);//1
                    hasAction = true;
                    break;
                case R.id.navigation_pip:
                    viewPager.setCurrentItem(EffectPage.PAGE_PIP.index);//2
                    hasAction = true;
                    break;
                case R.id.navigation_art:
                    viewPager.setCurrentItem(EffectPage.PAGE_ART.index);//3
                    hasAction = true;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Carries pager swipes back onto the bottom menu. It also runs page-specific work and ad work
     * each time a page becomes current.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The whole body sits in one try, so a missing menu item or page only prints a stack
            // trace. The menu position is used directly as the page index.
            try {
                // Before the first page change nothing is remembered yet, so the item at position
                // 0 is unchecked instead.
                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(false);
                } else {
                    navigationView.getMenu().getItem(0).setChecked(false);
                }
                navigationView.getMenu().getItem(position).setChecked(true);
                checkedMenuItem = navigationView.getMenu().getItem(position);
                hasAction = true;
                pages.get(position).onPageSelected();
                if (!NetworkUtils.isNetworkConnected(EffectsActivity.this)) {
                    Toaster.show(getString(R.string.connection_error), Toast.LENGTH_LONG);
                }

                // Every page change tries to show an ad. A stashed ad opens AdStyle2Activity,
                // keyed by the heap class name. Otherwise an interstitial is attempted from
                // NullFreeAdHeap.retrieve().
                if (AdHolderHeap.hasAvailableAd()) {

                    AdStyle2Activity.start(EffectsActivity.this, AdHolderHeap.class.getSimpleName());
                } else {
                    AdDisplayHelper.showHeapInterstitial(NullFreeAdHeap.retrieve(), interstitialCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private Handler handler;

    /**
     * This needs handler and serverConfig set beforehand, because it reads serverConfig's ad flags
     * and posts through handler.
     */
    private void initEffectPages() {
        viewPager = (ViewPager) findViewById(R.id.effects_viewpager);
        navigationView = (BottomNavigationView) findViewById(R.id.effects_navigation);
        disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);

        // Guards against a null toolbar or action bar by printing the trace instead of failing.
        try {
            Toolbar toolbar = findViewById(R.id.effects_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The sticker page is built with true only when both native ad flags in the server
        // configuration are off.
        pages.put(EffectPage.PAGE_STICKER.index, EffectStickerFragment.newInstance(!serverConfig.nativeAdmobEnabled && !serverConfig.nativeFbAdEnabled));
        pages.put(EffectPage.PAGE_FILTER.index, new FilterListFragment());

        // After these removals only the sticker and filter tabs remain, matching the two fragments
        // stored in pages.
        navigationView.getMenu().removeItem(R.id.navigation_art);
        navigationView.getMenu().removeItem(R.id.navigation_pip);

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), this, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With pages.size() equal to 2, both fragments are kept alive while off-screen.
        viewPager.setOffscreenPageLimit(pages.size());

        loadingLayout = findViewById(R.id.loading_layout);
        startTime = System.currentTimeMillis();
        // The first loading check runs 800 ms from now. handleMessage keeps reposting it until the
        // overlay can be hidden.
        Message msg = new Message();
        msg.what = loadMsgWhat;
        handler.sendMessageDelayed(msg, 800);

        // The flag defaults to true and is set to false right away, so it reads true only on the
        // first run until preferences are cleared. Nothing else here reads it.
        boolean isFirstLoad = PreferenceHelper.getLocalVarShared(this).getBoolean("first_login_effect", true);
        if (isFirstLoad) {
            PreferenceHelper.getLocalVarShared(this).edit().putBoolean("first_login_effect", false).apply();

        }
    }

    /**
     * Folds each page's itemClicked flag into hasAction, so a click inside any page counts as an
     * action even without a tab change.
     */
    private void checkAnyPageAction() {
        for (int i = 0; i < pages.size(); i++) {
            ErrorFragment errorFragment = pages.valueAt(i);
            Log.d("lianglei", "checkAnyAction: " + errorFragment.getClass().getName() + "; " + errorFragment.itemClicked);
            if (errorFragment.itemClicked) {
                hasAction = true;
            }
        }
    }

    private void postCameraEvent() {
        // entered from the camera filter (64) or camera sticker (83) page
        if (entryFrom == 64 || entryFrom == 83) {
            // A new CameraHelper is posted on the default EventBus for any subscriber.
            EventBus.getDefault().post(new CameraHelper());
        }
    }

    /**
     * Turns off the bottom bar's shifting mode by writing the private mShiftingMode field through
     * reflection. It then clears shifting on each item and sets each item's checked state again so
     * the view updates. If the field is missing or cannot be written, the error is logged and the
     * loop is skipped, because the write comes first.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        // Must exist before initEffectPages, which posts the first loading message through it.
        handler = new Handler(this);
        serverConfig = CommonUtils.getLocalServerConfiguration(this);
        // The value is -1 when the extra is absent, which falls to the default case below.
        entryFrom = getIntent().getIntExtra("from", -1);
        initEffectPages();

        // The map is logged once, as the EffectsActivity event, after the switch. Cases 132 to 135
        // only pick a tab, so for them the event goes out with an empty map.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.clear();
        switch (entryFrom) {
            case 64:
                paramMap.put("v2_MarketPipe", "fromCameraFilter");
                viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index);
                break;
            case 83:
                paramMap.put("v2_MarketPipe", "fromCameraSticker");
                viewPager.setCurrentItem(EffectPage.PAGE_STICKER.index);
                break;
            case 81:
                paramMap.put("v2_MarketPipe", "fromBeautySticker");
                viewPager.setCurrentItem(EffectPage.PAGE_STICKER.index);// 跳转到特效
                break;
            case 65:
                paramMap.put("v2_MarketPipe", "fromBeautyFilter");
                viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index); //跳转到滤镜
                break;
            case 66:
                paramMap.put("v2_MarketPipe", "fromNotification");
                viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index);
                Notifications.cancelFilterNotification(this);
                break;
            case 96:
                paramMap.put("v2_MarketPipe", "localMagic");
                viewPager.setCurrentItem(EffectPage.PAGE_ART.index);
                break;
            case 113:
                paramMap.put("v2_MarketPipe", "fromPIP");
                viewPager.setCurrentItem(EffectPage.PAGE_PIP.index);
                break;
            case 129:
                paramMap.put("v2_MarketPipe", "fromMainFunction");
                viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index);
                break;
            case 130:
                paramMap.put("v2_MarketPipe", "fromMainGuide");
                viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index);
                break;
            case 112:
                paramMap.put("v2_MarketPipe", "fromMainFuntionToPip");
                viewPager.setCurrentItem(EffectPage.PAGE_PIP.index);
                break;
            case 131:
                paramMap.put("v2_MarketPipe", "fromMainFunction");
                viewPager.setCurrentItem(EffectPage.PAGE_STICKER.index);
                break;
            // Entries 82 and 80 leave the pager on its initial page 0, the sticker tab.
            case 82:
                paramMap.put("v2_MarketPipe", "fromMainTop");
                break;
            case 80:
                paramMap.put("v2_MarketPipe", "fromMainList");
                break;
            case 132:
            case 134:
                viewPager.setCurrentItem(EffectPage.PAGE_STICKER.index);// 跳转到特效
                break;
            case 133:
            case 135:
                viewPager.setCurrentItem(EffectPage.PAGE_FILTER.index); //跳转到滤镜
                break;
            default:
                paramMap.put("v2_MarketPipe", "fromMainPageDefault");
                break;
        }
        AppUtils2.logEvent(this, "EffectsActivity", paramMap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow routes into onBackPressed, so both paths share the exit logic below.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The redirects, logging and ad launch below still
        // run within the same call.
        super.onBackPressed();
        // When this is the only activity in its task, the main activity class from Shortcuts is
        // started with CLEAR_TOP, and then the camera event is posted.
        if (isTaskRoot()) {
            Intent mIntent = new Intent(this, Shortcuts.mainActivityClass);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            postCameraEvent();
        } else if (112 == entryFrom) {
            //跳转到物品PIP贴图页面
            Intent pipActivity = new Intent(this, EffectPIPActivity.class);
            // Entry 112 instead opens EffectPIPActivity with fixed extras and posts the camera
            // event.
            pipActivity.putExtra("from", "beauty");
            pipActivity.putExtra("zipFileName", "frame1");
            pipActivity.putExtra("stashUri", true);
            startActivity(pipActivity);
            postCameraEvent();
        }

        checkAnyPageAction();
        // Every exit without an action is logged. The extra first-enter event is logged only once,
        // because its flag flips to false afterwards.
        if (!hasAction) {
            //无操作退出数据统计
            AppUtils2.logEvent(this, "特效-无操作退出");
            boolean effectsFirstEnter = PreferenceHelper.getLocalVarShared(this).getBoolean("effectsFirstEnter", true);
            if (effectsFirstEnter) {
                AppUtils2.logEvent(this, "特效-首次进入-无操作退出");
                PreferenceHelper.getLocalVarShared(this).edit().putBoolean("effectsFirstEnter", false).apply();
            }
        }
        // An ad screen is started on every back press whichever branch ran above, and then finish
        // is called explicitly.
        AdStyle2Activity.start(this, AdHolderHeap.class.getSimpleName());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay when leaving, so it is gone on return even if no check has hidden it
        // yet.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        NativeAdManager.getInstance().tryPreLoadAd();
    }

    @Override
    protected void onDestroy() {
        try {
            Log.d("lianglei", "effects memory cleaning..");
            // Clears Glide's in-memory cache for the application. A failure only prints a stack
            // trace, so destruction continues.
            Glide.get(MagicPhotoApplication.getInstance()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops any pending loading check so handleMessage cannot run on this activity after
        // destruction.
        handler.removeMessages(loadMsgWhat);
        super.onDestroy();
    }

    /**
     * Wraps each ad filled by AdLoader2 in an AdHolder tagged with the EFFECT scene. It then
     * stashes the holder in AdHolderHeap, which onPageSelected checks for an available ad.
     */
    AdLoader2.FillListener loadListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object obj) {
            AdHolderHeap.stash(AdHolder.newInstance(obj, AdHolder.AdScene.EFFECT));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result leaves this activity open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 34:
                    // The child's result is passed up unchanged. postCameraEvent still runs after
                    // finish, because finish only schedules the close.
                    setResult(RESULT_OK, data);
                    finish();
                    postCameraEvent();
                    break;
                case 32: {
                    // For the camera sticker entry, the result intent is cloned, pointed at
                    // CameraActivity and started. The early return skips setResult and the camera
                    // event.
                    if (entryFrom == 83) {
                        Intent intent = (Intent) data.clone();
                        intent.setClass(this, CameraActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    setResult(RESULT_OK, data);
                    finish();
                    postCameraEvent();
                    break;
                }
                // Same as request 34 except that no camera event is posted.
                case 33:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case loadMsgWhat:
                int effectLoadMillis = serverConfig.effectLoadMillis;
                // The overlay hides when either condition holds. Example: with effectLoadMillis
                // 3000 and no header ad, checks run near 800, 1600, 2400 and 3200 ms, and the
                // overlay hides at the 3200 ms check. The indexOfKey test keeps the cast from
                // running when no sticker page exists.
                if (System.currentTimeMillis() - startTime > effectLoadMillis || (pages.indexOfKey(EffectPage.PAGE_STICKER.index) >= 0 && ((EffectStickerFragment) pages.get(EffectPage.PAGE_STICKER.index)).isHeaderAdLoaded())) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    Message msg1 = new Message();
                    msg1.what = loadMsgWhat;
                    handler.sendMessageDelayed(msg1, 800);
                }
                break;
        }
        // Returning true marks every message as handled, including unknown ones.
        return true;
    }

    /**
     * Maps each tab to its pager index. PAGE_ART is 3 and PAGE_PIP is 2, so declaration order
     * differs from index order. Code here reads only index, never the ordinal.
     */
    public enum EffectPage {

        PAGE_STICKER(0),
        PAGE_FILTER(1),
        PAGE_ART(3),
        PAGE_PIP(2);

        int index;

        EffectPage(int index) {
            this.index = index;
        }
    }
}
