/*
 * Maps filter type names to a string resource, a colour, a thumbnail drawable and an effect
 * drawable. Each method lowercases its argument for every comparison and tests it against fixed
 * names in order. Unmatched names get a default that differs per method, and a null argument
 * throws NullPointerException from toLowerCase.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.R;

public class FilterMapper {


    /**
     * Nine names are recognised; anything else keeps filter_none.
     */
    public static int FilterType2Name(String aFilterType) {

        int result = R.string.filter_none;

        if ("fairytale".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_fairytale;
        } else if ("sunrise".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_sunrise;
        } else if ("sunset".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_sunset;
        } else if ("crayon".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_crayon;
        } else if ("sketch".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_sketch;
        } else if ("beauty".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_beauty;
        } else if ("skinwhiten".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_skinwhiten;
        } else if ("healthy".equals(aFilterType.toLowerCase())) {
            result = R.string.filter_healthy;
        } else if ("cover".equals(aFilterType.toLowerCase())) {
            // cover maps to cover_black_corner rather than to a filter_ string.
            result = R.string.cover_black_corner;
        }

        return result;

    }

    public static int FilterType2Color(String aFilterType) {

        // This starting value is always overwritten, since the final else catches every unmatched
        // name.
        int result = R.color.filter_color_brown_light;

        if ("fairytale".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_blue;
        } else if ("sunrise".equals(aFilterType.toLowerCase()) ||
                "sunset".equals(aFilterType.toLowerCase())) {
            // sunrise and sunset are the only names that end up with brown_light.
            result = R.color.filter_color_brown_light;
        } else if ("crayon".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_grey_light;
        } else if ("sketch".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_grey_light;
        } else if ("beauty".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_red;
        } else if ("skinwhiten".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_red;
        } else if ("healthy".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_red;
        } else if ("cover".equals(aFilterType.toLowerCase())) {
            result = R.color.filter_color_red;
        } else {
            // Unknown names share grey_light with crayon and sketch.
            result = R.color.filter_color_grey_light;
        }


        return result;
    }


    /**
     * Unmatched names fall back to filter_thumb_original, and cover reuses app_logo.
     */
    public static int FilterType2Thumb(String aFilterType) {

        int result = R.drawable.filter_thumb_original;

        if ("fairytale".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_fairytale;
        } else if ("sunrise".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_sunrise;
        } else if ("sunset".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_sunset;
        } else if ("crayon".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_crayon;
        } else if ("sketch".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_sketch;
        } else if ("beauty".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_beauty;
        } else if ("skinwhiten".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_skinwhiten;
        } else if ("healthy".equals(aFilterType.toLowerCase())) {
            result = R.drawable.filter_thumb_healthy;
        } else if ("cover".equals(aFilterType.toLowerCase())) {
            result = R.drawable.app_logo;
        }

        return result;
    }


    /**
     * Returns 0, meaning no drawable, for every name except crayon and sketch, so callers must
     * check for 0 before loading.
     */
    public static int FilterEffect2Res(String effectType) {


        int res = 0;
        if (TextUtils.equals("crayon", effectType.toLowerCase())) {
            res = R.drawable.effect_filter_crayon;
        } else if (TextUtils.equals("sketch", effectType.toLowerCase())) {
            res = R.drawable.effect_filter_sketch;
        }

        return res;
    }
}
