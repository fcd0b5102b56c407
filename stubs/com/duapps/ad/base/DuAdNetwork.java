// Stand-in for the DU ad SDK's DuAdNetwork: nothing to set up.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {
    public static void init(Context context, String config) {
    }
}
