// Stand-in for the native-banner ad SDK's ToolbarView: the full-screen ad toolbar, showing the ad title.
package com.welvonor.faccebook.ads.internal.view;

import android.content.Context;
import android.widget.TextView;
import com.welvonor.faccebook.ads.internal.adapters.data.OrientationStyles;

/**
 * Shows only the title; the listener, toolbar info and token are dropped.
 */
public class ToolbarView extends TextView {
    public ToolbarView(Context context) {
        super(context);
    }

    public void applyStyle(OrientationStyles.Style style, boolean withToolbar) {
        setBackgroundColor(style.getColor(withToolbar));
    }

    public void setAdInfo(String toolbarInfo, String token, String title) {
        setText(title);
    }

    public void setToolbarListener(Listener listener) {
    }

    public void prepareLayoutChange() {
    }

    public void updateLayout() {
        requestLayout();
    }

    public interface Listener {
        void onClose();
    }
}
