/*
 * One named, numbered filter category holding its list of FilterCategoryDetail entries.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;
import java.util.List;

public class FilterCategory implements Serializable{
	public int categoryId;
	public String categoryName;
	public List<FilterCategoryDetail> filters;
}
