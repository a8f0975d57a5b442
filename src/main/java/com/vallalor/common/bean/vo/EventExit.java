/*
 * Event with one optional activity class, which is set after construction.
 */
package com.vallalor.common.bean.vo;

/**
 * 关闭页面事件：不指定activityClass时关闭所有页面，否则只关闭该类的页面。
 */
public class EventExit extends EventBase {
    /**
     * Stays null until setActivityClass runs.
     */
    private Class<?> activityClass;

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
