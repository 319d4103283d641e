/*
 * Turns the raw Alipay SDK result map into plain string fields, each starting as "" so no getter
 * returns null. The constructor walks the map once, keeping resultStatus and memo as they are and
 * handing the result text to parseResult. parseResult splits that text into key=value pairs and
 * copies four known keys. Keys it does not know are ignored.
 */
package app.alipay;

import java.util.Map;

/**
 * Reads the map that the Alipay SDK answers with: resultStatus, memo, and result, whose text is
 * a list of key=value pairs joined by '&' (result_code, alipay_open_id, user_id, auth_code).
 */
public class AliPayResult {

    private String resultStatus = "";
    private String message = "";
    private String resultCode = "";
    private String openId = "";
    private String unionId = "";
    private String accessToken = "";

    /**
     * A null map leaves every field at "". A null value in the map is read as "".
     */
    public AliPayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = value;
            } else if ("memo".equals(entry.getKey())) {
                message = value;
            } else if ("result".equals(entry.getKey())) {
                parseResult(value, removeBrackets);
            }
        }
    }

    private void parseResult(String result, boolean removeBrackets) {
        // For a text like result_code="200"&user_id="2088" with removeBrackets set, resultCode
        // becomes 200 and the value read through getUnionId becomes 2088.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key (the '=' at index 0) are skipped.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            // Only the first '=' splits the pair, so a value may itself contain '='.
            String value = pair.substring(eq + 1);
            // One pair of surrounding double quotes is stripped. A value of a single quote
            // character is too short and stays as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("alipay_open_id".equals(key)) {
                openId = value;
            } else if ("user_id".equals(key)) {
                // user_id is stored in unionId and auth_code in accessToken; the getters return
                // them under those names.
                unionId = value;
            } else if ("auth_code".equals(key)) {
                accessToken = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
