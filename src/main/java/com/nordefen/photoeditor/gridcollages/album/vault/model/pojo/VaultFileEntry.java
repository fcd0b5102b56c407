package com.nordefen.photoeditor.gridcollages.album.vault.model.pojo;

import java.io.Serializable;

/**
 * Pairs a stored file with its source folder name and the UI selection flag.
 */
public class VaultFileEntry implements Serializable {
    public VaultFile vaultFile;
    public String folderName;
    public boolean selected;
}
