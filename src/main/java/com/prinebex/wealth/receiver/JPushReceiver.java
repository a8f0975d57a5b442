/*
 * Receives JPush broadcasts and branches on the intent action. A new registration ID is bound to
 * this device on the server. A custom message whose JSON extra parses to a PushMsg with a type
 * becomes a system notification: showNotification parses the extra again, buildIntent copies its
 * type, index and URL into an intent for WbfMainActivity, and a PendingIntent wraps that intent so
 * a tap opens the activity. The other actions are only logged or skipped, and an intent without
 * extras is ignored.
 */
package com.prinebex.wealth.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.DeviceInfo;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.bean.req.UserBindRegistIdReqData;
import com.prinebex.wealth.bean.vo.PushMsg;
import com.prinebex.wealth.service.WealthRequestManager;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * 绑定极光注册ID
     *
     * @param deviceId       设备ID
     * @param registrationId 极光注册ID
     * @param context        上下文
     */
    public void bindRegistrationId(String deviceId, String registrationId, Context context) {
        // Both IDs must be non-empty; otherwise no request is built and the call returns without
        // any sign.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(registrationId)) return;
        UserBindRegistIdReqData reqData = new UserBindRegistIdReqData();
        reqData.setDEVICE_ID(deviceId);
        reqData.setREGIST_ID(registrationId);
        // USER_BIND_REGIST_ID is the key that WealthRequestManager.getBaseUrl maps to the user/
        // path; it has no response class of its own there, so the reply is parsed as a plain
        // BaseResp.
        BaseReq baseReq = new BaseReq(WealthRequestManager.USER_BIND_REGIST_ID, reqData);
        baseReq.setEncoding("GBK");
        RequestExecutor.getInstance().newTask(context, baseReq);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras is neither logged nor handled.
        if (bundle == null) {
            return;
        }
        AppLogger.log("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            //与服务器交互 发送registration id
            bindRegistrationId(DeviceInfo.getDeviceId(context), JPushInterface.getRegistrationID(context), context);
            AppLogger.log("[MyReceiver]接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 自定义消息带有类型时，弹出通知栏
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // pushMsg stays null when the extra is empty or fails to parse, because the parse
            // exception is swallowed; in both cases no notification is shown.
            PushMsg pushMsg = null;
            if (!TextUtils.isEmpty(extra)) {
                AppLogger.log("[MyReceiver] 接收到推送下来的自定义消息 " + extra);
                try {
                    pushMsg = JSON.parseObject(extra, PushMsg.class);
                } catch (Exception e) {
                }
            }
            // Only a parsed message with a non-null type reaches showNotification; a message
            // without a type is logged and then dropped.
            if (pushMsg != null && (pushMsg.getType() != null)) {
                showNotification(context, bundle);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())
                || JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 通知的接收与打开不做处理
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            AppLogger.log("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            //接受连接变化的广播
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            AppLogger.log("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            AppLogger.log("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 拼接所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID is read as an int and the connection-change flag as a boolean;
            // every other key is read with getString, so a non-String value under another key
            // prints as null.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 自定义Notification显示在通知栏
     * @param context 上下文
     * @param bundle 信息
     */
    private void showNotification(Context context, Bundle bundle) {
        // The extra is parsed a second time instead of being passed in; onReceive calls this only
        // after the same string parsed to a message with a type, so pushMsg is non-null here.
        PushMsg pushMsg = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA), PushMsg.class);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = buildIntent(context, pushMsg);
        //这里加入 FLAG_ACTIVITY_SINGLE_TOP 标识，为了防止Activtiy重新创建
        //FLAG_ACTIVITY_CLEAR_TOP 清除其上的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The current time cast to int serves as both the notification ID and the PendingIntent
        // request code, so each push gets its own notification and its own PendingIntent. Two
        // pushes in the same millisecond would share both.
        int notificationId = (int) System.currentTimeMillis();
        // With FLAG_UPDATE_CURRENT, a PendingIntent that matches an existing one with the same
        // request code has its extras replaced by this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_sms_white_24dp)
                .setTicker(pushMsg.getMsg_content())
                .setContentTitle(pushMsg.getTitle())
                .setContentText(pushMsg.getMsg_content())
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();
        // Auto-cancel removes the notification once it is tapped; the default sound is added to
        // whatever defaults the builder set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify(notificationId, notification);
    }

    private Intent buildIntent(Context context, PushMsg pushMsg) {
        Intent intent = new Intent();
        intent.setClass(context, WbfMainActivity.class);
        // The message's type, index and URL travel as extras to WbfMainActivity, with push set to
        // true to mark a launch from a notification.
        intent.putExtra("type", pushMsg.getType());
        intent.putExtra("type_index", pushMsg.getType_index());
        intent.putExtra("url", pushMsg.getUrl());
        intent.putExtra("push",true);
        return intent;
    }
}
