/*
 * Runs the mosaic and blur brush editor. It loads the current image from the display's origin URI,
 * builds full-size pixelated and blurred copies on a background thread, and passes them with the
 * original to DrawMosaicView, which paints the strokes. Tool buttons switch between pixelate, blur
 * and eraser, and choose a brush thickness derived from the image height. bitmapLock is shared by
 * the preparing thread, onHiddenChanged and releaseBitmaps; uiHandler signals when the copies are
 * ready and may show a one-time gesture guide. done saves through the view and puts the saved URI
 * into the display.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.mosaic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;

@SuppressLint("ValidFragment")
public class MosaicEditFragment extends EditFragment implements View.OnClickListener {
    private LayoutInflater inflater;

    /**
     * Full-size copy of the image being edited, loaded from the display's origin URI. It is the
     * source for both effect buffers and the view's background. releaseBitmaps sets it to null,
     * and the preparing thread checks for that.
     */
    private Bitmap originBitmap;

    private LinearLayout clearButton;
    private LinearLayout eraserLayout;
    private View sizeListLayout;
    private ImageView dotSize8dp;
    private ImageView dotSize10dp;
    private ImageView dotSize12dp;
    private ImageView dotSize14dp;
    private ImageView dotSize16dp;
    private TextView eraserText;
    private TextView penText;

    private View blurLayout;
    private View penLayout;
    private TextView blurText;

    private View guideView;

    /**
     * Pixelated copy sized bitmapWidth x bitmapHeight, filled by createPixelatedBitmap and handed
     * to the view as the mosaic paint source.
     */
    private Bitmap mosaicBitmap;

    /**
     * Blurred copy of the same size, filled through MosaicEffects.getBlur.
     */
    private Bitmap blurBitmap;
    /**
     * Held by the preparing thread for its whole run and by releaseBitmaps and onHiddenChanged, so
     * no bitmap is recycled or replaced while it is being drawn into.
     */
    private final Object bitmapLock = new Object();
    private DrawMosaicView mosaicView;
    /**
     * Current brush width sent to the view; the starting 10 survives only when calcBrushWidth
     * receives a null bitmap.
     */
    private int brushWidth = 10;
    /**
     * A divisor of the image height, not a size: a larger value gives a thinner brush. Starts at
     * 30; the size dots set it to 38, 32, 25, 20 or 15.
     */
    private int brushSizeDp = 30;
    /**
     * True while strokes erase; effectType is kept unchanged, so turning the eraser off restores
     * pixelate or blur.
     */
    private boolean eraserMode = false;
    private MosaicEffects.EffectType effectType = MosaicEffects.EffectType.MOSAIC;

    /**
     * Cached origin dimensions that size both effect buffers; they are refreshed whenever
     * originBitmap is reloaded.
     */
    private int bitmapWidth;

    private int bitmapHeight;

    /**
     * Divides the image height by dp and converts that pixel count through CommonUtils.pxToDp. For
     * a 3000-pixel-high image, divisor 30 passes 100 and divisor 15 passes 200. Integer division
     * truncates, and dp must be non-zero.
     */
    private int calcBrushWidth(Bitmap bitmap, int dp) {
        int brushWidth = this.brushWidth;
        if (bitmap != null) {
            brushWidth = CommonUtils.pxToDp(getActivity(), bitmap.getHeight() / dp);
        }
        return brushWidth;
    }

    /**
     * Binds every tool button to this listener, then loads the origin image, sets it as the view
     * background and sets the brush width. It then starts buffer preparation, which needs the
     * dialog created here first. The 10dp dot and the pen start selected.
     */
    private void initViews() {
        blurLayout = getView().findViewById(R.id.blur_layout);
        blurLayout.setOnClickListener(this);
        blurText = (TextView) getView().findViewById(R.id.blur_text);
        clearButton = (LinearLayout) getView().findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        eraserLayout = (LinearLayout) getView().findViewById(R.id.eraser_layout);
        eraserLayout.setOnClickListener(this);

        penLayout = getView().findViewById(R.id.pen_layout);
        penLayout.setOnClickListener(this);

        eraserText = (TextView) getView().findViewById(R.id.eraser_text);
        penText = (TextView) getView().findViewById(R.id.pen_text);
        dotSize8dp = (ImageView) getView().findViewById(R.id.dot_size_8dp);
        dotSize8dp.setOnClickListener(this);
        dotSize10dp = (ImageView) getView().findViewById(R.id.dot_size_10dp);
        dotSize10dp.setOnClickListener(this);
        dotSize12dp = (ImageView) getView().findViewById(R.id.dot_size_12dp);
        dotSize12dp.setOnClickListener(this);
        dotSize14dp = (ImageView) getView().findViewById(R.id.dot_size_14dp);
        dotSize14dp.setOnClickListener(this);
        dotSize16dp = (ImageView) getView().findViewById(R.id.dot_size_16dp);
        dotSize16dp.setOnClickListener(this);
        sizeListLayout = getView().findViewById(R.id.size_list_layout);
        View sizelayout = getView().findViewById(R.id.size_layout);
        sizelayout.setOnClickListener(this);
        dialog = new LoadingDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setLoadingText(getString(R.string.loading_title));
        mosaicView = (DrawMosaicView) getView().findViewById(R.id.mosaic_image);
        originBitmap = LocalBitmapLoader.getLocalBitmap(getActivity(), getMagicImageDisplay().getmOriginBitmapUri());
        bitmapWidth = originBitmap.getWidth();
        bitmapHeight = originBitmap.getHeight();
        mosaicView.setMosaicBackgroundResource(originBitmap);
        mosaicView.setEffectType(effectType);
        brushWidth = calcBrushWidth(originBitmap, brushSizeDp);
        mosaicView.setMosaicBrushWidth(brushWidth);
        prepareMosaicAsync();
        highlightDotSize(10);

        penText.setTextColor(getResources().getColor(R.color.dot_selected_color));
    }

    /**
     * Shows the violet dot for the matching size and the plain dot for the other four; a dp
     * matching none leaves all five plain.
     */
    private void highlightDotSize(int dp) {
        dotSize8dp.setImageResource(dp == 8 ? R.drawable.pin_dot_violet
                : R.drawable.pin_dot);
        dotSize10dp.setImageResource(dp == 10 ? R.drawable.pin_dot_violet
                : R.drawable.pin_dot);
        dotSize12dp.setImageResource(dp == 12 ? R.drawable.pin_dot_violet
                : R.drawable.pin_dot);
        dotSize14dp.setImageResource(dp == 14 ? R.drawable.pin_dot_violet
                : R.drawable.pin_dot);
        dotSize16dp.setImageResource(dp == 16 ? R.drawable.pin_dot_violet
                : R.drawable.pin_dot);
    }

    /**
     * Inflates the guide from its ViewStub on first use; later calls find no stub and reuse
     * guideView. Tapping the guide or its acknowledge button hides it and stores 2 under
     * mosaic_gesture_guide, so the ready handler no longer shows it.
     */
    private void showGestureGuide(View fragmentRootView) {
        if (fragmentRootView != null) {
            ViewStub viewStub = (ViewStub) fragmentRootView.findViewById(R.id.ly_guide_mosaic);
            if (viewStub != null) {
                guideView = viewStub.inflate();
            }
            guideView.setVisibility(View.VISIBLE);
            fragmentRootView.findViewById(R.id.relat_i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("mosaic_gesture_guide", 2).commit();
                }
            });
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("mosaic_gesture_guide", 2).commit();
                }
            });
        }
    }

    /**
     * Converts dp to pixels using the display density, rounding to the nearest pixel; at density
     * 2.0, 10 dp gives 20.
     */
    private int dipToPx(int dipValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                getActivity().getResources().getDisplayMetrics()));
    }

    /**
     * Recycles any earlier buffers before allocating new ARGB_8888 ones, so repeated preparations
     * do not hold old pixel memory. Each buffer takes width x height x 4 bytes, which is where an
     * OutOfMemoryError is most likely.
     */
    private void createBitmaps() {
        if (null != mosaicBitmap) {
            mosaicBitmap.recycle();
            mosaicBitmap = null;
        }
        mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (null != blurBitmap) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Created with the fragment, so its messages run on that thread and can touch views. Message 1
     * means preparation finished. With both buffers present it closes the dialog, passes them to
     * the view and shows the guide only while the stored preference still has its default 1;
     * otherwise it keeps the dialog showing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (mosaicBitmap != null && blurBitmap != null) {
                    dialog.dismiss();
                    mosaicView.setMosaicResource(mosaicBitmap, blurBitmap);
                    if (PreferenceHelper.getLocalSettingShared(getActivity())
                            .getInt("mosaic_gesture_guide", 1) == 1) {
                        showGestureGuide(getView());
                    } else {
                        if (guideView != null) {
                            guideView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    dialog.show();
                }
            }
        }
    };

    /**
     * Order matters: buffers must be allocated before the pixelated and blur passes draw into
     * them. An OutOfMemoryError anywhere closes the editor instead of sending the ready message.
     */
    private void prepareMosaicAsync() {
        // Shown before the thread starts; uiHandler or the out-of-memory path closes it.
        dialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the lock for the whole run stops releaseBitmaps and onHiddenChanged from
                // recycling or swapping the bitmaps mid-draw.
                synchronized (bitmapLock) {
                    // Released while waiting for an earlier preparation.
                    if (originBitmap == null) {
                        return;
                    }
                    try {
                        createBitmaps();
                        createPixelatedBitmap();
                        createBlurBitmap();
                        uiHandler.sendEmptyMessage(1);
                    } catch (OutOfMemoryError error) {
                        // Posted rather than run here because the dialog and the hide listener are
                        // touched on the handler's thread.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                hideListener.onHide(BeautyActivity.EditType.Mosaic);
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Eraser mode only changes the stroke type. Returning to paint mode also resends the effect
     * and both buffers, so the view draws from the current ones.
     */
    private void updateMosaicMode() {
        if (eraserMode) {
            mosaicView.setMosaicType(MosaicEffects.MosaicType.ERASER);
        } else {
            mosaicView.setMosaicType(MosaicEffects.MosaicType.MOSAIC);
            mosaicView.setEffectType(effectType);
            mosaicView.setMosaicResource(mosaicBitmap, blurBitmap);
        }
    }

    /**
     * Recomputes the width from the current divisor and origin height; runs after each size-dot
     * change.
     */
    private void updateBrushWidth() {
        brushWidth = calcBrushWidth(originBitmap, brushSizeDp);
        mosaicView.setMosaicBrushWidth(brushWidth);
    }

    /**
     * Does nothing when the view reports no change. Otherwise the view saves asynchronously. A
     * non-null URI becomes the display's image and new origin, so the next preparation starts from
     * the edited picture, and the view's strokes and zoom are reset. The dialog closes and the
     * editor hides with true whether or not a URI came back.
     */
    private void saveMosaic() {
        if (isChanged()) {
            dialog.setLoadingText(getString(R.string.loading_title));
            dialog.show();
            mosaicView.save(new DrawMosaicView.OnBitmapMosaicedListener() {

                @Override
                public void onBitmapMosaiced(Uri uri) {
                    if (uri != null) {
                        getMagicImageDisplay().setImageBitmap(
                                LocalBitmapLoader.getLocalBitmap(getActivity(), uri));
                        getMagicImageDisplay().setmOriginBitmapUri(uri);
                        mosaicView.reset();
                        mosaicView.clearZoomData();
                    }
                    dialog.dismiss();
                    hideListener.onHide(BeautyActivity.EditType.Mosaic, true);
                }
            });
        }
    }

    /**
     * Takes the lock, so it waits for a running preparation. Nulling originBitmap makes a
     * preparation that starts later return at once.
     */
    private void releaseBitmaps() {
        synchronized (bitmapLock) {
            if (mosaicView != null) {
                mosaicView.recycle();
            }
            if (originBitmap != null) {
                originBitmap.recycle();
                originBitmap = null;
            }
            if (mosaicBitmap != null) {
                mosaicBitmap.recycle();
                mosaicBitmap = null;
            }
            if (blurBitmap != null) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }
    }

    /**
     * Passes the origin and the preallocated blurBitmap to MosaicEffects.getBlur with
     * dipToPx(height / 100); a 1500-pixel-high image gives 15 dp. Returns null when a dimension is
     * not positive or the origin is null.
     */
    private Bitmap createBlurBitmap() {
        Bitmap resultBitmap = null;
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            resultBitmap = originBitmap;
            if (originBitmap != null) {
                resultBitmap = MosaicEffects.getBlur(resultBitmap,
                        dipToPx(bitmapHeight / 100), blurBitmap);
            }
        }
        return resultBitmap;
    }

    // Fills mosaicBitmap with square blocks, each colored by the top-left pixel of its area in the origin bitmap.
    private Bitmap createPixelatedBitmap() {
        Bitmap resultBitmap = null;
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // The block edge is height / 120 in dp, so 1200 pixels high at density 2 gives 20
            // pixels. Images under 120 pixels high give 0, which is clamped to 1 so the loops make
            // progress.
            int blockSize = dipToPx(bitmapHeight / 120);
            if (blockSize < 1) {
                blockSize = 1;
            }
            final Canvas canvas = new Canvas(mosaicBitmap);
            // Rounding up adds a final partial row and column: width 1010 with 20-pixel blocks
            // gives 51 columns, and the checks below clip the last one to 10 pixels.
            final int horizontalPixelCount = (int) Math.ceil(bitmapWidth / (float) blockSize);
            final int verticalPixelCount = (int) Math.ceil(bitmapHeight / (float) blockSize);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            for (int x = 0; x < horizontalPixelCount; x++) {
                for (int y = 0; y < verticalPixelCount; y++) {
                    final int startX = x * blockSize;
                    final int startY = y * blockSize;
                    int endX = startX + blockSize;
                    if (endX > bitmapWidth) {
                        endX = bitmapWidth;
                    }
                    int endY = startY + blockSize;
                    if (endY > bitmapHeight) {
                        endY = bitmapHeight;
                    }
                    final Rect rect = new Rect(startX, startY, endX, endY);
                    // startX and startY stay inside the image because the counts are rounded-up
                    // quotients, so x * blockSize is always below the width.
                    final int color = originBitmap.getPixel(startX, startY);
                    paint.setColor(color);
                    canvas.drawRect(rect, paint);
                }
            }
            canvas.save();
            resultBitmap = mosaicBitmap;
        }
        return resultBitmap;
    }

    @Override
    public boolean done() {
        saveMosaic();
        return true;
    }

    @Override
    protected boolean isChanged() {
        return mosaicView.isChangeView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Clear wipes the strokes and also resets the tool to pixelate. Each size dot sets the
        // height divisor, so smaller dots give thinner brushes: on a 3000-pixel-high image the 8dp
        // dot divides by 38 (78) and the 16dp dot by 15 (200) before pxToDp.
        switch (v.getId()) {
            case R.id.btn_clear:
                mosaicView.clear();
                eraserMode = false;
                effectType = MosaicEffects.EffectType.MOSAIC;
                blurText.setTextColor(getResources().getColor(R.color.white_smoke));
                penText.setTextColor(getResources().getColor(R.color.dot_selected_color));
                eraserText.setTextColor(getResources().getColor(R.color.white_smoke));
                updateMosaicMode();
                break;
            case R.id.size_layout:
                sizeListLayout.setVisibility(sizeListLayout.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                break;
            case R.id.pen_layout:
                effectType = MosaicEffects.EffectType.MOSAIC;
                penText.setTextColor(getResources().getColor(R.color.dot_selected_color));
                eraserText.setTextColor(getResources().getColor(R.color.white_smoke));
                blurText.setTextColor(getResources().getColor(R.color.white_smoke));
                eraserMode = false;
                updateMosaicMode();
                break;
            case R.id.blur_layout:
                effectType = MosaicEffects.EffectType.BLUR;
                blurText.setTextColor(getResources().getColor(R.color.dot_selected_color));
                penText.setTextColor(getResources().getColor(R.color.white_smoke));
                eraserText.setTextColor(getResources().getColor(R.color.white_smoke));
                eraserMode = false;
                updateMosaicMode();
                break;
            case R.id.eraser_layout:
                // Toggles the eraser and recomputes all three label colors from eraserMode and
                // effectType, so turning it off re-highlights pen or blur.
                eraserMode = !eraserMode;
                penText.setTextColor(getResources().getColor(!eraserMode && effectType == MosaicEffects.EffectType.MOSAIC ? R.color.dot_selected_color : R.color.white_smoke));
                eraserText.setTextColor(getResources().getColor(eraserMode ? R.color.dot_selected_color : R.color.white_smoke));
                blurText.setTextColor(getResources().getColor(!eraserMode && effectType == MosaicEffects.EffectType.BLUR ? R.color.dot_selected_color : R.color.white_smoke));
                updateMosaicMode();
                break;
            case R.id.dot_size_8dp: {
                highlightDotSize(8);
                brushSizeDp = 48 - 10;
                updateBrushWidth();
                break;
            }
            case R.id.dot_size_10dp: {
                highlightDotSize(10);
                brushSizeDp = 48 - 16;
                updateBrushWidth();
                break;
            }
            case R.id.dot_size_12dp: {
                highlightDotSize(12);
                brushSizeDp = 48 - 23;
                updateBrushWidth();
                break;
            }
            case R.id.dot_size_14dp: {
                highlightDotSize(14);
                brushSizeDp = 48 - 28;
                updateBrushWidth();
                break;
            }
            case R.id.dot_size_16dp: {
                highlightDotSize(16);
                brushSizeDp = 48 - 33;
                updateBrushWidth();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit_mosaic, container, false);
    }

    @Override
    public void onDestroyView() {
        releaseBitmaps();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            synchronized (bitmapLock) {
                originBitmap = LocalBitmapLoader.getLocalBitmap(getActivity(), getMagicImageDisplay()
                        .getmOriginBitmapUri());
                mosaicView.setMosaicBackgroundResource(originBitmap);
                bitmapWidth = originBitmap.getWidth();
                bitmapHeight = originBitmap.getHeight();
            }
            mosaicView.setEffectType(effectType);
            brushWidth = calcBrushWidth(originBitmap, brushSizeDp);
            mosaicView.setMosaicBrushWidth(brushWidth);
            prepareMosaicAsync();
        }
    }

    @Override
    public void onHide() {
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("mosaic_gesture_guide", 2).apply();
        } else {
            hideListener.onHide(BeautyActivity.EditType.Mosaic);
            mosaicView.clear();
            mosaicView.clearZoomData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        initViews();
    }

    @Override
    public void reset() {
        hideListener.onHide(BeautyActivity.EditType.Mosaic);
        mosaicView.clear();
        mosaicView.clearZoomData();
    }
}
