/*
 * Picks a device push service from Build.MANUFACTURER and records the choice as a code in
 * QmddApplication.push: 1 for HMS, 2 for MiPush, 3 for Heytap, 4 for vivo and 5 for Honor;
 * PushTopicManager reads this code. Registration ids arrive through asynchronous callbacks into
 * the static regId, and getRegId2 polls for that value. initByManufacturer sets
 * PushTopicManager.enabled and starts the Honor, Heytap and MiPush clients at once. HMS and vivo
 * start only when initPush runs, and only after qmdd_agreement is non-empty.
 */
package app.push;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.push.HonorPushService;
import cn.pelranor.zsyl.qmdd.push.hms.HmsPushService;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.push.HmsMessaging;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.push2.PushRegistrar;
import app.text.FormatUtils;

public abstract class PushInitializer {
	/**
	 * Set by each successful start, but read only by initHms, so HMS auto-init is skipped once any
	 * service has been started.
	 */
	private static boolean initialized=false;

	public static String regId;

	/**
	 * Returns "" when push is disabled; otherwise it blocks the calling thread while polling for
	 * regId.
	 */
	public static String getRegId2(){
		if(!PushTopicManager.enabled) return "";
		return PushInitializer.waitForRegId(1);
	}
	/**
	 * Each call re-triggers the token request for codes 1, 3 and 5, then sleeps and retries with
	 * time tripled.
	 */
	private static String waitForRegId(int time){
		if(FormatUtils.nullToEmpty(regId).length()==0){
			if (QmddApplication.push==1){
				HmsPushService.getToken();
			}
			if (QmddApplication.push==3){
				PushRegistrar.getPushRegistrationId();
			}
			if (QmddApplication.push==5){
				HonorPushService.getToken();
			}
		}
		// Trace from time 1: it sleeps 1 s, then 3 s, then 9 s; at time 27 the check fails and
		// regId is returned even if it is still null or empty, after about 13 s in total.
		if(FormatUtils.nullToEmpty(regId).length()==0&&time<10){
			try {
				Thread.sleep(1000*time);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return waitForRegId(time*3);
		}else{
			return regId;
		}
	}

	private static void initHms(Context context){
    	// Requires no earlier start, push enabled and a non-empty agreement value.
    	if (initialized||!PushTopicManager.enabled||FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length()==0) {
			return;
		}
		initialized=true;
		HmsMessaging.getInstance(context).setAutoInitEnabled(true);
	}

	private static void initHonor(Context context){
		if(!PushTopicManager.enabled) return;
		// When Honor push is unsupported, topic handling is switched off for the whole app, and
		// every PushTopicManager call that checks enabled then returns early.
		if(HonorPushClient.getInstance().checkSupportHonorPush(context)){
			initialized=true;
			QmddApplication.push=5;
			HonorPushClient.getInstance().init(context,true);
		}else {
			PushTopicManager.enabled=false;
		}
	}

	private static void initOppo(Context context){
		if (!PushTopicManager.enabled){
			return;
		}
		// init runs before the support check; an unsupported device turns topic handling off
		// instead.
		HeytapPushManager.init(context,true);
		if(HeytapPushManager.isSupportPush(context)) {
			initialized=true;
			QmddApplication.push=3;
			// Registration runs on a new thread. Only onRegister acts, storing the id that
			// waitForRegId polls for; the other callbacks ignore their results.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HeytapPushManager.register(QmddApplication.context,"OPPO_APP_KEY_PLACEHOLDER", "OPPO_APP_SECRET_PLACEHOLDER", new ICallBackResultService() {
						@Override
						public void onRegister(int code, String registerId, String packageName, String miniPackageName) {
							regId=registerId;
						}

						@Override
						public void onUnRegister(int code, String packageName, String miniPackageName) {

						}

						@Override
						public void onSetPushTime(int code, String pushTime) {

						}

						@Override
						public void onGetPushStatus(int code, int status) {

						}

						@Override
						public void onGetNotificationStatus(int code, int status) {

						}

						@Override
						public void onError(int code, String message, String packageName, String miniProgramPkg) {

						}
					});
				}
			}).start();
		}else{
			PushTopicManager.enabled=false;
		}
	}
    
    public static void initPush(Context context){
		// Code 0, meaning no service was chosen, also goes to the vivo path.
		if (QmddApplication.push==1) {
			initHms(context);
		}
		if (QmddApplication.push==4||QmddApplication.push==0) {
			initVivo(context);
		}
	}


    
    
    private static void initVivo(Context context){
    	if(!PushTopicManager.enabled||FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length()==0) {
			return;
		}
    	//初始化
    	try {
    		// An initialize failure is only printed; the support check below still runs.
    		PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
			PushClient.getInstance(context).initialize(config);
		} catch (VivoPushException e) {
			e.printStackTrace();
		}
    	if(PushClient.getInstance(context).isSupport()) {
    		initialized=true;
    		QmddApplication.push=4;
    		PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
    			@Override
    			public void onStateChanged(int state) {
    				// Only state 0 leads to the asynchronous regId query.
    				if(state==0){
    					PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
							@Override
							public void onSuccess(String result) {
								regId=result;
							}

							@Override
							public void onFail(Integer integer) {

							}
						});
    				}
    			}
    		});
    	}
    }
    
    public static void initByManufacturer(){
		// Both flags become the result of comparing the url_port string resource with "0", and
		// every later branch depends on enabled.
		QmddApplication.hwrelease=PushTopicManager.enabled=QmddApplication.context.getString(R.string.url_port).equals("0");

		// The match is lower-case; a manufacturer with no case leaves push unchanged.
		String manufacturer=Build.MANUFACTURER.toLowerCase();
		switch (manufacturer) {
			case "honor":
				QmddApplication.push=5;
				initHonor(QmddApplication.context);
				break;
			case "huawei":
				QmddApplication.push=1;
				break;
			case "vivo":
				QmddApplication.push=4;
				break;
			case "oppo":
				QmddApplication.push=3;
				initOppo(QmddApplication.context);
				break;
			case "xiaomi":
				QmddApplication.push=2;
				// While push is disabled, the MiPush case unregisters instead of registering.
				if(PushTopicManager.enabled) {
					initialized=true;
					MiPushClient.registerPush(QmddApplication.context, "MI_APP_ID_PLACEHOLDER", "MI_APP_KEY_PLACEHOLDER");
					LoggerInterface callback = new LoggerInterface() {
						@Override
						public void log(String content, Throwable throwable) {
							Log.d("PushTool_mipush", "e=" + content, throwable);
						}

						@Override
						public void log(String content) {
							Log.d("PushTool_mipush", "content=" + content);
						}
					};
					Logger.setLogger(QmddApplication.context, callback);
				}else{
					MiPushClient.unregisterPush(QmddApplication.context);
				}
				break;
		}
		// Push can still be 0 here only when no case matched, in which case the Heytap path is
		// tried.
		if(PushTopicManager.enabled&&QmddApplication.push==0) {
			PushInitializer.initOppo(QmddApplication.context);
		}
	}
}
