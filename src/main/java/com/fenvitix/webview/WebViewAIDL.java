/*
 * Defines a two-method Binder interface and its plumbing: the main-process side extends Stub and
 * implements writeLog and getConfig, while the web view process wraps the IBinder it receives with
 * asInterface. Proxy calls write the interface token and then the arguments into a Parcel,
 * transact with a per-method code and read the reply. Stub.onTransact reads the same values in the
 * same order and dispatches to the implementation, so both sides must agree on the descriptor, the
 * codes and the field order.
 */
package com.fenvitix.webview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The web view process's calls into the main process (the AIDL interface in Java form): log lines
 * and config lookups.
 */
public interface WebViewAIDL extends IInterface {

    void writeLog(int level, String msg) throws RemoteException;

    String getConfig(String key) throws RemoteException;

    abstract class Stub extends Binder implements WebViewAIDL {
        private static final String DESCRIPTOR = "com.fenvitix.webview.WebViewAIDL";
        /**
         * The codes follow from FIRST_CALL_TRANSACTION by position, and both processes must use
         * the same numbering.
         */
        static final int TRANSACTION_writeLog = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The binder itself in its own process, else a proxy that calls it across processes.
         */
        public static WebViewAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof WebViewAIDL) {
                return (WebViewAIDL) local;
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
                // Answers a request for the descriptor, which lets the other side check which
                // interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_writeLog:
                    // Throws SecurityException when the parcel's interface token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    writeLog(data.readInt(), data.readString());
                    // The status comes before any return value, matching the Proxy's readException
                    // before readString.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getConfig:
                    data.enforceInterface(DESCRIPTOR);
                    String value = getConfig(data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements WebViewAIDL {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void writeLog(int level, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    data.writeString(msg);
                    // Flag 0 makes the call synchronous, so the caller waits until the other
                    // process has finished.
                    mRemote.transact(TRANSACTION_writeLog, data, reply, 0);
                    // Rethrows on this side an exception that the remote end wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getConfig(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_getConfig, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
