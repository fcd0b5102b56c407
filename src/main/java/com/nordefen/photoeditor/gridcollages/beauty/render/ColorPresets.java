/*
 * Preset colors for two pickers. Each entry pairs an Android asset URL for a preview image with an
 * RGBA color in the 0 to 1 range. Channels are written as byte values over 255 so they can be read
 * on the familiar 0 to 255 scale. Lipstick entries all use alpha 0.75 and hair entries all use
 * alpha 1. Both enums expose the pair through ColorOption, so code that takes a ColorOption works
 * with either list.
 */
package com.nordefen.photoeditor.gridcollages.beauty.render;

import com.nordefen.photoeditor.gridcollages.beauty.color.ColorOption;

public class ColorPresets {
    /**
     * All four channels are zero, alpha included, so it adds no color at all; the array is shared
     * and mutable, so writing into it changes it for every user.
     */
    public static final float[] EMPTY_COLOR = new float[] {0.0f, 0.0f, 0.0f, 0.0f};

    /**
     * Nine lipstick shades, every one with alpha 0.75 rather than fully opaque.
     */
    public enum LipstickColor implements ColorOption {
        /**
         * Each channel uses float division, so 214f / 255f is about 0.839, while int literals 214
         * / 255 would give 0; this entry comes out near {0.839, 0.224, 0.294, 0.75}.
         */
        COLOR_1("file:///android_asset/lipstick_color/lipstick_color_1.png",
                new float[] {214f / 255f, 57f / 255f , 75f / 255f, 0.75f}),
        COLOR_2("file:///android_asset/lipstick_color/lipstick_color_2.png",
                new float[] {218f / 255f, 112f / 255f , 57f / 255f, 0.75f}),
        COLOR_3("file:///android_asset/lipstick_color/lipstick_color_3.png",
                new float[] {204f / 255f, 58f / 255f , 92f / 255f, 0.75f}),
        COLOR_4("file:///android_asset/lipstick_color/lipstick_color_4.png",
                new float[] {213f / 255f, 95f / 255f , 58f / 255f, 0.75f}),
        COLOR_5("file:///android_asset/lipstick_color/lipstick_color_5.png",
                new float[] {207f / 255f, 75f / 255f , 62f / 255f, 0.75f}),
        COLOR_6("file:///android_asset/lipstick_color/lipstick_color_6.png",
                new float[] {201f / 255f, 76f / 255f , 39f / 255f, 0.75f}),
        COLOR_7("file:///android_asset/lipstick_color/lipstick_color_7.png",
                new float[] {194f / 255f, 37f / 255f , 37f / 255f, 0.75f}),
        COLOR_8("file:///android_asset/lipstick_color/lipstick_color_8.png",
                new float[] {194f / 255f, 81f / 255f , 81f / 255f, 0.75f}),
        COLOR_9("file:///android_asset/lipstick_color/lipstick_color_9.png",
                new float[] {194f / 255f, 61f / 255f , 104f / 255f, 0.75f});

        /**
         * Not final, so a reassignment from this package changes the constant for every later
         * user.
         */
        String examplePath;
        float[] color;

        /**
         * Stores the passed array itself, not a copy.
         */
        LipstickColor(String exampleFilePath, float[] color) {
            this.examplePath = exampleFilePath;
            this.color = color;
        }

        /**
         * Returns the stored array without copying, so writing into the result alters the preset
         * for all later callers.
         */
        @Override
        public float[] getColor() {
            return color;
        }

        @Override
        public String getExampleFilePath() {
            return examplePath;
        }
    }

    /**
     * Eighteen hair shades, every one fully opaque with alpha 1.
     */
    public enum HairColor implements ColorOption {
        COLOR_1("file:///android_asset/hair_color/hair_color_1.png",
                new float[] {165f / 255f, 64f / 255f, 24f / 255f, 1f}),
        COLOR_2("file:///android_asset/hair_color/hair_color_2.png",
                new float[] {181f / 255f, 105f / 255f, 52f / 255f, 1f}),
        COLOR_3("file:///android_asset/hair_color/hair_color_3.png",
                new float[] {172f / 255f, 117f / 255f, 81f / 255f, 1f}),
        COLOR_4("file:///android_asset/hair_color/hair_color_4.png",
                new float[] {162f / 255f, 162f / 255f, 162f / 255f, 1f}),
        COLOR_5("file:///android_asset/hair_color/hair_color_5.png",
                new float[] {190f / 255f, 149f / 255f, 80f / 255f, 1f}),
        COLOR_6("file:///android_asset/hair_color/hair_color_6.png",
                new float[] {126f / 255f, 121f / 255f, 155f / 255f, 1f}),
        COLOR_7("file:///android_asset/hair_color/hair_color_7.png",
                new float[] {159f / 255f, 66f / 255f, 90f / 255f, 1f}),
        COLOR_8("file:///android_asset/hair_color/hair_color_8.png",
                new float[] {168f / 255f, 26f / 255f, 125f / 255f, 1f}),
        COLOR_9("file:///android_asset/hair_color/hair_color_9.png",
                new float[] {121f / 255f, 39f / 255f, 138f / 255f, 1f}),
        COLOR_10("file:///android_asset/hair_color/hair_color_10.png",
                new float[] {56f / 255f, 44f / 255f, 121f / 255f, 1f}),
        COLOR_11("file:///android_asset/hair_color/hair_color_11.png",
                new float[] {93f / 255f, 33f / 255f, 111f / 255f, 1f}),
        COLOR_12("file:///android_asset/hair_color/hair_color_12.png",
                new float[] {62f / 255f, 126f / 255f, 83f / 255f, 1f}),
        COLOR_13("file:///android_asset/hair_color/hair_color_13.png",
                new float[] {119f / 255f, 183f / 255f, 108f / 255f, 1f}),
        COLOR_14("file:///android_asset/hair_color/hair_color_14.png",
                new float[] {113f / 255f, 159f / 255f, 167f / 255f, 1f}),
        COLOR_15("file:///android_asset/hair_color/hair_color_15.png",
                new float[] {31f / 255f, 97f / 255f, 122f / 255f, 1f}),
        COLOR_16("file:///android_asset/hair_color/hair_color_16.png",
                new float[] {76f / 255f, 24f / 255f, 23f / 255f, 1f}),
        COLOR_17("file:///android_asset/hair_color/hair_color_17.png",
                new float[] {71f / 255f, 38f / 255f, 58f / 255f, 1f}),
        /**
         * The blue channel is written as 0f / 255f, which is 0; red 21/255 is about 0.082 and
         * green 25/255 about 0.098.
         */
        COLOR_18("file:///android_asset/hair_color/hair_color_18.png",
                new float[] {21f / 255f, 25f / 255f, 0f / 255f, 1f});

        /**
         * Same layout as in LipstickColor: not final, and shared with every caller of the getters.
         */
        String examplePath;
        float[] color;

        HairColor(String exampleFilePath, float[] color) {
            this.examplePath = exampleFilePath;
            this.color = color;
        }

        /**
         * As in LipstickColor, the enum's own array is returned, not a copy.
         */
        @Override
        public float[] getColor() {
            return color;
        }

        @Override
        public String getExampleFilePath() {
            return examplePath;
        }
    }
}
