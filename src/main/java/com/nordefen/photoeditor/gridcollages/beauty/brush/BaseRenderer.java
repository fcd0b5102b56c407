/*
 * Base for Renderer implementations that tracks whether GL setup has run. onInit calls the
 * subclass init hook and only then sets the flag that isInit reports. onUnbind clears the flag,
 * and onBind does nothing by default.
 */
package com.nordefen.photoeditor.gridcollages.beauty.brush;

import com.nordefen.photoeditor.gridcollages.beauty.render.RenderTarget;

public abstract class BaseRenderer implements Renderer {
    protected boolean initialized = false;

    public BaseRenderer() {
    }

    public boolean isInit() {
        return this.initialized;
    }

    public void onBind(RenderTarget surface) {
    }

    public void onInit(RenderTarget surface) {
        this.init(surface);
        this.initialized = true;
    }

    protected abstract void init(RenderTarget surface);
    public void onUnbind(RenderTarget surface) {
        this.initialized = false;
    }
}
