/*
 * Turns a PIP frame package plus a user photo into an on-screen composite and a saved JPEG. Static
 * helpers manage packages: a <name>.zip in pipRootDir, copied from assets for the bundled names,
 * is extracted into a per-name folder under the app files dir, or removed again by deleteFrame. An
 * instance's init loads config.json, the photo scaled to cover the config size, the first SVG
 * layout path, a background zone and an optional mask, then hands them to the PIPSurfaceView. save
 * redraws the same layers through renderBitmap on TaskExecutor, and free releases the photo and
 * background.
 */
package com.nordefen.photoeditor.gridcollages.market.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.PIPConfigBean;
import com.nordefen.photoeditor.gridcollages.market.widget.PIPBackView;
import com.nordefen.photoeditor.gridcollages.market.widget.PIPSurfaceView;
import com.nordefen.photoeditor.gridcollages.market.widget.backzone.BackZone;
import com.nordefen.photoeditor.gridcollages.market.widget.backzone.ColorBackZone;
import com.nordefen.photoeditor.gridcollages.market.widget.backzone.ImageBackZone;
import com.nordefen.photoeditor.gridcollages.market.widget.backzone.PictureBackZone;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.fentedex.cfilter.utils.FilePaths;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

public class PipConfigLoader {
    /**
     * Ends with a separator, and getConfigDirPath adds another; java.io.File collapses the doubled
     * separator.
     */
    public static final String pipConfigDir = "pip_config" + File.separator;
    /**
     * Folder where each package's <name>.zip is looked up and where bundled zips are copied; paths
     * are built by plain string concatenation with it.
     */
    public static final String pipRootDir = FilePaths.getFilesDirForPipFile(MagicPhotoApplication.getInstance());

    /**
     * Names whose zips ship inside assets and are copied out on first use by unzipConfigZip.
     */
    public static String[] localFrameNames =
            {"frame0", "frame1", "frame2",};

    private String configName;
    /**
     * Set only after a fully successful init, so a failed load never matches init's shortcut.
     */
    private Uri pictureUri;
    /**
     * Shapes parsed from the layout SVG; only the first is used, as the clip for the photo.
     */
    private List<Path> paths;
    /**
     * The photo after cover scaling and rotation; this loader recycles it on reload and in free.
     */
    private Bitmap pictureBitmap;
    private Bitmap maskBitmap;
    /**
     * Built either eagerly in init or lazily by getBackZone.
     */
    private BackZone backZone;
    private Context context;
    private PIPSurfaceView surfaceView;
    /**
     * Parsed config.json. getConfigWidth and getConfigHeight, and so nearly every load step, need
     * it set first.
     */
    private PIPConfigBean config;

    public PipConfigLoader(Context context, PIPSurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    private String getCurrentConfigDirPath() {
        return getConfigDirPath(context, configName);
    }

    /**
     * Recycles the previous photo, then scales the new one by the larger of the width and height
     * ratios so it covers the config area. For a 600x800 config and a 1000x2000 photo, wScale 0.6
     * beats hScale 0.4, giving 600x1200. The angle ImageLoader reports for the URI path is applied
     * after scaling. Requires config to be loaded.
     */
    private void loadPicture(Uri uri) throws IOException {
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float wScale = getConfigWidth() / w;
        float hScale = getConfigHeight() / h;
        float newW = 0, newH = 0;
        if (wScale > hScale) {
            newW = getConfigWidth();
            newH = h * wScale;

        } else {
            newH = getConfigHeight();
            newW = w * hScale;
        }
        pictureBitmap = Bitmap.createScaledBitmap(bitmap, (int) newW, (int) newH, true);
        int rotateAngle = ImageLoader.getPictureRotateAngle(uri.getPath());
        Matrix rMatrix = new Matrix();
        rMatrix.postRotate(rotateAngle);
        pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight(), rMatrix, true);
        // scaling and rotating may hand back the source bitmap itself
        if (bitmap != pictureBitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Picks the background in priority order: an image file named in the config, else a color
     * string, else the photo itself. The last case needs pictureBitmap, which is why init calls
     * loadPicture first. Color.parseColor throws IllegalArgumentException on an unknown color
     * string.
     */
    private void createBackZone() {
        if (!TextUtils.isEmpty(config.getBackground().getImage())) {
            backZone = new ImageBackZone(getBitmap(config.getBackground().getImage()), getConfigWidth(), getConfigHeight());
        } else if (!TextUtils.isEmpty(config.getBackground().getColor())) {
            backZone = new ColorBackZone(Color.parseColor(config.getBackground().getColor()), (int) getConfigWidth(), (int) getConfigHeight());
        } else {
            backZone = new PictureBackZone(pictureBitmap, context, getConfigWidth(), getConfigHeight());
        }
    }

    /**
     * The mask is optional; resetting it to null keeps a previous config's mask from being drawn.
     */
    private void loadMask() {
        if (config.getMask() != null && !TextUtils.isEmpty(config.getMask().getPngcover())) {
            maskBitmap = getBitmap(config.getMask().getPngcover());
        } else {
            maskBitmap = null;
        }
    }

    /**
     * True only for a non-empty directory at <config dir>/<name>, for example
     * <filesDir>/pip_config/frame0/frame0. A missing path, a plain file or an empty folder all
     * give false, which makes unzipConfigZip extract.
     */
    public static boolean checkConfigExist(Context context, String name) {
        File file = new File(getConfigDirPath(context, name) + name);
        if (file.isDirectory()) {
            return file.listFiles().length > 0;
        }
        return false;
    }

    /**
     * Copies assets pip_config/<name>/<name>.zip to pipRootDir/<name>.zip unless that file already
     * exists, creating pipRootDir if needed. It is synchronized on the class, like unzipConfigZip,
     * so two callers never write the file at once.
     */
    protected synchronized static void copyAssetZipToDownloadPath(String zipFileName) throws IOException {
        String path = pipRootDir + zipFileName + ".zip";
        File destDir = new File(pipRootDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        if (!new File(path).exists()) {
            try (InputStream is = MagicPhotoApplication.getInstance().getResources().getAssets().open("pip_config/" + zipFileName + "/" + zipFileName + ".zip");
                 FileOutputStream fos = new FileOutputStream(path)) {
                byte[] buffer = new byte[1024];
                int temp = 0;

                // read returns -1 at the end of the stream, which ends the loop; a return of 0 is
                // only possible for an empty buffer.
                while ((temp = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, temp);
                }
            }
        }
    }

    /**
     * Reads the SVG named by the config's layoutsvg from the current config folder and parses it
     * into paths, so loadConfig must have run.
     */
    private void loadLayout() throws IOException, ParseException, XmlPullParserException {
        String layout = FileUtils.readFile(new File(getCurrentConfigDirPath() + config.getLayoutsvg()));
        paths = ShapeParser.parseXMLWithPull(layout);
    }

    /**
     * Removes both the zip and the extracted folder for a frame. A null or empty name does
     * nothing, and missing files are skipped.
     */
    public static void deleteFrame(Context context, String frame) {
        if (!TextUtils.isEmpty(frame)) {
            File zipFile = new File(pipRootDir + frame + ".zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
            File configFile = new File(context.getFilesDir() + File.separator + pipConfigDir + File.separator + frame);
            if (configFile.exists() && configFile.isDirectory()) {
                deleteRecursively(configFile);
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * gives null for a plain file, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Gson maps config.json keys onto PIPConfigBean fields by name.
     */
    private void loadConfig() {
        String jsonString = FileUtils.readFile(new File(getCurrentConfigDirPath() + "config.json"));
        config = new Gson().fromJson(jsonString, PIPConfigBean.class);
    }

    /**
     * Output width equals the surface width, and height keeps the config aspect ratio; m maps
     * config coordinates onto it. With a 1080-wide surface and a 600x800 config, the result is
     * 1080x1440. The translate puts the config origin at (240,320), and scaling by 1.8 about
     * (540,720) moves it to (0,0), so the config fills the bitmap.
     */
    private Bitmap renderBitmap() {
        Matrix m = new Matrix();
        Matrix pm = new Matrix(surfaceView.getInnerMatrix());
        Bitmap result = Bitmap.createBitmap(surfaceView.getWidth(), (int) (surfaceView.getWidth() * getConfigHeight() / getConfigWidth()), Bitmap.Config.ARGB_8888);
        m.preTranslate((result.getWidth() - getConfigWidth()) / 2, (result.getHeight() - getConfigHeight()) / 2);
        float scale = ((float) result.getWidth()) / getConfigWidth();
        m.postScale(scale, scale, result.getWidth() / 2, result.getHeight() / 2);
        // The photo keeps the surface's own matrix, only shifted down by half the height
        // difference between the result and the surface.
        pm.postTranslate(0, (result.getHeight() - surfaceView.getHeight()) / 2);
        // Copies the first layout path, so transforming it leaves the shared paths list untouched.
        Path path = new Path(paths.get(0));
        path.transform(m);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        Canvas canvas = new Canvas(result);
        // Layers, bottom to top: opaque black, background, photo clipped to the layout path, then
        // the mask.
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(backZone.drawBack(), m, p);
        // save and restore limit the clip to the photo layer, so the mask drawn afterwards is not
        // clipped.
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.clipPath(path);
        canvas.drawBitmap(pictureBitmap, pm, p);
        canvas.restore();
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, m, p);
        }
        return result;
    }


    /**
     * The trailing separator lets callers append a file name directly, as loadConfig and getBitmap
     * do.
     */
    public static String getConfigDirPath(Context context, String name) {
        return context.getFilesDir() + File.separator + pipConfigDir + File.separator + name + File.separator;
    }

    /**
     * A null or unknown name returns false, because TextUtils.equals treats null as unequal to
     * every listed name.
     */
    public static boolean isLocalFrameName(String name) {
        boolean result = false;
        for (String s : localFrameNames) {
            if (TextUtils.equals(name, s)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Canonical paths resolve .. and symbolic links. The appended separator stops a sibling such
     * as frame0x from passing as inside frame0, and an entry named ../x resolves outside and
     * fails.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Makes sure an extracted folder exists. Bundled names get their zip copied out first, and the
     * zip is then extracted only when checkConfigExist returns false. Entries that resolve outside
     * the config folder are skipped. Static and synchronized, so two extractions never run at the
     * same time.
     */
    public static synchronized void unzipConfigZip(Context context, String name) throws IOException {
        if (isLocalFrameName(name)) {
            if (!new File(pipRootDir + name + ".zip").exists()) {
                copyAssetZipToDownloadPath(name);
            }
        }
        if (!checkConfigExist(context, name)) {
            ZipFile zipFile = new ZipFile(pipRootDir + name + ".zip");
            try {
            File configDir = new File(getConfigDirPath(context, name));
            Enumeration<?> entryEnumeration = zipFile.entries();
            byte[] buffer = new byte[1024];
            while (entryEnumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entryEnumeration.nextElement();
                if (entry.isDirectory()) {
                    String dir = getConfigDirPath(context, name) + entry.getName();
                    // Only directory entry names are re-read as GB2312 from their ISO-8859-1
                    // bytes; file entries below use entry.getName() unchanged.
                    dir = new String(dir.getBytes("8859_1"), "GB2312");
                    File delFile = new File(dir);
                    if (!isInsideDir(configDir, delFile)) {
                        continue;
                    }
                    delFile.mkdir();
                } else {
                    File file = new File(getConfigDirPath(context, name) + entry.getName());
                    if (!isInsideDir(configDir, file)) {
                        continue;
                    }
                    // Only the first path segment is created here, so a file two levels deep needs
                    // an earlier directory entry for its middle folder, or createNewFile throws.
                    // For a top-level entry such as config.json, the segment is the file itself:
                    // mkdirs makes an empty folder there, and the delete just below removes it
                    // before createNewFile.
                    String childDirPath = entry.getName().split("/")[0];
                    File childDir = new File(getConfigDirPath(context, name) + childDirPath);
                    if (childDir.exists()) {
                        file.delete();
                    }
                    childDir.mkdirs();
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    // Each entry streams through the shared 1 KB buffer. The nested finally blocks
                    // close the input and then the output, even when a read fails.
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
                        try {
                            int readByte = 0;
                            while ((readByte = in.read(buffer, 0, 1024)) != -1) {
                                out.write(buffer, 0, readByte);
                            }
                        } finally {
                            in.close();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            } finally {
                zipFile.close();
            }
        }
    }

    /**
     * Both methods are called from inside the background task, not posted to another thread.
     */
    public interface SaveCallback {
        void onSaveSuccess(String path);

        void onSaveError(Exception e);
    }

    /**
     * Called synchronously from init, on the caller's thread.
     */
    public interface LoadCallback {
        void onComplete();

        void onError(Exception e);
    }

    /**
     * Lazy creation needs config and, for the photo fallback, pictureBitmap to be loaded already.
     */
    public BackZone getBackZone() {
        if (backZone == null) {
            createBackZone();
        }
        return backZone;
    }

    /**
     * Skips all work and reports success when the same config name and picture URI were already
     * loaded; configName must be non-null. Otherwise the steps run in a fixed order: extract, read
     * config, load photo (needs the config size), parse layout, build background (may need the
     * photo), load mask, then push the result to the surface. Any exception goes to onError.
     */
    public void init(Uri pictureUri, String configName, final LoadCallback callback) {
        if (configName.equals(this.configName) && this.pictureUri != null && pictureUri.equals(this.pictureUri)) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            this.configName = configName;
            // Cleared up front, so a failure partway through cannot leave the shortcut above
            // matching on the next call.
            this.pictureUri = null;
            try {
                unzipConfigZip(context, this.configName);
                loadConfig();
                loadPicture(pictureUri);
                loadLayout();
                createBackZone();
                loadMask();
                surfaceView.setConfig(paths.get(0), pictureBitmap, maskBitmap, getConfigWidth(), getConfigHeight());
                this.pictureUri = pictureUri;
                if (callback != null) {
                    callback.onComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }

    /**
     * Clearing pictureUri forces the next init to reload, even for the same inputs.
     */
    public void free() {
        pictureUri = null;
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        if (backZone != null) {
            backZone.destory();
        }
    }

    /**
     * Both size getters throw NullPointerException until loadConfig has run.
     */
    public float getConfigWidth() {
        return config.getWidth();
    }

    public float getConfigHeight() {
        return config.getHeight();
    }

    /**
     * Renders and writes on TaskExecutor. The fixed file name means each save overwrites the
     * previous temporary JPEG. Errors from rendering or writing reach onSaveError.
     */
    public void save(final SaveCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String target = FilePaths.encodeTempEditFolder(context) + File.separator + "sticker_temp_file.jpeg";
                    final String path = PictureSaver.savePicture(renderBitmap(), target).toString();

                    if (callback != null)
                        callback.onSaveSuccess(path);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onSaveError(e);
                }
            }
        });
    }

    /**
     * The path is relative to the current config folder. BitmapFactory returns null when the file
     * is missing or cannot be decoded.
     */
    public Bitmap getBitmap(String filePath) {
        return BitmapFactory.decodeFile(getCurrentConfigDirPath() + filePath);
    }

    /**
     * Pushes the background, at config size, to the back view, creating the zone on first use.
     */
    public void showBack(PIPBackView backView) {
        backView.refresh(getBackZone().drawBack(), null, (int) getConfigWidth(), (int) getConfigHeight());
    }

    public void showInner() {
        surfaceView.refreshInner();
    }
}
