/*
 * Process-wide stack of Uris held through soft references. stash pushes and retrieve pops, both
 * under the list's lock, and both log with the heapdebug tag. A Uri can be reclaimed by the
 * garbage collector while stored, so retrieve may return null even when an entry was popped.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import android.net.Uri;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EditResourceHeap
{
    private static final ArrayList<SoftReference<Uri>> uriPool;

    static {
        uriPool = new ArrayList<>();
    }

    public static Uri retrieve() {
        synchronized (EditResourceHeap.uriPool) {
            final int lastIndex = EditResourceHeap.uriPool.size() - 1;
            Uri object;
            if (lastIndex >= 0 && EditResourceHeap.uriPool.get(lastIndex) != null) {
                try {
                    // The logged size is taken before removal: with three entries, it logs 3 and
                    // leaves 2.
                    object = EditResourceHeap.uriPool.get(lastIndex).get();
                    if (object != null) {
                        Log.d("heapdebug", "editResource-retrieve 1:" + EditResourceHeap.uriPool.size() + "; " + object.toString());
                    }
                    else {
                        Log.d("heapdebug", "editResource-retrieve 1:" + EditResourceHeap.uriPool.size() + "; uri null");
                    }
                }
                finally {
                    // The entry is removed even when its Uri was collected, so a cleared reference
                    // is discarded rather than retried.
                    EditResourceHeap.uriPool.remove(lastIndex);
                }
            }
            else {
                object = null;
            }
            return object;
        }
    }

    public static void stash(final Uri uri) {
        synchronized (EditResourceHeap.uriPool) {
            // uri must not be null, since the log line calls uri.toString().
            EditResourceHeap.uriPool.add(new SoftReference<Uri>(uri));
            Log.d("heapdebug", "editResource-stash 1:" + EditResourceHeap.uriPool.size() + "; " + uri.toString());
        }
    }
}
