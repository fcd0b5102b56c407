package com.fentedex.cfilter.filter;

import android.app.Application;
import android.content.Context;

import com.fentedex.cfilter.data.filters.FilterCodeTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterLoaderTest {

    @Test
    public void everyAdjustBundleReadsBackIntoAShaderFilterWithItsSlider() {
        Context context = RuntimeEnvironment.getApplication();
        for (String code : FilterCodeTable.adjustFilterCodes) {
            FilterDescriptor descriptor = FilterLoader.loadDescriptorFromRes(context, code);
            assertNotNull(code, descriptor);
            assertTrue(code, descriptor.vertexShader.contains("attribute vec4 position;"));
            assertTrue(code, descriptor.fragmentShader.contains("uniform float " + code + ";"));

            ShaderFilter filter = new ShaderFilter(descriptor);
            // Runs the filter script on the linked program (GL calls are no-ops here).
            filter.init();
            assertTrue(code, filter.getUniformVariableDeclarations().containsKey(code));
            float min = filter.getUniformVariableMin(code, Float.class);
            float max = filter.getUniformVariableMax(code, Float.class);
            assertTrue(code, min < max);
        }
        ShaderFilter brightness = FilterLoader.constructResourceFilter(context, "brightness");
        brightness.init();
        assertEquals(-0.5f, brightness.getUniformVariableMin("brightness", Float.class), 0.0f);
        assertEquals(0.5f, brightness.getUniformVariableMax("brightness", Float.class), 0.0f);
    }
}
