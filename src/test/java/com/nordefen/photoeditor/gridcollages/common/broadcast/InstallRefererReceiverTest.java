/*
 * Sends install-referrer broadcasts and reads the stored channel and sub channel back from the
 * local stat preferences. A referrer carrying channel=partner and sub_ch=spring+sale must store
 * "partner" and "spring_sale", with the space turned into an underscore. A later referrer with
 * network, pcampaignid and campaignid instead overwrites both keys, with "vendor_adw" and the
 * campaign id 42.
 */
package com.nordefen.photoeditor.gridcollages.common.broadcast;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallRefererReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void referrerStoresChannelAndSubChannel() {
        SharedPreferences stat = PreferenceHelper.getLocalStatShared(app);

        sendReferrer("channel%3Dpartner%26sub_ch%3Dspring+sale");
        assertEquals("partner", stat.getString("channel", null));
        assertEquals("spring_sale", stat.getString("sub_ch", null));

        sendReferrer("network%3Dg%26pcampaignid%3D77%26campaignid%3D42");
        assertEquals("vendor_adw", stat.getString("channel", null));
        assertEquals("42", stat.getString("sub_ch", null));
    }

    /**
     * Robolectric queues broadcast delivery on the main looper, so it is drained before the caller
     * reads the preferences.
     */
    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
