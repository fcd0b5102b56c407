/*
 * Singleton that moves media into and out of the vault. Encoding turns a URI string into a path,
 * builds a VaultFile record and lets VaultFileCodec move and scramble the file. It retries once at
 * another privacy path and saves the record only on success. itemsToPrivacy repeats this on a
 * background thread, posting a VaultExecutorCounter per item and finally reporting the encoded
 * URIs to the registered callback. Restoring moves a file back and falls back to a conflict path
 * when the original is occupied. It then deletes a video's thumbnail, rescans media, removes the
 * record and posts a finished counter.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.album.vault.model.dao.VaultFileRepository;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.util.PrivacyPaths;
import com.nordefen.photoeditor.gridcollages.album.vault.util.VaultConfig;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VaultDataManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile VaultDataManager instance;
    private List<String> galleryPackages = Arrays.asList("com.android.gallery",
            "com.miui.gallery",
            "com.oppo.gallery3d",
            "cn.nubia.gallery3d",
            "com.google.android.apps.photos");
    /**
     * itemsToPrivacy calls this without a null check on its worker thread, so
     * registerVaultCallback must run first.
     */
    public EncodeFinishedCallback callback;
    public interface EncodeFinishedCallback{
        public void encodeFinished(List<Uri> list);
    }

    private VaultDataManager(){
        initialize();
    }

    private void initialize() { }

    private boolean encodeFileToVault(String sourcePath, int folderId, int type) throws UnsupportedEncodingException {
        sourcePath = Uri.parse(sourcePath).getPath();
        boolean succeed = false;
        File sourceFile = new File(sourcePath);
        // A missing source yields false with no record created.
        if (!sourceFile.exists()) {
            if (VaultConfig.enabled) { LogUtil.d("VaultDataManager", "source:" + sourcePath + " not found!"); }
            return succeed;
        }

        VaultFile vaultFile = new VaultFile();
        vaultFile.folderId = folderId;
        vaultFile.type = type;
        vaultFile.createTime = System.currentTimeMillis();

        vaultFile.displayName = sourceFile.getName();
        vaultFile.sourcePath = sourcePath;
        // If the first target is rejected (for example, because it already exists), another
        // privacy path is requested and encoding is tried once more.
        vaultFile.privacyPath = PrivacyPaths.getPrivacyFilePath();

        if (!VaultFileCodec.getInstance().encodeFile(vaultFile)) {
            vaultFile.privacyPath = PrivacyPaths.getPrivacyFilePath();
            if (!VaultFileCodec.getInstance().encodeFile(vaultFile)) {
                if (VaultConfig.enabled) { LogUtil.d("VaultDataManager", "encode image faild:" + sourcePath); }
                return succeed;
            }
        }

        // The record is saved only after the file has been moved and encoded.
        vaultFile.save();
        succeed = true;
        return succeed;
    }

    public static VaultDataManager getInstance() {
        if (instance == null) {
            synchronized (VaultDataManager.class) {
                if (instance == null) {
                    instance = new VaultDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns records for one folder after setting fileId from the database id. Type 1 uses the
     * vault file as its own thumbnail, and other types get an empty thumbnail path. Entries whose
     * vault file is gone are dropped from the returned list only; their database rows stay.
     */
    public List<VaultFile> getPrivacyFileByFolderId(int folderId) {
        List<VaultFile> fileList = VaultFileRepository.getInstance().selectFileByFolderId(folderId);
        for (Iterator<VaultFile> iter = fileList.iterator(); iter.hasNext(); ) {
            VaultFile vaultFile = iter.next();
            vaultFile.setFileId(vaultFile.getId());
            switch (vaultFile.type) {
                case 1:
                    vaultFile.thumbnailPath = vaultFile.privacyPath;
                    break;
                default:
                    vaultFile.thumbnailPath = "";
            }
            File privacyFile = new File(vaultFile.privacyPath);
            if (!privacyFile.exists()) {
                iter.remove();
            }
        }
        return fileList;
    }

    public boolean imageToPrivacy2(String uri, Integer folderId) {
        boolean succeed = false;
        // A null folder defaults to folder 1, and items are encoded as type 1. Any exception is
        // logged and reported as false.
        int id = folderId != null ? folderId : 1;

        try {
            succeed = encodeFileToVault(uri, id, 1);
        } catch (Exception e) {
            LogUtil.error(e);
        }

        return succeed;
    }

    public void itemsToPrivacy(final List<Uri> uris, final Integer folderId) {
        // A null list returns at once, with no events and no callback.
        if (null == uris){
            return;
        }

        // Runs on a new thread, so the callback and EventBus posts come from that thread, not the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uris.size();

                Iterator<Uri> iterator = uris.iterator();
                List<Uri> encodeFinishedPhotosList = new ArrayList<>();
                Uri fd;
                while (iterator.hasNext()) {
                    try {
                        fd = iterator.next();
                        Log.d("vault_trace", "haha: " + fd.toString());
                        if(imageToPrivacy2(fd.toString(), folderId)){
                            encodeFinishedPhotosList.add(fd);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed item is removed from the caller's list, so that list is changed
                        // by this call.
                        iterator.remove();
                    } finally {
                        // Posted once per item, whether it succeeded or failed, with type 16, so
                        // subscribers can count progress against the list size.
                        EventBus.getDefault().post(new VaultExecutorCounter(16));
                    }
                }
                // A single media scan runs after all items are done, before the callback receives
                // only the URIs that were encoded.
                FileUtils.scanMediaFile(MagicPhotoApplication.getInstance());
                callback.encodeFinished(encodeFinishedPhotosList);
            }
        }).start();
    }

    /**
     * Returns this so registration can be chained onto getInstance().
     */
    public VaultDataManager registerVaultCallback(EncodeFinishedCallback callback){
        this.callback = callback;
        return this;
    }

    public void restorePrivacyFile(final Context context, final long fileId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VaultFile vaultFile = VaultFileRepository.getInstance().queryForPrivacyFile(fileId);
                // An unknown id returns before the try block, so no finished event is posted in
                // that case.
                if (vaultFile == null) { return; }
                String privacyPath = vaultFile.privacyPath;
                String sourcePath = vaultFile.sourcePath;
                try {
                    try {
                        // A false return is turned into the same exception that restoreFile throws
                        // for an occupied target, so both cases share the single retry below.
                        if (!VaultFileCodec.getInstance().restoreFile(sourcePath, privacyPath)) {
                            throw new RestoreConflictException();
                        }
                    } catch (RestoreConflictException e) { // try again with a new sourcePath
                        if (VaultConfig.enabled) { LogUtil.d("VaultDataManager", "restore file faild,create new sourceFile and try again!"); }
                        // The retry targets a conflict-free variant of the original path.
                        sourcePath = PrivacyPaths.getSourceConflictPath(sourcePath);
                        if (!VaultFileCodec.getInstance().restoreFile(sourcePath, privacyPath)) {
                            // A second failure leaves the vault file and record in place; the
                            // finally block still posts the finished event.
                            return;
                        }
                    }
                    // For type 2 items, the separate thumbnail next to the privacy file is
                    // removed.
                    if (2 == vaultFile.type) {
                        String videoThumbPath = PrivacyPaths.getVideoThumbnailPath(privacyPath);
                        File thumbFile = new File(videoThumbPath);
                        thumbFile.delete();
                    }

                    MediaScannerConnection.scanFile(
                            context,
                            new String[]{ sourcePath }
                            , null, null);

                    // The record is deleted only after the file is back and the scan was
                    // requested.
                    vaultFile.delete();
                } catch (Exception e) {
                    LogUtil.error(e);
                } finally {
                    // Type 17 with isFinished set is posted after every restore attempt that found
                    // a record, whatever the outcome.
                    VaultExecutorCounter executorCounter = new VaultExecutorCounter(17);
                    executorCounter.isFinished = true;
                    EventBus.getDefault().post(executorCounter);
                }

            }
        }).start();
    }
}
