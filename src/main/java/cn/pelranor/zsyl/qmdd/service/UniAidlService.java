/*
 * Exposes UniAidlInterface to binding clients. onBind returns one shared Stub whose methods parse
 * the JSON string and pass it to UniMpBridge or UniMpWgtUpdater. The other lifecycle overrides
 * only call super.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.api.JsonBeanUtil;
import app.download.UniMpBridge;
import app.download.UniMpWgtUpdater;

public class UniAidlService extends Service {

    //实例化Stub在uniapp里面使用服务的返回IBinder为Stub
    public final  UniAidlInterface.Stub stub = new UniAidlInterface.Stub() {
        public void sendUni(String eventName, String jsonStr) throws android.os.RemoteException {
            // Unlike toUpdate, this method passes jsonStr to the parser without a null check.
            UniMpBridge.sendEvent(eventName, JsonBeanUtil.parseJsonObject(jsonStr));
        }
        @Override
        public void toUpdate(int opt, String jsonstr) throws android.os.RemoteException {
            // A null jsonstr is forwarded as null instead of being parsed.
            UniMpWgtUpdater.startIfNeeded(opt, jsonstr==null?null:JsonBeanUtil.parseJsonObject(jsonstr));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }



}
