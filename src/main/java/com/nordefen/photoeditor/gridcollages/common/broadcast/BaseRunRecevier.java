/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is ignored.
 */
package com.nordefen.photoeditor.gridcollages.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseRunRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
