/*
 * Wraps a sticker layer inflated from a layout, and adds sticker placement, short scale "pop"
 * animations and bitmap export on top of it. New stickers reach the inner dispatcher's
 * onNewStickerAdded, which places each one through the shared stickerMatrix. Placement comes
 * either from a parsed status record or from a fixed default spot. It then queues Handler messages
 * that scale the sticker up and back down over a few steps. Scene elements passed to
 * setSceneElementList are loaded from assets or file paths and added with their status, and once
 * the sticker count reaches the element count an animation pulses the invisible stickers. The
 * dispatcher also forwards sticker, tap and long-click events to per-type listener lists and
 * reports drag, zoom and delete changes to a weakly held scene listener.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.render.StickerIntroStore;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerBean;
import com.fentedex.photoedit.sticker.StickerData;
import com.fentedex.photoedit.sticker.StickerIcon;
import com.fentedex.photoedit.sticker.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StickerCameraView extends FrameLayout {
    /**
     * Set once, in the static block, when the manufacturer string matches a fixed value ignoring
     * case and the API level is 24 or higher; isHiddenIconType reads it to drop the four
     * perspective icons.
     */
    private static boolean isHuaweiNougat = false;
    /**
     * Per-step scale change: a step turns the running scale s into (s ± scaleStep) / s, so from
     * 1.0 the first step gives 1.025.
     */
    final float scaleStep = 0.025f;
    /**
     * A message is re-queued while its step is at most this value, so one animation runs steps 0
     * through 3, four scalings in all.
     */
    final int maxAnimationSteps = 2;
    /**
     * Message codes shared by doAnimation and the handler; code 21, used literally below, drives
     * the scene-element pulse.
     */
    final int msgAddSticker = 11;
    final int msgRemoveSticker = 12;
    final int msgUpdateSticker = 13;
    final int msgScaleSticker = 14;
    /**
     * One matrix shared by every placement and the add animation: onNewStickerAdded overwrites it
     * with setTranslate before each placement, and the handler post-scales whatever it holds at
     * that moment.
     */
    private final Matrix stickerMatrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();
    /**
     * Bit flags; onLayout keeps only bit 1, and the tap and long-click handlers act only when the
     * whole value is 0.
     */
    private int layoutFlags = 3;
    private StickerEventDispatcher eventDispatcher;
    private StickerView stickerView;
    private Bitmap backgroundBitmap;
    private Handler animationHandler;
    /**
     * Scene elements from setSceneElementList; onNewStickerAdded compares the sticker count
     * against this list's size to decide when to start the pulse.
     */
    private List<StickerBean> sceneElements = new ArrayList<>();
    /**
     * Held weakly so this view does not keep the listener alive; each use re-reads get() and skips
     * the call if the referent has been cleared.
     */
    private WeakReference<SceneStickerListener> sceneListener;

    static {
        if (Build.MANUFACTURER.toLowerCase().equals("HUAWEI".toLowerCase()) && Build.VERSION.SDK_INT >= 24)
            isHuaweiNougat = true;
    }

    public StickerCameraView(Context context) {
        this(context, null);
    }

    public StickerCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Created with the current thread's looper; the messages it handles only scale sticker
        // matrices and invalidate, each re-posting itself until the step limit is reached.
        animationHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case msgAddSticker:
                    case msgScaleSticker: {
                        Sticker sticker = (Sticker) msg.obj;
                        Bundle _data = new Bundle();
                        PointF _location = msg.getData().getParcelable("point");
                        // A missing view or sticker ends this animation chain, because nothing is
                        // re-posted.
                        if (stickerView == null || sticker == null) {
                            break;
                        }
                        // Messages built by doAnimation carry a null point, and re-posted ones
                        // carry none, so the pivot is recomputed from the sticker's current mapped
                        // center on every step.
                        if (_location == null) {
                            try {
                                _location = sticker.getMappedCenterPoint();
                            } catch (Exception e) {
                                break;
                            }
                        }
                        // With tempscale starting at 1: step 0 scales by 1.025, step 1 by 1/1.025
                        // ≈ 0.9756 (undoing step 0), step 2 by 0.9506/0.9756 ≈ 0.9744 and step 3
                        // by about 0.9743.
                        int curStep = msg.arg1;
                        float tphScale = msg.getData().getFloat("tempscale");
                        float scale_once = 0;
                        if (curStep < 1)
                            scale_once = (tphScale + scaleStep) / tphScale;
                        else
                            scale_once = (tphScale - scaleStep) / tphScale;
                        // Post-scaling the shared matrix about the pivot keeps the earlier
                        // translate and rotate, then setBaseMatrix applies the result to the
                        // sticker.
                        stickerMatrix.postScale(scale_once, scale_once, _location.x, _location.y);
                        sticker.setBaseMatrix(stickerMatrix);
                        stickerView.invalidate();
                        Log.d("lianglei", "onNewStickerAdded-2.5:[" + _location.toString() + "]");
                        if (curStep <= maxAnimationSteps) {
                            Message m = new Message();
                            // copyFrom carries over obj and arg1, but setData then replaces the
                            // bundle with one holding only tempscale, so the point key is gone
                            // from the next step.
                            m.copyFrom(msg);
                            m.what = msg.what;
                            m.arg1 = curStep + 1;
                            _data.putFloat("tempscale", scale_once);
                            m.setData(_data);
                            animationHandler.sendMessage(m);
                        } else if (msg.what == msgScaleSticker) {
                            doSceneAnimation();
                        }
                        break;
                    }
                    // Pulses every sticker whose visible flag is false, using the same step rule
                    // as above, then re-posts itself until the step limit.
                    case 21: {
                        List<Sticker> list = stickerView.getStickers();
                        int curStep = msg.arg1;
                        float tphScale = msg.getData().getFloat("tempscale");
                        // tphScale is updated inside the loop, so the factor chains across
                        // stickers within one step: at step 0 the first invisible sticker gets
                        // 1.025 and the second gets (1.025+0.025)/1.025 ≈ 1.0244.
                        for (Sticker stk : list) {
                            if (!stk.visible) {
                                PointF _location = stk.getMappedCenterPoint();
                                float scale_once = 0;
                                if (curStep < 1)
                                    tphScale = scale_once = (tphScale + scaleStep) / tphScale;
                                else
                                    tphScale = scale_once = (tphScale - scaleStep) / tphScale;
                                Matrix baseMatrix = stk.getBaseMatrix();
                                baseMatrix.postScale(scale_once, scale_once, _location.x, _location.y);
                                stk.setBaseMatrix(baseMatrix);
                                Log.d("lianglei", "sceneListAnim:" + _location.toString() + "; " + scale_once);
                            }
                        }
                        stickerView.invalidate();
                        if (curStep <= maxAnimationSteps) {
                            Message m = new Message();
                            m.what = 21;
                            m.arg1 = curStep + 1;
                            Bundle _data = new Bundle();
                            _data.putFloat("tempscale", tphScale);
                            m.setData(_data);
                            animationHandler.sendMessage(m);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        LayoutInflater.from(context).inflate(R.layout.widget_sticker_camera_view, this, true);
        stickerView = (StickerView) findViewById(R.id.stickerVIew_widget_stickerPhotoView_stickers);
        stickerView.setEnableTopDelete(true);
        initEventDispatcher();
    }

    /**
     * Renders the background and stickers at view size, rescales the result to the background's
     * pixel size, and optionally center-crops it to outputRatio (width/height). bgBMap must be
     * non-null, and it is recycled here.
     */
    private Bitmap captureScaledBitmap(Bitmap bgBMap, float outputRatio) {
        int w = bgBMap.getWidth();
        int h = bgBMap.getHeight();
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        Rect rect_view = new Rect(0, 0, viewWidth, viewHeight);
        Rect rect_bg = new Rect(0, 0, bgBMap.getWidth(), bgBMap.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Log.d("lianglei", "saveStickerCamera.Original:(" + viewWidth + "," + viewHeight + ")");
        Canvas canvas = new Canvas(bitmap);
        // The background is stretched to fill the view rect whatever its aspect, so stickers drawn
        // next line up with it as they appear on screen.
        canvas.drawBitmap(bgBMap, new Rect(0, 0, bgBMap.getWidth(), bgBMap.getHeight()), new Rect(0, 0, viewWidth, viewHeight), null);
        if (bgBMap != null) {
            bgBMap.recycle();
        }
        // Stickers are painted after the background so they sit on top; the background has already
        // been drawn into the new bitmap before bgBMap is recycled.
        stickerView.dispatchDraw(canvas);
        Matrix m = new Matrix();
        // Scale factors are background size over view size, so a 1080x1920 view capture of a
        // 2160x3840 background comes out at about 2160x3840.
        m.postScale(rect_bg.width() * 1.0f / rect_view.width(), rect_bg.height() * 1.0f / rect_view.height());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, viewWidth, viewHeight, m, false);
        // An outputRatio of 0 skips cropping. Otherwise, for a 1000x1000 result and ratio 0.75,
        // bRatio 1 > 0.75 gives xPadding (1000−750)/2 = 125 and a 750x1000 crop; equal ratios crop
        // nothing.
        if (outputRatio != 0) {
            Rect bSize = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            int xPadding = 0;
            int yPadding = 0;
            float bRatio = bSize.width() * 1.0f / bSize.height();
            if (bRatio > outputRatio) {
                xPadding = (int) (bSize.width() - (bSize.height() * outputRatio)) / 2;
            } else if (bRatio < outputRatio) {
                yPadding = (int) (bSize.height() - (bSize.width() / outputRatio)) / 2;
            }
            Log.d("lianglei", "saveStickerCamera.outputRatio:(" + bSize.toString() + ")(" + xPadding + " - " + yPadding + ")");
            bitmap = Bitmap.createBitmap(bitmap, xPadding, yPadding, bSize.width() - xPadding * 2, bSize.height() - yPadding * 2);
        }
        return bitmap;
    }

    private void initEventDispatcher() {
        eventDispatcher = new StickerEventDispatcher();
    }

    /**
     * Shrinks (or grows, for divider > 1) the rect in place about its center to divider times its
     * size; width 200 with divider 0.5 moves each side in by 50, leaving 100.
     */
    private void shrinkRect(RectF rect, float divider) {
        float xOffset = rect.width() * (1.0f - divider) / 2.0f,
                yOffset = rect.height() * (1.0f - divider) / 2.0f;
        rect.top += yOffset;
        rect.bottom -= yOffset;
        rect.left += xOffset;
        rect.right -= xOffset;
    }

    /**
     * Only the four perspective types can be hidden, and only when the static device flag is set;
     * every other type is kept.
     */
    private static boolean isHiddenIconType(StickerIcon.StickerIconType type) {
        switch (type) {
            case UpPerspective:
            case DownPerspective:
            case LeftPerspective:
            case RightPerspective:
                return isHuaweiNougat;
        }

        return false;
    }

    /**
     * 清除焦点
     * 方便获取Bitmap完整性
     */
    private void clearFocusBeforeCapture() {
        cancelHandlingStickerFocus();
    }

    /**
     * Draws only the sticker layer at view size, then crops away the bars the background would
     * leave when fitted inside the view. backgroundBitmap must be non-null.
     */
    final Bitmap getBitmap() {
        float viewHeight = getHeight();
        float viewWidth = getWidth();
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        RectF bitmapBounds = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        Bitmap bitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.dispatchDraw(canvas);

        float viewRatio = viewHeight / viewWidth, bitmapRatio = (float) backgroundBitmap.getHeight() / backgroundBitmap.getWidth();

        // For a 1080x1920 view (ratio ≈1.78) and a 1000x1000 background (ratio 1), yOffset is
        // (1920−1080)/2 = 420, giving a 1080x1080 crop from y=420; equal ratios return the full
        // view-sized bitmap.
        if (bitmapRatio < viewRatio) {
            float yOffset = (viewHeight - viewWidth * backgroundBitmap.getHeight() / backgroundBitmap.getWidth()) / 2.0f;
            bitmap = Bitmap.createBitmap(bitmap, 0, (int) yOffset, (int) rectF.width(), (int) (rectF.height() - yOffset * 2.f));
        } else if (bitmapRatio > viewRatio) {
            float xOffset = (viewWidth - viewHeight * backgroundBitmap.getWidth() / backgroundBitmap.getHeight()) / 2.0f;
            bitmap = Bitmap.createBitmap(bitmap, (int) xOffset, 0, (int) (rectF.width() - xOffset * 2.0f), (int) rectF.height());
        }

        return bitmap;
    }

    public void addSticker(Sticker sticker) {
        stickerView.addSticker(sticker);
        invalidate();
    }

    public void addSticker(Sticker sticker, Sticker.StickerStatusInfo statusInfo) {
        stickerView.addSticker(sticker, statusInfo);
        invalidate();
    }

    public void cancelHandlingStickerFocus() {
        stickerView.cancelHandlingStickerFocus();
    }

    /**
     * Focus is cleared first so the capture is taken with no sticker in focus.
     */
    public Bitmap createBitmapWithInitialScale(Bitmap bg, float outputRatio) {
        clearFocusBeforeCapture();
        return captureScaledBitmap(bg, outputRatio);
    }

    /**
     * Starts the four-step pop for a sticker: step 0, running scale 1.0, and no pivot, so the
     * handler uses the sticker's mapped center.
     */
    public void doAnimation(Sticker sticker) {
        Message msg = new Message();
        msg.what = msgAddSticker;
        msg.obj = sticker;
        msg.arg1 = 0;
        Bundle _data = new Bundle();
        _data.putFloat("tempscale", 1.0f);
        _data.putParcelable("point", null);
        msg.setData(_data);
        // The 100 ms delay leaves time after the placement in onNewStickerAdded before the first
        // scaling.
        animationHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Adds one sticker per usable scene element. Each needs a loadable drawable and a status
     * parsed from its intro; otherwise that element is skipped and its exception is dropped. Other
     * source types are ignored.
     */
    public void doSceneAnimation() {
        if (sceneElements != null && sceneElements.size() > 0) {
            for (StickerBean se : sceneElements) {
                // Source type 16 reads the path from app assets; the stream is closed in finally
                // even when decoding fails.
                if (16 == se.getSrcType()) {
                    InputStream ins = null;
                    try {
                        ins = getContext().getAssets().open(se.getPath());
                        Drawable d = AppUtils2.InputStream2Drawable(ins);
                        Sticker.StickerStatusInfo statusInfo = StickerIntroStore.parseData(se.getIntro());
                        if (d != null && statusInfo != null) {
                            Sticker sceneSticker = new DrawableSticker(d, se);
                            addSticker(sceneSticker, statusInfo);
                        }
                    } catch (IOException e) {
                    } finally {
                        if (ins != null) {
                            try {
                                ins.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else if (17 == se.getSrcType()) {
                    try {
                        Drawable d = Drawable.createFromPath(se.getPath());
                        Sticker.StickerStatusInfo statusInfo = StickerIntroStore.parseData(se.getIntro());
                        if (d != null && statusInfo != null) {
                            Sticker sceneSticker = new DrawableSticker(d, se);
                            addSticker(sceneSticker, statusInfo);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public Sticker getCurrentSticker() {
        return stickerView.getCurrentSticker();
    }

    public Sticker getNewestSticker() {
        return stickerView.getNewestSticker();
    }

    public int getStickerCount() {
        return stickerView.getStickerCount();
    }

    /**
     * Always returns a new list, empty when there is no sticker view, so callers can change it
     * without touching the view's data.
     */
    public ArrayList<StickerData> getStickerDataList() {
        ArrayList<StickerData> list = new ArrayList<>();
        if (stickerView != null) {
            list.clear();
            list.addAll(stickerView.saveAllStickersData());
        }
        return list;
    }

    public List<StickerIcon> getStickerIcons() {
        return stickerView.getIcons();
    }

    @Deprecated
    public StickerView getStickerView() {
        return stickerView;
    }

    public List<Sticker> getStickers() {
        return stickerView.getStickers();
    }

    @Override
    public void invalidate() {
        stickerView.invalidate();
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Clears bit 0 of the flags on every layout; the starting value 3 becomes 2.
        layoutFlags &= 2;
    }

    public void removeAllStickers() {
        stickerView.removeAllStickers();
    }

    public void setBlur(boolean flag) {
        stickerView.setBlur(flag);
    }

    public void setCurrentSticker(Sticker sticker) {
        stickerView.setCurrentSticker(sticker);
    }

    public void setEraser(boolean isEraser) {
        stickerView.setEraser(isEraser);
    }

    public void setInOtherSetting(boolean inOtherSetting) {
        stickerView.setInSetting(inOtherSetting);
    }

    //设置场景元素座标数据
    public void setSceneElementList(List<StickerBean> list) {
        // Scene stickers are added right away, so the list should be set after the view has its
        // size, since placement multiplies fractions by getWidth and getHeight.
        sceneElements = list;
        //添加场景元素
        doSceneAnimation();
    }

    public void setSceneStickerListener(SceneStickerListener l) {
        // Must be called before any drag, zoom or delete event, because those handlers call get()
        // on this reference without a null check.
        sceneListener = new WeakReference<>(l);
    }

    public void setStickerDragCallback(StickerView.OnStickerDragDeleteCallback callback) {
        if (stickerView != null && callback != null) {
            stickerView.setOnStickerDragDeleteCallback(callback);
        }
    }

    /**
     * 设置贴纸图标
     *
     * @param context            上下文
     * @param stickerIconTypes 图标枚举
     */
    public void setStickerIcons(Context context, StickerIcon.StickerIconType[] stickerIconTypes) {
        // A null array leaves the current icons unchanged; null entries and hidden types are
        // skipped, so the list may hold fewer icons than the array.
        if (stickerIconTypes != null) {
            List<StickerIcon> icons = new ArrayList<>(stickerIconTypes.length);

            for (StickerIcon.StickerIconType iconType : stickerIconTypes) {
                if (iconType == null || isHiddenIconType(iconType)) {
                    continue;
                }

                icons.add(iconType.constructIcon(context));
            }

            stickerView.setIcons(icons);
        }
    }

    public void setStickerIcons(List<StickerIcon> icons) {
        stickerView.setIcons(icons);
    }

    public void setStickerViewConstrained(boolean bConstrained) {
        stickerView.setConstrained(bConstrained);
    }

    public void setStickerViewLocked(boolean bLocked) {
        stickerView.setLocked(bLocked);
    }

    public interface SceneStickerListener {
        void onSceneStickerChanged(String actionType);
    }

    public enum StickerEventType {
        Clicked,// 点击
        Deleted,// 删除
        DragFinished,// 移动完成
        ZoomFinished,// 放大缩小完成
        Flipped,// 翻转
        DoubleTapped,// 双击
        NewSticker,// 添加时
        FocusCleared,// 焦点清除
        OtherSetting,// 其他设置
        OnFocusChanged,// 焦点状态改变
        OnEraserEnd// 橡皮擦结束
    }

    public interface ValueConsumer<T> {
        void consume(T t);
    }

    public interface PairConsumer<T, Y> {
        void consume(T t, Y y);
    }

    /**
     * Single listener object for the sticker layer. It turns each callback into calls on the
     * matching listener list and updates sticker placement data after adds, drags and zooms.
     */
    private class StickerEventDispatcher implements View.OnLongClickListener, StickerView.OnStickerOperationListener,
            PhotoViewAttacher.OnMatrixChangedListener, PhotoViewAttacher.OnPhotoTapListener {
        private final Rect visibleRect = new Rect();
        private final RectF imageBounds = new RectF();
        /**
         * Filled with an empty list for every event type at construction, so get() for any type
         * never returns null.
         */
        private Map<StickerEventType, List<ValueConsumer<Sticker>>> stickerListeners;
        private List<PairConsumer<Sticker, Sticker>> focusChangeListeners;
        private List<PairConsumer<Float, Float>> photoTapListeners;
        private List<Runnable> outsideTapActions;
        private List<ValueConsumer<View>> longClickListeners;

        private StickerEventDispatcher() {
            bindStickerListeners();
            initCallbackLists();
        }

        /**
         * Registers this object with the sticker view before creating the lists; the lists are all
         * in place once the constructor returns.
         */
        private void bindStickerListeners() {
            stickerView.setOnStickerOperationListener(this);
            stickerListeners = new ArrayMap<>(StickerEventType.values().length);
            focusChangeListeners = new ArrayList<>(1);

            for (StickerEventType type : StickerEventType.values()) {
                stickerListeners.put(type, new ArrayList<ValueConsumer<Sticker>>(0));
            }
        }

        private void initCallbackLists() {
            photoTapListeners = new ArrayList<>(0);
            outsideTapActions = new ArrayList<>(0);
            longClickListeners = new ArrayList<>(0);
        }

        @Override
        public void onEraserEnd(Sticker eraserSticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.OnEraserEnd)) {
                consumer.consume(eraserSticker);
            }
        }

        @Override
        public void onFocusChangeListener(Sticker lastFocusSticker, Sticker currentSticker) {
            for (PairConsumer<Sticker, Sticker> consumer : focusChangeListeners) {
                consumer.consume(lastFocusSticker, currentSticker);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Runs only when layoutFlags is 0: focus is cleared first, then the long-click
            // listeners are called. The click is always reported as consumed.
            if (layoutFlags == 0) {
                cancelHandlingStickerFocus();

                for (ValueConsumer<View> consumer : longClickListeners) {
                    consumer.consume(view);
                }
            }

            return true;
        }

        /**
         * Gives every sticker the shared matrix as background matrix, then works out the screen
         * area covered by the background fitted to the view and passes it on as the visible area.
         */
        @Override
        public void onMatrixChanged(RectF rect) {
            for (Sticker sticker : stickerView.getStickers()) {
                if (sticker != null) {
                    sticker.setBackgroundMatrix(stickerMatrix);
                    stickerView.invalidate();
                }
            }

            if (backgroundBitmap != null) {
                visibleRect.set(0, 0, getWidth(), getHeight());
                imageBounds.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

                // For a landscape background of 2000x1000 in a 1080x1920 view, the divider 0.54
                // gives 1080x540 bounds and an offset (1920−540)/2 = 690, so the visible area is y
                // 690 to 1230. The float offset is truncated into the int rect.
                if (backgroundBitmap.getWidth() > backgroundBitmap.getHeight()) {
                    shrinkRect(imageBounds, visibleRect.width() / imageBounds.width());

                    float offset = (visibleRect.height() - imageBounds.height()) / 2f;
                    visibleRect.top += offset;
                    visibleRect.bottom -= offset;
                } else {
                    shrinkRect(imageBounds, visibleRect.height() / imageBounds.height());

                    float offset = (visibleRect.width() - imageBounds.width()) / 2f;
                    visibleRect.left += offset;
                    visibleRect.right -= offset;
                }

                stickerView.setVisibleArea(visibleRect);
            }
        }

        /**
         * Places a newly added sticker through the shared matrix and then notifies the NewSticker
         * listeners. With a status record it uses the saved position, rotation and size; without
         * one it uses a default spot, a 15° tilt and the pop animation.
         */
        @Override
        public void onNewStickerAdded(Sticker sticker, Sticker.StickerStatusInfo statusInfo) {
            if (statusInfo != null) {
                sticker.setBackgroundMatrix(stickerMatrix);
                int sWidth = sticker.getDrawable().getIntrinsicWidth();
                int sHeight = sticker.getDrawable().getIntrinsicHeight();
                // The status location is a fraction of the view, so (0.5, 0.25) in a 1080x1920
                // view translates to (540, 480).
                PointF location = new PointF(getWidth() * statusInfo.location.x, getHeight() * statusInfo.location.y);
                stickerMatrix.setTranslate(location.x, location.y);
                sticker.setBaseMatrix(stickerMatrix);

                // Rotation and scale pivot on the center mapped after the translate, so the
                // sticker turns and grows in place.
                PointF centerPoint = sticker.getMappedCenterPoint();
                stickerMatrix.postRotate(statusInfo.simpleRotationAngle, centerPoint.x, centerPoint.y);

                float newScale = statusInfo.scale;
                // The relative scale sets the sticker's width as a fraction of view width: 0.25 of
                // 1080 with a 270 px sticker gives 1.0. Only a result of 0 falls back to
                // statusInfo.scale.
                float newStickerWidth = getWidth() * statusInfo.relativeScale / sticker.getWidth();
                Log.d("lianglei", "newStickerWidth---before[" + newStickerWidth + "]");
                if (newStickerWidth != 0) {
                    newScale = newStickerWidth;
                    stickerMatrix.postScale(newScale, newScale, centerPoint.x, centerPoint.y);
                } else {
                    stickerMatrix.postScale(newScale, newScale, centerPoint.x, centerPoint.y);
                }

                sticker.setBaseMatrix(stickerMatrix);
                Log.d("lianglei", "newStickerWidth-after[" + sticker.getWidth() + "]");

                CommonUtils.getScreenWidthDP(getContext());
                // Once the sticker count reaches the scene element count, the pulse for invisible
                // stickers starts; with an empty element list, every placed addition starts it.
                if (stickerView.getStickers().size() >= sceneElements.size()) {
                    Message msg = new Message();
                    msg.what = 21;
                    msg.arg1 = 0;
                    Bundle _data = new Bundle();
                    _data.putFloat("tempscale", 1.0f);
                    msg.setData(_data);
                    animationHandler.sendMessage(msg);
                }
                // Stored as a normalized top-left: mapped center minus half the intrinsic size
                // (integer halves), divided by view size.
                sticker.location = new PointF((centerPoint.x - sWidth / 2) / getWidth(), (centerPoint.y - sHeight / 2) / getHeight()); //leftTop
                // The stored scale is the record's value, not the relative-width scale used for
                // the matrix above.
                sticker.scale = statusInfo.scale;
                sticker.index = statusInfo.index;
                sticker.simpleRotationAngle = statusInfo.simpleRotationAngle;
            } else {
                // statusInfo2 built here only feeds the log line below; the placement that follows
                // uses fixed fractions instead.
                sticker.setBackgroundMatrix(stickerMatrix);
                int sWidth = sticker.getDrawable().getIntrinsicWidth();
                int sHeight = sticker.getDrawable().getIntrinsicHeight();

                Sticker.StickerStatusInfo statusInfo2 = null;
                if (statusInfo == null) {
                    // Intrinsic diagonal, truncated to an int: a 300x400 drawable gives 500, so 96
                    // dp in pixels divided by 500 would be the scale.
                    float originScale = (int) Math.sqrt(Math.pow(sWidth, 2) + Math.pow(sHeight, 2));
                    float newScale = CommonUtils.dpToPx(getContext(), 96) / originScale;
                    statusInfo2 = new Sticker.StickerStatusInfo(-1, new PointF(0.3f, 0.3f), 0f, newScale, newScale);
                } else {
                    statusInfo2 = statusInfo;
                }
                Log.d("sticker-test", "newStickerAdded:" + statusInfo2.toString());
                PointF location = new PointF();
                PointF sSize = new PointF();
                PointF cPoint = new PointF();

                // Default top-left at 30% of the view's width and height.
                location.x = getWidth() * 0.3f;
                location.y = getHeight() * 0.3f;
                sSize.x = getWidth() * 0; //指定宽度[px].不指定(0)
                sSize.y = getHeight() * 0.3f; //指定高度[px]
                float newScale = 0;
                // 按固定比例选择缩放方式: 宽度比例0, 高度比例0.3
                if (0f != 0f) {
                    newScale = sSize.x / sWidth;
                } else if (0.3f != 0f) {
                    newScale = sSize.y / sHeight;
                } else {
                    float originScale = (int) Math.sqrt(Math.pow(sWidth, 2) + Math.pow(sHeight, 2));
                    newScale = CommonUtils.dpToPx(getContext(), 96) / originScale; //默认单边96*96[dp]
                }
                sSize.x = sWidth * newScale;
                sSize.y = sHeight * newScale;
                cPoint.x = location.x + sSize.x / 2f; //指定位置[px]
                cPoint.y = location.y + sSize.y / 2f; //指定位置[px]

                // Translate first, then scale about that top-left so it stays put, then rotate 15°
                // about the computed center of the scaled sticker.
                stickerMatrix.setTranslate(location.x, location.y);
                stickerMatrix.postScale(newScale, newScale, location.x, location.y);
                stickerMatrix.postRotate(15, cPoint.x, cPoint.y);
                sticker.setBaseMatrix(stickerMatrix);

                // Queued before the location is read, so the stored location reflects the
                // placement and not the pending pop scaling.
                doAnimation(sticker);
                PointF centerPoint = sticker.getMappedCenterPoint();
                sticker.location = new PointF((centerPoint.x - sWidth / 2) / getWidth(), (centerPoint.y - sHeight / 2) / getHeight()); //leftTop
                sticker.scale = newScale;
                sticker.simpleRotationAngle = 15;
            }

            // Listeners run after placement in both branches, so they see the final matrix and
            // location fields.
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.NewSticker)) {
                consumer.consume(sticker);
            }
        }

        @Override
        public void onOtherSettingClick(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.OtherSetting)) {
                consumer.consume(sticker);
            }
        }

        @Override
        public void onOutsidePhotoTap() {
            if (layoutFlags == 0) {
                cancelHandlingStickerFocus();

                for (Runnable task : outsideTapActions) {
                    task.run();
                }
            }
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (layoutFlags == 0) {
                cancelHandlingStickerFocus();

                for (PairConsumer<Float, Float> task : photoTapListeners) {
                    task.consume(x, y);
                }
            }
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.Clicked)) {
                consumer.consume(sticker);
            }
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.Deleted)) {
                consumer.consume(sticker);
            }

            // Notifies the scene listener for every deletion, whatever the sticker's type.
            if (sceneListener.get() != null) {
                sceneListener.get().onSceneStickerChanged("deleted");
            }
        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.DoubleTapped)) {
                consumer.consume(sticker);
            }
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.DragFinished)) {
                consumer.consume(sticker);
            }
            // The location is recomputed after the drag listeners have run, so they still see the
            // previous stored location.
            PointF centerPoint = sticker.getMappedCenterPoint();
            int sWidth = sticker.getDrawable().getIntrinsicWidth();
            int sHeight = sticker.getDrawable().getIntrinsicHeight();
            sticker.location = new PointF((centerPoint.x - sWidth / 2) / getWidth(), (centerPoint.y - sHeight / 2) / getHeight()); //leftTop

            // A drop onto the delete area removes the current sticker and hides the delete
            // indicator; the scene listener is still notified as a finished drag.
            if (stickerView.isDoDelete()) {
                stickerView.removeCurrentSticker();
                stickerView.hideDelete();
            }

            if (sceneListener.get() != null) {
                sceneListener.get().onSceneStickerChanged("drag-finished");
            }
        }

        @Override
        public void onStickerFlipped(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.Flipped)) {
                consumer.consume(sticker);
            }
        }

        @Override
        public void onStickerFocusCleared(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.FocusCleared)) {
                consumer.consume(sticker);
            }
        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {
            for (ValueConsumer<Sticker> consumer : stickerListeners.get(StickerEventType.ZoomFinished)) {
                consumer.consume(sticker);
            }
            PointF centerPoint = sticker.getMappedCenterPoint();
            int sWidth = sticker.getDrawable().getIntrinsicWidth();
            int sHeight = sticker.getDrawable().getIntrinsicHeight();
            sticker.location = new PointF((centerPoint.x - sWidth / 2) / getWidth(), (centerPoint.y - sHeight / 2) / getHeight()); //leftTop

            if (sceneListener.get() != null) {
                sceneListener.get().onSceneStickerChanged("zoom-finished");
            }
        }
    }
}
