package com.fentedex.cfilter.data.filters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Codes of the filters that ship with the app. Local filters are built in code (LocalFilters)
 * and listed in the filter bar; adjust filters are bundles in assets/adjust_filter/<code>.filter,
 * each with one UniformRange named after its code.
 */
public class FilterCodeTable {
    public static final List<String> localFilterCodes = Collections.unmodifiableList(Arrays.asList(
            "fairytale", "sunrise", "sunset", "healthy", "skinwhiten", "beauty", "crayon", "sketch", "cover"));

    public static final List<String> FILTER_CODES = localFilterCodes;

    public static final List<String> adjustFilterCodes = Collections.unmodifiableList(Arrays.asList(
            "brightness", "contrast", "saturation", "exposure", "warmth", "sharpen", "vignette"));
}
