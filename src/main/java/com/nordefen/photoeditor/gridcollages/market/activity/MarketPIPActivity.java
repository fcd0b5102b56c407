/*
 * Shows one picture-in-picture fragment under a toolbar. A loading overlay is hidden only once a
 * minimum wait has passed and the fragment also reports its data loaded. onCreate stores the
 * "from" extra and creates the handler, then initPipPage adds the fragment, reads the server
 * configuration and posts the first check. That check reposts itself every 800 ms until the
 * overlay is hidden. Back-press either opens EffectPIPActivity for entry 112 or calls the activity
 * tracker's finishActivityAboveClassName with NewMainActivity.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.ads.NativeAdManager;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.market.fragment.EffectPipFragment;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

public class MarketPIPActivity extends BaseAppCompatActivity implements Handler.Callback {

    /**
     * This is static, so it is shared by every instance; onBackPressed reads it.
     */
    public static int entryFrom;
    public static String fromSource;
    private View loadingLayout;
    private long startTime;
    private ServerConfiguration serverConfig;
    private final int loadMsgWhat = 16;
    private EffectPipFragment pipFragment;
    private Handler handler;

    private void initPipPage() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.art_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            toolbar.setTitle(R.string.pip_text);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        pipFragment = EffectPipFragment.newInstance("");
        // commitAllowingStateLoss commits even if the activity state has already been saved,
        // instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_containter, pipFragment).commitAllowingStateLoss();

        // serverConfig is loaded here, before the first check fires 800 ms later and reads
        // effectLoadMillis from it.
        serverConfig = CommonUtils.getLocalServerConfiguration(this);
        loadingLayout = findViewById(R.id.loading_layout);
        startTime = System.currentTimeMillis();
        Message msg = new Message();
        msg.what = loadMsgWhat;
        handler.sendMessageDelayed(msg, 800);
    }

    private void reportActivityOnStart() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_pip);
        // The value is -1 when the extra is missing, which takes the else branch on back.
        entryFrom = getIntent().getIntExtra("from", -1);
        fromSource = this.everFrom();
        // Must be created before initPipPage, which posts through it.
        handler = new Handler(this);
        initPipPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
        // The default back handling runs first, then the redirect below runs in the same call.
        super.onBackPressed();
        if (112 == entryFrom) {
            //跳转到物品PIP贴图页面
            Intent pipActivity = new Intent(this, EffectPIPActivity.class);
            pipActivity.putExtra("from", "beauty");
            pipActivity.putExtra("zipFileName", "frame1");
            pipActivity.putExtra("stashUri", true);
            startActivity(pipActivity);
            reportActivityOnStart();
        } else {
            MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NativeAdManager.getInstance().tryPreLoadAd();
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction that happens before onCreate created the handler.
        if (handler != null) {
            handler.removeMessages(loadMsgWhat);
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case loadMsgWhat:
                int effectLoadMillis = serverConfig.effectLoadMillis;
                // Both conditions must hold here. Example: with effectLoadMillis 3000 and data
                // ready at 1000 ms, the overlay still waits for the check near 3200 ms. If the
                // data never loads, checks continue every 800 ms until onDestroy removes them.
                if (System.currentTimeMillis() - startTime > effectLoadMillis && pipFragment.isDataLoaded()) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    Message msg1 = new Message();
                    msg1.what = loadMsgWhat;
                    handler.sendMessageDelayed(msg1, 800);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
