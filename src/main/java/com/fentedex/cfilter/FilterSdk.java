/*
 * Initialize prepares the texture cache with the given context and then hands the list to the
 * manifest registry, in that order. Flag is a lock-guarded boolean that, once set, reads true from
 * any thread and is never reset to false.
 */
package com.fentedex.cfilter;

import android.content.Context;

import com.fentedex.cfilter.engine.manifest.ManifestRegistry;
import com.fentedex.cfilter.utils.GlUtils;

import java.util.List;

public class FilterSdk {
    public static class Flag {
        private boolean done = false;

        public void set(String info) {
            synchronized (this) {
                done = true;
            }
        }

        public boolean check(){
            synchronized (this) {
                return done;
            }
        }
    }

    public static void Initialize(Context context, List<String> list){
        GlUtils.TextureCache.init(context);
        ManifestRegistry.getInstance().initializeManifest(list);
    }

}
