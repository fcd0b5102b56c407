/*
 * Pairs a Typeface with a name string.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import android.graphics.Typeface;

import java.io.Serializable;

public class FontInfo implements Serializable {
    public Typeface typeface;
    public String name;
}
