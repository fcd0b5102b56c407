/*
 * Declares an empty class with no fields or methods.
 */
package com.nordefen.photoeditor.gridcollages.camera.misc;

public class CameraHelper {
	}
