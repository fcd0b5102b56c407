/*
 * Extends BaseItem with an after image, an integer status and its own completion flag.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

public class MarketSubCategoryInfo extends BaseItem {
    public String afterImg;
    public int status;
    /**
     * This flag is separate from the inherited complete field, and nothing here links the two.
     */
    public boolean isComplete;

    @Override
    public String toString() {
        // Prints only this class's own three fields, not the inherited ones.
        final StringBuilder sb = new StringBuilder("MarketSubCategoryInfo{");
        sb.append("afterImg='").append(afterImg).append('\'');
        sb.append(", status=").append(status);
        sb.append(", isComplete=").append(isComplete);
        sb.append('}');
        return sb.toString();
    }
}
