// Stand-in for the native-banner ad SDK's AdRequester: the ad server is not rebuilt, so every request answers no fill on the main looper.
package com.welvonor.faccebook.ads.internal.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.welvonor.faccebook.ads.internal.protocol.AdErrorInternal;
import com.welvonor.faccebook.ads.internal.protocol.AdErrorType;

public class AdRequester {
    private AdRequestListener listener;

    public AdRequester(Context context) {
    }

    public void setListener(AdRequestListener listener) {
        this.listener = listener;
    }

    public void sendRequest(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdErrorInternal.create(AdErrorType.NO_FILL, ""));
                }
            }
        });
    }

    public interface AdRequestListener {
        void onAdResponse(AdResponse adResponse);

        void onAdError(AdErrorInternal error);
    }
}
