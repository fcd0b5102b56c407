/*
 * Carries a StickerCateBean alongside the item type; the constructor sets it once and
 * getStickerBean returns it, and nothing here replaces it.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;

public class StickerItem extends TypedItem {

    public StickerCateBean getStickerBean() {
        return stickerBean;
    }

    private StickerCateBean stickerBean;

    public StickerItem(int type, StickerCateBean stickerBean) {
        super(type);
        this.stickerBean = stickerBean;
    }
}
