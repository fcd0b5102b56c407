/*
 * Turns an install-referrer broadcast into an attribution channel and sub-channel. It decodes and
 * parses the referrer and picks the channel by which keys are present. It saves both values to the
 * stat preferences and passes them to the channel manager, the test manager, the
 * conversion-tracking receiver and appHelper. Other broadcasts are only forwarded to the
 * conversion-tracking receiver. Any exception ends handling silently, and steps already done stay
 * in place.
 */
package com.nordefen.photoeditor.gridcollages.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.google.ads.conversiontracking.InstallReceiver;
import com.fentedex.sdk.channel.ChannelManager;
import com.mopub.test.manager.TestManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallRefererReceiver extends BroadcastReceiver {
    private SharedPreferences prefs;

    /**
     * Prefers the application context when the application instance exists; otherwise uses the
     * receiver's context.
     */
    private SharedPreferences getStatPrefs(Context context){
        MagicPhotoApplication application = MagicPhotoApplication.getInstance();
        if(application != null)  context = application;
        return PreferenceHelper.getLocalStatShared(context);
    }

    /**
     * Splits on & and then on =, keeping only pairs with exactly one key and one value. "a=b=c"
     * and "a" are dropped, and so is "a=", since split drops the trailing empty part. A repeated
     * key keeps its last value.
     */
    private Map<String,String> parseReferrer(String referrer) {
        Map<String,String> params = new HashMap<>();

        String[] pairs = referrer.split("&");

        for(String pair : pairs) {
            String[] kv = pair.split("=");

            if(kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }

        return params;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            prefs = getStatPrefs(context);
            // A null action throws here, and the catch ends handling with nothing forwarded.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                if (intent.hasExtra("referrer")) {
                    String referrer = intent.getStringExtra("referrer");
                    // Decoded before splitting, so an encoded & or = inside a value becomes a
                    // separator.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                    Map<String,String> params = parseReferrer(referrer);

                    String channel = "other_ads";
                    String sub_ch = "";

                    // An explicit channel key wins over every other rule; its sub_ch is optional
                    // and stays empty if absent.
                    if(params.containsKey("channel")) {
                        channel = params.get("channel");

                        if(params.containsKey("sub_ch")) {
                            sub_ch = params.get("sub_ch");
                        }
                    } else if(params.containsKey("campaignid") ||
                            params.containsKey("loc_physical_ms") ||
                            params.containsKey("network") ||
                            params.containsKey("conv") ||
                            params.containsKey("pcampaignid")) {
                        // Ad-click keys select this channel. campaignid is preferred over
                        // pcampaignid, and "unknown" is used when neither is present.
                        channel = "vendor_adw";

                        if(params.containsKey("campaignid")) {
                            sub_ch = params.get("campaignid");
                        } else if(params.containsKey("pcampaignid")) {
                            sub_ch = params.get("pcampaignid");
                        } else {
                            sub_ch = "unknown";
                        }
                    } else if(params.containsKey("utm_source") && params.containsKey("utm_medium")) {
                        // Needs both utm keys, and the sub-channel is utm_medium. If no rule
                        // matches, channel stays "other_ads" and sub_ch stays empty.
                        channel = "facebook";
                        sub_ch = params.get("utm_medium");
                    }
                    // Example: a utm_medium of "cpc ad" is saved as "cpc_ad".
                    sub_ch = sub_ch.replaceAll(" ", "_");

                    if (prefs == null) {
                        prefs = getStatPrefs(context);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("channel", channel);
                    editor.putString("sub_ch", sub_ch);
                    // from is written with the same value as channel.
                    editor.putString("from", channel);
                    editor.apply();

                    ChannelManager.getInstance(context.getApplicationContext()).setChannel(channel);

                    TestManager.getInstance(context.getApplicationContext()).updateData(channel, sub_ch, "http://alpha.service.example", "http://beta.service.example");

                    // The conversion-tracking receiver gets the intent only after the channel has
                    // been set.
                    InstallReceiver installReceiver = new InstallReceiver();
                    installReceiver.onReceive(context, intent);
                    MagicPhotoApplication.getInstance().appHelper.sendnChData();
                    // The decoded referrer is saved last, so it is missing if any earlier step
                    // threw.
                    prefs.edit().putString("referrer", referrer).apply();
                }
            }
            // Covers other actions and referrer broadcasts without the extra, so the
            // conversion-tracking receiver sees each intent once when no step throws.
            if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER") || !intent.hasExtra("referrer")) {
                InstallReceiver installReceiver = new InstallReceiver();
                installReceiver.onReceive(context, intent);
            }
        } catch (Exception e) {
        }
    }


}
