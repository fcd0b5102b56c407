/*
 * A lazily created singleton that floats a small thumbnail above other windows through
 * WindowManager. It drifts the thumbnail along a short looping path, slides it up and then removes
 * it. show builds the window parameters and picks the window type from the overlay-permission
 * checks and the platform level. It inflates the view once, sets a click handler that opens
 * BeautyActivity with the current image Uri, re-adds the view and calls startAnimation.
 * setImageUri stores the Uri and loads it with Glide once the thumbnail exists. dismiss removes
 * the view and detaches the click listener; the animators are built once and reused on later
 * shows.
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;
import com.nordefen.photoeditor.gridcollages.lockshow.util.OverlayPermissionUtils;

public class FloatingShortcutView {
    private ImageView imageView;
    private View floatingView;
    /**
     * Stays null until setImageUri runs; the click handler reads whatever value is held at click
     * time.
     */
    private Uri imageUri =null;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The shared instance: the imageRes passed to any getInstance call after the first is ignored.
     */
    private static FloatingShortcutView instance;
    private WindowManager windowManager;
    /**
     * Handler() binds to the looper of the thread that first creates the singleton, and the
     * delayed dismiss and fade runnables run there.
     */
    private Handler handler = new Handler();
    private int imageRes;
    private float translationY;
    private float translationX;
    /**
     * Set in show from the freshly inflated view's translation and used as the first point of the
     * trail path.
     */
    private PointF startPoint;
    private ObjectAnimator moveAnimator;
    /**
     * Length of the path animation in milliseconds.
     */
    private final int duration = 6200;
    private   ObjectAnimator fadeAnimator;

    private FloatingShortcutView(int imageRes) {
        this.imageRes = imageRes;
        windowManager = (WindowManager) MagicPhotoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    private void loadImage(){

        if (imageView != null){
            // Clears the placeholder resource before Glide loads; imageUri must already be
            // non-null, as setImageUri sets it just before calling.
            imageView.setImageResource(0);
            // Both caches are skipped so each call reads the Uri again. A 20% thumbnail shows
            // first, and the full image is center-cropped and then given rounded corners of radius
            // 4.
            Glide.with(MagicPhotoApplication.getInstance()).load(imageUri.toString())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new CenterCrop(MagicPhotoApplication.getInstance()), new RoundedCornerTransform(MagicPhotoApplication.getInstance(),4))
                    .thumbnail(0.2f).into(imageView);

        }

    }

    private Path createTrailPath() {
        // With startPoint (0,0): end is (0,38.4), control1 is (-10,24) and control2 is (10,14.4).
        // The view curves down past the left control, back up past the right control, and repeats
        // this once, giving two bobs over the 6200 ms run.
        int multiple = 24;
        PointF start = new PointF(startPoint.x, startPoint.y);
        PointF end = new PointF(start.x, start.y + multiple * 1.6f);
        PointF control1 = new PointF(start.x - 10, start.y + multiple);
        PointF control2 = new PointF(end.x + 10, end.y - multiple);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.quadTo(control1.x, control1.y, end.x, end.y);
        path.moveTo(end.x, end.y);
        path.quadTo(control2.x, control2.y, start.x, start.y);
        path.moveTo(start.x, start.y);
        path.quadTo(control1.x, control1.y, end.x, end.y);
        path.moveTo(end.x, end.y);
        path.quadTo(control2.x, control2.y, start.x, start.y);

        return path;
    }

    public static FloatingShortcutView getInstance(int imageRes){
        // Not synchronized, so creation assumes callers on a single thread.
        if (instance==null){
            instance = new FloatingShortcutView(imageRes);
        }
        return instance;
    }

    void startAnimation(){
       // A Path-driven ObjectAnimator needs Lollipop. Older devices skip the drift and only wait
       // 3000 ms; the fade is built only in the other branch, so there they normally dismiss
       // directly.
       if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
           handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   if (fadeAnimator != null && !fadeAnimator.isRunning()){
                       fadeAnimator.start();
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               dismiss();
                           }
                       },350);
                   }
                   else {
                       dismiss();
                   }
               }
           },3000);
       }
        else {
           if (fadeAnimator == null) {
               // Slides from the translation read at inflation up to -600 over 350 ms. It is built
               // once, targeting the one floatingView that show keeps.
               fadeAnimator = ObjectAnimator.ofFloat(floatingView, "translationY", translationY, -600);
               fadeAnimator.setDuration(350);
           }
           if (moveAnimator == null){
               moveAnimator = ObjectAnimator.ofFloat(floatingView, View.X, View.Y, createTrailPath());
               moveAnimator.setDuration(duration);
               moveAnimator.setInterpolator(new LinearInterpolator());
               moveAnimator.addListener(new Animator.AnimatorListener() {
                   @Override
                   public void onAnimationStart(Animator animation) {

                   }

                   @Override
                   public void onAnimationEnd(Animator animation) {
                       // The dismiss is delayed by 350 ms to match the fade's duration. If the
                       // fade is already running, the view is removed at once.
                       if (fadeAnimator != null && !fadeAnimator.isRunning()){
                           fadeAnimator.start();
                           handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   dismiss();
                               }
                           },350);
                       }
                       else {
                           dismiss();
                       }
                   }

                   @Override
                   public void onAnimationCancel(Animator animation) {

                   }

                   @Override
                   public void onAnimationRepeat(Animator animation) {

                   }
               });
           }
           // A show that arrives while the drift is still running does not restart it.
           if (moveAnimator != null && !moveAnimator.isRunning()){
               moveAnimator.start();
           }
       }
    }

    public void dismiss(){
        if (windowManager!=null && floatingView != null){
            // removeView throws when the view is not attached, so the exception is swallowed. This
            // lets dismiss run more than once, for example from both a click and the end of the
            // animation.
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {

            }
        }
        if (imageView != null){
            // The listener is cleared so a detached view cannot launch the activity; show installs
            // a new one.
            imageView.setOnClickListener(null);
        }
    }

    public void setImageUri(Uri imageUri){
        this.imageUri = imageUri;

        loadImage();
    }

    public void show(){
        // Fresh parameters are built on every show, so the type choice reflects the permission
        // state at that moment.
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With END gravity, x and y are 50 px offsets from the top-right corner.
        layoutParams.gravity =Gravity.TOP|Gravity.END;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = 50;
        layoutParams.y = 50;
        // The window type is chosen as follows. With overlay permission it is TYPE_PHONE. Without
        // it, EMUI or MIUI get TYPE_TOAST, devices below M get TYPE_PHONE, and the rest get
        // TYPE_TOAST.
        if (OverlayPermissionUtils.judgeFloatWindowPermission(MagicPhotoApplication.getInstance())){
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }else if (OverlayPermissionUtils.isEMUI()||OverlayPermissionUtils.isMiui()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Inflation happens only once; later shows reuse the view and the start point captured
        // here, which is double the initial translation.
        if (floatingView== null || imageView == null){
            floatingView = LayoutInflater.from(MagicPhotoApplication.getInstance()).inflate(R.layout.layout_floating_view,null);
            translationY = floatingView.getTranslationY();
            translationX = floatingView.getTranslationX();
            startPoint= new PointF(translationX * 2,  translationY * 2);
            imageView = (ImageView) floatingView.findViewById(R.id.iv_floating);
        }
        // Each show resets the thumbnail to the static resource; the loaded image only appears
        // after a later setImageUri.
        imageView.setImageResource(imageRes);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MagicPhotoApplication.getInstance(),BeautyActivity.class);
                intent.putExtra("beauty_input_uri", imageUri);
                intent.putExtra("from", "lion_camera_shortcut");
                // NEW_TASK is needed because the activity starts from the application context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                MagicPhotoApplication.getInstance().startActivity(intent);
                dismiss();

                FlurryLogger.logEvent("screenshot - thumb - click");
            }
        });
        // Toast windows are added without a permission check, while other types are added only
        // when the overlay permission holds. For example, a TYPE_PHONE choice below M without
        // permission adds nothing.
        if (layoutParams.type==WindowManager.LayoutParams.TYPE_TOAST){
            try {
                // The view is removed first so that adding it again does not fail because it is
                // still attached; a failed add also skips the animation.
                windowManager.removeView(floatingView);
            } catch (Exception e) {

            }finally {
                try {
                    windowManager.addView(floatingView,layoutParams);
                    startAnimation();
                } catch (Exception e) {

                }
            }

        }else if (OverlayPermissionUtils.judgeFloatWindowPermission(MagicPhotoApplication.getInstance())) {
            try {

                windowManager.removeView(floatingView);
            } catch (Exception e) {

            }finally {
                try {
                    windowManager.addView(floatingView,layoutParams);
                    startAnimation();
                } catch (Exception e) {

                }
            }

        }
        // The show event is logged whether or not the view was actually added.
        FlurryLogger.logEvent("screenshot - thumb - show");
    }
}
