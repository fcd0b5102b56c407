/*
 * Each public method runs a 300 ms TranslateAnimation on the view, measured in multiples of its
 * own height, and sets its final visibility when the animation ends. SimpleAnimationListener
 * supplies empty callbacks so slide overrides only onAnimationEnd.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a page's title bar in from / out to the top and its bottom bar in from / out to the
 * bottom.
 */
public class AnimationListeners {
    private static final long DURATION = 300;

    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public static void showTitleSetAnimation(View view) {
        slide(view, -1, 0, View.VISIBLE);
    }

    public static void hiddenTitleSetAnimation(View view) {
        slide(view, 0, -1, View.GONE);
    }

    public static void showBottomSetAnimation(View view) {
        slide(view, 1, 0, View.VISIBLE);
    }

    public static void hiddenBottomSetAnimation(View view) {
        slide(view, 0, 1, View.GONE);
    }

    /**
     * fromY and toY are fractions of the view's height: -1 is one height above its place, 1 one
     * height below, 0 its place.
     */
    private static void slide(final View view, float fromY, float toY, final int endVisibility) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(endVisibility);
            }
        });
        // Made visible first so a hidden view can be seen sliding in; a hide sets GONE only when
        // the slide ends.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
