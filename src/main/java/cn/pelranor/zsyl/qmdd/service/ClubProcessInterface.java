/*
 * Declares a binder interface with a single call, addGameMsg, which passes one string. Stub is the
 * receiving side: it checks the interface token and sends the transaction code on to addGameMsg.
 * Proxy is the calling side: it writes the token and the string into a parcel and blocks until the
 * reply comes back. asInterface returns the local Stub when the binder lives in the same process
 * and a Proxy otherwise. Default is a no-op.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ClubProcessInterface extends IInterface
{
	public void addGameMsg(String text) throws RemoteException;
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ClubProcessInterface
	{
		/**
		 * Both sides must use this same descriptor: Proxy writes it as the token, and onTransact
		 * enforces it.
		 */
		private static final String DESCRIPTOR = "cn.pelranor.zsyl.qmdd.service.ClubProcessInterface";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an cn.pelranor.zsyl.qmdd.service.ClubProcessInterface interface,
		 * generating a proxy if needed.
		 */
		public static ClubProcessInterface asInterface(IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// In the same process this returns the Stub itself, so calls skip parcelling
			// altogether.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof ClubProcessInterface))) {
				return ((ClubProcessInterface)iin);
			}
			return new Proxy(obj);
		}
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// The token is checked only for call codes; INTERFACE_TRANSACTION lies outside that
			// range and carries no token.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_addGameMsg:
				{
					java.lang.String _arg0;
					_arg0 = data.readString();
					this.addGameMsg(_arg0);
					// Writing no-exception tells the proxy's readException that the call
					// succeeded.
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements ClubProcessInterface
		{
			private IBinder mRemote;
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override
			public void addGameMsg(String text) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					// Flags 0 make this a blocking call; readException then rethrows any exception
					// the remote side reported.
					mRemote.transact(Stub.TRANSACTION_addGameMsg, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					// Both parcels are recycled even when the transaction throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * The first and only call code, so it equals FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_addGameMsg = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	/**
	 * Does nothing, and asBinder returns null.
	 */
	public static class Default implements ClubProcessInterface
	{
		@Override
		public void addGameMsg(String text) throws RemoteException
		{
		}
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
