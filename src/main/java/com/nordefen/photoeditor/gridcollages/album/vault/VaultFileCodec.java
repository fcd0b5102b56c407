/*
 * Singleton that hides and restores vault files by moving them and scrambling their leading bytes
 * in place. encodeFile renames the source to the privacy path, rotates the first
 * PrivacyPaths.defaultSize bytes right by one through a memory-mapped region, and writes a data
 * record. restoreFile renames the file back, runs decode unless a video lock file exists, and
 * deletes the record and lock file. decodeHeader rotates only the first eight bytes left by one;
 * EncodedFileLoader applies it to an in-memory copy.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.util.PrivacyPaths;
import com.nordefen.photoeditor.gridcollages.album.vault.util.RecordWriter;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class VaultFileCodec {
    private static volatile VaultFileCodec instance;

    public static VaultFileCodec getInstance() {
        if (instance == null) {
            synchronized (VaultFileCodec.class) {
                if (instance == null) {
                    instance = new VaultFileCodec();
                }
            }
        }
        return instance;
    }

    public void decode(File encodeFile) throws IOException {
        int defaultSize = PrivacyPaths.defaultSize;
        // A file of defaultSize bytes or fewer is left untouched.
        if (encodeFile.length() <= defaultSize) { return; }

        // Changes to the read-write mapping go straight to the file, so no separate write call is
        // needed.
        try (RandomAccessFile raf = new RandomAccessFile(encodeFile, "rw")) {
            MappedByteBuffer mbuff = raf
                    .getChannel()
                    .map(FileChannel.MapMode.READ_WRITE, 0, defaultSize);
            byte[] buff = new byte[defaultSize];
            // get() returns the mapped buffer itself with its position advanced; clear() rewinds
            // it so that put() overwrites the same leading bytes.
            ByteBuffer buffer = mbuff.get(buff);
            decodeHeader(buff);
            buffer.clear();
            mbuff.put(buff);
        }
    }

    /**
     * Rotates the first eight bytes left by one: [a,b,c,d,e,f,g,h] becomes [b,c,d,e,f,g,h,a]. The
     * array needs at least eight bytes, and bytes after index 7 are untouched.
     */
    public void decodeHeader(byte[] fullBuffer) {
        byte digit0 = fullBuffer[0];
        for (int i = 1; i < 8; i++) {
            fullBuffer[i - 1] = fullBuffer[i];
        }
        fullBuffer[7] = digit0;
    }

    public void encode(File encodeFile) throws IOException {
        int defaultSize = PrivacyPaths.defaultSize;
        // Same size guard as decode, so a small file is moved into the vault without being
        // scrambled.
        if (encodeFile.length() <= defaultSize) { return; }

        try (RandomAccessFile raf = new RandomAccessFile(encodeFile, "rw")) {
            MappedByteBuffer mbuff = raf
                    .getChannel()
                    .map(FileChannel.MapMode.READ_WRITE, 0, defaultSize);

            byte[] buff = new byte[defaultSize];
            ByteBuffer buffer = mbuff.get(buff);
            encodeHeader(buff);
            buffer.clear();
            mbuff.put(buff);
        }
    }

    /**
     * Writes the item's type and source path to a record file whose path is derived from the
     * privacy path.
     */
    private void saveDataRecord(VaultFile vaultFile) {
        File recordFile = null;
        FileOutputStream fos = null;
        try {
            recordFile = new File(PrivacyPaths.getDataRecordPath(vaultFile.privacyPath));
            RecordWriter.saveFileDataRecord(vaultFile.type, vaultFile.sourcePath, recordFile);
        } finally {
            FileUtils.close(fos);
        }
    }

    public boolean encodeFile(VaultFile vaultFile) {
        boolean result = false;
        try {
            // Only the file operations use the rewritten path; vaultFile.privacyPath keeps its
            // original form.
            String privacyPath = vaultFile.privacyPath.replace("/sdcard", "/storage/emulated/0");
            File privacyFile = new File(privacyPath);
            if(!privacyFile.getParentFile().exists()) {
                privacyFile.getParentFile().mkdirs();
            }
            // An occupied target returns false with nothing moved, which lets the caller retry at
            // another path.
            if (privacyFile.exists()) { return result; }

            File sourceFile = new File(vaultFile.sourcePath);
            // renameTo moves without copying and can fail, for example across filesystems; on
            // failure the source stays where it was.
            if (!sourceFile.renameTo(privacyFile)) { return result; }

            encode(privacyFile);
            saveDataRecord(vaultFile);
            result = true;
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return result;
    }

    public void encodeHeader(byte[] fullBuffer) {
        // Rotates the whole array right by one: [a,b,c,d] becomes [d,a,b,c]. Copying runs from the
        // end down, so each byte is moved before it is overwritten.
        byte digit15 = fullBuffer[fullBuffer.length -1];
        for (int i = fullBuffer.length -2; i > -1; i--) {
            fullBuffer[i + 1] = fullBuffer[i];
        }
        fullBuffer[0] = digit15;
    }

    public boolean restoreFile(String sourcePath, String privacyPath) throws IOException {
        File privacyFile = new File(privacyPath);
        // The lock file's presence decides below whether the header is decoded.
        File videoLockFile = new File(PrivacyPaths.getVideoLockPath(privacyPath));

        File sourceFile = new File(sourcePath);
        if (!sourceFile.getParentFile().exists()) {
            sourceFile.getParentFile().mkdirs();
        }
        // The caller catches this and retries at a conflict path.
        if (sourceFile.exists()) { //避免被覆盖
            throw new RestoreConflictException();
        }

        // If the rename back fails, nothing is decoded or deleted and false is returned.
        boolean dataVersionUpToDate =privacyFile.renameTo(sourceFile);
        if (dataVersionUpToDate) {
            // the header is restored only once the file is back in place, so a retry never decodes twice
            if (!videoLockFile.exists()) {
                // A file with a lock file present is restored with its leading bytes as stored.
                decode(sourceFile);
            }

            // delete data records
            String dataRecordPath = PrivacyPaths.getDataRecordPath(privacyPath);
            File recordFile = new File(dataRecordPath);
            if (recordFile.exists()) {
                // Deleted only after the file is back at its source path, so a failed restore
                // keeps the record next to the vault file.
                recordFile.delete();
            }

            // delete lock file
            videoLockFile.delete();
        }
        return dataVersionUpToDate;
    }
}
