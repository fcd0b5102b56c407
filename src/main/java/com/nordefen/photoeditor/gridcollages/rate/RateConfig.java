/*
 * Interface with no members; instances pass from the rate dialog manager into the dialog factory.
 */
package com.nordefen.photoeditor.gridcollages.rate;

public interface RateConfig {
}
