/*
 * An IndexBean plus a mutable selected flag, which the constructor sets from its argument.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

public class SelectableIndex extends IndexBean {
    public boolean selected = false;

    public SelectableIndex(int value, boolean selected) {
        super(value);
        this.selected = selected;
    }
}
