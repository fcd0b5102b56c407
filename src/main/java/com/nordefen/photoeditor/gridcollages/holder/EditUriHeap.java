/*
 * Process-wide stack of soft Uri references. retrieve takes the newest entry under the list's
 * lock, logs the size before removal along with the Uri or "uri null", then removes the entry.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import android.net.Uri;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EditUriHeap
{
    private static final ArrayList<SoftReference<Uri>> uriPool;

    static {
        uriPool = new ArrayList<>();
    }

    public static Uri retrieve() {
        synchronized (EditUriHeap.uriPool) {
            // lastIndex is -1 for an empty list, which skips straight to returning null.
            final int lastIndex = EditUriHeap.uriPool.size() - 1;
            Uri object;
            if (lastIndex >= 0 && EditUriHeap.uriPool.get(lastIndex) != null) {
                try {
                    // get() returns null once the collector has reclaimed the Uri. The entry is
                    // still removed, and null is returned.
                    object = EditUriHeap.uriPool.get(lastIndex).get();
                    if (object != null) {
                        Log.d("heapdebug", "EditUriHeap-retrieve 1:" + EditUriHeap.uriPool.size() + "; " + object.toString());
                    }
                    else {
                        Log.d("heapdebug", "EditUriHeap-retrieve 1:" + EditUriHeap.uriPool.size() + "; uri null");
                    }
                }
                finally {
                    EditUriHeap.uriPool.remove(lastIndex);
                }
            }
            else {
                object = null;
            }
            return object;
        }
    }
}
