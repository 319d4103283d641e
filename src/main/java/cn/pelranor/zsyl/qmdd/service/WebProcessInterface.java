/*
 * Declares a one-method Binder interface, with hand-written marshalling in the same shape as
 * UniAidlInterface, that passes a live id string across processes. Stub.asInterface returns the
 * local object in-process and a Proxy otherwise. The Proxy writes the interface token and the id;
 * Stub.onTransact checks the token, reads the id and calls addLiveProgram on the implementation.
 * Default is a do-nothing implementation whose asBinder returns null.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.os.IBinder;
import android.os.IInterface;

public interface WebProcessInterface extends IInterface {
    void addLiveProgram(String liveId) throws android.os.RemoteException;


    abstract class Stub extends android.os.Binder implements WebProcessInterface {

        private static class Proxy implements WebProcessInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void addLiveProgram(String liveId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token is written before the id, matching the enforceInterface check and
                    // the single readString in onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(liveId);
                    // Flags 0 make this a blocking call; readException then rethrows any exception
                    // reported by the remote side.
                    remote.transact(Stub.TRANSACTION_addProgram, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Must match on both ends, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "cn.pelranor.zsyl.qmdd.service.WebProcessInterface";

        /**
         * The only call code; onTransact must map the same value back to addLiveProgram.
         */
        static final int TRANSACTION_addProgram = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from another process gives a new Proxy on each call.
         */
        public static WebProcessInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof WebProcessInterface))) {
                return ((WebProcessInterface) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user range are checked for the token; INTERFACE_TRANSACTION simply
            // replies with the descriptor.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_addProgram: {
                    String context = data.readString();
                    addLiveProgram(context);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these two are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Default implements WebProcessInterface {

        public void addLiveProgram(java.lang.String s) throws android.os.RemoteException {
        }

        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
