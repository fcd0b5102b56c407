package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseFragmentActivity;
import com.nordefen.photoeditor.gridcollages.main.fragment.BlankPageFragment;
import com.nordefen.photoeditor.gridcollages.main.fragment.ScreenShowFragment;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page pager shown over the lock screen. Page 0 is blank and page 1 holds the content. Swiping
 * to the blank page closes the activity.
 */
public class ScreenLockShow extends BaseFragmentActivity {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentListAdapter adapter;
    private boolean finished=false;
    private boolean showAds = true;

    public void ExitActivity(){
        // Set before finish() so fragments that check isfinished() see it while the activity is
        // closing.
        finished=true;
        this.finish();
        return;
    }

    public void hideSystemUiBarFromView(View dao){
        if (null != dao){
            int mask = dao.getSystemUiVisibility();
            // Flags are applied only when the starting value lacks the sticky immersive bit.
            if((mask | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != mask){
                mask = mask | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                // Each SDK check adds a flag only on versions that define it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    mask = mask | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mask = mask | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    mask = mask | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                dao.setSystemUiVisibility(mask);
            }
        }
    }

    protected void initViewPager(){
        fragments=new ArrayList<>();
        fragments.add(new BlankPageFragment());
        fragments.add(new ScreenShowFragment());

        adapter=new FragmentListAdapter(getSupportFragmentManager(),fragments,this);
        viewPager.setAdapter(adapter);
        // Opens on the content page. The listener is attached afterwards and reacts only to page
        // 0.
        viewPager.setCurrentItem(1, true);
        // Keeps both pages alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                if (page == 0){
                    ExitActivity();
                }
            }
        });
    }

    public boolean isShowads(){
        return showAds;
    }

    public boolean isfinished() {
        return finished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Ads are on unless the caller passes Preview=true.
        showAds = !getIntent().getBooleanExtra("Preview",false);

        // Lets this window show above the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_screenshow);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        initViewPager();
    }

    @Override
    public View onCreateView(String tag, Context context, AttributeSet attrs) {
        return super.onCreateView(tag, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume. Any failure is ignored so the screen still shows.
        try {
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e){

        }
    }
}
