/*
 * A read-only set of native ad style flags, a close-background percentage and a location string.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

public class NativeAdStyle {

    /**
     * The fields are private and there are no setters or constructors, so values other than the
     * defaults can only be filled through reflection, for example by a deserializer.
     */
    private boolean title;
    private boolean desc;
    private boolean icon;
    private boolean blank;
    private boolean close_bg;
    private int close_bg_percent = 0;
    private String location;

    private boolean txtInfoBlank;

    public boolean isTxtInfoBlank() {
        return txtInfoBlank;
    }

    public boolean isBlank() {
        return blank;
    }

    public boolean isClose_bg() {
        return close_bg;
    }
    public int getClose_bg_percent() {
        return close_bg_percent;
    }

    public String getLocation() {
        return location;
    }

    public boolean isDesc() {
        return desc;
    }

    public boolean isIcon() {
        return icon;
    }

    public boolean isTitle() {
        return title;
    }
}
