/*
 * Adds a start and end pair to an IndexBean value; no order between them is checked.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

public class IndexRange extends IndexBean {
    public int start;
    public int end;

    public IndexRange(int value, int start, int end) {
        super(value);
        this.start = start;
        this.end = end;
    }
}
