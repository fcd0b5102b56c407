/*
 * A BaseItem stamped with a time and ordered by that time.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

public class TimestampedItem extends BaseItem implements Comparable<TimestampedItem> {

    public long timestamp;

    /**
     * Joins the id and the timestamp with a comma: id 5 and timestamp 1000 give "5,1000".
     */
    public String buildStr(){
        return categoryId + "," +timestamp;
    }

    public TimestampedItem(int id ,long timestamp ) {
        categoryId = id;
        this.timestamp = timestamp;
    }


    /**
     * Copies the id, name, cover and total from item, but not complete.
     */
    public TimestampedItem(long timestamp,BaseItem item) {
        categoryId = item.categoryId;
        this.timestamp = timestamp;
        categoryName = item.categoryName;
        coverImg = item.coverImg;
        totalNum = item.totalNum;
    }

    @Override
    public int compareTo(TimestampedItem another) {
        // Orders by ascending timestamp; Long.compare avoids the overflow that subtracting the two
        // values could cause.
        return Long.compare(this.timestamp, another.timestamp);
    }
}
