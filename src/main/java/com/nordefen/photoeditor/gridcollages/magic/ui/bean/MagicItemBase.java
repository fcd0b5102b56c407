/*
 * A base for list items that subclasses create with their value fixed at 0.
 */
package com.nordefen.photoeditor.gridcollages.magic.ui.bean;

import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;

public class MagicItemBase extends IntValueBean {
  protected MagicItemBase() {
    super(0);
  }
}
