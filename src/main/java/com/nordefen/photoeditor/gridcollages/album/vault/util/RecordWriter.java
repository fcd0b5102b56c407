/*
 * Writes a small fixed-width text record that names a stored file's id, in the layout given on
 * saveFileDataRecord.
 */
package com.nordefen.photoeditor.gridcollages.album.vault.util;

import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.File;
import java.io.FileWriter;

public class RecordWriter {
    /**
     * Writes a 4-digit version, the 4-digit length of the hex string and the hex-encoded id bytes.
     */
    public static void saveFileDataRecord(int version, String id, File dataFile) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(dataFile);
            String value = "0000" + version;
            // Pads, then keeps the last four characters: version 3 gives 0003, and larger versions
            // keep only their last four digits.
            writer.write(value.substring(value.length() - 4, value.length()));
            StringBuffer hexPath = new StringBuffer();
            for (byte b : id.getBytes()) {
                // Trimming to two characters also handles negative bytes, whose hex form is eight
                // characters long, so -1 becomes ff.
                String hex = "00" + Integer.toHexString(b);
                hexPath.append(hex.substring(hex.length() - 2, hex.length()));
            }
            value = "0000" + hexPath.length();
            writer.write(value.substring(value.length() - 4, value.length()));
            writer.write(hexPath.toString());
            writer.flush();
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            FileUtils.close(writer);
        }
    }
}
