/*
 * A BaseFilter with the pass-through shaders, which draws the input texture unchanged.
 */
package com.fentedex.cfilter.filter.base.image;

import com.fentedex.cfilter.engine.gl.filter.BaseFilter;

/**
 * Draws the image unchanged.
 */
public class ImageFilter extends BaseFilter {
    public ImageFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
