/*
 * Lets a pager adapter supply each page's tab icon, as a resource id or a URI.
 */
package com.nordefen.photoeditor.gridcollages.view.indicator;

import android.net.Uri;

public interface IconProvider {

    int getIconResId(int index);

    Uri getIconPath(int index);
}
