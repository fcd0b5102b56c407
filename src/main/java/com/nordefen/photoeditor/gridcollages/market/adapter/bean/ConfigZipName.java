/*
 * Parcelable pair of a config zip file name and an isLocal flag, so the pair can be passed between
 * Android components through a Parcel.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigZipName implements Parcelable {
    public static final Creator<ConfigZipName> CREATOR = new Creator<ConfigZipName>() {
        @Override
        public ConfigZipName createFromParcel(Parcel in) {
            return new ConfigZipName(in);
        }

        @Override
        public ConfigZipName[] newArray(int size) {
            return new ConfigZipName[size];
        }
    };
    public String zipFileName;
    public boolean isLocal;

    /**
     * Reads the fields in the same order writeToParcel writes them. The boolean travels as one
     * byte, 1 or 0, and any nonzero byte reads back as true.
     */
    protected ConfigZipName(Parcel in) {
        zipFileName = in.readString();
        isLocal = in.readByte() != 0;
    }

    public ConfigZipName() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zipFileName);
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }
}
