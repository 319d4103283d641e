/*
 * Declares a two-method Binder interface, with hand-written marshalling, that carries either an
 * event name with a JSON string or an int option with a JSON string across processes. A client
 * passes the IBinder it received to Stub.asInterface. That returns the Stub itself when the binder
 * lives in the same process, and otherwise a Proxy that writes the arguments into a Parcel and
 * transacts. Stub.onTransact reads the arguments back in the same order and calls the
 * implementation, so the write order in Proxy and the read order in onTransact must stay in step.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface UniAidlInterface extends IInterface {
    public void sendUni(String eventName,String jsonstr) throws RemoteException;
    public void toUpdate(int type, String opt) throws RemoteException;

    abstract class Stub extends android.os.Binder implements UniAidlInterface {

        private static class Proxy implements UniAidlInterface {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void sendUni(String eventName,String jsonstr) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The interface token comes first, because onTransact checks it with
                    // enforceInterface before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(jsonstr);
                    remote.transact(Stub.TRANSACTION_sendUni, _data, _reply, 0);
                    // readException rethrows on this side any exception that the remote side wrote
                    // into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are taken from a pool, so they are recycled in finally even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void toUpdate(int opt ,String jsonstr) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(opt);
                    _data.writeString(jsonstr);
                    remote.transact(Stub.TRANSACTION_toUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Both processes must use this exact string, or enforceInterface rejects the call and
         * asInterface finds no local object.
         */
        private static final java.lang.String DESCRIPTOR = "cn.pelranor.zsyl.qmdd.service.UniAidlInterface";

        /**
         * Transaction codes are positional from FIRST_CALL_TRANSACTION; renumbering them breaks
         * callers built against the old values.
         */
        static final int TRANSACTION_sendUni = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_toUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns null for a null binder; queryLocalInterface finds an object only when the Stub
         * lives in this process, so in-process calls skip parceling.
         */
        public static UniAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UniAidlInterface))) {
                return ((UniAidlInterface) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only user-range codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION are handled without that check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_sendUni: {
                    String context = data.readString();
                    String jsonstr=data.readString();
                    sendUni(context,jsonstr);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toUpdate: {
                    int opt= data.readInt();
                    String jsonstr = data.readString();
                    toUpdate(opt,jsonstr);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * A no-op implementation whose asBinder returns null.
     */
    class Default implements UniAidlInterface {
        public void sendUni(java.lang.String s,java.lang.String s1) throws RemoteException {
        }

        public void toUpdate(int opt,String jsonstr) throws RemoteException {}

        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
