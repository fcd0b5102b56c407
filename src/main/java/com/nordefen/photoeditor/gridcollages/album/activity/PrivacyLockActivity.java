/*
 * Hosts the PIN and email screens that guard the gallery. onCreate picks a fragment from the
 * "start_mode" extra, binds MagicPhotoService to reach the remote MagicPhotoService2 interface,
 * and asks for the options menu to be rebuilt. The fragments report back through pinConfirmed and
 * emailConfirmed, which finish with RESULT_OK; back and the toolbar up button finish with
 * RESULT_CANCELED. The forgot-password menu item hands the stored address and password to the
 * remote service, so it does anything only once onServiceConnected has set remoteService.
 */
package com.nordefen.photoeditor.gridcollages.album.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.fragment.EmailUpdateFragment;
import com.nordefen.photoeditor.gridcollages.album.fragment.PinVerifyFragment;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.Toaster;

public class PrivacyLockActivity extends BaseAppCompatActivity implements PinVerifyFragment.PinConfirmListener, EmailUpdateFragment.EmailConfirmListener {

    private PinVerifyFragment unlockFragment;
    private EmailUpdateFragment resetEmailFragment;

    /**
     * Comes from the intent and is rewritten to reset mode when no password is stored.
     * onPrepareOptionsMenu reads it to decide the menu.
     */
    public String startMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_lock);

        Toolbar toolbar = (Toolbar) findViewById(R.id.verify_toolbar);
        toolbar.setTitle(R.string.gallery_text);
        toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
        toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startMode = getIntent().getStringExtra("start_mode");
        getIntent().getStringExtra("vault_from");
        // After a recreation the restored PIN fragment keeps its mode and the first PIN typed.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);

        // Modes are tested in order: reset email first, then reset PIN or no stored password
        // (checkPwd returning null), then unlock. Any other mode, null included, shows no fragment
        // when a password exists.
        if ("verify_start_reset_email".equals(startMode)) {
            resetEmailFragment = new EmailUpdateFragment();
            switchFragment(resetEmailFragment);
        } else if ("verify_start_reset_pin".equals(startMode) || AppUtils2.checkPwd(PrivacyLockActivity.this) == null) {

            // Forcing the mode keeps the menu logic consistent with the reset screen when the
            // caller asked for another mode but no password exists yet.
            startMode = "verify_start_reset_pin";
            // Only this branch reuses a restored fragment. The email and unlock branches build new
            // instances on every onCreate.
            unlockFragment = restored instanceof PinVerifyFragment ? (PinVerifyFragment) restored
                    : PinVerifyFragment.newInstance("verify_start_reset_pin");
            switchFragment(unlockFragment);
        } else if("verify_start_unlock_pin".equals(startMode)) {
            unlockFragment = PinVerifyFragment.newInstance("verify_start_unlock_pin");
            switchFragment(unlockFragment);

        }

        Intent mpIntent = new Intent(this, MagicPhotoService.class);
        // serviceBound records whether the bind call succeeded, so onDestroy unbinds only in that
        // case. remoteService stays null until onServiceConnected runs later.
        serviceBound = bindService(mpIntent, serviceConnection, BIND_AUTO_CREATE);


        // Asks for the menu to be rebuilt so onPrepareOptionsMenu sees the fragment chosen above.
        invalidateOptionsMenu();
    }

    public MagicPhotoService2 remoteService;
    private boolean serviceBound;
    /**
     * On connect, turns the raw binder into the interface proxy. On an unexpected disconnect it
     * clears remoteService but leaves serviceBound true, so onDestroy still unbinds.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = MagicPhotoService2.Stub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    /**
     * Acts only when some view has focus, because the window token comes from that view.
     */
    private void hideSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = PrivacyLockActivity.this.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.privacy_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (serviceBound) {
            unbindService(serviceConnection);
            remoteService = null;
            serviceBound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.privacy_menu_forgot_pwd:

                try {
                    // An empty stored address only shows a notice. If the service has not
                    // connected yet, nothing is sent and no message appears.
                    String emailAdd = PreferenceHelper.getLocalSettingShared(this).getString("retrive_email", "");
                    if ("".equals(emailAdd)) {
                        Toaster.show(PrivacyLockActivity.this, getString(R.string.sending_email_empty_add_notice), Toast.LENGTH_LONG);
                    } else if (remoteService != null) {
                        remoteService.doSendRetriveEmail(emailAdd, PreferenceHelper.getLocalSettingShared(this).getString("password", ""));
                        Toaster.show(PrivacyLockActivity.this, getString(R.string.sending_email_notice, AppUtils2.encodeEmailAdd(emailAdd)), Toast.LENGTH_LONG);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The superclass is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The forgot-password item stays visible only while the PIN fragment is visible in a mode
        // other than reset or set, such as unlock. Every other case hides it.
        if (unlockFragment != null && unlockFragment.isVisible()) {
            if ("verify_start_reset_pin".equals(startMode)) {
                menu.findItem(R.id.privacy_menu_forgot_pwd).setVisible(false);
            } else if ("verify_start_set_pin".equals(startMode)) {
                menu.findItem(R.id.privacy_menu_forgot_pwd).setVisible(false);
            }
        } else if (resetEmailFragment != null && resetEmailFragment.isVisible()) {
            menu.findItem(R.id.privacy_menu_forgot_pwd).setVisible(false);
        } else {
            menu.findItem(R.id.privacy_menu_forgot_pwd).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Dismisses the soft keyboard before this window closes.
        hideSoftKeyboard();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void pinConfirmed() {
        // Callback from the PIN fragment. RESULT_OK tells the caller that the lock was passed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void emailConfirmed() {
        // Unlike pinConfirmed, this hides the keyboard before reporting success and closing.
        hideSoftKeyboard();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
