/*
 * Turns filter bundles into FilterDescriptor objects and, through the construct methods, into
 * ShaderFilter instances. Every path ends in the stream overload, which opens the bundle with a
 * fixed key, and then in the bundle overload. That overload registers each bitmap entry in the
 * shared texture cache and reads the filter, vertex and fragment strings. Sources are the asset
 * folder adjust_filter, a given file, or a file under /sdcard that is downloaded and saved there
 * on first use. Failures are logged and surface as a null descriptor or filter.
 */
package com.fentedex.cfilter.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.fentedex.cfilter.utils.BundleReader;
import com.fentedex.cfilter.utils.Downloader;
import com.fentedex.cfilter.utils.GlUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Loads filters from local storage, the app's assets or a download
 */
public class FilterLoader {
    /**
     * Bitmaps go into GlUtils.TextureCache keyed by their path in the bundle. Each load therefore
     * changes that shared cache, even though the returned descriptor holds only the three strings.
     */
    public static FilterDescriptor loadDescriptor(BundleReader.Bundle2 bundle){
        Map<String, BundleReader.DataType> manifest = bundle.getManifest();
        for (String path : manifest.keySet()) {
            if (manifest.get(path) == BundleReader.DataType.Bitmap){
                GlUtils.TextureCache.put(path, bundle.retrieve(path, Bitmap.class));
            }
        }
        FilterDescriptor filter = new FilterDescriptor();
        filter.filterStruct = bundle.retrieve("filter", String.class);
        filter.vertexShader = bundle.retrieve("vertex", String.class);
        filter.fragmentShader = bundle.retrieve("fragment", String.class);
        return filter;
    }

    public static FilterDescriptor loadDescriptor(InputStream stream){
        return loadDescriptor(BundleReader.Read(stream, "BUNDLE_KEY_PLACEHOLDER"));
    }

    /**
     * Only the asset adjust_filter/<name>.filter is opened. Any exception, including a missing
     * asset, yields null.
     */
    public static FilterDescriptor loadDescriptorFromRes(Context context, String filterName){
        try {
            File file = new File("/sdcard/" + filterName + ".filter");
            Log.d("jdoe", "adjustFilter: " + file.getAbsolutePath() + "; " + file.exists());
            InputStream stream = context.getResources().getAssets().open("adjust_filter/" + filterName + ".filter");
            if (null != stream){
                Log.d("jdoe", "load from res");
                return loadDescriptor(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A saved copy at /sdcard/<name>.filter wins. Otherwise the bundle is downloaded, written to
     * that path and then parsed from disk. If createNewFile reports that the file already exists,
     * nothing is parsed and null is returned.
     */
    public static FilterDescriptor loadDescriptor(Context context, String filterName){
        FilterDescriptor filter = null;
        try {
            File file = new File("/sdcard/" + filterName + ".filter");
            Log.d("jdoe", "adjustFilter: " + file.getAbsolutePath() + "; " + file.exists());
            if (file.exists()){
                InputStream stream = new FileInputStream(file);
                filter = loadDescriptor(stream);
            } else {
                Log.d("jdoe", "download start");
                BufferedInputStream httpStream = Downloader.getDir(filterName);
                if (null != httpStream) {
                    try {
                        if (file.createNewFile()) {
                            Log.d("jdoe", "download end");
                            boolean complete = false;
                            try {
                                BufferedOutputStream fileStream = new BufferedOutputStream(
                                        new FileOutputStream(file));
                                try {
                                    int i = 0;
                                    // read returns one byte as 0 to 255, or -1 at the end of the
                                    // stream. The copy therefore runs byte by byte until the
                                    // download is exhausted.
                                    while ((i = httpStream.read()) != -1){
                                        fileStream.write(i);
                                    }
                                } finally {
                                    fileStream.close();
                                }
                                complete = true;
                            } finally {
                                // A failed copy removes the partial file, because its mere
                                // existence would make the next call treat it as a complete saved
                                // bundle.
                                if (!complete) {
                                    file.delete();
                                }
                            }
                            InputStream stream = new FileInputStream(file);
                            filter = loadDescriptor(stream);
                        }
                    } finally {
                        httpStream.close();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Parses the given file directly; a missing file gives null.
     */
    public static FilterDescriptor loadLocalDescriptor(Context context, File file){
        FilterDescriptor filter = null;
        try {
            Log.d("jdoe", "filter exists");
            InputStream stream = new FileInputStream(file);
            filter = loadDescriptor(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * All three construct methods return null when the descriptor could not be loaded, so callers
     * must check before using the filter.
     */
    public static ShaderFilter constructResourceFilter(Context context, String filterName){
        FilterDescriptor filter = loadDescriptorFromRes(context, filterName);
        return filter == null ? null : new ShaderFilter(filter);
    }

    public static ShaderFilter constructFilter(Context context, String filterName){
        FilterDescriptor filter = loadDescriptor(context, filterName);
        return filter == null ? null : new ShaderFilter(filter);
    }

    public static ShaderFilter constructFilter(Context context, File file){
        FilterDescriptor filter = loadLocalDescriptor(context, file);
        return filter == null ? null : new ShaderFilter(filter);
    }
}
