// Stand-in for the native-banner ad SDK's WeakReferenceRunnable: a task that holds its target weakly.
package com.welvonor.faccebook.ads.internal.util.common;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceRunnable<T> implements Runnable {
    private final WeakReference<T> reference;

    public WeakReferenceRunnable(T ref) {
        reference = new WeakReference<>(ref);
    }

    public T getReference() {
        return reference.get();
    }
}
