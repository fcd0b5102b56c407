/*
 * Centered loading overlay. After XML inflation it inflates its own content (a ShapeLoadingView,
 * an indicator image and a prompt text), adds it centered, and posts its show runnable after a 900
 * ms delay. Becoming visible reposts the runnable after 200 ms; any other visibility, or detaching
 * from the window, cancels the animator sets and removes that runnable. The show runnable and the
 * entry animator are shared by scheduleShow and cancelAnimations, which decides whether a new show
 * may be queued.
 */
package com.nordefen.photoeditor.gridcollages.view.load;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;

public class LoadingView extends FrameLayout {

    /**
     * Adds 0.5 before truncating to round: 54 dp at density 1.5 gives 81.5, truncated to 81.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Static, so the value is shared by all instances and set again by each one that finishes
     * inflating.
     */
    private static float promptSize = 200;
    private ImageView indicationView;
    private TextView promptView;
    private ShapeLoadingView loadingView;

    private String loadingText;
    private int promptStyle;
    private AnimatorSet loopAnimator;
    private AnimatorSet entryAnimator;
    private AnimatorSet exitAnimator;
    private Runnable showRunnable;

    protected LoadingView() {
        super(null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations();
    }


    /**
     * The child views are found before setLoadingText, which needs promptView. The content is
     * inflated without a parent and placed through the centered WRAP_CONTENT params passed to
     * addView.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.load_view, null);
        promptSize = dip2px(54);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView = (ShapeLoadingView) v.findViewById(R.id.shapeLoadingView);
        indicationView = (ImageView) v.findViewById(R.id.indication);
        promptView = (TextView) v.findViewById(R.id.promptTV);
        if (promptStyle != -1)
            promptView.setTextAppearance(getContext(), promptStyle);
        setLoadingText(loadingText);
        addView(v, params);
        scheduleShow(900);
    }

    /**
     * A null or empty text hides the prompt; an unset loadingText therefore keeps it hidden.
     */
    public void setLoadingText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            promptView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.VISIBLE);
        }
        promptView.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            scheduleShow(200);
        } else {
            cancelAnimations();
        }
    }

    /**
     * Cancels the exit set and drops it. The loop and entry sets are cancelled and stripped of
     * listeners on the set and on each child animation, but they stay referenced. The queued show
     * runnable is removed last.
     */
    private void cancelAnimations() {
        if (exitAnimator != null) {
            if (exitAnimator.isRunning())
                exitAnimator.cancel();
            exitAnimator = null;
        }
        if (loopAnimator != null) {
            if (loopAnimator.isRunning())
                loopAnimator.cancel();
            loopAnimator.removeAllListeners();
            for (Animator animator : loopAnimator.getChildAnimations())
                animator.removeAllListeners();
        }
        if (entryAnimator != null) {
            if (entryAnimator.isRunning())
                entryAnimator.cancel();
            entryAnimator.removeAllListeners();
            for (Animator animator : entryAnimator.getChildAnimations())
                animator.removeAllListeners();
        }
        removeCallbacks(showRunnable);
    }

    /**
     * While the entry animation runs nothing is queued. Otherwise an earlier posting is removed
     * first, so at most one show is pending, and a delay of 0 or less posts it without waiting.
     */
    private void scheduleShow(long delay) {
        if (entryAnimator == null || !entryAnimator.isRunning()) {
            removeCallbacks(showRunnable);
            if (delay > 0) {
                postDelayed(showRunnable, delay);
            } else {
                post(showRunnable);
            }
        }
    }

}
