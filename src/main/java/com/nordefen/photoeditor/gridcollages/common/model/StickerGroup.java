/*
 * Pairs a display order with a sticker list.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import com.fentedex.photoedit.sticker.StickerBean;

import java.util.List;

public class StickerGroup implements Cloneable {
    public int displayOrder;
    public List<StickerBean> stickers;

    public StickerGroup(int displayOrder, List<StickerBean> stickers) {
        this.displayOrder = displayOrder;
        // Keeps the caller's list itself, so changes to that list show here.
        this.stickers = stickers;
    }

}
