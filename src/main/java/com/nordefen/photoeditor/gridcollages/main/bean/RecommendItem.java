/*
 * Pairs an item type with a LanguageIndex bean, which getItemBean returns exactly as it was passed
 * to the constructor.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;

public class RecommendItem extends TypedItem {

    private LanguageIndex itemBean;

    public RecommendItem(int type, LanguageIndex bean) {
        super(type);
        this.itemBean = bean;
    }

    public LanguageIndex getItemBean() {
        return itemBean;
    }
}
