/*
 * Turns a frame type string into the string resource id of its display name, matching "frame0"
 * through "frame11" case-insensitively and falling back to R.string.filter_none for anything else.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import com.nordefen.photoeditor.gridcollages.R;

public class FrameNameMapper {

    /**
     * Lower-cases the type before each comparison, so "Frame3" and "FRAME3" both give
     * R.string.pip_phone; a null type throws NullPointerException at the first toLowerCase call
     * instead of reaching the fallback.
     */
    public static int type2Name(String type) {
        int frameName;
        if ("frame0".equals(type.toLowerCase())) {
            frameName = R.string.pip_crystal;
        } else if ("frame1".equals(type.toLowerCase())) {
            frameName = R.string.pip_canvas;
        } else if ("frame2".equals(type.toLowerCase())) {
            frameName = R.string.pip_heart;
        } else if ("frame3".equals(type.toLowerCase())) {
            frameName = R.string.pip_phone;
        } else if ("frame4".equals(type.toLowerCase())) {
            frameName = R.string.pip_lace;
        } else if ("frame5".equals(type.toLowerCase())) {
            frameName = R.string.pip_bubble;
        } else if ("frame6".equals(type.toLowerCase())) {
            frameName = R.string.pip_sea;
        } else if ("frame7".equals(type.toLowerCase())) {
            frameName = R.string.pip_paper;
        } else if ("frame8".equals(type.toLowerCase())) {
            frameName = R.string.pip_heart2;
        } else if ("frame9".equals(type.toLowerCase())) {
            frameName = R.string.pip_tasty;
        }  else if ("frame10".equals(type.toLowerCase())) {
            frameName = R.string.pip_mount;
        }  else if ("frame11".equals(type.toLowerCase())) {
            frameName = R.string.pip_vase;
        } else {
            frameName = R.string.filter_none;
        }
        return frameName;
    }
}
