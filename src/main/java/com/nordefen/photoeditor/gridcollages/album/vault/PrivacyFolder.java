/*
 * ActiveAndroid model mapped to the "privacy_folder" table, with no columns of its own.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import com.fentedex.activeandroid.Model;
import com.fentedex.activeandroid.annotation.Table;

@Table(name="privacy_folder")
public class PrivacyFolder extends Model {
}
