/*
 * Pairs a drawn Path with the width it was stroked at.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.mosaic;

import android.graphics.Path;

public class MosaicStroke {
	public Path path;
	public int strokeWidth;
}
