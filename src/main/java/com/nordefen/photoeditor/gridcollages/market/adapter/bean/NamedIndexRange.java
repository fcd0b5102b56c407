/*
 * An IndexRange that also carries a name; the constructor stores all four values unchanged.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

public class NamedIndexRange extends IndexRange {
    public String name;

    public NamedIndexRange(int value, int start, int end, String name) {
        super(value, start, end);
        this.name = name;
    }
}
