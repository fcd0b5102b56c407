package com.nordefen.photoeditor.gridcollages.album.vault.model.pojo;

import java.io.Serializable;

/**
 * Pairs a stored file with a path and the UI selection flag.
 */
public class VaultFileEntry implements Serializable {
    public VaultFile file;
    public String path;
    public boolean selected;
}
