// Stand-in for the DU ad SDK's AdError: the stand-in only reports no fill.
package com.duapps.ad;

public class AdError {
    static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
