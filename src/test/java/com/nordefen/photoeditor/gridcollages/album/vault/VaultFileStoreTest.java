/*
 * Runs the VaultFile table through ActiveAndroid and VaultFileRepository with a plain Application:
 * a row is saved, found by folder, loaded by id and deleted. A second row in folder 2 checks that
 * folder queries filter. Apostrophes in the name and path check that such values come back as
 * given.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fentedex.activeandroid.ActiveAndroid;
import com.nordefen.photoeditor.gridcollages.album.vault.model.dao.VaultFileRepository;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VaultFileStoreTest {

    @After
    public void tearDown() {
        ActiveAndroid.dispose();
    }

    @Test
    public void rowIsSavedFoundByFolderLoadedByIdAndDeleted() {
        // With the plain Application configured, the test initializes ActiveAndroid itself before
        // any save.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        VaultFile file = new VaultFile();
        file.folderId = 1;
        file.type = 1;
        file.displayName = "a'b.jpg";
        file.sourcePath = "/sdcard/DCIM/a'b.jpg";
        file.privacyPath = "/sdcard/.vault/data/1";
        // 1234567890123 is past the int range, so this checks that createTime keeps all its
        // digits.
        file.createTime = 1234567890123L;
        long id = file.save();
        VaultFile other = new VaultFile();
        other.folderId = 2;
        other.save();

        VaultFileRepository repository = VaultFileRepository.getInstance();
        List<VaultFile> inFolder = repository.selectFileByFolderId(1);
        assertEquals(1, inFolder.size());
        assertEquals(id, (long) inFolder.get(0).getId());
        assertEquals("/sdcard/DCIM/a'b.jpg", inFolder.get(0).sourcePath);
        assertEquals(Long.valueOf(1234567890123L), inFolder.get(0).createTime);

        VaultFile loaded = repository.queryForPrivacyFile(id);
        assertEquals("a'b.jpg", loaded.displayName);
        assertEquals("/sdcard/.vault/data/1", loaded.privacyPath);
        loaded.delete();
        // After delete, the id lookup gives null and folder 1 is empty, while folder 2 keeps its
        // row.
        assertNull(repository.queryForPrivacyFile(id));
        assertEquals(0, repository.selectFileByFolderId(1).size());
        assertEquals(1, repository.selectFileByFolderId(2).size());
    }
}
