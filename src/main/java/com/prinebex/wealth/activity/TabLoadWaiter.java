/*
 * Background task that holds the splash for at least three seconds and at most 7.5. After the
 * first three seconds it checks the current tab fragment every half second, up to nine times,
 * stopping once the page is finished. The finally block sends the tab-loaded command even if the
 * wait is interrupted.
 */
package com.prinebex.wealth.activity;

import com.vallalor.common.bean.em.WebStatus;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.web.TabFragment;

class TabLoadWaiter implements Runnable {

    final WbfMainActivity mainActivity;

    TabLoadWaiter(WbfMainActivity owner) {
        mainActivity = owner;
    }

    @Override
    public void run() {

        try {
            Thread.sleep(3000);

            for (int i = 0; i < 9; i++) {
                Thread.sleep(500);
                TabFragment fragment = mainActivity.getCurrentTabFragment();
                if (fragment.getWebStatus() == WebStatus.FINISHED) {
                    break;
                }
            }

        } catch (InterruptedException e) {

        } finally {
            mainActivity.sendCommand(AppConstants.CMD_TAB_LOADED);
        }
    }
}
