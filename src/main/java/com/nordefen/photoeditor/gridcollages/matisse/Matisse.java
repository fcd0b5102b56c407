package com.nordefen.photoeditor.gridcollages.matisse;

import android.app.Activity;

import com.nordefen.photoeditor.gridcollages.matisse.engine.ImageEngine;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;

import java.util.Set;

/**
 * Sets up the shared SelectionSpec that the gallery grids, loaders and pickers read:
 * Matisse.from(activity).choose(types) starts from the defaults, and each call after it sets one
 * option.
 */
public final class Matisse {
    private final SelectionSpec spec = SelectionSpec.getInstance();

    private Matisse() {
    }

    public static Matisse from(Activity activity) {
        return new Matisse();
    }

    public Matisse choose(Set<MimeType> mimeTypes) {
        spec.reset();
        spec.mimeTypes = mimeTypes;
        return this;
    }

    public Matisse showSingleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public Matisse countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public Matisse capture(boolean capture) {
        spec.capture = capture;
        return this;
    }

    public Matisse addFilter(MediaTypeFilter filter) {
        spec.filters.add(filter);
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        spec.gridExpectedSize = size;
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        spec.orientation = orientation;
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        spec.thumbnailScale = scale;
        return this;
    }

    public Matisse imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }
}
