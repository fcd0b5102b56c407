/*
 * One theme entry: a path, x and y integers, an id and a title.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;

public class ThemeItem implements Serializable {

    public String path;
    public int x;
    public int y;
    public String id;
    public String title;
}
