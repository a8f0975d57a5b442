/*
 * Event bean of three Strings set through setters; LockSetupActivity posts it sticky with every
 * field left null before opening the login screen.
 */
package com.prinebex.wealth.bean.vo;

import com.vallalor.common.bean.vo.EventBase;

/**
 * 登录事件：登录后的页面 url、用户 md5 和 token；token 为空时表示退出登录
 */
public class EventLogin extends EventBase {

    private String url;
    private String usrmd5;
    private String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsrmd5() {
        return usrmd5;
    }

    public void setUsrmd5(String usrmd5) {
        this.usrmd5 = usrmd5;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
