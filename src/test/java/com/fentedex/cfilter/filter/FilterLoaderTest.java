/*
 * Exercises filter loading three ways. Every built-in adjust filter is read from resources into a
 * shader filter whose slider range is checked. A market bundle is fetched from the loopback
 * servers, copied to where downloaded filters live, built into a filter and initialised once the
 * texture cache is ready. A hand-built zip bundle is read back by an entry name written in
 * Chinese. The second test changes the system property the HTTP client reads for its server and
 * puts it back in finally, so later tests see the old address.
 */
package com.fentedex.cfilter.filter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.fentedex.cfilter.FilterSdk;
import com.fentedex.cfilter.data.filters.FilterCodeTable;
import com.fentedex.cfilter.utils.BundleReader;
import com.fentedex.cfilter.utils.Downloader;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.cfilter.utils.GlUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.servers.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterLoaderTest {

    @Test
    public void everyAdjustBundleReadsBackIntoAShaderFilterWithItsSlider() {
        Context context = RuntimeEnvironment.getApplication();
        // Each code must have a bundled descriptor; the code doubles as the assertion message so a
        // failure names the filter.
        for (String code : FilterCodeTable.adjustFilterCodes) {
            FilterDescriptor descriptor = FilterLoader.loadDescriptorFromRes(context, code);
            assertNotNull(code, descriptor);
            assertTrue(code, descriptor.vertexShader.contains("attribute vec4 position;"));
            // The fragment shader must declare a float uniform named after the filter's own code,
            // the same name later looked up for the slider's range.
            assertTrue(code, descriptor.fragmentShader.contains("uniform float " + code + ";"));

            ShaderFilter filter = new ShaderFilter(descriptor);
            // Runs the filter script on the linked program (GL calls are no-ops here).
            filter.init();
            assertTrue(code, filter.getUniformVariableDeclarations().containsKey(code));
            float min = filter.getUniformVariableMin(code, Float.class);
            float max = filter.getUniformVariableMax(code, Float.class);
            // Strictly less, so a slider with an empty range fails.
            assertTrue(code, min < max);
        }
        ShaderFilter brightness = FilterLoader.constructResourceFilter(context, "brightness");
        brightness.init();
        // A zero delta makes these exact matches rather than tolerances.
        assertEquals(-0.5f, brightness.getUniformVariableMin("brightness", Float.class), 0.0f);
        assertEquals(0.5f, brightness.getUniformVariableMax("brightness", Float.class), 0.0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMarketBundleNamedAtInitializeIsFetchedDecryptedAndItsImageCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 leaves the choice of a free port to the server, and baseUrl() then carries the
        // one chosen.
        Servers servers = Servers.start(new File(Servers.DATA_DIR), 0);
        // Saved so finally can put back whatever address was set before.
        String server = System.getProperty(OkHttpManager.SERVER_PROPERTY);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, servers.baseUrl());
        try {
            // As the app starts its HTTP client and the editor hands the SDK the market's filters.
            OkHttpManager.getInstance().init();
            FilterSdk.Initialize(context, Arrays.asList("Sunset.filter"));
            // A name not handed to Initialize has nothing to fetch, so null comes back.
            assertNull(Downloader.getDir("sunrise.filter"));
            // Saved under its code, where the renderer looks for downloads.
            File bundle = new File(FilePaths.getFilesDirForFilterFile(context), "sunset.filter");
            // mkdirs because the directory for filter files need not exist yet in a fresh test
            // app.
            bundle.getParentFile().mkdirs();
            // The fetch uses the lower-case code although Initialize was given "Sunset.filter".
            try (InputStream in = Downloader.getDir("sunset.filter")) {
                Files.copy(in, bundle.toPath());
            }

            ShaderFilter filter = FilterLoader.constructFilter(context, bundle);
            // The cache's readiness flag is a static field read through reflection. The loop then
            // polls it up to 500 times at 10 ms, about 5 s, before going on.
            FilterSdk.Flag cacheReady = ReflectionHelpers.getStaticField(GlUtils.TextureCache.class, "availability");
            for (int i = 0; i < 500 && !cacheReady.check(); i++) {
                Thread.sleep(10);
            }
            filter.init();
            assertEquals(0.5f, filter.getUniformVariable("strength", Float.class), 0.0f);
            // The bundle's image went to its texture through the cache, which now reads it back from disk.
            assertEquals(2, GlUtils.TextureCache.get("tint.png").getWidth());
        } finally {
            servers.stop();
            // System.setProperty rejects a null value, so a property that was unset is put back as
            // an empty string.
            System.setProperty(OkHttpManager.SERVER_PROPERTY, server == null ? "" : server);
        }
    }

    /** A bundle image whose name is written in Chinese can be fetched by that name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBundleImageNamedInChineseIsRetrievedByItsName() throws Exception {
        // Builds a bundle in memory: a ".master" entry listing one image by name, then that image
        // as a 2×2 PNG.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // ZipOutputStream writes entry names in UTF-8 by default, so the Chinese name reaches the
        // archive intact.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(".master"));
            out.write("[{\"Name\":\"纹理.png\",\"Type\":0}]".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("纹理.png"));
            out.write(png.toByteArray());
        }

        BundleReader.Bundle2 bundle = BundleReader.Read(new ByteArrayInputStream(zip.toByteArray()));
        Bitmap texture = bundle.retrieve("纹理.png", Bitmap.class);
        assertNotNull(texture);
        // Width 2 shows the decoded bitmap is the 2×2 image that was put in.
        assertEquals(2, texture.getWidth());
    }
}
