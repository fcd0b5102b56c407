// Stand-in for the native-banner ad SDK's AudienceNetworkView: a view shown by the full-screen ad activity.
package com.welvonor.faccebook.ads.internal.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.welvonor.faccebook.ads.AudienceNetworkActivity;

public interface AudienceNetworkView {
    void onCreate(Intent intent, Bundle savedInstanceState, AudienceNetworkActivity activity);

    void onSaveInstanceState(Bundle outState);

    void onPause();

    void onResume();

    void onDestroy();

    void setListener(Listener listener);

    interface Listener {
        void onContentShown(View view);

        void onEvent(String event);
    }
}
