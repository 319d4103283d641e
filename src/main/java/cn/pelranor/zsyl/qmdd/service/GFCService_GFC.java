/*
 * Runs a started service that, when created, binds to ChatPicService in the same package to reach
 * its ChatPicInterface. On connection, on each start command and on destroy, it reads the
 * login-state JSON over that interface. When the JSON reports a logged-in user, it copies the user
 * id and date into AppState. It returns no binder of its own, and it keeps the connection so
 * onDestroy can unbind.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;
import app.log.AppLog;

import org.json.JSONObject;

//客户端通过bindService()方法绑定到服务端，从而获取服务端的IBinder实例。客户端拿到IBinder之后，通过asInterface()方法将其转换为aidl接口。客户端通过调用aidl接口的方法，进而操纵服务端。

public class GFCService_GFC extends Service
{
	private static final String TAG = "GFCService_GFC";
	/**
	 * Holds the most recently created instance; it is set in onCreate.
	 */
	public static Context instance = null;
	/**
	 * Null until the connection is made and again after a disconnect, which refreshLoginState
	 * checks before every call.
	 */
	private ChatPicInterface chatPicInterface;
	private ServiceConnection serviceConnection = null;
	@Override
	public IBinder onBind(Intent intent)
	{
		AppState.logEvent(TAG, "  onBind ....  ");
		// Returning null means clients that bind here get no interface.
		return null;
	}
	// reads the login state from ChatPicService and applies it when logged in
	private boolean refreshLoginState()
	{
		try {
			if(chatPicInterface != null)
			{
				// For example, gfid 5 with lout 1 sets userId to 5, stores the date and returns
				// true. A gfid of 0 or below, or any lout other than 1, leaves AppState unchanged
				// and returns false.
				JSONObject jo = JsonBeanUtil.parseJsonObject(chatPicInterface.getLoginState());
				if(jo != null)
				{
					int uid = JsonBeanUtil.getInt(jo, "gfid");
					int lout = JsonBeanUtil.getInt(jo, "lout");
					if(uid > 0 && 1 == lout)
					{
						AppState.loginDate = JsonBeanUtil.getString(jo, "date");
						AppState.userId = uid;
						return true;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void unbindService(ServiceConnection connection)
	{
		AppState.logEvent(TAG, "  unbindService ....  ");
		super.unbindService(connection);
	}
	
	@Override
	public void onCreate()
	{
		AppState.logEvent(TAG, "  onCreate ....  ");
		instance = this;
		super.onCreate();
		Intent mIntent = new Intent();
		// The action together with this app's package name limits the intent to ChatPicService
		// inside this app.
		mIntent.setAction("cn.pelranor.zsyl.qmdd.service.ChatPicService");
		mIntent.setPackage(getPackageName());
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder chatBinder) 
			{
				chatPicInterface = ChatPicInterface.Stub.asInterface(chatBinder);
				// The first refresh has to wait for this callback, because the interface is null
				// until now.
				refreshLoginState();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				chatPicInterface = null;
			}
		};
		// BIND_AUTO_CREATE starts ChatPicService if it is not already running.
		bindService(mIntent, serviceConnection, Service.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy()
	{
		AppState.logEvent(TAG, "  onDestroy  ");
		super.onDestroy();
		// The refresh here runs after super.onDestroy, and its result is only logged.
		AppState.logEvent(TAG, "  onDestroy Macro.LOGIN_LOUT....  "+refreshLoginState());
		if(serviceConnection != null)
		{
			try{
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered. That case is logged, and the field is then left as it was.
				unbindService(serviceConnection);
				serviceConnection = null;
			}catch(IllegalArgumentException ex){
				AppLog.logWarning(getClass().getName(), ex);
			}
		}
		stopForeground(true);
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		AppState.logEvent(TAG, "  onStart ....  ");
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start command refreshes the login state, and the result is only logged.
		AppState.logEvent(TAG, "  onStartCommand  "+refreshLoginState());
		return super.onStartCommand(intent, 1, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		AppState.logEvent(TAG, "  onUnbind ....  ");
		return super.onUnbind(intent);
	}
}
