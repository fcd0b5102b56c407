// Stand-in for the native-banner ad SDK's AdSettingsLoader: there are no remote SDK settings to load.
package com.welvonor.faccebook.ads.internal.settings;

import android.content.Context;

public class AdSettingsLoader {
    private static AdSettingsLoader instance;

    public static synchronized AdSettingsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdSettingsLoader();
        }
        return instance;
    }

    public void load() {
    }
}
