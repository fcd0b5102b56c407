/*
 * A named market category holding its list of sub-category entries.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;
import java.util.List;

public class MarketCategory implements Serializable {

    public String name;
    public List<MarketSubCategoryInfo> subCategories;
}
