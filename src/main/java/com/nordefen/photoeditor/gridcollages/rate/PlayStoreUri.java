/*
 * Builds the Play Store details-page URI for a package name, or returns null when the name is
 * null.
 */
package com.nordefen.photoeditor.gridcollages.rate;

import android.net.Uri;

final class PlayStoreUri {

    static Uri buildStoreUri(String packageName) {
        return packageName == null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
