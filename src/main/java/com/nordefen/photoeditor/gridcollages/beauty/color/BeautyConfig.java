/*
 * Plain holder of a label, an enabled flag and an intensity, with three shared level constants.
 */
package com.nordefen.photoeditor.gridcollages.beauty.color;

public class BeautyConfig {

    public static int LEVEL_LOW = 56;
    public static int LEVEL_MID = 80;
    public static int LEVEL_HIGH = 100;

    public String label;
    public boolean enabled;
    public int intensity;
}
