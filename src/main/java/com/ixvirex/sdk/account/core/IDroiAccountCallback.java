/*
 * Defines a result channel over Android Binder: the receiving process subclasses Stub and gets
 * each outcome string through onError or onSuccess, while a sender wraps the remote binder with
 * Stub.asInterface and calls the same methods on the returned object. Proxy packs the interface
 * token and the string into a parcel and Stub.onTransact unpacks it and dispatches by transaction
 * code, so both sides must agree on DESCRIPTOR and on the two codes. Each call blocks until the
 * receiver returns, and the sender then rethrows any exception reported in the reply.
 */
package com.ixvirex.sdk.account.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DroiAccount SDK基础服务请求回调
 */
public interface IDroiAccountCallback extends IInterface {
    /**
     * 错误回调
     *
     * @param error
     * @throws RemoteException
     */
    void onError(String error) throws RemoteException;

    /**
     * 成功返回
     *
     * @param result
     * @throws RemoteException
     */
    void onSuccess(String result) throws RemoteException;

    public abstract static class Stub extends Binder implements IDroiAccountCallback {
        /**
         * Interface token written by Proxy and checked by Stub; if the two sides hold different
         * values, enforceInterface rejects every call.
         */
        private static final String DESCRIPTOR = "com.ixvirex.sdk.account.core.IDroiAccountCallback";

        /**
         * Transaction codes must match in both processes; swapping these two would deliver a
         * success string to onError.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object as the local implementation lets queryLocalInterface in
            // asInterface return it directly inside the same process, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that sends calls across processes.
         */
        public static IDroiAccountCallback asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDroiAccountCallback)
                return (IDroiAccountCallback) iInterface;
            else
                return new IDroiAccountCallback.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes not matched here fall through to Binder's default handling.
            switch (code) {
                case TRANSACTION_onError: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR, so
                    // onError is never reached by a mismatched client.
                    data.enforceInterface(DESCRIPTOR);
                    String error = data.readString();
                    this.onError(error);
                    // Writes the no-exception header that Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = data.readString();
                    this.onSuccess(result);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's request for this interface's descriptor.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation that forwards each call to the remote binder it wraps.
         */
        private static class Proxy implements IDroiAccountCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onError(String error) throws RemoteException {
                // Parcels come from a shared pool and are returned in finally even when transact
                // throws, for example DeadObjectException after the receiving process has died.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(error);
                    // Flag 0 makes this a blocking call that waits for the receiver's onTransact
                    // to finish.
                    mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    // Throws here if the reply carries an exception instead of the no-exception
                    // header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSuccess(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(result);
                    mRemote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
