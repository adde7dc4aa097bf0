/*
 * Holds the login details in one lazily created, process-wide instance: callers set the user name,
 * password and token after logging in, and device requests read the token back through getToken.
 */
package com.zj.swtxgl.equipment;

/**
 * 功能描述：登录用户信息，设备管理请求使用其 token
 */
public class EquipInfo {
    private static EquipInfo instance;

    private String mUserName;
    private String mPassWord;
    private String mToken;

    /**
     * synchronized so that two threads calling this for the first time still share a single
     * instance.
     */
    public static synchronized EquipInfo get() {
        if (instance == null) {
            instance = new EquipInfo();
        }
        return instance;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassWord(String passWord) {
        mPassWord = passWord;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * null until setToken has been called.
     */
    public String getToken() {
        return mToken;
    }
}
