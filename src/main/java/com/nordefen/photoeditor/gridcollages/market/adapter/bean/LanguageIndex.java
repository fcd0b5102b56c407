/*
 * An IndexRange tied to a market sub-category, with an equality test that also accepts a sticker
 * category bean.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;

public class LanguageIndex extends IndexRange {
    public MarketSubCategoryInfo language;

    public LanguageIndex(int value, int start, int end, MarketSubCategoryInfo language) {
        super(value, start, end);
        this.language = language;
    }

    /**
     * Against a StickerCateBean it matches when that bean's language name equals
     * language.categoryName, and it is false when language is null. Anything else falls back to
     * identity, since neither parent shown overrides equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof StickerCateBean) {
            StickerCateBean newCate = (StickerCateBean) o;
            return language == null ? false : TextUtils.equals(newCate.getLanName(), language.categoryName);
        } else {
            return super.equals(o);
        }
    }
}
