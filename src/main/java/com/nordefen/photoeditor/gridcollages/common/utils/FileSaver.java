/*
 * Builds output paths and writes edited images to shared storage. PNG saves get a MagicPhoto name
 * with a random number and a timestamp under the configured save directory, falling back to public
 * Pictures when that directory can't be made. JPEG saves use an explicit folder or a default one.
 * Every write compresses into memory, writes the bytes to a file, broadcasts a media scan and
 * returns a file URI, or null on any exception.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileSaver {

    /**
     * The result looks like <dir>/MagicPhoto_42_<yyyyMMdd_HHmmss>bCcTAG_.png, with the tag
     * directly after the timestamp and before the extension.
     */
    public static String buildEditSavePath(Context context) {
        String saveDirPath = getSaveDir(context);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        // (int)(Math.random() * 100) ranges from 0 to 99, so two saves in the same second get the
        // same name only when this number also matches.
        String fileName = String.format(Locale.getDefault(), "%s_%d_%s",
                "MagicPhoto",
                (int) (Math.random() * 100),
                dateFormat.format(new Date()));


        boolean createSaveDirPathSuccess = true;
        // Creates the save directory if it is missing; only a failed mkdirs switches the path to
        // public Pictures.
        if (!TextUtils.isEmpty(saveDirPath)) {
            File saveDir = new File(saveDirPath);
            if (!saveDir.exists()) {
                if (!saveDir.mkdirs()) {
                    createSaveDirPathSuccess = false;
                }
            }
        }

        String defaultDir = null;
        if (!createSaveDirPathSuccess) {
            defaultDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }

        StringBuilder pathBuilder = new StringBuilder();
        if (defaultDir != null) {
            pathBuilder.append(defaultDir).append(File.separator).append(fileName).append("bCcTAG_").append(".png");
        } else {
            pathBuilder.append(saveDirPath).append(File.separator).append(fileName).append("bCcTAG_").append(".png");
        }

        return pathBuilder.toString();
    }

    /**
     * The preference edit_storage_path_ overrides the default DCIM/<edit_default_folder>, and the
     * result always ends with a separator. This is the same value getSaveDir computes.
     */
    public static String getCameraDir(Context context) {
        String defaultDirName = context.getString(R.string.edit_default_folder);

        String defaultDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + defaultDirName;

        defaultDir = PreferenceHelper.getLocalStatShared(context)
                .getString("edit_storage_path_", defaultDir);

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(defaultDir).append(File.separator);

        return pathBuilder.toString();
    }

    /**
     * Same lookup as getCameraDir: the stored preference path, else DCIM/<edit_default_folder>,
     * plus a trailing separator; the directory is not created here.
     */
    public static String getSaveDir(Context context) {

        String defaultDirName = context.getString(R.string.edit_default_folder);

        String defaultDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + defaultDirName;

        defaultDir = PreferenceHelper.getLocalStatShared(context)
                .getString("edit_storage_path_", defaultDir);

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(defaultDir).append(File.separator);

        return pathBuilder.toString();
    }

    /**
     * Writes the bitmap as PNG under a fresh buildEditSavePath name, triggers a media scan and
     * returns the file URI, or null on any exception. The bitmap is recycled in finally on both
     * paths, so callers must not use it afterwards.
     */
    public static Uri savePNGResult(Context context, Bitmap bitmap) {
        String savePath = buildEditSavePath(context);
        Uri resultUri = null;
        try {
            File file = new File(savePath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            FileOutputStream fos2 = new FileOutputStream(new File(savePath));
            try {
                fos2.write(bytes.toByteArray());
            } finally {
                fos2.close();
            }

            resultUri = Uri.fromFile(file);
            // The media scan broadcast lets gallery apps see the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(resultUri);
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
        return resultUri;
    }

    /**
     * Same as the Bitmap overload, but first decodes the image at uri through LocalBitmapLoader;
     * that decoded copy is recycled afterwards, while the source at uri is left untouched.
     */
    public static Uri savePNGResult(Context context, Uri uri) {
        Uri resultUri = null;
        String savePath = buildEditSavePath(context);
        Bitmap bitmap = LocalBitmapLoader.getLocalBitmap(context, uri);
        try {
            File file = new File(savePath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            FileOutputStream fos2 = new FileOutputStream(new File(savePath));
            try {
                fos2.write(bytes.toByteArray());
            } finally {
                fos2.close();
            }

            resultUri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(resultUri);
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
        return resultUri;
    }


    /**
     * 保存位图为JPEG格式文件
     *
     * @param context
     * @param bmp             需要保存的位图
     * @param postFix         追加在文件名后的标记
     * @param outDirectoryStr 输出文件夹路径
     * @param deleteInputFile 是否回收输入的位图
     */
    public static Uri saveJPEGResult(Context context, Bitmap bmp,
                                     String outDirectoryStr, boolean deleteInputFile, String... postFix) {
        Uri resultUri = null;
        try {
            String imageSavePath;
            // An empty folder gives <external
            // root>/<edit_result_folder>/<edit_result_folder>_<seconds since epoch>; otherwise the
            // name is <outDirectoryStr>/IMG_<yyyyMMdd_HHmmss>.
            if (TextUtils.isEmpty(outDirectoryStr)) {
                File outputDirectory = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + context.getString(R.string.edit_result_folder) +
                                File.separator);

                if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                    // Returns null when the default folder can't be made; finally still runs, so
                    // bmp is recycled if deleteInputFile is set.
                    return resultUri;
                }
                imageSavePath = outputDirectory.getPath() + File.separator
                        + String.format(Locale.getDefault(), "%s_%d", context
                        .getString(R.string.edit_result_folder), System
                        .currentTimeMillis() / 1000);

            } else {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String timeStamp = dateFormat.format(new Date());
                imageSavePath = outDirectoryStr + File.separator + "IMG_" +
                        timeStamp;
            }

            // Only the first postFix is used, joined by an underscore: IMG_<time> with postFix
            // bCcTAG_ becomes IMG_<time>_bCcTAG_.jpg.
            if (postFix != null && postFix.length > 0) {
                imageSavePath = imageSavePath + "_" + postFix[0];
            }

            imageSavePath = imageSavePath + ".jpg";

            final File outputImgFile = new File(imageSavePath);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fos2 = new FileOutputStream(outputImgFile);
            try {
                fos2.write(bytes.toByteArray());
            } finally {
                fos2.close();
            }

            resultUri = Uri.fromFile(outputImgFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(resultUri);
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Recycles on success, failure and early return alike whenever deleteInputFile is
            // true.
            if (deleteInputFile) {
                bmp.recycle();
            }
        }

        return resultUri;

    }

    /**
     * Saves into getCameraDir through saveJPEGResult with postFix bCcTAG_, creating the directory
     * first. If mkdirs fails it returns null before saveJPEGResult runs, so bmp is not recycled
     * even when deleteInputFile is true.
     */
    public static Uri saveShutterJPEGResult(Context context, Bitmap bmp, boolean deleteInputFile) {

        Uri resultUri = null;

        String savePath = getCameraDir(context);
        File file = new File(savePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }

        // File.getPath drops the trailing separator that getCameraDir adds, and saveJPEGResult
        // appends one back.
        resultUri = FileSaver.saveJPEGResult(context, bmp, file.getPath(), deleteInputFile, "bCcTAG_");

        return resultUri;
    }
}
