/*
 * Lifecycle contract for renderers on a RenderTarget: bind, initialize, follow size changes, draw
 * frames, render a final result, and unbind.
 */
package com.nordefen.photoeditor.gridcollages.beauty.brush;

import com.nordefen.photoeditor.gridcollages.beauty.render.RenderTarget;

public interface Renderer {
    void onBind(RenderTarget target);

    void onInit(RenderTarget target);

    void onSurfaceChanged(RenderTarget target);

    void onUnbind(RenderTarget target);

    void onDraw(RenderTarget target);

    boolean isInit();

    void renderResult(int textureId, RenderTarget target);
}
