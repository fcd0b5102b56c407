package com.nordefen.photoeditor.gridcollages;

/**
 * Sits in the application package, whose name callers read from this class, and names the
 * styleable arrays that the custom views read.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static final class Styleables {
        /** Read by TwinkleRoundView and BatteryChargeProgressBar. */
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        /**
         * Read by TabIconPageIndicator by index: 0 textSize, 1 iconWidth, 2 iconHeight,
         * 3 selectedTextColor, 4 unselectedTextColor, 5 tabWidthMode, 6 selectedIconBackground.
         */
        public static final int[] CusViewPagerIndicatorWithIcon = R.styleable.CusViewPagerIndicatorWithIcon;

        private Styleables() {
        }
    }
}
