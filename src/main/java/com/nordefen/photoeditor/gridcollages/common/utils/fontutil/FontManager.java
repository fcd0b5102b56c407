/*
 * Holds one app-wide typeface loaded from an asset path. init must run before getTypeface, which
 * otherwise throws IllegalStateException, and each later init replaces the typeface.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.fontutil;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 字体管理类
 */
public class FontManager{
	private static Typeface typeface;

	public static  Typeface getTypeface(){
		if(typeface == null) {
			 throw new IllegalStateException();
		}
		return typeface;
	}
	
	public static void init(AssetManager mgr,String path){
		typeface = Typeface.createFromAsset(mgr,
				path);
	}
}
