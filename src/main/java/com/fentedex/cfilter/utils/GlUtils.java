/*
 * OpenGL ES 2.0 helpers that compile and link shader programs, create textures from assets,
 * bitmaps or a cached key, and read shader source from raw resources. The GL calls need a current
 * GL context on the calling thread. Shader and program failures return 0 and the bitmap upload
 * returns -1 for a null image, while the asset and cache texture loaders throw when no texture
 * name is generated. TextureCache keeps bitmaps staged by put in memory; the first get of a key
 * writes the bitmap to an encrypted cache file and returns it, and later gets decode it from that
 * file, though only after init's background thread has finished.
 */
package com.fentedex.cfilter.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import com.fentedex.cfilter.FilterSdk;
import com.fentedex.cfilter.filter.DesCipher;

public class GlUtils {
    /**
     * Returns the shader handle, or 0 after logging the compile log when the status reports
     * failure.
     */
    private static int compileShader(String content, int shaderType) {
        int[] compileParams = new int[1];
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, content);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileParams, 0);
        if (compileParams[0] == 0) {
            Log.e("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            return 0;
        }
        return shader;
    }

    private static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        AssetManager assets = context.getResources().getAssets();
        try {
            InputStream inputStream = assets.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int getExternalOESTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /**
     * If either shader fails, 0 is returned before any program is created. The shaders are deleted
     * only after a successful link; because they are still attached, GL keeps them alive until the
     * program is deleted.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int[] link = new int[1];
        int vertexShader = compileShader(vertexSource, 35633);
        if (vertexShader == 0) {
            Log.d("Load Program", "Vertex Shader Failed");
            return 0;
        }
        int fragmentShader = compileShader(fragmentSource, 35632);
        if (fragmentShader == 0) {
            Log.d("Load Program", "Fragment Shader Failed");
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // A link status of 0 means failure, and 0 is then returned in place of the program.
        if (link[0] <= 0) {
            Log.d("Load Program", "Linking Failed");
            return 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Uploads the asset bitmap with linear filtering and edge clamping, then recycles it because
     * GL holds its own copy of the pixels.
     */
    public static int loadTexture(Context context, String resName) {
        Bitmap bitmap;
        int[] texturenames = new int[1];
        GLES20.glGenTextures(1, texturenames, 0);
        if (texturenames[0] != 0) {
            bitmap = loadAssetBitmap(context, resName);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        if (texturenames[0] == 0)
            throw new RuntimeException("Error loading texture.");
        return texturenames[0];
    }

    public static int loadTexture(Bitmap bitmap, int id) {
        return loadTexture(bitmap, id, false);
    }

    /**
     * Passing -1 as id creates a new texture, uploads the whole image and also enables alpha
     * blending, which is GL-wide state. Any other id updates the existing texture in place from
     * the origin, so the image must fit within that texture's size. A null image returns -1
     * without calling GL, and release recycles the image after upload.
     */
    public static int loadTexture(Bitmap image, int id, boolean release) {
        if (image != null) {
            int[] texture = new int[1];
            if (id == -1) {
                GLES20.glGenTextures(1, texture, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, image);
                texture[0] = id;
            }
            if (release)
                image.recycle();
            return texture[0];
        }
        return -1;
    }

    /**
     * When the cache has no bitmap for the key, the texture name is still returned but no image is
     * uploaded. The bitmap is recycled after upload; on a key's first get this is the same bitmap
     * that was passed to put.
     */
    public static int loadTexture(String imageKey) {
        int[] texturenames = new int[1];
        GLES20.glGenTextures(1, texturenames, 0);
        if (texturenames[0] != 0) {
            Bitmap bitmap = TextureCache.get(imageKey);
            if (bitmap != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        }
        if (texturenames[0] == 0)
            throw new RuntimeException("Error loading texture.");
        return texturenames[0];
    }

    public static String readShaderFromRawResource(Context context, int resoureId) {
        InputStream inputStream = context.getResources().openRawResource(resoureId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder body = new StringBuilder();
        String nextline = null;
        try {
            while ((nextline = bufferedReader.readLine()) != null) {
                // A newline is appended after each line, so line breaks survive for the shader
                // compiler; an I/O error returns null.
                body.append(nextline);
                body.append('\n');
            }
        } catch (IOException ie) {
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ce) {
                ce.printStackTrace();
            }
        }
        return body.toString();
    }

    public static class TextureCache {
        private static File cacheDir;

        /**
         * Bitmaps staged by put; each is removed by the first get of its key and written to disk
         * then.
         */
        private static Map<String, Bitmap> pendingBitmaps = new HashMap<String, Bitmap>();

        /**
         * get returns null while this flag's check fails; init's thread sets it only after the
         * cache directory has been created.
         */
        private static final FilterSdk.Flag availability = new FilterSdk.Flag();

        // A pending bitmap is written to the encrypted disk cache; otherwise it is read back from there.
        public static Bitmap get(String key) {
            if (!availability.check())
                return null;
            Bitmap bitmap = pendingBitmaps.remove(key);
            // The key is used as a relative path, so a key with separators places the file in
            // subfolders, which the parent mkdirs creates.
            File cacheFile = new File(cacheDir, key);
            try {
                if (bitmap != null) {
                    if (!cacheFile.getParentFile().exists())
                        cacheFile.getParentFile().mkdirs();
                    cacheFile.createNewFile();
                    BufferedOutputStream bos = new BufferedOutputStream(new CipherOutputStream(new FileOutputStream(
                            cacheFile), DesCipher.getEncryptionCipher("BitmapCache")));
                    // PNG ignores the quality argument, so the cached copy keeps every pixel of
                    // the staged bitmap.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.close();
                } else {
                    // A key that was never written raises FileNotFoundException, which is caught,
                    // so null is returned.
                    BufferedInputStream bis = new BufferedInputStream(new CipherInputStream(new FileInputStream(
                            cacheFile), DesCipher.getDecryptionCipher("BitmapCache")));
                    bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        public static void init(final Context context) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    cacheDir = new File(context.getCacheDir(), "bitmapCache");
                    // deleteOnExit removes a directory only when it is empty, so cached files can
                    // keep it in place.
                    cacheDir.deleteOnExit();
                    cacheDir.mkdirs();
                    availability.set("aa");
                }
            })).start();
        }

        public static void put(String key, Bitmap bitmap) {
            // A second put for the same key replaces the staged bitmap; nothing is written until
            // get.
            pendingBitmaps.put(key, bitmap);
        }
    }
}
