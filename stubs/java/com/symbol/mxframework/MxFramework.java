package com.symbol.mxframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Stand-in for the MX framework's binder interface, as the configuration plug-in (RfidCspService)
 * calls it and serves it: process(xml) and process(xml, extras) return a result XML.
 */
public interface MxFramework extends IInterface {

    String process(String request) throws RemoteException;

    String process(String request, Map map) throws RemoteException;

    abstract class Stub extends Binder implements MxFramework {
        private static final String DESCRIPTOR = "com.symbol.mxframework.MxFramework";
        static final int TRANSACTION_PROCESS = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_PROCESS_MAP = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MxFramework asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MxFramework ? (MxFramework) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_PROCESS && code != TRANSACTION_PROCESS_MAP) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String request = data.readString();
            String result = code == TRANSACTION_PROCESS ? process(request)
                    : process(request, data.readHashMap(getClass().getClassLoader()));
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements MxFramework {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String process(String request) throws RemoteException {
                return call(TRANSACTION_PROCESS, request, null);
            }

            @Override
            public String process(String request, Map map) throws RemoteException {
                return call(TRANSACTION_PROCESS_MAP, request, map);
            }

            private String call(int code, String request, Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    if (code == TRANSACTION_PROCESS_MAP) {
                        data.writeMap(map);
                    }
                    remote.transact(code, data, reply, 0);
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
