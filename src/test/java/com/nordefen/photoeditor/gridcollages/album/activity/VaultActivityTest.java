/*
 * Drives the photo vault screen and its PIN lock end to end under Robolectric. In the first test,
 * a stored PIN unlocks a grid built from a saved vault row, tapping a cell opens a detail pager,
 * and a menu action returns the photo to its source path. The second test sets a new PIN through
 * the lock's confirm flow, and the third sends a forgotten PIN to a local account server. The
 * helpers type digits by key tag and drain the main looper after each click, because the
 * activities post their work there. Background work is polled with short sleeps.
 */
package com.nordefen.photoeditor.gridcollages.album.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.andrognito.pinlockview.PinLockView;
import com.fentedex.activeandroid.ActiveAndroid;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.vault.model.dao.VaultFileRepository;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.servers.Servers;
import com.nordefen.photoeditor.gridcollages.testing.BoundServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VaultActivityTest {

    @After
    public void tearDown() {
        // Disposes ActiveAndroid after every test, since the tests save and query vault rows
        // through it.
        ActiveAndroid.dispose();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work an activity posts after a click has
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, String pin) {
        PinLockView keypad = activity.findViewById(R.id.pin_lock_view);
        for (int i = 0; i < pin.length(); i++) {
            // Each digit is a one-character string used as a key's view tag, so "1234" clicks the
            // keys tagged "1", "2", "3" and "4" in turn. A character with no such key makes
            // findViewWithTag return null, and the click then throws.
            keypad.findViewWithTag(pin.substring(i, i + 1)).performClick();
        }
        idle();
    }

    private static void tapFirst(RecyclerView grid) {
        // Position 0 must already have a bound view holder, or findViewHolderForAdapterPosition
        // returns null.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    @Test
    public void theGridOpensAfterTheStoredPinAndBackWalksDetailGridOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the PIN is written before the lock screen reads it.
        PreferenceHelper.getLocalSettingShared(app).edit().putString("password", "1234").commit();
        // This is the stored layout VaultDataManagerTest also expects. The byte that belongs at
        // index 7 (here 8) sits first and bytes 0 to 6 follow, so restoring gives 1 to 12 in
        // order.
        byte[] photo = {8, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12};
        // Named like the millisecond stamps the vault gives its stored files.
        File stored = new File(app.getFilesDir(), "1700000000000");
        Files.write(stored.toPath(), photo);
        File source = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        VaultFile row = new VaultFile();
        row.folderId = 1;
        row.type = 1;
        row.displayName = source.getName();
        row.sourcePath = source.getPath();
        row.privacyPath = stored.getPath();
        // save returns the row id, which is used below to poll until the row is removed.
        long id = row.save();

        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        // On start, the vault first asks the lock screen for a result.
        ShadowActivity.IntentForResult asked = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(PrivacyLockActivity.class.getName(), asked.intent.getComponent().getClassName());
        PrivacyLockActivity lock = Robolectric.buildActivity(PrivacyLockActivity.class, asked.intent).setup().get();
        // A wrong PIN leaves the lock open, and the stored one finishes it.
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        // Hands the lock's result code back to the vault as its activity result, which reveals the
        // grid.
        shadowOf(vault).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);
        idle();

        RecyclerView grid = vault.findViewById(R.id.vault_image_recycler);
        assertTrue(grid.isShown());
        assertEquals(1, grid.getAdapter().getItemCount());
        ImageView cell = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_photo);
        assertNotNull(cell.getDrawable());
        tapFirst(grid);
        assertFalse(grid.isShown());
        assertTrue(vault.findViewById(R.id.vault_detail_recycler).isShown());
        // The detail title reads position over count, 1 of 1 here.
        assertEquals("1/1", vault.getSupportActionBar().getTitle());

        // Back from the detail pager returns to the grid, not out of the activity.
        vault.onBackPressed();
        idle();
        assertTrue(grid.isShown());
        assertEquals(vault.getString(R.string.title_privacy_gallery), vault.getSupportActionBar().getTitle());

        // the current photo leaves the vault from the detail pager
        tapFirst(grid);
        shadowOf(vault).clickMenuItem(R.id.vault_menu_decode);
        // Decoding finishes off the main thread, so this polls the repository up to 500 times at
        // 10 ms, about 5 s, until the row is gone.
        for (int i = 0; i < 500 && VaultFileRepository.getInstance().queryForPrivacyFile(id) != null; i++) {
            Thread.sleep(10);
        }
        // Lets the updates the decode posts to the main looper run before the grid is checked.
        idle();
        assertNull(VaultFileRepository.getInstance().queryForPrivacyFile(id));
        byte[] restored = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        assertArrayEquals(restored, Files.readAllBytes(source.toPath()));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(vault.isFinishing());

        // With the vault emptied, one more back closes the activity.
        vault.onBackPressed();
        assertTrue(vault.isFinishing());
    }

    @Test
    public void aNewPinIsStoredWhenEnteredTwiceAlike() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = PreferenceHelper.getLocalSettingShared(app);
        // No password is stored in this test, so this start mode asks for a new PIN and its
        // confirmation.
        Intent unlock = new Intent(app, PrivacyLockActivity.class).putExtra("start_mode", "verify_start_unlock_pin");
        PrivacyLockActivity lock = Robolectric.buildActivity(PrivacyLockActivity.class, unlock).setup().get();

        type(lock, "1234");
        // A confirmation that differs stores nothing but keeps the first entry. The third entry
        // below matches it and completes the pair without a new first entry.
        type(lock, "5678");
        assertFalse(lock.isFinishing());
        assertNull(settings.getString("password", null));
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("1234", settings.getString("password", null));
    }

    @Test
    public void forgotPinSendsItToTheStoredEmailThroughTheAccountServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.getLocalSettingShared(app).edit()
                .putString("password", "1234").putString("retrive_email", "jane@mail.example").commit();
        // Starts the local servers and points OkHttpManager at their base URL through the system
        // property, before the lock screen sends anything.
        Servers servers = Servers.start(new File(Servers.DATA_DIR), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, servers.baseUrl());
        // MagicPhotoService stays bound for the whole test and is unbound in finally.
        BoundServices.bind(MagicPhotoService.class);
        try {
            Intent unlock = new Intent(app, PrivacyLockActivity.class).putExtra("start_mode", "verify_start_unlock_pin");
            PrivacyLockActivity lock = Robolectric.buildActivity(PrivacyLockActivity.class, unlock).setup().get();
            idle();

            shadowOf(lock).clickMenuItem(R.id.privacy_menu_forgot_pwd);
            // The request leaves on another thread, so this waits up to about 5 s for the account
            // server to record it.
            for (int i = 0; i < 500 && servers.account.requests().isEmpty(); i++) {
                Thread.sleep(10);
            }
            // One menu click gives exactly one request, carrying the stored email and the stored
            // PIN.
            assertEquals(1, servers.account.requests().size());
            JSONObject request = servers.account.requests().get(0);
            assertEquals("jane@mail.example", request.getString("email"));
            assertEquals("1234", request.getString("pin"));
        } finally {
            // Unbinding and stopping the servers in finally keeps a failed assertion from leaving
            // them running for later tests.
            BoundServices.unbindAll();
            servers.stop();
        }
    }
}
