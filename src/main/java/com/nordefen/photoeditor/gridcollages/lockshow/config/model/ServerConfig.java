/*
 * Holds one server configuration string, which can be read here but has no setter.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.config.model;

public class ServerConfig {
    private String serverConfigurationStr;

    public String getServerConfigurationStr() {
        return serverConfigurationStr;
    }
}
