package com.nordefen.photoeditor.gridcollages;

/**
 * The binder interface of MagicPhotoService, written by hand in the aidl tool's shape (the Maven
 * build has no aidl step). The service runs in the app's own process, so its binder is always the
 * local Stub and no Proxy or transaction code is needed.
 */
public interface MagicPhotoService2 extends android.os.IInterface {

    abstract class Stub extends android.os.Binder implements MagicPhotoService2 {
        private static final String DESCRIPTOR = "com.nordefen.photoeditor.gridcollages.MagicPhotoService2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The Stub that MagicPhotoService returned from onBind. */
        public static MagicPhotoService2 asInterface(android.os.IBinder obj) {
            return obj == null ? null : (MagicPhotoService2) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    boolean getTrickleIsFinish() throws android.os.RemoteException;

    void setChargingSwitcher(boolean isSwitchOpen) throws android.os.RemoteException;

    void updateUnLockTime(int unlockType) throws android.os.RemoteException;

    void updateVideoThumbnail(String videoPath) throws android.os.RemoteException;

    int getLastFilterNotifyDay() throws android.os.RemoteException;

    void updateLastFilterNotifyDay(int value) throws android.os.RemoteException;

    void setenbaleshow(boolean isEnable) throws android.os.RemoteException;

    void setFloatingViewSwitcher(boolean isOpen) throws android.os.RemoteException;

    void setNotificationSwitcher(boolean isOpen) throws android.os.RemoteException;

    void setFirstLaunchTime(long firstLaunchTime) throws android.os.RemoteException;

    int getIntShared(String key, int defValue) throws android.os.RemoteException;

    void updateIntShared(String key, int value) throws android.os.RemoteException;

    void updateLongShared(String key, long value) throws android.os.RemoteException;

    void notificationRefresh() throws android.os.RemoteException;

    void updateServerConfiguration(String serverConfigurationStr) throws android.os.RemoteException;

    void updateLanguage(String language) throws android.os.RemoteException;

    void doSendRetriveEmail(String email, String token) throws android.os.RemoteException;
}
