/*
 * Holds one global switch, true unless code elsewhere changes it.
 */
package com.nordefen.photoeditor.gridcollages.album.vault.util;

public class VaultConfig {
    public static boolean enabled = true;
}
