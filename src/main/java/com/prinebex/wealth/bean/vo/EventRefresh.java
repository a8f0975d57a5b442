package com.prinebex.wealth.bean.vo;

import com.vallalor.common.bean.vo.EventBase;

/**
 * 页面刷新事件
 */
public class EventRefresh extends EventBase { }
