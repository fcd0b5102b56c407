/*
 * Overlays a rounded, semi-transparent black badge holding an icon and a label that starts at zero
 * width. The first press widens the badge by the measured label width over 300 ms. A press while
 * it is widened opens the click URL, together with the tracking URL, through UrlOpener. Three
 * seconds after widening finishes, the badge shrinks back by the same width. The expanded flag is
 * the only state shared by the touch handler and the two animations: it turns true when widening
 * starts and false only when shrinking ends.
 */
package com.welvonor.faccebook.ads.internal.view.f.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.faccebook.ads.internal.util.browser.UrlOpener;
import com.welvonor.faccebook.ads.internal.util.common.ViewUtils;
import com.welvonor.faccebook.ads.internal.bitmap.BitmapLoader;
import com.welvonor.faccebook.ads.internal.util.images.EncodedBitmap;
import com.welvonor.faccebook.ads.internal.view.f.controls.VideoPluginLayout;

public class AdChoicesOverlay extends VideoPluginLayout {
    private final AdChoicesView2 choicesView;

    public AdChoicesOverlay(Context context, String clickUrl, String trackingUrl, float[] cornersAsDps) {
        super(context);

        // The label text "AdChoices" comes before the URLs here, so the argument order differs
        // from this constructor's own. cornersAsDps needs at least four values; fewer makes the
        // nested constructor throw.
        choicesView = new AdChoicesView2(context, "AdChoices", clickUrl, cornersAsDps, trackingUrl);
        addView(choicesView);
    }

    public static class AdChoicesView2 extends RelativeLayout {
        private final String text;
        private final String clickUrl;
        private final String trackingUrl;
        private final DisplayMetrics displayMetrics;
        private ImageView icon;
        private TextView label;
        /**
         * True from the start of widening until shrinking ends, so a press during either animation
         * or during the 3-second hold counts as a click rather than a new expand.
         */
        private boolean expanded = false;

        public AdChoicesView2(Context context, String text, String clickUrl, float[] cornersAsDps, String trackingUrl) {
            super(context);

            this.text = text;
            this.clickUrl = clickUrl;
            this.trackingUrl = trackingUrl;
            this.displayMetrics = context.getResources().getDisplayMetrics();

            // BG
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.BLACK);
            background.setAlpha(178); // 70% opaque

            // GradientDrawable takes eight radii as x,y pairs in the order top-left, top-right,
            // bottom-right, bottom-left. Each dp corner is therefore written twice to give a
            // circular corner: at density 2, a 4 dp corner becomes 8 px on both axes.
            background.setCornerRadii(new float[] {
                    cornersAsDps[0] * displayMetrics.density,
                    cornersAsDps[0] * displayMetrics.density,
                    cornersAsDps[1] * displayMetrics.density,
                    cornersAsDps[1] * displayMetrics.density,
                    cornersAsDps[2] * displayMetrics.density,
                    cornersAsDps[2] * displayMetrics.density,
                    cornersAsDps[3] * displayMetrics.density,
                    cornersAsDps[3] * displayMetrics.density});

            ViewUtils.setBackground(this, background);

            attachTouchListener();
            createIcon();
            createLabel();

            // Sets a floor of 20 by 18 dp, for example 60 by 54 px at density 3.
            setMinimumWidth(Math.round(20 * displayMetrics.density));
            setMinimumHeight(Math.round(18 * displayMetrics.density));
        }

        private void attachTouchListener() {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press acts; move and up events return false.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }

                    if (expanded) {
                        // A click was made. Navigate to the Ad Choices landing page
                        if (!TextUtils.isEmpty(clickUrl)) {
                            // With an empty or null clickUrl the press is still consumed but
                            // nothing opens, and the badge stays widened until the timed collapse.
                            UrlOpener.open(new UrlOpener(), getContext(),
                                    Uri.parse(clickUrl), trackingUrl);
                        }
                    } else {
                        // Expand
                        expand();
                    }

                    return true;
                }
            });
        }

        private void createIcon() {
            Context context = getContext();

            // The icon
            icon = new ImageView(context);
            Bitmap image = BitmapLoader.decodeEncodedBitmap(EncodedBitmap.IC_AD_CHOICES);
            icon.setImageBitmap(image);
            addView(icon);

            // The icon is a fixed 16 dp square, for example 32 by 32 px at density 2.
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                    Math.round(16 * displayMetrics.density),
                    Math.round(16 * displayMetrics.density));

            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            iconLayoutParams.setMargins(Math.round(4 * displayMetrics.density),
                    Math.round(2 * displayMetrics.density),
                    Math.round(2 * displayMetrics.density),
                    Math.round(2 * displayMetrics.density));

            icon.setLayoutParams(iconLayoutParams);
        }

        private void createLabel() {
            label = new TextView(getContext());
            addView(label);

            RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Zero width hides the label at rest; expand and collapse set this width directly on
            // every animation frame.
            labelLayoutParams.width = 0;
            // The cast truncates instead of rounding: at density 2.625 the 52.5 px margin becomes
            // 52.
            labelLayoutParams.leftMargin = (int) (20 * displayMetrics.density);
            labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            label.setLayoutParams(labelLayoutParams);
            label.setSingleLine();
            label.setText(text);
            // The value 10 is in scaled pixels; expand and collapse read it back in pixels through
            // getTextSize.
            label.setTextSize(10);
            label.setTextColor(0xFFBDC1C9);
        }

        private void expand() {
            Paint textPaint = new Paint();
            textPaint.setTextSize(label.getTextSize());
            // The width to add is the label text measured at the label's pixel size, plus 4 dp.
            // For example, 100 px of text at density 2 gives round(100 + 8) = 108.
            final int textWidth = Math.round((textPaint.measureText(text) + 4 * displayMetrics.density));

            final int startWidth = getWidth();
            // The target is based on the current rendered width, so with the 108 px example a 40
            // px badge grows to 148 px.
            final int endWidth = textWidth + startWidth;

            // Set before the animation so that a second press during the 300 ms growth takes the
            // click branch instead of starting another expand.
            expanded = true;

            Animation expandAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // interpolatedTime will transition from 0.0 to 1.0 for the duration of the transition
                    int widthIncrement = (int) (startWidth + (endWidth - startWidth) *
                            interpolatedTime);
                    // Overwrites the layout width with a fixed pixel value on each frame; this
                    // needs the view to be inside a parent. Halfway through the example the badge
                    // is 40 + 108 × 0.5 = 94 px wide.
                    getLayoutParams().width = widthIncrement;
                    requestLayout();

                    // The label width tracks only the growth beyond the start width, 54 px at that
                    // halfway point.
                    label.getLayoutParams().width = widthIncrement - startWidth;
                    label.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // no-op
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The Handler binds to the looper of the thread running this callback, and
                    // schedules the collapse 3000 ms after growth ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!expanded) return;

                            collapse();
                        }
                    }, 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // no-op
                }
            });

            expandAnimation.setDuration(300);
            expandAnimation.setFillAfter(true);
            startAnimation(expandAnimation);
        }

        private void collapse() {
            Paint textPaint = new Paint();
            textPaint.setTextSize(label.getTextSize());
            final int textWidth = Math.round((textPaint.measureText(text) + 4 * displayMetrics.density));

            final int startWidth = getWidth();
            // Measures the same text width again and subtracts it from the current width, so with
            // the example values the badge shrinks from 148 px back to 40 px.
            final int endWidth = startWidth - textWidth;

            Animation expandAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // interpolatedTime will transition from 0.0 to 1.0 for the duration of the transition
                    int widthIncrement = (int) (startWidth + (endWidth - startWidth) *
                            interpolatedTime);
                    getLayoutParams().width = widthIncrement;
                    requestLayout();


                    // The label width is the distance above the end width, falling from 108 px to
                    // 0, so the label ends hidden.
                    label.getLayoutParams().width = widthIncrement - endWidth;
                    label.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // no-op
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This is the only place the flag is cleared; until it runs, presses are
                    // treated as clicks.
                    expanded = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // no-op
                }
            });

            expandAnimation.setDuration(300);
            expandAnimation.setFillAfter(true);
            startAnimation(expandAnimation);
        }
    }
}
