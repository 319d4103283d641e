package cn.pelranor.zsyl.qmdd.common;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;

import org.json.JSONObject;

/**
 * Builds a JSON object field by field: type 0 puts the value as text, any other type as a number.
 */
public class JsonBuilder {
    JSONObject json = new JSONObject();

    public void put(String key, String value, int type) {
        if (type == 0) {
            JsonBeanUtil.putString(json, key, FormatUtils.nullToEmpty(value));
        } else {
            JsonBeanUtil.putObject(json, key, FormatUtils.parseInt(value));
        }
    }

    public String build() {
        return json.toString();
    }
}
