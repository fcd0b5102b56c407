/*
 * A named group of ThemeItem entries with an integer sort value.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;
import java.util.List;

public class ThemeGroup implements Serializable {
    public String name;
    public int sort;
    public List<ThemeItem> items;
}
