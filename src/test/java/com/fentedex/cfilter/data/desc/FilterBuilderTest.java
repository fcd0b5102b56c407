/*
 * Writes a JSON description file to a temporary folder and checks the bean the builder makes from
 * it. The bean is keyed by the type code passed in and carries per-language names and a colour. A
 * file that does not exist yields null.
 */
package com.fentedex.cfilter.data.desc;

import android.app.Application;
import com.fentedex.cfilter.data.bean.FilterBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterBuilderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDescriptionFileGivesNamesByLanguageAndColour() throws Exception {
        File desc = folder.newFile("blackcat");
        FileOutputStream out = new FileOutputStream(desc);
        // The colour is written as 4294940672, the unsigned form of 0xFFFF9800, so the colour
        // assertion passes only if the builder keeps its low 32 bits as a signed 32-bit value.
        out.write("{\"color\":4294940672,\"names\":{\"en\":\"Black cat\",\"zh\":\"黑猫\"}}".getBytes("UTF-8"));
        out.close();

        FilterBean bean = FilterBuilder.buildLocalDescBean("blackcat", desc);
        assertEquals("blackcat", bean.typeCode);
        assertEquals("Black cat", bean.names.get("en"));
        assertEquals("黑猫", bean.names.get("zh"));
        assertEquals(0xFFFF9800, bean.color);

        // A name under the folder root that was never created gives a path with no file behind it.
        assertNull(FilterBuilder.buildLocalDescBean("none", new File(folder.getRoot(), "missing")));
    }
}
