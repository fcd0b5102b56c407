/*
 * Describes one photo as a MediaData with public fields for its path, dimensions, size,
 * orientation, title and times. Identity rests on the path alone: equals and hashCode both use
 * only photoPath. So two instances with the same path are equal, and share a hash bucket in sets
 * and maps, even when their other fields differ.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.album.vault.MediaData;

public class PhotoInfo extends MediaData {
    public PhotoInfo() {
    }

    public PhotoInfo(int type) {
        super(type);
    }

    /**
     * Selection flag that can change freely, because it takes no part in equals, hashCode or
     * toString.
     */
    public boolean selected = false;
    public int photoId;
    public String photoPath;
    public String date;
    public String imageType;
    public int width;
    public int height;
    public int size;
    public int orientation;
    public String title;
    public long time;

    /**
     * “=="比较的是地址，同一份内存，占有两个空间，相当于有两个指针；
     * “equals”比较的是内容，比较的内容相同，不特指一定要是同一个地址；
     **/
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PhotoInfo) {
            PhotoInfo info = (PhotoInfo) obj;
            // TextUtils.equals counts two null paths as equal, which matches hashCode returning 0
            // for a null path.
            return TextUtils.equals(info.photoPath, this.photoPath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return photoPath == null ? 0 : photoPath.hashCode();
    }

    @Override
    public String toString() {
        return "PhotoInfo{" +
                "photoId=" + photoId +
                ", photoPath='" + photoPath + '\'' +
                ", date='" + date + '\'' +
                ", imageType='" + imageType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", size=" + size +
                ", orientation=" + orientation +
                ", title='" + title + '\'' +
                ", time=" + time +
                '}';
    }

}
