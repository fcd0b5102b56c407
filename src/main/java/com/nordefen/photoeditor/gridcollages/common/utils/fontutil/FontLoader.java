/*
 * Builds the font list. Each file in the assets "fonts" folder becomes a FontInfo named after the
 * file without its extension, and four system typefaces are then put in front of them. Errors
 * while listing or loading assets are only logged, so the four built-ins are still returned.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.fontutil;

import android.content.Context;
import android.graphics.Typeface;

import com.nordefen.photoeditor.gridcollages.common.model.FontInfo;

import java.util.ArrayList;
import java.util.List;

public class FontLoader {

    public static List<FontInfo> getAllFonts(Context context) {
        List<FontInfo> data = new ArrayList<>();
        try {
            String[] fileNames = context.getResources()
                    .getAssets().list("fonts");
            for (int i = 0; i < fileNames.length; i++) {
                FontInfo font = new FontInfo();
                // Cuts at the last dot, so "Title.Bold.ttf" gives "Title.Bold". A name without a
                // dot makes substring throw, which ends the loop through the catch; fonts added
                // before that are kept.
                font.name = fileNames[i].substring(0,
                        fileNames[i].lastIndexOf("."));
                String path = "fonts/" + fileNames[i];

                font.typeface = Typeface.createFromAsset(context.getAssets(),
                        path);
                data.add(font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 默认四种字体
        FontInfo defaultFont = new FontInfo();
        defaultFont.name = "Default";
        defaultFont.typeface = Typeface.DEFAULT;

        FontInfo defaultBold = new FontInfo();
        defaultBold.name = "Bold";
        defaultBold.typeface = Typeface.DEFAULT_BOLD;

        FontInfo serif = new FontInfo();
        serif.name = "Serif";
        serif.typeface = Typeface.SERIF;

        FontInfo monospace = new FontInfo();
        monospace.name = "Monospace";
        monospace.typeface = Typeface.MONOSPACE;

        data.add(0,defaultFont);
        data.add(1,defaultBold);
        data.add(2,serif);
        data.add(3,monospace);

        return data;

    }



}
