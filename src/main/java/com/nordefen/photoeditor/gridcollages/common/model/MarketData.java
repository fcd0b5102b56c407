/*
 * Top-level market payload: categories, sticker recommendations and a count.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;
import java.util.List;

public class MarketData implements Serializable {

	public List<MarketCategory> categories;
	public List<StickerRecommendBean> stickerRecommends;
	public int count;
}
