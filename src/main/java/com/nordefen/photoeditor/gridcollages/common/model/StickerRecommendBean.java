/*
 * A sticker recommendation entry that extends BaseItem with a type, a banner URL, an attached ad
 * object, its own completion flag and a market type.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

public class StickerRecommendBean extends BaseItem {

    public int type;
    public String bannerUrl;
    public Object adObject;
    public boolean isComplete;
    public int marketType;

    @Override
    public String toString() {
        // Prints the inherited fields except complete; adObject prints through its own toString,
        // or as null.
        return "StickerRecommendBean{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", totalNum=" + totalNum +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", type=" + type +
                ", adObject=" + adObject +
                ", isComplete=" + isComplete +
                ", marketType=" + marketType +
                '}';
    }
}
