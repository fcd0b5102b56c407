/*
 * Checks the vault's move-in and restore round trip against files on emulated external storage,
 * through the VaultDataManager singleton. moveIn starts a move with itemsToPrivacy and waits on a
 * latch for the encode callback. It then waits for the clock to tick, so two moves in a row get
 * different stored names. Restores report completion as EventBus counters, which RestoreWatcher
 * counts down on a latch. The tests check the stored byte layout, that a restore leaves alone a
 * file that has taken the photo's name, and the creation time written on move-in.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import com.fentedex.activeandroid.ActiveAndroid;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.util.PrivacyPaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VaultDataManagerTest {

    /** Counts the restores that VaultDataManager reports finished. */
    public static class RestoreWatcher {
        /**
         * Set to 2 because the first test restores two files and awaits both finishes.
         */
        final CountDownLatch done = new CountDownLatch(2);

        @Subscribe
        public void onCounter(VaultExecutorCounter counter) {
            // Only counters with executorType 17 that report finished count down. Other events on
            // the bus are ignored.
            if (counter.executorType == 17 && counter.isFinished) {
                done.countDown();
            }
        }
    }

    @After
    public void tearDown() {
        ActiveAndroid.dispose();
    }

    private static byte[] photoBytes(int seed) {
        // 64 bytes of seed + 7i, cut to a byte. Seed 1 gives 1, 8, 15, 22 and so on, so each seed
        // yields distinct content that can be compared byte for byte.
        byte[] bytes = new byte[64];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 7);
        }
        return bytes;
    }

    /** Moves one file in and waits for the callback; vault names are millisecond stamps, so it waits for the next one. */
    private static Uri moveIn(VaultDataManager manager, File file) throws InterruptedException {
        final List<Uri> moved = new ArrayList<>();
        final CountDownLatch encoded = new CountDownLatch(1);
        // registerVaultCallback returns the manager, so the move into folder 1 starts on the same
        // chain once the callback is in place.
        manager.registerVaultCallback(new VaultDataManager.EncodeFinishedCallback() {
            @Override
            public void encodeFinished(List<Uri> list) {
                moved.addAll(list);
                encoded.countDown();
            }
        }).itemsToPrivacy(new ArrayList<>(Arrays.asList(Uri.fromFile(file))), 1);
        // Fails if the callback does not arrive within 10 s.
        assertTrue(encoded.await(10, TimeUnit.SECONDS));
        long now = System.currentTimeMillis();
        // Spins until currentTimeMillis changes, so the next move cannot reuse this move's
        // millisecond name.
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
        assertEquals(1, moved.size());
        return moved.get(0);
    }

    @Test
    public void photosMoveIntoTheVaultAndComeBackByteForByteAlsoWhenTheirNameIsTaken() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/My Album");
        album.mkdirs();
        // Spaces, '+' and '%' in the name check that the path survives the round trip through a
        // file Uri.
        File first = new File(album, "a+b 100%.jpg");
        File second = new File(album, "c.jpg");
        byte[] firstBytes = photoBytes(1);
        byte[] secondBytes = photoBytes(50);
        Files.write(first.toPath(), firstBytes);
        Files.write(second.toPath(), secondBytes);

        VaultDataManager manager = VaultDataManager.getInstance();
        // The callback reports each moved file by its source Uri.
        assertEquals(Uri.fromFile(first), moveIn(manager, first));
        assertEquals(Uri.fromFile(second), moveIn(manager, second));

        assertFalse(first.exists());
        assertFalse(second.exists());
        List<VaultFile> rows = manager.getPrivacyFileByFolderId(1);
        assertEquals(2, rows.size());
        // Row order is not assumed, so the two rows are told apart by source path.
        VaultFile firstRow = rows.get(0).sourcePath.equals(first.getPath()) ? rows.get(0) : rows.get(1);
        VaultFile secondRow = rows.get(0) == firstRow ? rows.get(1) : rows.get(0);
        assertEquals(second.getPath(), secondRow.sourcePath);
        assertEquals("a+b 100%.jpg", firstRow.displayName);
        File stored = new File(firstRow.privacyPath);
        assertEquals(new File(PrivacyPaths.getPrivacyDataDirectory()), stored.getParentFile());
        byte[] storedBytes = Files.readAllBytes(stored.toPath());
        byte[] expected = firstBytes.clone();
        // The stored form is the first 8 bytes rotated right by one, with the rest unchanged. For
        // seed 1, the bytes 1, 8, 15, 22, 29, 36, 43, 50 are stored as 50, 1, 8, 15, 22, 29, 36,
        // 43.
        System.arraycopy(firstBytes, 0, expected, 1, 7);
        expected[0] = firstBytes[7];
        assertArrayEquals(expected, storedBytes);

        // another file has taken the second photo's name in the meantime
        byte[] newcomer = photoBytes(99);
        Files.write(second.toPath(), newcomer);

        RestoreWatcher watcher = new RestoreWatcher();
        EventBus.getDefault().register(watcher);
        try {
            // Both restores are started before waiting, and the watcher's latch needs both
            // finishes.
            manager.restorePrivacyFile(MagicPhotoApplication.getInstance(), firstRow.getFileId());
            manager.restorePrivacyFile(MagicPhotoApplication.getInstance(), secondRow.getFileId());
            assertTrue(watcher.done.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(watcher);
        }

        assertArrayEquals(firstBytes, Files.readAllBytes(first.toPath()));
        assertArrayEquals(newcomer, Files.readAllBytes(second.toPath()));
        // The second photo must come back under a new name ending in c.jpg beside the newcomer,
        // exactly one such file.
        File[] renamed = album.listFiles((dir, name) -> name.endsWith("c.jpg") && !name.equals("c.jpg"));
        assertEquals(1, renamed.length);
        assertArrayEquals(secondBytes, Files.readAllBytes(renamed[0].toPath()));
        // Restoring removes the stored copy and both rows.
        assertFalse(stored.exists());
        assertTrue(manager.getPrivacyFileByFolderId(1).isEmpty());
    }

    /** A photo moved into the vault is dated with the time it was moved in. */
    @Test
    public void aMovedInPhotoIsDatedWhenItWasMovedIn() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        album.mkdirs();
        File photo = new File(album, "holiday.jpg");
        Files.write(photo.toPath(), photoBytes(3));

        VaultDataManager manager = VaultDataManager.getInstance();
        long before = System.currentTimeMillis();
        moveIn(manager, photo);
        long after = System.currentTimeMillis();

        List<VaultFile> rows = manager.getPrivacyFileByFolderId(1);
        assertEquals(1, rows.size());
        // createTime must fall inside the window measured around moveIn.
        long created = rows.get(0).createTime;
        assertTrue("created at " + created + ", moved in between " + before + " and " + after,
                before <= created && created <= after);
    }
}
