package com.vallalor.common.bean.vo;

/**
 * EventBus事件基类
 */
public class EventBase {
}
