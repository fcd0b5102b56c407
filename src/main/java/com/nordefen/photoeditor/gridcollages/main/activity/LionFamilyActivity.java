/*
 * Shows the "lion_family" app list from AdDataRepository as one featured app plus a grid of the
 * others. Tapping any app opens it if it is installed or opens its download link if not. onCreate
 * reads the optional "top_pkg" extra, then runs initView before initData, because initView creates
 * the adList that initData fills and the adapter displays. When a featured app is found, updateUi
 * fills the header and refreshes the grid, and BatteryMonitor is told a multi-ad show has begun.
 * Otherwise only the loading layout stays visible. Each tap reports the app to BatteryMonitor and
 * logs a Flurry event with its package.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdDataRepository;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.views.MyGridView;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.FamilyAppsAdapter;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.fentedex.ads.core.AppInfo;
import com.fentedex.ads.core.BatteryMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LionFamilyActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private View loadingLayout;
    private ScrollView contentLayout;
    /**
     * Package name taken from the "top_pkg" extra. It stays null when the extra is absent.
     */
    private String topPkg;
    private AppInfo topAppData;
    /**
     * The same list object is handed to FamilyAppsAdapter, so items added in initData appear once
     * notifyDataSetChanged runs in updateUi.
     */
    private List<AppInfo> adList;
    private MyGridView gridView;
    private FamilyAppsAdapter adapter;
    private View topAppLayout;

    /**
     * Splits the repository list into the featured app and the grid. For example, with apps [A, B,
     * C] and topPkg equal to B's package, the featured app is B and the grid is [A, C]. With no
     * topPkg the featured app is A and the grid is [B, C]. A one-app list leaves the grid empty,
     * and a null list leaves topAppData null.
     */
    public void initData() {

        List<AppInfo> appList = AdDataRepository.getInstance(getApplicationContext())
                .getAllAdDataWithSourceType("lion_family");

        if (appList != null) {

            // When topPkg is given but no app has that package, the first app becomes the top one
            // and the rest fill the grid.
            if (!TextUtils.isEmpty(topPkg)) {
                for (int i = 0; i < appList.size(); i++) {
                    if (topPkg.equals(appList.get(i).packageName)) {
                        topAppData = appList.get(i);
                        break;
                    }
                }
                if (topAppData == null && appList.size() > 0) {
                    topAppData = appList.get(0);
                }
                if (topAppData != null) {
                    // The featured app is removed from appList before the remainder is copied, so
                    // it never appears in the grid as well.
                    appList.remove(topAppData);
                    adList.addAll(appList);
                }
            } else {
                topAppData = appList.size() > 0 ? appList.get(0) : null;
                // subList(1, size) copies everything after the first app. The size check skips the
                // copy when there is nothing after it.
                if (appList.size() > 1) {
                    adList.addAll(appList.subList(1, appList.size()));
                }
            }
        }
    }

    public void initView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        topAppLayout = findViewById(R.id.top_app_layout);
        topAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is passed as the position, unlike grid taps, which pass their position of 0
                // or more.
                openOrInstallApp(topAppData, -1);
                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.clear();
                eventData.put("family_pkg", topAppData != null ? topAppData.packageName : "topAppData is null");
                FlurryAgent.logEvent("LionFamily", eventData);
            }
        });
        gridView = (MyGridView) findViewById(R.id.layout_gridview);
        // A transparent selector replaces the grid's default highlight on touch.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adList = new ArrayList<AppInfo>();
        adapter = new FamilyAppsAdapter(this, adList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Only when "from" is "toolbar" does back open Shortcuts.mainActivityClass with CLEAR_TOP
        // before finishing. Every other case simply finishes.
        if (getIntent().hasExtra("from")) {
            if ("toolbar".equals(getIntent().getStringExtra("from"))) {
                Intent intent = new Intent(LionFamilyActivity.this,
                        Shortcuts.mainActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lion_family);
        contentLayout = (ScrollView) findViewById(R.id.content_layout);
        loadingLayout = findViewById(R.id.lion_family_loading_layout);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent().hasExtra("top_pkg")) {
            topPkg = getIntent().getStringExtra("top_pkg");
        }
        // initView must come before initData, because initData adds to adList and initView is
        // where adList is created.
        initView();
        initData();
        // The content is shown, and the ad show reported as begun, only when initData produced a
        // featured app.
        if (topAppData != null) {
            updateUi();
            BatteryMonitor.getInstance(getApplicationContext()).onMultiAdsShowBegin(
                    "lion_family");
        } else {
            // With no featured app the screen stays on the loading layout, the same state initView
            // set up.
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        FlurryAgent.logEvent("LionFamily");
    }

    @Override
    protected void onDestroy() {
        // Reports the "lion_family" show to BatteryMonitor when the screen is destroyed. This
        // happens on every destroy, whichever branch onCreate took.
        BatteryMonitor.getInstance(getApplicationContext()).onMultiAdsShowSuccess("lion_family");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position maps straight into adList because the adapter was built on this same list.
        AppInfo adData = adList.get(position);
        openOrInstallApp(adData, position);
        HashMap<String, String> eventData = new HashMap<String, String>();
        eventData.clear();
        eventData.put("family_pkg", adData != null ? adData.packageName : "adData is null");
        FlurryAgent.logEvent("LionFamily", eventData);
    }

    /**
     * data must not be null, because its packageName is read before any check. An installed app is
     * started from its launch intent in a new task. Any exception there, including a null intent
     * for a package with no launcher entry, is printed. Otherwise downloadUrl is opened with
     * ACTION_VIEW.
     */
    public void openOrInstallApp(AppInfo data, int position) {
        BatteryMonitor.getInstance(getApplicationContext()).onClickAd("lion_family", data);
        if (CommonUtils.isAppInstalled(this, data.packageName)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    data.packageName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                Uri uri = Uri.parse(data.downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The view intent is pinned to the Play Store package only when that package is
                // installed. Otherwise any handler may open the link.
                if (CommonUtils.isAppInstalled(this, "com.android.vending")) {
                    intent.setPackage("com.android.vending");
                }
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the pinned intent finds no activity, the same link is retried without a
                // package, so another app such as a browser can handle it.
                try {
                    Uri uri = Uri.parse(data.downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }

    }

    /**
     * Requires topAppData to be non-null. An exception while filling the header stops the
     * remaining header steps, but the grid is still refreshed and the view still scrolled.
     */
    public void updateUi() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        try {
            ImageView topAppBgImg = (ImageView) findViewById(R.id.top_app_big_img);
            ImageLoader.loadImageWithoutCache(this, topAppData.bannerUrl, topAppBgImg);
            ImageView topAppIcon = (ImageView) findViewById(R.id.top_app_logo);
            ImageLoader.loadImageWithoutCache(this, topAppData.iconUrl, topAppIcon);
            ((TextView) findViewById(R.id.top_app_name)).setText(topAppData.appName);
            ((TextView) findViewById(R.id.top_app_desc)).setText(topAppData.description);
            ((TextView) findViewById(R.id.top_app_comments_count)).setText(" " + topAppData.commentCount);
            TextView topAppBtnText = ((TextView) findViewById(R.id.top_app_btn_text));
            // An installed app shows the use-now string. Otherwise a non-empty buttonText from the
            // data is used, and failing both the button keeps its layout text.
            if (CommonUtils.isAppInstalled(this, topAppData.packageName)) {
                topAppBtnText.setText(getString(R.string.use_now));
            } else if (!TextUtils.isEmpty(topAppData.buttonText)) {
                topAppBtnText.setText(topAppData.buttonText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // Scrolls the content 20 pixels down from the top.
        contentLayout.smoothScrollTo(0,20);
    }

}
