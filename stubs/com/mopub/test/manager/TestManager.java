// Stand-in for MoPub's test manager: it holds no test ad units.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public void updateData(String channel, String subChannel, String infoUrl, String parameterUrl) {
    }

    public String getMopubId(String location) {
        return null;
    }
}
