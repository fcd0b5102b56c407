package com.fentedex.cfilter.filter;

/**
 * The three texts of a filter bundle: the filter script (see GlRunner) and its two shaders.
 */
public class FilterDescriptor {
    public String filterStruct;
    public String vertexShader;
    public String fragmentShader;
}
