/*
 * Holds one style entry for the style list: a name, a showName number, an image URI string, and
 * flags for selection and isFakeLocal. Its value is passed to IntValueBean and picks the adapter's
 * row type.
 */
package com.nordefen.photoeditor.gridcollages.magic.ui.bean;

import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;

public class MagicStyleInfo extends IntValueBean {
  public String name;
  public int showName;
  public String uriStr;
  public boolean isFakeLocal = false;
  public boolean selected = false;

  public MagicStyleInfo(int value) {
    super(value);
  }

  @Override
  public boolean equals(Object obj) {
    // Any object that is not a MagicStyleInfo goes to the parent's equals.
    if (obj == null || !(obj instanceof MagicStyleInfo)) {
      return super.equals(obj);
    } else {
      // Equal only when name and uriStr are non-empty and match and showName matches; selected,
      // isFakeLocal and value are ignored, so selected and unselected copies compare equal.
      return (!TextUtils.isEmpty(name) && name.equals(((MagicStyleInfo) obj).name)
          && showName == ((MagicStyleInfo) obj).showName
          && !TextUtils.isEmpty(uriStr) && uriStr.equals(((MagicStyleInfo) obj).uriStr));
    }
  }

  @Override
  public String toString() {
    return "MagicStyleInfo{" +
        "name='" + name + "'" +
        "showName='" + showName + "'" +
        ", uriStr='" + uriStr + '\'' +
        ", isFakeLocal=" + isFakeLocal +
        '}';
  }
}
