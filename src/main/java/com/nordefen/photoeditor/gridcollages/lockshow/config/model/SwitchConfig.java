/*
 * Holds one on/off flag, written through setSwitchStatus and read back through isSwitchOpen.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.config.model;

public class SwitchConfig {
    private boolean switchOpen;

    public boolean isSwitchOpen() {
        return switchOpen;
    }

    public void setSwitchStatus(boolean switchOpen) {
        this.switchOpen = switchOpen;
    }
}
