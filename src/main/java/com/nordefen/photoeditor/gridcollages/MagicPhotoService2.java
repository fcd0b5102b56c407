/*
 * Defines the calls a client makes on the service across processes and carries them over Binder.
 * The service extends Stub, whose onTransact turns each incoming transaction into a call on its
 * own methods. A client passes the service's binder to asInterface and gets either that Stub, when
 * it is in the same process, or a Proxy that packs each call into a Parcel and sends it. Proxy and
 * Stub must agree on the descriptor, on each method's transaction code and on the order and type
 * of every value written and read, and each Proxy call blocks until the reply arrives.
 */
package com.nordefen.photoeditor.gridcollages;

/**
 * The binder interface of MagicPhotoService, written by hand as the aidl tool would generate it
 * (the Maven build has no aidl step).
 */
public interface MagicPhotoService2 extends android.os.IInterface {

    /**
     * Subclasses implement the interface methods; the framework hands every transaction sent to
     * this object to onTransact, which unpacks it and calls them. Since Stub is itself the Binder,
     * one instance serves both local callers and remote Proxies.
     */
    abstract class Stub extends android.os.Binder implements MagicPhotoService2 {
        /**
         * The interface token: each Proxy writes it at the head of every request, enforceInterface
         * checks it, and attachInterface registers the local object under it. Changing it on one
         * side only makes every request from the other side fail that check.
         */
        private static final String DESCRIPTOR = "com.nordefen.photoeditor.gridcollages.MagicPhotoService2";
        /**
         * Codes run without gaps upward from FIRST_CALL_TRANSACTION, so onTransact covers the
         * whole interface with one range check from this code to the last. A method's code must be
         * the same in Proxy and Stub; for example getIntShared is FIRST_CALL_TRANSACTION + 10 on
         * both sides.
         */
        static final int TRANSACTION_getTrickleIsFinish = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setChargingSwitcher = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateUnLockTime = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateVideoThumbnail = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getLastFilterNotifyDay = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updateLastFilterNotifyDay = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setenbaleshow = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setFloatingViewSwitcher = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setNotificationSwitcher = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setFirstLaunchTime = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getIntShared = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_updateIntShared = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_updateLongShared = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_notificationRefresh = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_updateServerConfiguration = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_updateLanguage = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;
        /**
         * The highest code; onTransact uses it as the upper bound of its range check, so it must
         * stay last in the sequence.
         */
        static final int TRANSACTION_doSendRetriveEmail = android.os.IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its binder
            // returns it; that is what lets asInterface hand back the Stub itself instead of a
            // Proxy when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub in this process, else a Proxy that transacts with the remote one. */
        public static MagicPhotoService2 asInterface(android.os.IBinder obj) {
            // A null binder gives null, so callers must check the result before calling through
            // it.
            if (obj == null) {
                return null;
            }
            // Only a binder that had attachInterface called with this descriptor in this process
            // returns an object here; a binder from another process returns null and is wrapped
            // below.
            android.os.IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MagicPhotoService2) {
                return (MagicPhotoService2) local;
            }
            // The Proxy holds nothing but the binder, so a new one per asInterface call costs
            // little.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own binder.
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The framework's query for the interface name is answered with the descriptor before
            // enforceInterface runs, as that request carries no interface token to check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling, which returns
            // false for codes it does not know; inside the range every code has a case below.
            if (code < TRANSACTION_getTrickleIsFinish || code > TRANSACTION_doSendRetriveEmail) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads and checks the token the Proxy wrote first, throwing if it names another
            // interface; this has to come before any argument is read because the token sits at
            // the front of the Parcel.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads the arguments in the order the matching Proxy method wrote them,
            // calls the implementation, then writes the no-exception marker followed by any
            // result. The Proxy reads the marker before the result, so writing them the other way
            // round would make it misread the reply.
            switch (code) {
                case TRANSACTION_getTrickleIsFinish:
                    boolean _getTrickleIsFinish = getTrickleIsFinish();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false; the Proxy turns any
                    // non-zero value back into true.
                    reply.writeInt(_getTrickleIsFinish ? 1 : 0);
                    return true;
                case TRANSACTION_setChargingSwitcher:
                    // Boolean arguments use the same encoding: the Proxy writes 1 or 0, and any
                    // non-zero value read here counts as true.
                    setChargingSwitcher(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateUnLockTime:
                    // The int is read with readInt to match writeInt in the Proxy; reading a
                    // different width would shift every field after it.
                    updateUnLockTime(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateVideoThumbnail:
                    // readString matches the Proxy's writeString and returns null when null was
                    // written.
                    updateVideoThumbnail(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLastFilterNotifyDay:
                    int _getLastFilterNotifyDay = getLastFilterNotifyDay();
                    reply.writeNoException();
                    reply.writeInt(_getLastFilterNotifyDay);
                    return true;
                case TRANSACTION_updateLastFilterNotifyDay:
                    updateLastFilterNotifyDay(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setenbaleshow:
                    setenbaleshow(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFloatingViewSwitcher:
                    setFloatingViewSwitcher(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setNotificationSwitcher:
                    setNotificationSwitcher(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFirstLaunchTime:
                    // Read with readLong, the counterpart of the Proxy's writeLong; the two calls
                    // must change together if the type changes.
                    setFirstLaunchTime(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getIntShared:
                    // Java evaluates arguments left to right, so the key is read before the
                    // default value, the same order getIntShared writes them in the Proxy.
                    int _getIntShared = getIntShared(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_getIntShared);
                    return true;
                case TRANSACTION_updateIntShared:
                    // Key then value, as updateIntShared writes them in the Proxy.
                    updateIntShared(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateLongShared:
                    // Key as a String, then the value as a long, matching updateLongShared in the
                    // Proxy.
                    updateLongShared(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notificationRefresh:
                    // Takes no arguments; the request holds only the interface token, already
                    // checked above.
                    notificationRefresh();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateServerConfiguration:
                    updateServerConfiguration(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateLanguage:
                    updateLanguage(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_doSendRetriveEmail:
                    // The email is read before the token, in the order doSendRetriveEmail writes
                    // them in the Proxy.
                    doSendRetriveEmail(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            return true;
        }

        /**
         * Runs in the calling process; each method turns one interface call into one transaction
         * on the remote binder and decodes the reply.
         */
        private static class Proxy implements MagicPhotoService2 {
            /**
             * The service's binder from another process, set once when asInterface creates this
             * Proxy.
             */
            private final android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this object, so handing it to asInterface again
                // yields another Proxy for the same service.
                return remote;
            }

            @Override
            public boolean getTrickleIsFinish() throws android.os.RemoteException {
                // Both parcels come from Parcel.obtain and go back through recycle in the finally
                // block, whether transact or readException throws or the call returns normally.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The token must be the first thing written, because onTransact checks it
                    // before reading anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call: transact returns only after the service
                    // has filled the reply.
                    remote.transact(TRANSACTION_getTrickleIsFinish, data, reply, 0);
                    // Throws here if the reply carries an exception instead of the no-exception
                    // marker; the result is read only after this check passes.
                    reply.readException();
                    // Undoes onTransact's encoding: the int 1 stands for true and 0 for false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setChargingSwitcher(boolean isSwitchOpen) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 for onTransact's readInt() != 0.
                    data.writeInt(isSwitchOpen ? 1 : 0);
                    remote.transact(TRANSACTION_setChargingSwitcher, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateUnLockTime(int unlockType) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One int argument after the token, as onTransact reads it.
                    data.writeInt(unlockType);
                    remote.transact(TRANSACTION_updateUnLockTime, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateVideoThumbnail(String videoPath) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null path can be written; it arrives as null on the other side.
                    data.writeString(videoPath);
                    remote.transact(TRANSACTION_updateVideoThumbnail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLastFilterNotifyDay() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLastFilterNotifyDay, data, reply, 0);
                    reply.readException();
                    // The int onTransact wrote after its marker.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLastFilterNotifyDay(int value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_updateLastFilterNotifyDay, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setenbaleshow(boolean isEnable) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isEnable ? 1 : 0);
                    remote.transact(TRANSACTION_setenbaleshow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFloatingViewSwitcher(boolean isOpen) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isOpen ? 1 : 0);
                    remote.transact(TRANSACTION_setFloatingViewSwitcher, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNotificationSwitcher(boolean isOpen) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isOpen ? 1 : 0);
                    remote.transact(TRANSACTION_setNotificationSwitcher, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFirstLaunchTime(long firstLaunchTime) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long, so onTransact must read it with readLong.
                    data.writeLong(firstLaunchTime);
                    remote.transact(TRANSACTION_setFirstLaunchTime, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getIntShared(String key, int defValue) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Key first, then default value, the order onTransact reads them in.
                    data.writeString(key);
                    data.writeInt(defValue);
                    remote.transact(TRANSACTION_getIntShared, data, reply, 0);
                    reply.readException();
                    // Whatever int the service's getIntShared returned; defValue is only passed
                    // along to it.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateIntShared(String key, int value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Key then value; onTransact reads them in the same order.
                    data.writeString(key);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_updateIntShared, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLongShared(String key, long value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The value goes as a long; writing it as an int would not match readLong in
                    // onTransact.
                    data.writeString(key);
                    data.writeLong(value);
                    remote.transact(TRANSACTION_updateLongShared, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notificationRefresh() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request carries only the token, yet the reply still has to be checked
                    // for an exception.
                    remote.transact(TRANSACTION_notificationRefresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateServerConfiguration(String serverConfigurationStr) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument goes as one String; a null is allowed and arrives as null.
                    data.writeString(serverConfigurationStr);
                    remote.transact(TRANSACTION_updateServerConfiguration, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLanguage(String language) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument is written as one String, the only field after the token.
                    data.writeString(language);
                    remote.transact(TRANSACTION_updateLanguage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void doSendRetriveEmail(String email, String token) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Email before token; swapping these two lines without swapping the reads in
                    // onTransact would hand each value to the other parameter.
                    data.writeString(email);
                    data.writeString(token);
                    remote.transact(TRANSACTION_doSendRetriveEmail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The methods the service implements in its Stub and the Proxy forwards; each declares
     * RemoteException, which a Proxy call throws when the transaction to the other process fails.
     */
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

    /**
     * Both Strings are sent as given; nothing in this interface checks or changes them before they
     * reach the service.
     */
    void doSendRetriveEmail(String email, String token) throws android.os.RemoteException;
}
