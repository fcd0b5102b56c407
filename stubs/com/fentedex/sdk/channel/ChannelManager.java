// Stand-in for the maker's channel SDK: it keeps the install channel it is given.
package com.fentedex.sdk.channel;

import android.content.Context;

public class ChannelManager {
    private static ChannelManager instance;
    private String channel;

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
