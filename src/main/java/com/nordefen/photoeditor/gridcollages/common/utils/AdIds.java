/*
 * Three enums of fixed ad slot constants, each pairing a slot with an int type and a unit id
 * string set through its constructor. Fields are public and final, so callers read type and unitId
 * straight off a constant, and nothing here changes at run time.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

public class AdIds {
    public enum AdUnit {
        SPLASH_NATIVE(0, "YOUR_AD_UNIT_ID"),
        GALLERY_PAGE_NATIVE(0, "YOUR_AD_UNIT_ID"),
        ART_PROCESSING_NATIVE(0, "YOUR_AD_UNIT_ID"),
        GALLERY_TIME_LINE_NATIVE(0, ""),
        PHOTO_DETAIL_INSERT_NATIVE(0, "YOUR_AD_UNIT_ID"),
        EFFECT_DETAIL_DOWNLOADING_NATIVE(0, "YOUR_AD_UNIT_ID"),
        RESULT_SHARE_NATIVE(0, "YOUR_AD_UNIT_ID"),
        EDIT_PAGE_NATIVE(0, "YOUR_AD_UNIT_ID"),
        EFFECTS_STICKER_HEADER_NATIVE(0, "YOUR_AD_UNIT_ID"),
        FILTER_GUIDE_RESULT_NATIVE(0, "YOUR_AD_UNIT_ID"),
        MAGIC_GUIDE_RESULT_NATIVE(0, "YOUR_AD_UNIT_ID"),
        EFFECT_STICKER_BANNER(0, "YOUR_AD_UNIT_ID"),
        GENERAL_RESULT(0, "YOUR_AD_UNIT_ID"),


        /**
         * Only these two AdUnit entries carry a nonzero type, 1 and 2; every entry above them uses
         * 0.
         */
        RESULT_TO_MAIN_INTERSTITIAL(1, "YOUR_AD_UNIT_ID"),
        TO_RESULT_INTERSTITIAL(2, "YOUR_ADMOB_AD_UNIT_ID");


        /**
         * A plain int code; across all three enums, every entry whose name ends in NATIVE has 0
         * here.
         */
        public final int type;
        public final String unitId;

        AdUnit(int type, String unitId) {
            this.type = type;
            this.unitId = unitId;
        }
    }

    /**
     * Same shape as AdUnit, with two entries whose names also appear there; the enums are separate
     * types, so a constant here is never equal to the AdUnit one of the same name.
     */
    public enum LegacyAdPlacement {
        SPLASH_NATIVE(0, "YOUR_PLACEMENT_ID_1"),
        EFFECT_DETAIL_DOWNLOADING_NATIVE(0, "YOUR_PLACEMENT_ID_2");

        public final int type;
        public final String unitId;

        LegacyAdPlacement(int type, String unitId) {
            this.type = type;
            this.unitId = unitId;
        }
    }

    /**
     * Twelve entries here are NATIVE-named with type 0 and three are INTERSTITIAL-named with type
     * 1; every unitId in this enum is empty.
     */
    public enum InterstitialAdUnit {
        MAIN_NATIVE(0, ""),
        SEPARATE_SPLASH_NATIVE(0, ""),
        ART_PROCESSING_NATIVE(0, ""),
        GALLERY_TIME_LINE_NATIVE(0, ""),
        EFFECT_DETAIL_DOWNLOADING_NATIVE(0, ""),
        RESULT_SHARE_NATIVE(0, ""),
        ART_PRELOAD_NATIVE(0, ""),
        EFFECT_PRELOAD_NATIVE(0, ""),
        BEAUTY_PRELOAD_NATIVE(0, ""),
        EFFECTS_STICKER_HEADER_NATIVE(0, ""),
        FILTER_GUIDE_RESULT_NATIVE(0, ""),
        MAGIC_GUIDE_RESULT_NATIVE(0, ""),

        BEAUTY_SAVED_INTERSTITIAL(1, ""),
        EFFECTS_MARKET_INTERSTITIAL(1, ""),
        ART_DAILY_INTERSTITIAL(1, "");

        public final int type;
        public final String unitId;

        InterstitialAdUnit(int type, String unitId) {
            this.type = type;
            this.unitId = unitId;
        }
    }
}
