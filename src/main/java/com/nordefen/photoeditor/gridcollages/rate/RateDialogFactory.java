/*
 * Creates the rating dialog as a RatingDialog, using the given context and cancelable flag.
 */
package com.nordefen.photoeditor.gridcollages.rate;

import android.app.Dialog;
import android.content.Context;

final class RateDialogFactory {

    static Dialog createDialog(Context context, boolean cancelable, RateConfig config) {
        return new RatingDialog(context, cancelable);
    }
}
