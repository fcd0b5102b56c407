/*
 * Stacks a zoomable PhotoView image under a StickerView overlay, both inflated from one layout,
 * and exposes most of their settings through pass-through methods. The inner StickerListeners
 * object registers itself on both children: background matrix changes are copied into every
 * sticker and turned into a visible image area, and taps, long clicks and sticker operations are
 * fanned out to callback lists filled through the register methods. The touchState bits hold back
 * tap and long-click callbacks until both onLayout and the background's global layout have run.
 * Export draws both layers into a view-sized bitmap and crops it to the image's aspect ratio,
 * optionally after resetting the background matrix.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerData;
import com.fentedex.photoedit.sticker.StickerIcon;
import com.fentedex.photoedit.sticker.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StickerPhotoView extends FrameLayout {
    private PhotoView background;
    private StickerView stickers;

    /**
     * Scratch matrix shared by onMatrixChanged and onNewStickerAdded: it is filled from the
     * background's display matrix, handed to stickers, then overwritten by setTranslate for a
     * sticker's base matrix, so its contents carry no meaning between calls.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Never modified in this class, so it stays the identity matrix that resetBackgroundMatrix
     * applies to the background.
     */
    private final Matrix initialMatrix = new Matrix();
    /**
     * Needed for the size math in getBitmap, onMatrixChanged and onNewStickerAdded; set only by
     * setBackgroundImageBitmap and nulled by destroy, and getBitmap dereferences it without a
     * check, so a bitmap must be set before exporting.
     */
    private Bitmap backgroundBitmap;
    /**
     * Created in setupListeners and nulled in destroy; the register methods dereference it
     * directly, so they must be called before destroy.
     */
    private StickerListeners listeners;
    /**
     * Fixed once per process in the static block; when true, setStickerIcons drops the four
     * perspective icon types.
     */
    private static boolean isHuaweiN;
    //bit0：等待 onLayout，bit1：等待全局布局完成；为 0 时才响应点击
    private int touchState = 3;

    static {
        // Both sides are lowercased, so any capitalisation of the manufacturer name matches, and
        // the flag also requires API level 24 or higher.
        if (Build.MANUFACTURER.toLowerCase().equals("HUAWEI".toLowerCase()) && Build.VERSION.SDK_INT >= 24) {
            isHuaweiN = true;
        } else {
            isHuaweiN = false;
        }
    }

    public StickerPhotoView(Context context) {
        this(context, null);
    }

    public StickerPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must contain both ids, and setupListeners has to run after the two lookups
     * because StickerListeners registers itself on both children.
     */
    public StickerPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.widget_sticker_photo_view, this, true);
        background = (PhotoView) findViewById(R.id.photoView_widget_stickerPhotoView_background);
        stickers = (StickerView) findViewById(R.id.stickerVIew_widget_stickerPhotoView_stickers);
        setupListeners();
    }

    private void setupListeners() {
        // The runnable keeps only bit0: a state of 3 becomes 1 and 2 becomes 0; the guard skips
        // the write once the state is already 0.
        background.setOnGlobalLayoutFinishedListener(new Runnable() {
            @Override
            public void run() {
                //清除 bit1：全局布局已完成
                if (touchState > 0)
                    touchState = touchState & 1;

            }
        });
        listeners = new StickerListeners();
    }

    public Bitmap createBitmapWithInitialScale() {
        resetBackgroundMatrix();
        return getBitmap();
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a looper
     * thread; the capture runs 50 ms after the reset rather than straight away, and the consumer
     * receives the bitmap on that same thread.
     */
    public void asyncCreateBitmapWithInitialScale(final ValueConsumer<Bitmap> consumer) {
        resetBackgroundMatrix();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                consumer.consume(getBitmap());
            }
        }, 50);
    }

    /**
     * Besides restoring the identity display matrix, drops sticker focus so the export is drawn
     * without a focused sticker.
     */
    private void resetBackgroundMatrix() {
        background.setDisplayMatrix(initialMatrix);
        this.cancelHandlingStickerFocus();
    }

    /**
     * Requires a laid-out view and a non-null backgroundBitmap; it draws the background, then the
     * stickers, into a view-sized ARGB_8888 bitmap and crops away the letterbox bands. Example: a
     * 1080x1920 view with a 2000x1000 bitmap has ratios 1.78 and 0.5, so the fitted height is
     * 1080*1000/2000 = 540, cutTopY is (1920-540)/2 = 690, and rows 690 to 1230 are kept.
     */
    private Bitmap getBitmap() {
        float height = this.getHeight();
        float width = this.getWidth();
        RectF bitmapVisibleRect = new RectF(0, 0, width, height);
        RectF imageRect = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        background.draw(canvas);
        // The stickers get a layer of their own, as on screen, so an eraser clears them only.
        int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        stickers.dispatchDraw(canvas);
        canvas.restoreToCount(layer);

        // Both ratios are height over width; when they are equal neither branch runs and the full
        // view-sized bitmap is returned uncropped.
        float layoutScale = height / width;
        float imageScale = backgroundBitmap.getHeight() / (float) backgroundBitmap.getWidth();
        float cutTopY;
        if (imageScale < layoutScale) {
            //切除上下
            float imageHeight = backgroundBitmap.getHeight();
            float imageWidth = backgroundBitmap.getWidth();
            float realHeight = width * imageHeight / imageWidth;
            cutTopY = (height - realHeight) / 2;
            bitmap = Bitmap.createBitmap(bitmap, 0, (int) cutTopY, (int) bitmapVisibleRect.width(), (int) (bitmapVisibleRect.height() - 2 * cutTopY));
        } else if (imageScale > layoutScale) {
            //切除左右
            float imageHeight = backgroundBitmap.getWidth();
            // Width and height are swapped here so the same formula yields the fitted width.
            // Example: a 1080x1920 view with a 1000x3000 bitmap gives 1920*1000/3000 = 640, a cut
            // of (1080-640)/2 = 220, and columns 220 to 860 are kept.
            float imageWidth = backgroundBitmap.getHeight();
            float realHeight = height * imageHeight / imageWidth;
            cutTopY = (width - realHeight) / 2;
            bitmap = Bitmap.createBitmap(bitmap, (int) cutTopY, 0, (int) (bitmapVisibleRect.width() - 2 * cutTopY), (int) bitmapVisibleRect.height());
        }


        return bitmap;
    }

    @Override
    public void invalidate() {
        background.invalidate();
        stickers.invalidate();
        super.invalidate();
    }

    /**
     * Other-setting mode is left only when the sticker view reports that something was cancelled;
     * saveOperate follows the same rule for a save.
     */
    public void cancelOperate() {
        if (stickers.cancelOperate()) {
            setInOtherSetting(false);
        }
    }

    public void saveOperate() {
        if (stickers.saveOperate()) {
            setInOtherSetting(false);
        }
    }

    /**
     * clearCallbacks empties only the sticker-event map and the focus list; after this, register
     * methods and getBitmap no longer have the objects they dereference.
     */
    public void destroy() {
        stickers.destroy();
        backgroundBitmap = null;
        if (listeners != null) {
            listeners.clearCallbacks();
            listeners = null;
        }
    }

    public void addSticker(Sticker sticker) {
        stickers.addSticker(sticker);
        invalidate();
    }


    public void cancelHandlingStickerFocus() {
        stickers.cancelHandlingStickerFocus();
    }

    public RectF getBackgroundDisplayRect() {
        return background.getDisplayRect();
    }

    public float getBackgroundMaximumScale() {
        return background.getMaximumScale();
    }

    public float getBackgroundMediumScale() {
        return background.getMediumScale();
    }

    public float getBackgroundMinimumScale() {
        return background.getMinimumScale();
    }

    public float getBackgroundScale() {
        return background.getScale();
    }

    public Bitmap getBackgroundVisibleRectangleBitmap() {
        return background.getVisibleRectangleBitmap();
    }


    public Sticker getCurrentSticker() {
        return stickers.getCurrentSticker();
    }

    public int getStickerCount() {
        return stickers.getStickerCount();
    }

    public List<StickerIcon> getStickerIcons() {
        return stickers.getIcons();
    }

    @Deprecated
    public StickerView getStickerView() {
        return stickers;
    }

    public List<Sticker> getStickers() {
        return stickers.getStickers();
    }

    public boolean isCanRecover() {
        // False when no sticker is current; isCanUndo below follows the same rule.
        return stickers.getCurrentSticker() != null && stickers.getCurrentSticker().canRecover();
    }

    public boolean isCanUndo() {
        return stickers.getCurrentSticker() != null && stickers.getCurrentSticker().canUndo();
    }

    public boolean isInOtherSetting() {
        return stickers.isInSetting();
    }

    public void lockStickerFocus(boolean lock) {
        stickers.lockFocus(lock);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // bit0 is cleared after the superclass layout, keeping bit1: 3 becomes 2, and 1 becomes 0,
        // which opens the tap and long-click gates.
        super.onLayout(changed, left, top, right, bottom);
        //清除 bit0：布局已完成
        touchState &= 2;
    }

    public void recoverEraser() {
        stickers.recoverEraser();
    }

    /**
     * Consumer: X, Y
     *
     * @param consumer the consumer
     * @return true if added
     */
    public boolean registerOnPhotoTapListener(PairConsumer<Float, Float> consumer) {
        // The lists are ArrayLists, so add returns true and allows duplicates; a consumer
        // registered twice is called twice per event.
        return listeners.photoTapCallbacks.add(consumer);
    }

    public boolean registerOnFocusListener(PairConsumer<Sticker, Sticker> consumer) {
        return listeners.focusCallbacks.add(consumer);
    }

    public boolean registerOnOutsidePhotoTapListener(Runnable runnable) {
        return listeners.outsideTapCallbacks.add(runnable);
    }

    public boolean registerOnPhotoLongClickListener(ValueConsumer<View> longClickListener) {
        return listeners.longClickCallbacks.add(longClickListener);
    }

    public boolean registerStickerListener(StickerEvent event, ValueConsumer<Sticker> callback) {
        // The map holds a list for every StickerEvent from construction, so any non-null event
        // finds its list; a null event finds none.
        return listeners.stickerCallbacks.get(event).add(callback);
    }

    public void removeAllStickers() {
        stickers.removeAllStickers();
    }

    public boolean removeCurrentSticker() {
        return stickers.removeCurrentSticker();
    }

    /**
     * Clears the current stickers and rebuilds them from saved data, passing each entry's
     * statusInfo so placement is restored. Entries with no bean, an unknown source type or an
     * undecodable drawable are skipped, and an IOException on one asset is printed without
     * stopping the loop.
     */
    public void restoreStickersMatrix(ArrayList<StickerData> stickerDataList) {
        stickers.removeAllStickers();
        for (StickerData data : stickerDataList) {
            if (data.bean != null) {
                //16：assets 中的资源，17：文件路径
                if (16 == data.bean.getSrcType()) {
                    try {
                        InputStream stream = getContext().getAssets().open(data.bean.getPath());
                        Drawable drawable = AppUtils2.InputStream2Drawable(stream);
                        if (drawable != null) {
                            stickers.addSticker(new DrawableSticker(drawable, data.bean.getPath()), data.statusInfo);
                        }
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (17 == data.bean.getSrcType()) {
                    Drawable drawable = Drawable.createFromPath(data.bean.getPath());
                    if (drawable != null) {
                        stickers.addSticker(new DrawableSticker(drawable, data.bean.getPath()), data.statusInfo);
                    }
                }
            }
            // Runs once per entry, including skipped ones, so the view repaints as stickers are
            // added.
            invalidate();
        }
        Log.d("jdoe", "restoreStickersMatrix-1;" + stickers.getStickerCount());
    }


    public void setBackgroundAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        background.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    /**
     * The bitmap is stored as well as displayed because the size calculations in this class read
     * its width and height.
     */
    public void setBackgroundImageBitmap(Bitmap bitmap) {
        background.setImageBitmap(bitmap);
        this.backgroundBitmap = bitmap;
    }


    public void setBackgroundMaximumScale(float scale) {
        background.setMaximumScale(scale);
    }

    public void setBackgroundMediumScale(float scale) {
        background.setMediumScale(scale);
    }

    public void setBackgroundMinimumScale(float scale) {
        background.setMinimumScale(scale);
    }

    public void setBackgroundOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
        background.setOnDoubleTapListener(newOnDoubleTapListener);
    }

    public void setBackgroundOnLongClickListener(OnLongClickListener listener) {
        background.setOnLongClickListener(listener);
    }

    public void setBackgroundOnScaleChangeListener(PhotoViewAttacher.OnScaleChangeListener onScaleChangeListener) {
        background.setOnScaleChangeListener(onScaleChangeListener);
    }

    public void setBackgroundOnSingleFlingListener(PhotoViewAttacher.OnSingleFlingListener onSingleFlingListener) {
        background.setOnSingleFlingListener(onSingleFlingListener);
    }

    public void setBackgroundRotationBy(float rotationDegree) {
        background.setRotationBy(rotationDegree);
    }

    public void setBackgroundRotationTo(float rotationDegree) {
        background.setRotationTo(rotationDegree);
    }

    public void setBackgroundScale(float scale) {
        background.setScale(scale);
    }

    public void setBackgroundZoomTransitionDuration(int ms) {
        background.setZoomTransitionDuration(ms);
    }

    public void setBackgroundZoomable(boolean zoomable) {
        background.setZoomable(zoomable);
    }


    public void setBlur(boolean isBlur) {
        stickers.setBlur(isBlur);
    }

    public void setCurrentSticker(Sticker currentSticker) {
        stickers.setCurrentSticker(currentSticker);
    }

    public void setEraser(boolean eraser) {
        stickers.setEraser(eraser);
    }

    public void setEraserSize(int size, float screenDensity) {
        Sticker.setEraserSize(size, screenDensity);
    }

    public void setInOtherSetting(boolean inSetting) {
        stickers.setInSetting(inSetting);
    }

    /**
     * A null array leaves the current icons unchanged; null entries are skipped, and the four
     * perspective types are dropped when isHuaweiN is true.
     */
    public void setStickerIcons(Context context, StickerIcon.StickerIconType[] iconTypes) {
        if (iconTypes != null) {
            List<StickerIcon> icons = new ArrayList<>(iconTypes.length);
            for (StickerIcon.StickerIconType iconType : iconTypes) {
                if (iconType != null && !isPerspectiveIcon(iconType)) {
                    icons.add(iconType.constructIcon(context));
                }
            }
            stickers.setIcons(icons);
        }
    }

    public void setStickerIcons(List<StickerIcon> icons) {
        stickers.setIcons(icons);
    }

    public void setStickerViewConstrained(boolean stickerViewConstrained) {
        stickers.setConstrained(stickerViewConstrained);
    }

    public void setStickerViewLocked(boolean stickerViewLocked) {
        stickers.setLocked(stickerViewLocked);
    }


    public void undoEraser() {
        stickers.undoEraser();
    }

    /**
     * Scales the rectangle about its centre, in place, by the given factor. Example: a 2000-wide
     * rectangle at scale 0.54 loses 2000*0.46/2 = 460 on each side, leaving 460 to 1540, a width
     * of 1080; a scale above 1 grows it.
     */
    private void shrinkRect(RectF rect, float scale) {
        float dx, dy;
        dx = rect.width() * (1 - scale) / 2;
        dy = rect.height() * (1 - scale) / 2;

        rect.top = rect.top + dy;
        rect.bottom = rect.bottom - dy;
        rect.left = rect.left + dx;
        rect.right = rect.right - dx;
    }

    /**
     * True only for the four perspective types and only on devices where isHuaweiN was set.
     */
    private static boolean isPerspectiveIcon(StickerIcon.StickerIconType iconType) {
        switch (iconType) {
            case UpPerspective:
            case DownPerspective:
            case LeftPerspective:
            case RightPerspective:
                return isHuaweiN;
            default:
                return false;
        }
    }

    public enum StickerEvent {
        Clicked, Deleted, DragFinished, ZoomFinished, Flipped, DoubleTapped, NewSticker, FocusCleared, OtherSetting, OnFocusChanged, OnEraserEnd;
    }

    public interface PairConsumer<T, Y> {
        void consume(T t, Y y);
    }

    public interface ValueConsumer<T> {
        void consume(T t);
    }

    /**
     * One instance serves as the listener for both children; each callback method looks up its
     * list and calls the registered consumers in registration order.
     */
    private class StickerListeners implements StickerView.OnStickerOperationListener, PhotoViewAttacher.OnMatrixChangedListener, PhotoViewAttacher.OnPhotoTapListener, OnLongClickListener {

        private Map<StickerEvent, List<ValueConsumer<Sticker>>> stickerCallbacks;
        private List<PairConsumer<Sticker, Sticker>> focusCallbacks;
        private List<PairConsumer<Float, Float>> photoTapCallbacks;
        private List<Runnable> outsideTapCallbacks;
        private List<ValueConsumer<View>> longClickCallbacks;
        /**
         * Reused on every matrix change so onMatrixChanged allocates no new rectangles.
         */
        private final Rect tempRect = new Rect();
        private final RectF tempRectF = new RectF();

        private StickerListeners() {
            initStickerCallbacks();
            initPhotoCallbacks();
        }

        private void clearCallbacks() {
            if (stickerCallbacks != null)
                stickerCallbacks.clear();
            if (focusCallbacks != null)
                focusCallbacks.clear();
        }

        /**
         * Every StickerEvent gets an empty list up front, so the dispatch methods can iterate
         * without null checks.
         */
        private void initStickerCallbacks() {
            stickers.setOnStickerOperationListener(this);
            stickerCallbacks = new ArrayMap<>(StickerEvent.values().length);
            focusCallbacks = new ArrayList<>(1);
            for (StickerEvent event : StickerEvent.values()) {
                stickerCallbacks.put(event, new ArrayList<ValueConsumer<Sticker>>(0));
            }
        }

        private void initPhotoCallbacks() {
            // Registers on the background directly; a later setBackgroundOnLongClickListener call
            // replaces this long-click handler, after which longClickCallbacks are no longer
            // reached.
            background.setOnMatrixChangeListener(this);
            background.setOnPhotoTapListener(this);
            background.setOnLongClickListener(this);
            photoTapCallbacks = new ArrayList<>(0);
            outsideTapCallbacks = new ArrayList<>(0);
            longClickCallbacks = new ArrayList<>(0);
        }

        @Override
        public void onEraserEnd(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.OnEraserEnd);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onFocusChangeListener(Sticker newFocus, Sticker oldFocus) {
            List<PairConsumer<Sticker, Sticker>> stickerListeners = focusCallbacks;
            for (PairConsumer<Sticker, Sticker> listener : stickerListeners) {
                listener.consume(newFocus, oldFocus);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Before layout has finished, the long click is swallowed: true is still returned but
            // no consumer runs.
            if (touchState == 0) {
                cancelHandlingStickerFocus();
                List<ValueConsumer<View>> longClickListeners = longClickCallbacks;
                for (ValueConsumer<View> listener : longClickListeners) {
                    listener.consume(v);
                }
            }
            return true;
        }

        @Override
        public void onMatrixChanged(RectF rect) {
            // Every sticker gets the background's current display matrix so it follows pans and
            // zooms; stickers.invalidate runs once per non-null sticker.
            background.getDisplayMatrix(displayMatrix);
            for (Sticker sticker : stickers.getStickers()) {
                if (sticker != null) {
                    sticker.setBackgroundMatrix(displayMatrix);
                    stickers.invalidate();
                }
            }
            // Without a bitmap the visible area is left unchanged. The area computed below comes
            // from the view size, bitmap size and current scale only and is centred in the view.
            if (backgroundBitmap != null) {
                tempRect.set(0, 0, StickerPhotoView.this.getWidth(), StickerPhotoView.this.getHeight());
                tempRectF.set(0f, 0f, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                // Example for a wide image: a 1080x1920 view and a 2000x1000 bitmap give rate 0.54
                // and a fitted size of 1080x540. At scale 1 the inset is 690, giving rows 690 to
                // 1230. At scale 4 the inset is -120, so the area extends past the view. Bitmaps
                // whose aspect ratio is not wider than the view's take the height-based branch.
                if ((float) backgroundBitmap.getWidth() * tempRect.height() >= (float) backgroundBitmap.getHeight() * tempRect.width()) {
                    float shrinkRate = tempRect.width() / tempRectF.width();
                    shrinkRect(tempRectF, shrinkRate);
                    float shrinkHeightHalf = (tempRect.height() - tempRectF.height() * background.getScale()) / 2;
                    tempRect.top = (int) (tempRect.top + shrinkHeightHalf);
                    tempRect.bottom = (int) (tempRect.bottom - shrinkHeightHalf);
                } else {
                    // Tall-image branch, for example a 1080x1920 view with a 1000x3000 bitmap: the
                    // rate is 0.64 and the fitted size 640x1920, so at scale 1 the inset is
                    // (1080-640)/2 = 220, giving columns 220 to 860.
                    float shrinkRate = tempRect.height() / tempRectF.height();
                    shrinkRect(tempRectF, shrinkRate);
                    float shrinkWidthHalf = (tempRect.width() - tempRectF.width() * background.getScale()) / 2;
                    tempRect.left = (int) (tempRect.left + shrinkWidthHalf);
                    tempRect.right = (int) (tempRect.right - shrinkWidthHalf);
                }
                stickers.setVisibleArea(tempRect);
            }
        }

        @Override
        public void onNewStickerAdded(Sticker sticker, Sticker.StickerStatusInfo info) {
            // With status info a saved sticker is re-placed, where location holds fractions of the
            // fitted image area; without it a new sticker is centred and sized. Both paths then
            // notify NewSticker consumers.
            if (info != null) {
                background.getDisplayMatrix(displayMatrix);
                sticker.setBackgroundMatrix(displayMatrix);
                //设置贴纸缩放和位置
                float stickerWidth = sticker.getDrawable().getIntrinsicWidth();
                float stickerHeight = sticker.getDrawable().getIntrinsicHeight();

                // Unlike getBitmap, this ratio is width over height, and backgroundBitmap must be
                // non-null here.
                float imageScale = backgroundBitmap.getWidth() * 1.0f / backgroundBitmap.getHeight();
                float realImageContentWidth = (background.getWidth());
                float realImageContentHeight = (background.getHeight());

                float realImageContentScale;

                float scaleX;

                // A view wider than the image keeps the full height and fits the width. With a
                // 1080x1920 view and background and a 1000x3000 bitmap, the ratio is 0.333, the
                // content width is 1080*(0.333*1920/1080) = 640, and the scale is 640/1080 =
                // 0.593.
                if (getWidth() * 1.0f / getHeight() > imageScale) {
                    realImageContentWidth = background.getWidth() *
                            (1 - (1 - imageScale * getHeight() / getWidth()) / 2.0f * 2.0f);

                    scaleX = realImageContentWidth / getWidth();
                    realImageContentScale = realImageContentWidth / getWidth();
                } else {
                    // A taller view keeps the full width and fits the height. With a 2000x1000
                    // bitmap the ratio is 2, and the content height is 1920*1080/(2*1920) = 540,
                    // giving a scale of 540/1920 = 0.281.
                    realImageContentHeight = background.getHeight() * (1 -
                            (getHeight() * imageScale - getWidth()) / (imageScale * 2 * getHeight()) * 2);
                    scaleX = realImageContentHeight / getHeight();
                    realImageContentScale = realImageContentHeight / getHeight();
                }

                Log.d("jdoe", "onNewStickerAdded-2.1:[" + info.location.toString() + "]");
                Log.d("jdoe", "onNewStickerAdded-2.2:[" + StickerPhotoView.this.getWidth() + " - " + StickerPhotoView.this.getHeight() + "]");
                Log.d("jdoe", "onNewStickerAdded-2.3:[" + realImageContentWidth + " - " + realImageContentHeight + "]");

                float marginX = (getWidth() - realImageContentWidth) / 2;
                // The saved fraction is mapped into the fitted area plus its centring margin.
                // Example: location (0.5, 0.5) in a 640x1920 area gives x = 320+220 = 540 and y =
                // 960+0 = 960.
                float translateX = info.location.x * realImageContentWidth + (marginX);
                float marginY = (getHeight() - realImageContentHeight) / 2;
                float translateY = info.location.y * realImageContentHeight + (marginY);
                PointF point = new PointF(translateX, translateY);
                Log.d("jdoe", "onNewStickerAdded-2.4:[" + point.toString() + "]");
                displayMatrix.setTranslate(point.x, point.y);
                // The translation-only base matrix is set before the mapped centre point is read,
                // so rotation and scaling then pivot around the sticker's placed position.
                sticker.setBaseMatrix(displayMatrix);

                PointF stickerCenter = sticker.getMappedCenterPoint();
                displayMatrix.postRotate(info.simpleRotationAngle, stickerCenter.x, stickerCenter.y);
                // Both axes use the same fitted-area ratio multiplied by the saved scale, so the
                // sticker keeps its aspect ratio.
                displayMatrix.postScale(info.scale * scaleX, realImageContentScale * info.scale, stickerCenter.x, stickerCenter.y);
                sticker.setBaseMatrix(displayMatrix);

            } else {
                background.getDisplayMatrix(displayMatrix);
                sticker.setBackgroundMatrix(displayMatrix);
                displayMatrix.setTranslate((background.getWidth() - sticker.getWidth()) / 2, (background.getHeight() - sticker.getHeight()) / 2);
                // The intrinsic diagonal is used as the size, so the scale that follows makes the
                // diagonal span 96 dp. Example: a 300x400 drawable has a diagonal of 500; if
                // dpToPx returns 288, the scale is 0.576, applied around the view centre.
                int originalWidth = (int) Math.sqrt(sticker.getDrawable().getIntrinsicWidth() * sticker.getDrawable().getIntrinsicWidth()
                        + sticker.getDrawable().getIntrinsicHeight() * sticker.getDrawable().getIntrinsicHeight());
                float dpValue = 96;
                float scale = CommonUtils.dpToPx(getContext(), (int) dpValue) / (float) originalWidth;
                displayMatrix.postScale(scale, scale, StickerPhotoView.this.getWidth() / 2, StickerPhotoView.this.getHeight() / 2);
                sticker.setBaseMatrix(displayMatrix);
            }

            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.NewSticker);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onOtherSettingClick(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.OtherSetting);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onOutsidePhotoTap() {
            // Outside taps reach consumers only once touchState is 0, and sticker focus is dropped
            // before they run.
            if (touchState == 0) {
                cancelHandlingStickerFocus();
                List<Runnable> outsideTapRunnables = outsideTapCallbacks;
                for (Runnable r : outsideTapRunnables) {
                    r.run();
                }
            }
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Coordinates are forwarded as received; when they come from
            // DefaultOnDoubleTapListener they are fractions, from 0 to 1, of the displayed image
            // rectangle.
            if (touchState == 0) {
                cancelHandlingStickerFocus();
                List<PairConsumer<Float, Float>> photoTapListeners = photoTapCallbacks;
                for (PairConsumer<Float, Float> listener : photoTapListeners) {
                    listener.consume(x, y);
                }
            }
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.Clicked);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.Deleted);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.DoubleTapped);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.DragFinished);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onStickerFlipped(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.Flipped);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onStickerFocusCleared(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.FocusCleared);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {
            List<ValueConsumer<Sticker>> stickerListeners = stickerCallbacks.get(StickerEvent.ZoomFinished);
            for (ValueConsumer<Sticker> listener : stickerListeners) {
                listener.consume(sticker);
            }
        }
    }
}
