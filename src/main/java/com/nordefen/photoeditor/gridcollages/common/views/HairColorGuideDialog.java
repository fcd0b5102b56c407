/*
 * Shows a guide for the hair colour feature: a circle marker slides over a sample image, which
 * then switches to its changed version. Builder collects the context and an optional
 * CancelListener and passes itself to the constructor. onCreate wires the button to the listener
 * and starts the animation. animationStep counts finished passes, so the changed image appears
 * after the second pass.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.R;

public class HairColorGuideDialog extends Dialog {

    private Context context;
    private CancelListener listener;
    private Button knowButton;
    private ImageView hairGuideImage;
    private View circleView;
    /**
     * Number of animation passes already finished; read and updated by the animation end callback.
     */
    private int animationStep = 0;

    /**
     * Uses the custom_dialog style instead of the default dialog theme.
     */
    public HairColorGuideDialog(Builder builder) {
        super(builder.context, R.style.custom_dialog);
        this.context = builder.context;
        listener = builder.listener;
    }

    public static class Builder {

        private Context context;
        private CancelListener listener;

        public Builder(Context context) {
            this.context = context;
        }


        public HairColorGuideDialog build() {
            HairColorGuideDialog hairColorGuideDialog = new HairColorGuideDialog(this);
            return hairColorGuideDialog;
        }

        public Builder setListener(CancelListener listener) {
            this.listener = listener;
            return this;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hair_color_guide);
        knowButton = (Button) findViewById(R.id.btn_know);
        hairGuideImage = (ImageView) findViewById(R.id.img_hair_guide);
        circleView = findViewById(R.id.v_circle);
        // The button only notifies the listener; it does not dismiss the dialog here.
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelClicked();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel();
                dismiss();
            }
        });

        // Reset each time the dialog is created so a reopened dialog plays both passes again.
        animationStep = 0;
        animateCircle();
    }

    // Moves the circle back and forth twice, then shows the changed hair image
    private void animateCircle() {
        circleView.setVisibility(View.VISIBLE);
        float translationX = circleView.getTranslationX();
        float translationY = circleView.getTranslationY();
        // Each pass moves the circle 125 by 100 pixels of translation and back to where it began,
        // so every pass starts from the same spot.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(circleView, "translationX", translationX, 125, translationX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(circleView, "translationY", translationY, 100, translationY);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each pass starts from the original image, so the change appears only at the end.
                hairGuideImage.setBackgroundResource(R.drawable.img_hair_guide_original);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Trace: the first end sees step 0, starts a second pass and sets step to 1; the
                // second end sees 1, shows the changed image and hides the circle.
                if (animationStep == 1) {
                    hairGuideImage.setBackgroundResource(R.drawable.img_hair_guide_change);
                    circleView.setVisibility(View.GONE);
                } else {
                    animateCircle();
                    animationStep++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(animatorX, animatorY);
        set.setDuration(1500L);
        set.start();
    }

    public interface CancelListener {
        public void cancelClicked();
    }

}
