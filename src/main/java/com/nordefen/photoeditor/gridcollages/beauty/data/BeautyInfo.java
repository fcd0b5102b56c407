/*
 * FilterInfo subtype holding a key and a value string; it is Serializable and Cloneable, with
 * clone deferring to the superclass.
 */
package com.nordefen.photoeditor.gridcollages.beauty.data;

import com.nordefen.photoeditor.gridcollages.common.model.FilterInfo;

import java.io.Serializable;

public class BeautyInfo extends FilterInfo implements Serializable,Cloneable {

    public String key;
    public String value;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
