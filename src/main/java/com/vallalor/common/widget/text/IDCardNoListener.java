package com.vallalor.common.widget.text;

/**
 * 身份证号码变动监听器
 */
public interface IDCardNoListener {
    /**
     * 身份证号码变动
     *
     * @param idCardNo 身份证号码，不含空格
     */
    void onIDCardNoChanged(String idCardNo);
}
