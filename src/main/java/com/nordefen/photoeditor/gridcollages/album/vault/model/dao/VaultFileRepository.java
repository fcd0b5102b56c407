/*
 * Gives one lazily created shared instance for reading VaultFile rows through the ORM. It offers a
 * single lookup by row id and a list query by folder id.
 */
package com.nordefen.photoeditor.gridcollages.album.vault.model.dao;

import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.fentedex.activeandroid.query.Select;

import java.util.List;

public class VaultFileRepository {
    private static VaultFileRepository instance = null;

    private VaultFileRepository() {
    }

    public static VaultFileRepository getInstance() {
        if (instance == null) {
            instance = new VaultFileRepository();
        }
        return instance;
    }

    public VaultFile queryForPrivacyFile(long id) {
        VaultFile vaultFile = VaultFile.load(VaultFile.class, id);
        return vaultFile;
    }



    public List<VaultFile> selectFileByFolderId(int folderId) {

        // Filters on the folderId column with a bound parameter and returns every stored file in
        // that folder.
        List<VaultFile> text = new Select().from(VaultFile.class).where("folderId=?" , folderId).execute();
        return text;
    }

}
