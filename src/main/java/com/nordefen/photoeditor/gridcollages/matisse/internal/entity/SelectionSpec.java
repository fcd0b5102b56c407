package com.nordefen.photoeditor.gridcollages.matisse.internal.entity;

import com.nordefen.photoeditor.gridcollages.matisse.MimeType;
import com.nordefen.photoeditor.gridcollages.matisse.engine.ImageEngine;
import com.nordefen.photoeditor.gridcollages.matisse.engine.impl.GlideImageEngine;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The gallery settings shared by the whole app, set through Matisse. mimeTypes stays null until a
 * screen has chosen its types.
 */
public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypes;
    public boolean showSingleMediaType;
    public boolean countable;
    public boolean capture;
    public List<MediaTypeFilter> filters;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale;
    public ImageEngine imageEngine;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    public void reset() {
        mimeTypes = null;
        showSingleMediaType = false;
        countable = false;
        capture = false;
        filters = new ArrayList<>();
        gridExpectedSize = 0;
        orientation = 0;
        thumbnailScale = 0.5f;
        imageEngine = new GlideImageEngine();
    }

    /**
     * Every MimeType is an image type, so a single media type means images only, no videos.
     */
    public boolean onlyShowImages() {
        return showSingleMediaType;
    }
}
