/*
 * Serializable holder of one int, shaped like IndexBean but not related to it by type.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

import java.io.Serializable;

public class IntValueBean implements Serializable {
    public int value = 2;

    public IntValueBean(int value) {
        this.value = value;
    }
}
