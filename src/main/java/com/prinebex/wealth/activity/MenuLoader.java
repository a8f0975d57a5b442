/*
 * Background task that loads the tab menu. It asks the request executor for a cached tab-data
 * response and falls back to parsing a bundled JSON asset when that response is not ok. In either
 * case it hands the result to the main activity as a menu-loaded command.
 */
package com.prinebex.wealth.activity;

import com.alibaba.fastjson.JSON;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.bean.req.BaseReqData;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.util.ConvertUtil;
import com.prinebex.wealth.bean.resp.MenuTabResp;
import com.prinebex.wealth.service.WealthRequestManager;
import com.prinebex.wealth.utils.AppConstants;

import java.io.InputStream;

class MenuLoader implements Runnable {

    final WbfMainActivity mainActivity;

    MenuLoader(WbfMainActivity owner) {
        mainActivity = owner;
    }

    @Override
    public void run() {

        // 加载菜单
        BaseReq baseReq = new BaseReq(WealthRequestManager.TAB_DATA, new BaseReqData());
        baseReq.setEnableCache(true);

        MenuTabResp menuTabResp = (MenuTabResp) RequestExecutor.getInstance().newTask(mainActivity, baseReq).getCachedResponse();

        // 无法从网络下载，加载本地菜单
        if (!menuTabResp.isOk()) {

            try {
                InputStream is = mainActivity.getAssets().open("menu/menu.json");
                String json = ConvertUtil.readString(is);
                menuTabResp = JSON.parseObject(json, MenuTabResp.class);
            } catch (Exception e) {
                // If the asset cannot be read or parsed, the not-ok response from the executor is
                // still sent on unchanged.
                e.printStackTrace();
            }
        }

        mainActivity.sendCommand(AppConstants.CMD_MENU_LOADED, menuTabResp);
    }
}
