/*
 * Pairs the integer item type kept by TypedItem with a FilterCategoryDetail, which getFilterDetail
 * returns as given.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;

public class FilterItem extends TypedItem {

    private FilterCategoryDetail filterDetail;

    public FilterItem(int type, FilterCategoryDetail filterDetail) {
        super(type);
        this.filterDetail = filterDetail;
    }

    public FilterCategoryDetail getFilterDetail() {
        return filterDetail;
    }
}
