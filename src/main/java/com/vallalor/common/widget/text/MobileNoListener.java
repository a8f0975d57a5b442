package com.vallalor.common.widget.text;

/**
 * 手机号码变动监听器
 */
public interface MobileNoListener {
    /**
     * 手机号码变动
     *
     * @param mobileNo 手机号
     */
    void onMobileNoChanged(String mobileNo);
}
