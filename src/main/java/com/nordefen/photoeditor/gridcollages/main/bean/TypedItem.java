/*
 * Holds the integer type shared by the item classes, readable directly or through getType.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

public class TypedItem {

    public int type;

    public TypedItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
