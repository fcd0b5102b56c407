/*
 * Wraps the list of filter categories in a single serializable object.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;
import java.util.List;

public class FilterCategoryList implements Serializable {

    public List<FilterCategory> categories;

}
