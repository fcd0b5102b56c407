/*
 * Holds a single day count as a mutable integer with a plain getter and setter.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.config.model;

public class DayCountConfig {
    int dayCount;

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

}
