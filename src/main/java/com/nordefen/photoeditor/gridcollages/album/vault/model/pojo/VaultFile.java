/*
 * Maps one row of the privacy_files table, keyed by the _id column, to a serializable record of a
 * stored file. The record holds its folder, type, display name, original and stored paths and
 * creation time.
 */
package com.nordefen.photoeditor.gridcollages.album.vault.model.pojo;

import com.fentedex.activeandroid.Model;
import com.fentedex.activeandroid.annotation.Column;
import com.fentedex.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(id = "_id", name = "privacy_files")
public class VaultFile extends Model implements Serializable {
    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    @Column(name = "folderId")
    public int folderId;

    public String thumbnailPath;

    @Column(name = "type")
    public int type;

    @Column(name = "displayName")
    public String displayName;

    @Column(name = "sourcePath")
    public String sourcePath;

    @Column(name = "privacyPath")
    public String privacyPath;

    /**
     * Boxed Long, so it can hold null when no time was set.
     */
    @Column(name = "createTime")
    public Long createTime;

    public long fileId;

    @Override
    public String toString() {
        return "VaultFile{" +
                "folderId=" + folderId +
                ", type=" + type +
                ", displayName='" + displayName + '\'' +
                ", sourcePath='" + sourcePath + '\'' +
                ", privacyPath='" + privacyPath + '\'' +
                ", createTime=" + createTime +
                ", fileId=" + fileId +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

}
