/*
 * A mutable pair of a text label and a boolean on/off state.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

public class LabeledFlag {
    public String label;
    public boolean on;
}
