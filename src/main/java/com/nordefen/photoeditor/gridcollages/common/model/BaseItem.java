/*
 * Category fields shared by the market, scene, sticker-recommend and timestamped item subclasses.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;

public class BaseItem implements Serializable {
    public int categoryId;
    public String categoryName;
    public String coverImg;
    public int totalNum;
    public boolean complete;
}
