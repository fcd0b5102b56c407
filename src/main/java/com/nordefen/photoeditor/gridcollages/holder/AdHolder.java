/*
 * Pairs an ad object of any network type with the AdScene it belongs to. The heaps in this package
 * store these pairs and act on the runtime class of ad. Both fields are public and mutable, so a
 * stored holder's ad can later be set to null.
 */
package com.nordefen.photoeditor.gridcollages.holder;

public class AdHolder
{
    public Object ad;
    public AdScene scene;

    private AdHolder(final Object ad, final AdScene scene) {
        this.ad = ad;
        this.scene = scene;
    }

    public static AdHolder newInstance(final Object ad, final AdScene adScene) {
        return new AdHolder(ad, adScene);
    }

    /**
     * com.facebook.ads.NativeAd is the same type the heaps accept and destroy.
     */
    public boolean isFbAdObj() {
        return this.ad instanceof com.facebook.ads.NativeAd;
    }

    public enum AdScene
    {
        EDIT("edit"),
        EFFECT("effect"),
        ART("art"),
        DETAIL("detail");

        public String label;

        private AdScene(final String label) {
            this.label = label;
        }
    }
}
