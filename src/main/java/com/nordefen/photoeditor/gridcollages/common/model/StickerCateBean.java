/*
 * A sticker category identified by name, language name and source type, holding its sticker list.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.fentedex.photoedit.sticker.StickerBean;

import java.util.List;

public class StickerCateBean {
	
	String cateName;
	List<StickerBean> stickers;
	String lanName;
	int srcType = 16;
	
	public StickerCateBean(String name) {
		cateName = name;
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		// Matches another StickerCateBean on name, language name and source type, or a
		// LanguageIndex whose language entry has the same category name. Anything else, including
		// null, falls back to Object.equals, which compares identity and returns false for null.
		if(o!=null && o instanceof StickerCateBean){
			StickerCateBean temp = (StickerCateBean)o;
			return TextUtils.equals(temp.cateName, this.cateName) && TextUtils.equals(temp.lanName, this.lanName) && temp.srcType == this.srcType;
		}else if(o!=null && o instanceof LanguageIndex){
			LanguageIndex temp = (LanguageIndex)o;
			return temp.language!=null && TextUtils.equals(temp.language.categoryName, this.cateName);
		}
		
		return super.equals(o);
	}



	public String getLanName() {
		return lanName;
	}
	public void setLanName(String lanName) {
		this.lanName = lanName;
	}
	public void setList(List<StickerBean> list) {
		this.stickers = list;
	}

    public String getCateName() {
        return cateName;
    }

	public List<StickerBean> getList(){
		return stickers;
	}
	
	public int getSrcType() {
		return srcType;
	}

    public int getCategoryId() {
        if(!TextUtils.isEmpty(cateName)){
            // Negates the name's hash code: "a" hashes to 97 and gives -97. A hash of
            // Integer.MIN_VALUE stays unchanged after negation.
            return cateName.hashCode()*-1;
        }
        // A null or empty name gives -1.
        return -1;
    }

    public void setSrcType(int srcType) {
		this.srcType = srcType;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A null list prints as an empty list section; otherwise each sticker takes its own line.
		if (stickers != null)
		for (StickerBean sb2 : stickers) {
			sb.append(sb2.toString()).append("\n");
		}
		return "StickerCateBean{" +
				"cateName='" + cateName + '\'' +
				", \nlist=\n" +sb.toString() +
				'}';
	}

}
