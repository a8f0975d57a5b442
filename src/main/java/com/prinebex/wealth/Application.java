/*
 * Application subclass that sets up shared SDKs, the request manager, the service mode and social
 * share platform keys at startup. When an activity resumes, it may show the lock screen. The lock
 * appears for a signed-in user who has set a lock, is not already locked, and has been away at
 * least 60 seconds since LockState.startTime.
 */
package com.prinebex.wealth;

import android.content.Intent;

import com.vallalor.common.bean.em.SerivceMode;
import com.vallalor.common.util.DeviceInfo;
import com.vallalor.common.util.Session;
import com.prinebex.wealth.lock.LockActivity;
import com.prinebex.wealth.lock.LockState;
import com.prinebex.wealth.service.WealthRequestManager;
import com.prinebex.wealth.utils.DataKeeper;
import com.umeng.socialize.PlatformConfig;

public class Application extends com.vallalor.common.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
    }

    public void initSdk() {
        super.initSdks(false);
        WealthRequestManager.create();
        DeviceInfo.setDebugMode(false);

        // The stored mode integer defaults to 1 when nothing is saved.
        DeviceInfo.setServiceMode(SerivceMode.fromInteger(DataKeeper.getInt(this, DataKeeper.modeKey, 1)));

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static Application getInstance() {
        return (Application) com.vallalor.common.app.Application.getInstance();
    }

    @Override
    public synchronized void onActivityResumed() {
        if (Session.hasToken()){
            if (DataKeeper.getLock(this) != null) {
                if (!LockState.locked){
                    LockState.endTime = System.currentTimeMillis();
                    // For example, a startTime 75000 ms before now passes the 60000 ms threshold.
                    if (LockState.endTime - LockState.startTime >= 60000L) {
                        Intent intent = new Intent(this, LockActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LockState.locked = true;
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
