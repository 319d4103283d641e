// Stand-in for the QQ Connect SDK (com.tencent.connect), which no registry serves: the token
// that a Tencent instance holds after a login.
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private String expiresIn;
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null && openId.length() > 0;
    }
}
