/*
 * Stylizes one photo with a TensorFlow graph, off the UI thread. dotfstyle loads the photo from a
 * file path. prepareBitmap picks a square size from fixed steps, shrinks the photo if it is
 * larger, and centres it on an opaque black square. stylizeBitmap turns the pixels into normalised
 * RGB floats, feeds them with a one-hot style vector, runs the graph and writes the output back.
 * The result is cropped to the photo's area; on out-of-memory the work is retried one size step
 * smaller. onPostExecute saves the result into the temp folder and reports it, or an error code,
 * to the callback.
 */
package com.nordefen.photoeditor.gridcollages.magic.stylize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StylizeTask extends AsyncTask<Void, Integer, Void> {
    /**
     * The constructor always overwrites modelPath and styleCount, so these defaults never take
     * effect.
     */
    private String modelPath = "file:///android_asset/stylize_quantized.pb";
    private TensorFlowInferenceInterface inferenceInterface;
    private int styleCount = 26;
    /**
     * Side of the square fed to the model. It starts at 512, which pickTargetSize keeps for photos
     * of 128 pixels or less, and each out-of-memory retry steps down from the current value.
     */
    private int targetSize = 512;
    /**
     * Hold the photo's size, and after scaling the scaled size; maxDimension keeps the larger side
     * as it was before scaling.
     */
    private int origWidth = 0;
    private int origHeight = 0;
    private int maxDimension = 0;

    private Bitmap sourceBitmap = null;
    private Bitmap outputBitmap = null;

    /**
     * Sized in the constructor from totalStyle.
     */
    private final float[] styleWeights;
    /**
     * One ARGB int per square pixel, targetSize squared entries.
     */
    private int[] pixels;

    /**
     * Three floats per pixel in R, G, B order, each 0 to 1; the graph's output is fetched into the
     * same array.
     */
    private float[] rgbBuffer;

    /**
     * Non-null means success; onPostExecute checks only this field.
     */
    private Bitmap resultBitmap = null;

    /**
     * Top-left corner of the photo inside the black square, used both to draw it and to crop the
     * result.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Must stay ascending, because prepareBitmap looks up the current size with
     * Arrays.binarySearch.
     */
    private static final int[] sizeSteps = new int[]{128, 192, 256, 384, 512, 720, 1080, 1280};

    private Context context;
    private String fileName;
    private ResultCallback<Map> callback;
    private String photoPath;
    /**
     * 1 means the retries reached the smallest step; onPostExecute reports it as error 13 and any
     * other null result as 12.
     */
    private int failureCode = 0;

    public StylizeTask(Context context, String fileName, String photoPath, String model, int totalStyle, int selected, ResultCallback<Map> callback) {
        super();
        this.context = context;
        this.fileName = fileName;
        this.photoPath = photoPath;
        this.callback = callback;

        // Init model
        this.modelPath = model;
        this.styleCount = totalStyle;
        this.styleWeights = new float[totalStyle];
        // The graph is loaded here, on the thread that constructs the task, not in doInBackground.
        this.inferenceInterface = new TensorFlowInferenceInterface(context.getAssets(), modelPath);

        // Init weights
        initStyleWeights(selected);
    }

    /**
     * Picks the smallest step at or above maxDimension, capped at 1280. A dimension equal to a step
     * gets that step. Examples: 600 gives 720, 512 gives 512, 2000 gives 1280, and 128 or less
     * keeps the default 512.
     */
    private void pickTargetSize() {
        for (int i = 0; i < StylizeTask.sizeSteps.length; i++) {
            if (this.maxDimension > StylizeTask.sizeSteps[i]) {
                this.targetSize = StylizeTask.sizeSteps[i];

                if (i + 1 < StylizeTask.sizeSteps.length && this.maxDimension <= StylizeTask.sizeSteps[i + 1]) {
                    this.targetSize = StylizeTask.sizeSteps[i + 1];
                    break;
                }
            }
        }
    }

    /**
     * Builds a one-hot vector, for example totalStyle 4 and selected 2 give [0, 0, 1, 0]; a
     * selected index outside 0 to totalStyle-1 leaves all weights 0.
     */
    private void initStyleWeights(int selected) {
        for (int i = 0; i < this.styleCount; i++) {
            if (i == selected) {
                this.styleWeights[i] = 1.0f;
            } else {
                this.styleWeights[i] = 0.0f;
            }
        }
    }

    private void stylizeBitmap(final Bitmap bitmap) {
        bitmap.getPixels(this.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < this.pixels.length; ++i) {
            final int val = this.pixels[i];
            // Pixel i fills slots 3i to 3i+2; a red channel of 128 becomes 128 / 255, about 0.502.
            this.rgbBuffer[i * 3] = (((val >> 16) & 0xff)) / 255.0f;
            this.rgbBuffer[i * 3 + 1] = (((val >> 8) & 0xff)) / 255.0f;
            this.rgbBuffer[i * 3 + 2] = ((val & 0xff)) / 255.0f;
        }

        // Copy the input data into TensorFlow.
        this.inferenceInterface.feed("input", this.rgbBuffer, 1, bitmap.getWidth(), bitmap.getHeight(), 3);
        // Both inputs must be fed before run; the style vector goes in as one dimension of length
        // styleCount.
        this.inferenceInterface.feed("style_num", this.styleWeights, this.styleCount);

        this.inferenceInterface.run(new String[]{"transformer/expand/conv3/conv/Sigmoid"}, true);
        // Overwrites the input floats in rgbBuffer, so the output must hold exactly targetSize
        // squared times 3 values.
        this.inferenceInterface.fetch("transformer/expand/conv3/conv/Sigmoid", this.rgbBuffer);

        // Alpha is forced opaque and each channel is truncated, not rounded: 0.5 gives 127.
        for (int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = 0xff000000 |
                    (((int) (this.rgbBuffer[i * 3] * 255)) << 16) |
                    (((int) (this.rgbBuffer[i * 3 + 1] * 255)) << 8) |
                    ((int) (this.rgbBuffer[i * 3 + 2] * 255));
        }

        bitmap.setPixels(this.pixels, this.offsetX, this.targetSize, this.offsetX, 0, this.origWidth, this.origHeight + this.offsetY);
    }

    /**
     * reLoaded is false on the first pass and true on an out-of-memory retry, which reuses the
     * current targetSize to step one size down instead of picking again.
     */
    private void prepareBitmap(final Bitmap bitmap, boolean reLoaded) {
        this.sourceBitmap = bitmap;
        this.origWidth = this.sourceBitmap.getWidth();
        this.origHeight = this.sourceBitmap.getHeight();
        this.maxDimension = Math.max(this.origWidth, this.origHeight);
        int index;
        if (reLoaded) {
            // targetSize always holds a value from sizeSteps, since the default 512 is in the
            // array. Example: 720 is found at index 5, so the retry uses index 4, 512.
            index = Arrays.binarySearch(sizeSteps, this.targetSize);
            // At the smallest step no smaller size is left: failureCode becomes 1 and resultBitmap
            // stays null.
            if (targetSize <= sizeSteps[0] || index == 0) {
                failureCode = 1;
                return;
            }
            this.targetSize = StylizeTask.sizeSteps[index - 1];
        } else {
            pickTargetSize();
        }

        LogUtil.e("desiredSize", "desiredSize:" + targetSize);
        LogUtil.e("originalSize:", origHeight + "|" + origWidth);

        // Expand image to a black square canvas.
        this.outputBitmap = Bitmap.createBitmap(this.targetSize, this.targetSize, Bitmap.Config.ARGB_8888);
        this.pixels = new int[this.targetSize * this.targetSize];

        this.outputBitmap.getPixels(this.pixels, 0, this.outputBitmap.getWidth(), 0, 0,
                this.outputBitmap.getWidth(), this.outputBitmap.getHeight());

        for (int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = 0xff000000;
        }

        this.outputBitmap.setPixels(this.pixels, 0, this.outputBitmap.getWidth(), 0, 0,
                this.outputBitmap.getWidth(), this.outputBitmap.getHeight());

        // Only shrinks, keeping the aspect ratio with the longer side set to targetSize. Example:
        // 2000x1500 gets target 1280 and becomes 1280x960. Smaller photos keep their size.
        if (this.maxDimension > this.targetSize) {
            if (this.origWidth >= this.origHeight) {
                this.origHeight = (int) ((double) this.targetSize / this.origWidth * this.origHeight);
                this.origWidth = this.targetSize;
                this.sourceBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.targetSize, this.origHeight, false);
            } else {
                this.origWidth = (int) ((double) this.targetSize / this.origHeight * this.origWidth);
                this.origHeight = this.targetSize;
                this.sourceBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.origWidth, this.targetSize, false);
            }
        }

        // Centres the photo. Example: 600x400 on a 720 square gives offsetX 360 - 300 = 60 and
        // offsetY 360 - 200 = 160; for 1280x960 on 1280 they are 0 and 160.
        int mOffsetW = this.origWidth / 2;
        int mOffsetH = this.origHeight / 2;
        offsetX = (int) (this.targetSize / 2.0 - mOffsetW);
        offsetY = (int) (this.targetSize / 2.0 - mOffsetH);

        Canvas targetCanvas = new Canvas(this.outputBitmap);
        targetCanvas.drawBitmap(this.outputBitmap, 0, 0, null);
        targetCanvas.drawBitmap(this.sourceBitmap, this.offsetX, this.offsetY, null);

        try {
            // The buffers are allocated inside the try, so an OutOfMemoryError here is caught and
            // leads to a smaller retry like a failure during inference.
            this.pixels = new int[this.targetSize * this.targetSize];
            this.rgbBuffer = new float[this.targetSize * this.targetSize * 3];
            stylizeBitmap(this.outputBitmap);
            // Cuts out just the photo's area, dropping the black padding, at the scaled size, not
            // the original one.
            this.resultBitmap = Bitmap.createBitmap(this.outputBitmap, this.offsetX, this.offsetY, this.origWidth, this.origHeight);
        } catch (Exception | OutOfMemoryError e) {
            this.resultBitmap = null;
            LogUtil.e("OOMT", e.toString() + "|" + this.targetSize);
            // Retries smaller on OutOfMemoryError or when the exception text contains "OOM". Retries
            // are bounded by the size steps. Other exceptions leave resultBitmap null and failureCode 0.
            if (e instanceof OutOfMemoryError || e.toString().contains("OOM")) {
                // sourceBitmap may already be the scaled copy, so the retry takes its sizes from
                // that copy.
                prepareBitmap(sourceBitmap, true);
            }
        }
    }

    /**
     * Only clears the three bitmap fields, without recycling them; the pixel buffers and
     * inferenceInterface are left as they are.
     */
    public void destroy() {
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }

        if (outputBitmap != null) {
            outputBitmap = null;
        }

        if (resultBitmap != null) {
            resultBitmap = null;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // isCancelled is checked once, before any work starts.
            if (!isCancelled()) {
                dotfstyle();
            }
        } finally {
            // Closing in finally releases the graph even when dotfstyle throws; the task's model
            // cannot be used after this.
            this.inferenceInterface.close();
        }
        return null;
    }


    public void dotfstyle() {
        Uri imageUri = new Uri.Builder().scheme("file").path(photoPath)
                .build();
        // A null bitmap leaves resultBitmap null and failureCode 0, so the callback gets error 12.
        sourceBitmap = LocalBitmapLoader.getLocalBitmap(context, imageUri);
        if (sourceBitmap != null) {
            prepareBitmap(sourceBitmap, false);
        } else {
            Log.d("bitmat", "rgbFrameBitmap is null");
        }
    }

    /**
     * Runs on the main thread, so saving the picture and calling the callback happen there; a
     * cancelled AsyncTask calls onCancelled instead and skips this method.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The map carries the saved file's Uri under "changed_photo_uri" and the bitmap itself
        // under "changed_photo".
        if (resultBitmap != null) {
            String mOutputFile = MagicFileUtils.getTempFolderPath(context) + File.separator + fileName;
            Uri resultUri = PictureSaver.savePicture(context, resultBitmap, mOutputFile);
            Map resultMap = new HashMap();
            resultMap.put("changed_photo_uri", resultUri);
            resultMap.put("changed_photo", resultBitmap);
            callback.onSuccess(resultMap);
        } else {
            LogUtil.e("OOMT", failureCode + "");
            // failureCode is reset after it is reported.
            if (failureCode == 1) {
                callback.onFailure(13, "Memory is weak! \nend of other applications or restart the system.");
                failureCode = 0;
            } else {
                callback.onFailure(12, "data error");
            }
        }
    }
}
