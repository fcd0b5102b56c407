// Stand-in for the native-banner ad SDK's AudienceNetworkActivity, the full-screen ad host (no ad ever fills, so it is never started).
package com.welvonor.faccebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
