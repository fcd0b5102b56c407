// Stand-in for the maker's channel SDK: the install channel it is given goes nowhere.
package com.fentedex.sdk.channel;

import android.content.Context;

public class ChannelManager {
    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void setChannel(String channel) {
    }
}
