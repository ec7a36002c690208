/*
 * Exposes two string queries, getToken and getInfo, across Android Binder: the process that owns
 * the data subclasses Stub, and a client wraps the remote binder with Stub.asInterface to get an
 * object whose calls travel as parcels. For each call the Proxy writes only the interface token,
 * blocks on transact, checks the reply for a reported exception and then reads the string. On the
 * Stub side onTransact runs the local getter and writes the exception header followed by the
 * result. Both sides must keep this reply order, header first and string second.
 */
package com.ixvirex.sdk.account.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DroiAccount SDK登录功能回调接口
 */
public interface IDroiAccountDataTranlate extends IInterface {
    /**
     * 获取登录用户凭证
     *
     * @return token字符串
     * @throws RemoteException
     */
    String getToken() throws RemoteException;
    
    String getInfo() throws RemoteException;

    public abstract static class Stub extends Binder implements IDroiAccountDataTranlate {
        /**
         * Token that Proxy writes and Stub verifies; it must be identical in both processes.
         */
        private static final String DESCRIPTOR = "com.ixvirex.sdk.account.core.IDroiAccountDataTranlate";

        /**
         * Codes are matched by value across processes, so swapping them would make getToken return
         * the info string.
         */
        static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION;
        
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering locally lets asInterface skip the Proxy when caller and implementation
            // share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local object for an in-process binder, and otherwise a
         * Proxy.
         */
        public static IDroiAccountDataTranlate asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDroiAccountDataTranlate)
                return (IDroiAccountDataTranlate) iInterface;
            else
                return new IDroiAccountDataTranlate.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getToken: {
                    // Rejects a caller whose token differs from DESCRIPTOR with SecurityException
                    // before the getter runs.
                    data.enforceInterface(DESCRIPTOR);
                    // A call from another process runs this getter on one of the owner's Binder
                    // threads, so the implementation may see concurrent calls.
                    String result = this.getToken();
                    reply.writeNoException();
                    // A null result is written as a null string and reaches the Proxy as null.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation whose every call is a blocking round trip to the wrapped
         * remote binder.
         */
        private static class Proxy implements IDroiAccountDataTranlate {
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

            public String getToken() throws RemoteException {
                // Both pooled parcels are recycled in finally, including when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getToken, _data, _reply, 0);
                    // Must come before readString, because the header precedes the result in the
                    // reply.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            /**
             * Same round trip as getToken, under its own transaction code.
             */
            public String getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
