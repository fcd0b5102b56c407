/*
 * Holds one ad unit id in two forms, oldId and newId; AdIdConfig returns one of the two depending
 * on install age.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;

public class AdId implements Serializable {

    public String oldId;
    public String newId;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdId{");
        sb.append("oldId='").append(oldId).append('\'');
        sb.append(", newId='").append(newId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
