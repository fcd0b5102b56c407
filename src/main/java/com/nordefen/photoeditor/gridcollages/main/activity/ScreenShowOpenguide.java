/*
 * Shows a full-screen prompt offering to turn on the screen-show feature. It binds to
 * LocalService, uses the first recent photo as the background, and offers close and enable
 * buttons. Each button logs the Flurry event "ScreenShowOpenguide" with an "Openguide" value of
 * close or open, then finishes. The enable button saves "enbale_show" as true and, once the binder
 * has arrived, calls enbalescreenshow(true) on the service. The binding made in onCreate is
 * released in onDestroy, and onResume applies immersive system-UI flags.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

public class ScreenShowOpenguide extends BaseActivity {

    private TextView smartLockButton;
    private ImageView closeButton;
    private ImageView background;
    private LocalService.LocalBinder serviceBinder;

    /**
     * A null view is ignored. Otherwise flags are only added to the view's current visibility
     * mask, never removed.
     */
    public void hideSystemUiBarFromView(View dao){
        if (null != dao){
            int mask = dao.getSystemUiVisibility();
            // Runs only while the IMMERSIVE_STICKY bit is still clear. Once an earlier call has
            // set it, later onResume calls change nothing. On versions below JELLY_BEAN_MR2 that
            // bit is never added, so the flags are reapplied on every call.
            if((mask | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != mask){
                mask = mask | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                // Each flag is added only on Android versions at or above its SDK check, so older
                // devices get a smaller mask.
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

    /**
     * serviceBinder is null until onServiceConnected runs. onServiceDisconnected does nothing, so
     * after a disconnect the field still holds the last binder.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            serviceBinder = (LocalService.LocalBinder)iBinder;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshowopenguide);
        Intent fromIntent=new Intent(ScreenShowOpenguide.this,LocalService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. Binding is
        // asynchronous, so serviceBinder can still be null when a button is tapped.
        bindService(fromIntent, connection, BIND_AUTO_CREATE);

        background = (ImageView)findViewById(R.id.screen_show_icon_bg);
        // The first recent photo returned, if any, becomes the background.
        List recentPhotos = LocalBitmapLoader.getRecentPhotos(this,10,null);
        // With no recent photos, the background keeps whatever image the layout gives it.
        if (!recentPhotos.isEmpty()) {
            PhotoInfo info = (PhotoInfo) recentPhotos.get(0);

            Uri uri=new Uri.Builder().scheme("file").path(info.photoPath).build();
            background.setImageBitmap(LocalBitmapLoader.getLocalBitmap(ScreenShowOpenguide.this, uri));
        }

        closeButton = (ImageView)findViewById(R.id.btn_close_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> selectPhoto=new HashMap<String,String>();
                selectPhoto.clear();
                // The close and enable buttons log the same event name and differ only in this
                // parameter's value.
                selectPhoto.put("Openguide", "close");
                FlurryAgent.logEvent("ScreenShowOpenguide",selectPhoto);
                ScreenShowOpenguide.this.finish();
            }
        });

        smartLockButton = (TextView)findViewById(R.id.btn_smartlock_dialog);
        smartLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes the setting synchronously, so the preference is saved even when
                // the service binder has not arrived yet.
                PreferenceHelper.getLocalSettingShared(ScreenShowOpenguide.this).edit().putBoolean("enbale_show",true).commit();
                // If the binder is still null, only the preference is updated and the service is
                // not told.
                if (serviceBinder != null){
                    serviceBinder.enbalescreenshow(true);
                }

                HashMap<String,String> selectPhoto=new HashMap<String,String>();
                selectPhoto.clear();
                selectPhoto.put("Openguide", "open");
                FlurryAgent.logEvent("ScreenShowOpenguide",selectPhoto);
                ScreenShowOpenguide.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws if this connection is not bound. The exception is caught and
            // printed so that onDestroy still reaches super.onDestroy.
            unbindService(connection);
        } catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception while setting system-UI flags is ignored, and the screen stays as it
            // is.
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e){

        }
    }
}
