package com.fentedex.cfilter.data.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A market filter's description: its names by language code and its label colour (0 for none).
 */
public class FilterBean implements Serializable {
    public String typeCode;
    public Map<String, String> names = new HashMap<>();
    public int color;
}
