/*
 * Carries one call, disableAnti, across the Binder boundary to the game service app. Callers turn
 * the IBinder from a service connection into an interface with Stub.asInterface. In the same
 * process that returns the Stub itself; otherwise it returns a Proxy that writes the interface
 * token, the package name and the flag as an int into a Parcel and transacts. On the service side
 * Stub.onTransact reads them back in the same order and calls the implementation.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the game service app (com.xiaomi.gamecenter.sdk.service), as AIDL
 * generates it from:
 * <pre>
 * interface IGameCenterSDK {
 *     void disableAnti(String packageName, boolean enable);
 * }
 * </pre>
 */
public interface IGameCenterSDK extends IInterface {

    /**
     * Asks the service app to turn its anti-addiction for the package on or off.
     */
    void disableAnti(String packageName, boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IGameCenterSDK {
        private static final String DESCRIPTOR = "com.xiaomi.gamecenter.sdk.IGameCenterSDK";
        /**
         * Both sides must agree on this code; FIRST_CALL_TRANSACTION is the lowest code open to
         * user calls.
         */
        static final int TRANSACTION_disableAnti = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface find it when
            // caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder into an IGameCenterSDK, generating a proxy if needed.
         */
        public static IGameCenterSDK asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match skips parceling entirely; any other non-null binder gets a new Proxy
            // on every call.
            if (iin instanceof IGameCenterSDK) {
                return (IGameCenterSDK) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same DESCRIPTOR string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_disableAnti:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so a
                    // mismatched interface never reaches disableAnti.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // Booleans travel as ints: any non-zero value reads as true, which matches the
                    // 1 or 0 the Proxy writes.
                    boolean enable = data.readInt() != 0;
                    disableAnti(packageName, enable);
                    // Marks success for the Proxy's readException; it is reached only when
                    // disableAnti returns normally.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameCenterSDK {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void disableAnti(String packageName, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact checks it before reading any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enable ? 1 : 0);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_disableAnti, data, reply, 0);
                    // Rethrows, on this side, an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the transaction threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
