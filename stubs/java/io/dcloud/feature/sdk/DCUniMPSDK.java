/*
 * Stand-in for the DCloud uni-app mini-program SDK (a host program that is not rebuilt here): it
 * keeps what the app asks of it (which mini-program page was opened, which activity started in
 * its task, which package was released) so that the app code runs and tests can read it.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

public class DCUniMPSDK {
    private static final DCUniMPSDK instance = new DCUniMPSDK();
    private Context context;
    private boolean initialized;
    /** "appId path" of each mini-program page opened, in order. */
    public final ArrayList<String> openedPages = new ArrayList<>();
    /** Activities started in the mini-program task, in order. */
    public final ArrayList<Intent> startedIntents = new ArrayList<>();
    /** "event data" of each event sent to an opened mini-program. */
    public final ArrayList<String> sentEvents = new ArrayList<>();
    /** Released package version (manifest.json version.code) per app id. */
    private final HashMap<String, JSONObject> versions = new HashMap<>();
    public IUniMPOnCloseCallBack closeCallBack;
    public IOnUniMPEventCallBack eventCallBack;
    public IMenuButtonClickCallBack menuButtonClickCallBack;

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        initialized = true;
        if (callback != null) callback.onInitFinished(true);
    }

    public boolean isInitialize() {
        return initialized;
    }

    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) {
        String path = configuration == null ? null : (configuration.redirectPath != null ? configuration.redirectPath : configuration.path);
        openedPages.add(appId + " " + (path == null ? "" : path));
        return new IUniMP() {
            @Override
            public boolean sendUniMPEvent(String event, Object data) {
                sentEvents.add(event + " " + data);
                return true;
            }
        };
    }

    public void startActivityForUniMPTask(String appId, Intent intent, int enterAnim, int exitAnim) {
        startedIntents.add(intent);
        if (context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        menuButtonClickCallBack = callBack;
    }

    /** Returns {"name","code"} of the released package, or null when none was released. */
    public JSONObject getAppVersionInfo(String appId) {
        return versions.get(appId);
    }

    /** Reads version name and code from the package's manifest.json; code 1 on success, -1 otherwise. */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        int code = -1;
        try (ZipFile zip = new ZipFile(configuration.wgtPath)) {
            ZipEntry entry = zip.getEntry("manifest.json");
            if (entry != null) {
                try (InputStream in = zip.getInputStream(entry)) {
                    JSONObject version = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("version");
                    versions.put(appId, version);
                    code = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callBack != null) callBack.onCallBack(code, null);
    }
}
