/*
 * Describes one filter: flags for local presence, enablement and download, image and file paths, a
 * weight and a parsed FilterBean.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import com.fentedex.cfilter.data.bean.FilterBean;

import java.io.Serializable;

public class FilterCategoryDetail implements Serializable, Cloneable {
	public boolean localExists = false;
	public boolean enabled = false;

	/**
	 * The String fields start as empty strings rather than null.
	 */
	public String typeCode = "";
	public String coverImg = "";
	public String lqImg1 = "";

	public String lqImg2 = "";
	public String hqImg1 = "";
	public String hqImg2 = "";
	public String filterFile = "";
	public String descriptionFile = "";
	public int weight;

	public boolean downloaded;

	public FilterBean descriptionBean;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so a clone shares the same descriptionBean instance.
		// The method is protected, so only this package and subclasses can call it.
		return super.clone();
	}

	@Override
	public String toString() {
		// Uses snake_case labels for the image fields and leaves out the enabled flag.
		final StringBuilder sb = new StringBuilder("FilterCategoryDetail{");
		sb.append("localExists=").append(localExists);
		sb.append(", typeCode='").append(typeCode).append('\'');
		sb.append(", coverImg='").append(coverImg).append('\'');
		sb.append(", lq_img1='").append(lqImg1).append('\'');
		sb.append(", lq_img2='").append(lqImg2).append('\'');
		sb.append(", hq_img1='").append(hqImg1).append('\'');
		sb.append(", hq_img2='").append(hqImg2).append('\'');
		sb.append(", filterFile='").append(filterFile).append('\'');
		sb.append(", descriptionFile='").append(descriptionFile).append('\'');
		sb.append(", weight=").append(weight);
		sb.append(", isDownloaded=").append(downloaded);
		sb.append(", descriptionBean=").append(descriptionBean);
		sb.append('}');
		return sb.toString();
	}
}
