/*
 * Serializable, mutable holder for one media entry: a type code, url, path, selection flag and
 * group tag.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import java.io.Serializable;

public class MediaData implements Serializable {
    public int mediaType;
    public String url;
    public boolean checked;
    public String path;
    public String groupTag;

    public MediaData() { }

    /**
     * Sets only the type; the other fields stay null or false until assigned.
     */
    public MediaData(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        return "MediaData{" +
                "mediaType=" + mediaType +
                ", mUrl='" + url + '\'' +
                ", isCheck=" + checked +
                ", mPath='" + path + '\'' +
                ", mGroupTag='" + groupTag + '\'' +
                '}';
    }
}
