/*
 * Carries a single integer version for market settings.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import java.io.Serializable;

public class MarketSetting implements Serializable {

    public int version;
}
