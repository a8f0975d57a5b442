/*
 * Page load states a WebView records as a page starts, finishes or stops.
 */
package com.vallalor.common.bean.em;

/**
 * 页面加载状态
 */
public enum WebStatus {
    STARTED, FINISHED, STOP
}
