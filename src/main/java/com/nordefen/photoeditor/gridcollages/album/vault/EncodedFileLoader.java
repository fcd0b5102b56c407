/*
 * Glide stream loader that treats the model string as a file path and reads the whole file into
 * memory. It unscrambles the first eight bytes with VaultFileCodec.decodeHeader and hands the
 * bytes to Glide as a ByteArrayFetcher keyed by the path, so vault images display without being
 * restored on disk.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import com.bumptech.glide.load.data.ByteArrayFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EncodedFileLoader implements StreamModelLoader<String>{
    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        File file = new File(model);
        // The buffer is sized to the whole file, so memory use equals file size, and the length is
        // cast to int.
        byte[] buffer = new byte[(int)file.length()];

        try (InputStream is = new FileInputStream(file)) {
            // the header bytes are stored scrambled, restore them before reading the rest
            is.read(buffer, 0, 8);
            VaultFileCodec.getInstance().decodeHeader(buffer);
            is.read(buffer, 8 , (int) (file.length() - 8));
            is.close();
        } catch (Exception e) {
            // After any exception, the possibly partly filled buffer is still returned to Glide.
            LogUtil.error(e);
        }
        return new ByteArrayFetcher(buffer, model);
    }
}
