/*
 * Callback that receives a filter's new output width and height.
 */
package com.fentedex.cfilter.filter.sentence;

public interface OutputSizeListener {
    void consume(int width, int height);
}
