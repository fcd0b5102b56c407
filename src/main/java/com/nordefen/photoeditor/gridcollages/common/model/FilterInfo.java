/*
 * Holds a filter's type code, its selection state and its display sort position, with plain
 * getters and setters and a shallow clone.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;

public class FilterInfo implements Serializable, Cloneable {
	private String filterTypeCode;
	private boolean selected = false;//bSelected
	private int displaySort;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough here because the fields are one immutable String and
		// primitives.
		return super.clone();
	}

	public int getDisplaySort() {
		return displaySort;
	}

	public String getFilterTypeCode() {
		return filterTypeCode;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDisplaySort(int displaySort) {
		this.displaySort = displaySort;
	}

	public void setFilterTypeCode(String filterTypeCode) {
		this.filterTypeCode = filterTypeCode;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("FilterInfo{");
		// Prints the selected flag under the label bSelected.
		sb.append("bSelected=").append(selected);
		sb.append(", filterTypeCode='").append(filterTypeCode).append('\'');
		sb.append(", displaySort=").append(displaySort);
		sb.append('}');
		return sb.toString();
	}
}
