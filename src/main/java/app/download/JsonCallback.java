/*
 * Callback interface that delivers a single JSONObject result through onResult.
 */
package app.download;

import org.json.JSONObject;

/**
 * JSON 结果回调接口
 */
public interface JsonCallback {
    void onResult(JSONObject data);
}
