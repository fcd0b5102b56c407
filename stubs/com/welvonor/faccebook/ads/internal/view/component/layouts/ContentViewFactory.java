// Stand-in for the native-banner ad SDK's ContentViewFactory: the body is the creative image alone.
package com.welvonor.faccebook.ads.internal.view.component.layouts;

public class ContentViewFactory {
    public static ContentView create(ContentParams params) {
        ContentView contentView = new ContentView(params.context);
        contentView.addView(params.imageView);
        return contentView;
    }
}
