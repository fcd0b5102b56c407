/*
 * Describes one sticker resource by category, name, path, intro, a source type and a use type, and
 * lets it pass through a Parcel. The Parcel carries only srcType, name, path and category. Because
 * of this, a bean rebuilt from a Parcel gets useType from its field default and has a null intro.
 */
package com.fentedex.photoedit.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerBean implements Parcelable {
    public static final int TYPE_SRC_FROM_ASSETS = 16;

    public static final int USE_TYPE_FOREGROUND = 33;

    /**
     * Both fields default to the constants above until their setters run.
     */
    int srcType = TYPE_SRC_FROM_ASSETS;
    int useType = USE_TYPE_FOREGROUND;
    String name;
    String category;
    String path;
    String intro;


    public StickerBean(String category) {
        this.category = category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public String toString() {
        return "StickerBean{" +
                "srcType=" + srcType +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order srcType, name, path, category; the Parcel
        // constructor must read them in the same order, or the strings will land in the wrong
        // fields.
        dest.writeInt(this.srcType);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.category);
    }

    protected StickerBean(Parcel in) {
        this.srcType = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.category = in.readString();
    }

    public static final Parcelable.Creator<StickerBean> CREATOR = new Parcelable.Creator<StickerBean>() {
        @Override
        public StickerBean createFromParcel(Parcel source) {
            return new StickerBean(source);
        }

        @Override
        public StickerBean[] newArray(int size) {
            return new StickerBean[size];
        }
    };
}
