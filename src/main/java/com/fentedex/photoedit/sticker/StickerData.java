/*
 * Parcelable record of a sticker's status info together with either a resource id or a
 * StickerBean, depending on which constructor built it. writeToParcel and the parcel constructor
 * must keep the same field order: statusInfo, resId, bean.
 */
package com.fentedex.photoedit.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerData implements Parcelable {
    public StickerBean bean;
    public int resId;
    public Sticker.StickerStatusInfo statusInfo;
    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel parcel) {
            return new StickerData(parcel);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };

    /**
     * bean stays null for resource-based data.
     */
    public StickerData(Sticker.StickerStatusInfo info, int resId) {
        statusInfo = info;
        this.resId = resId;
    }

    /**
     * resId keeps its default of 0 for bean-based data.
     */
    public StickerData(Sticker.StickerStatusInfo info, StickerBean bean) {
        this.statusInfo = info;
        this.bean = bean;
    }

    protected StickerData(Parcel in) {
        // Reads must follow the write order exactly, or every later field reads the wrong bytes.
        statusInfo = in.readParcelable(Sticker.StickerStatusInfo.class.getClassLoader());
        resId = in.readInt();
        bean = in.readParcelable(StickerBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(statusInfo, flags);
        dest.writeInt(resId);
        dest.writeParcelable(bean, flags);
    }

    @Override
    public String toString() {
        // statusInfo must be non-null here, while a null bean prints as NULL.
        return "StickerData{" +
                "infos=" + statusInfo.toString() +
                ", resId=" + resId +
                ", bean=" + (bean == null ? "NULL" : bean.toString()) +
                '}';
    }
}
