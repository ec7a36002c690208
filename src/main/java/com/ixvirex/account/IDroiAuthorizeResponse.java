/*
 * Declares a Binder interface through which an account screen sends its answer to the caller:
 * success or error with a string, or cancel with no argument. On the receiving side
 * Stub.onTransact checks the interface token, reads the argument and dispatches to the abstract
 * methods. asInterface returns the local object when caller and receiver share a process, and
 * otherwise wraps the binder in Proxy. Proxy packs each call into a Parcel and sends it with
 * transact. Both sides must agree on the transaction codes and on whether a string follows the
 * token.
 */
package com.ixvirex.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of an account screen to the caller that started it: success, error or cancel.
 */
public interface IDroiAuthorizeResponse extends IInterface {

    void onSuccess(String result) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onCancel() throws RemoteException;

    public abstract static class Stub extends Binder implements IDroiAuthorizeResponse {
        private static final String DESCRIPTOR = "com.ixvirex.account.IDroiAuthorizeResponse";

        /**
         * These codes are the only link between Proxy.call and the cases in onTransact, so a
         * change here has to hold on both sides.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it within the same process and no Proxy is made.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDroiAuthorizeResponse asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDroiAuthorizeResponse)
                return (IDroiAuthorizeResponse) iInterface;
            else
                return new IDroiAuthorizeResponse.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess: {
                    // Rejects a parcel whose token is not DESCRIPTOR; it pairs with
                    // writeInterfaceToken in Proxy.call.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess(data.readString());
                    // Writes the success marker that Proxy.call reads back with readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // No string is read here, matching onCancel in Proxy, which passes hasArg false.
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's query for the interface name without needing a token.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDroiAuthorizeResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onSuccess(String result) throws RemoteException {
                call(TRANSACTION_onSuccess, result, true);
            }

            public void onError(String error) throws RemoteException {
                call(TRANSACTION_onError, error, true);
            }

            public void onCancel() throws RemoteException {
                call(TRANSACTION_onCancel, null, false);
            }

            private void call(int code, String arg, boolean hasArg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The read order in onTransact depends on this; a null arg with hasArg true is
                    // still written as a null string.
                    if (hasArg) {
                        _data.writeString(arg);
                    }
                    // Flag 0 makes the call synchronous, so it blocks until the other side has run
                    // the method.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows on this side an exception the remote side reported in the reply.
                    _reply.readException();
                } finally {
                    // Runs even when transact throws, so both parcels are always returned to the
                    // pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
