/*
 * Holds two public static strings, assigned once in the static initializer when the class loads.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

public class ApiKeys {
    public static String primaryKey;
    public static String secondaryKey;

    static {
        primaryKey = "YOUR_PRIMARY_KEY";
        secondaryKey = "YOUR_IV_16_BYTES";
    }
}
