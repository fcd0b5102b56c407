/*
 * Checks that a home-key press on the open collage page is logged once and that two keep-alive
 * receivers are declared. It opens the grid screen and sends two close-system-dialogs broadcasts,
 * one for "recentapps" and one for "homekey". Then it collects logged events whose message starts
 * with "(home". Exactly one must come out, and it must start with the collage page's home-key
 * label.
 */
package com.nordefen.photoeditor.gridcollages.common.broadcast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.nordefen.photoeditor.gridcollages.grid.activity.GridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePressReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeKeyOnAnOpenPageLogsItsEventAndTheKeepAliveReceiversAreRegistered() throws Exception {
        Robolectric.buildActivity(GridActivity.class).setup();
        // The recent-apps broadcast is sent first, so the count of one proves that only the
        // home-key reason is logged.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();

        // AppUtils2.logEvent reports each event it hands to the analytics SDK under this tag
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tomreed")) {
            if (item.msg.startsWith("(home")) {
                // The event name is the text between the opening parenthesis and the first ')';
                // for "(homeX) more" it is "homeX".
                events.add(item.msg.substring(1, item.msg.indexOf(')')));
            }
        }
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("home键-拼图"));

        // getReceiverInfo throws NameNotFoundException for a component the manifest lacks, so the
        // test fails there if either receiver is undeclared.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, DaemonRecevier.class), 0));
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, BaseRunRecevier.class), 0));
    }
}
