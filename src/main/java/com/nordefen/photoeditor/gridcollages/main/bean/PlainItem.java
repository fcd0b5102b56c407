/*
 * A TypedItem with no payload, for entries where only the type matters.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

public class PlainItem extends TypedItem {
    public PlainItem(int type) {
        super(type);
    }
}
