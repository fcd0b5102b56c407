/*
 * Holds a process-wide width and height in static fields, zero until assigned.
 */
package com.nordefen.photoeditor.gridcollages.camera.render;

public class ScreenSize {
    public static int width;
    public static int height;
}
