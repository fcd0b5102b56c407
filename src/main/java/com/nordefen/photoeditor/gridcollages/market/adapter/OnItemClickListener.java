/*
 * Callback that hands a clicked item's data and adapter position to its caller.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

public interface OnItemClickListener<T> {
    void onItemCLickListener(T data, int position);
}
