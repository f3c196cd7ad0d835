/*
 * Defines a two-call Binder interface for firmware update progress and an update flag, with an
 * abstract stub that unpacks incoming transactions and calls the implementer's methods. Callers
 * must write the interface token and then the arguments in the same order the stub reads them.
 */
package com.zebra.rfid.rfidmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FwUpdateInterface extends IInterface{
    void reportProgress(int packetNumber,int totalPackets) throws RemoteException;
    void setUpdateFlag(String path, boolean status) throws RemoteException;
	abstract class FwUpdateInterfaceStub extends Binder implements FwUpdateInterface{
        public FwUpdateInterfaceStub(){
            this.attachInterface(this,DESCRIPTOR);
        }

        private static final String DESCRIPTOR  =  "com.zebra.rfid.rfidmanager.IFWUpdateInterface";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION; the sending side must use the
         * same values, +0 for progress and +1 for the flag.
         */
        static final int TRANSACTION_reportProgress = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setUpdateFlag = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(FwUpdateInterfaceStub.DESCRIPTOR);
                    return true;
                case TRANSACTION_reportProgress: {
                    // Throws SecurityException unless the sender wrote this exact descriptor as
                    // its interface token.
                    data.enforceInterface(FwUpdateInterfaceStub.DESCRIPTOR);
                    int packetNumber = data.readInt();
                    int totalPackets = data.readInt();
                    this.reportProgress(packetNumber,totalPackets);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUpdateFlag: {
                    data.enforceInterface(FwUpdateInterfaceStub.DESCRIPTOR);
                    String path = data.readString();
                    // The boolean arrives as an int: any nonzero value means true.
                    boolean status = data.readInt()!=0;
                    this.setUpdateFlag(path, status);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
	}
}
