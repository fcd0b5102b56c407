package com.nordefen.photoeditor.gridcollages.matisse.filter;

import com.nordefen.photoeditor.gridcollages.matisse.MimeType;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;

import java.util.Set;

/**
 * Lets an item be picked only when its MIME type is one of the given types.
 */
public class MediaTypeFilter {
    private final Set<MimeType> mimeTypes;

    public MediaTypeFilter(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public boolean accepts(Item item) {
        for (MimeType mimeType : mimeTypes) {
            if (mimeType.matches(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
