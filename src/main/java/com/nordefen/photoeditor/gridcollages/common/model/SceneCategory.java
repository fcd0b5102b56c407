/*
 * Turns a category into a scene entry that always carries a MarketSubCategoryInfo: either the one
 * passed in, or a stub built from a name and an id.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import android.text.TextUtils;

public class SceneCategory extends BaseItem {


    public MarketSubCategoryInfo subCategoryInfo;
    public int downloadCount;
    public int srcType = 16; // 17 when built from a market sub-category, 16 otherwise
    public String title;

    /**
     * Copies the inherited fields and keeps a reference to the given object, so later changes to
     * it show through subCategoryInfo. A null argument throws a NullPointerException.
     */
    public SceneCategory(MarketSubCategoryInfo subCategoryInfo){
        this.categoryId = subCategoryInfo.categoryId;
        this.categoryName = subCategoryInfo.categoryName;
        this.coverImg = subCategoryInfo.coverImg;
        this.totalNum = subCategoryInfo.totalNum;
        this.complete = subCategoryInfo.complete;

        this.subCategoryInfo = subCategoryInfo;
        this.title = this.categoryName;

        this.srcType = 17;
    }

    public SceneCategory(String categoryName, int categoryId,String titleShowName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        // A null or empty titleShowName falls back to categoryName.
        this.title = TextUtils.isEmpty(titleShowName) ? categoryName :titleShowName;

        // The stub gets only an id and a name, so its totalNum stays 0.
        this.subCategoryInfo = new MarketSubCategoryInfo();
        this.subCategoryInfo.categoryId = categoryId;
        this.subCategoryInfo.categoryName = categoryName;

        this.srcType = 16;
    }

    /**
     * Compares against the sub-category's totalNum, not the inherited complete flag. For a stub
     * with totalNum 0 and nothing downloaded, 0 == 0 gives true.
     */
    public boolean isComplete() {
        return downloadCount == subCategoryInfo.totalNum;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SceneCategory{");
        sb.append("subCategoryInfo=").append(subCategoryInfo.toString());
        sb.append(", downloadCount=").append(downloadCount);
        sb.append(", srcType=").append(srcType);
        sb.append('}');
        return sb.toString();
    }
}
