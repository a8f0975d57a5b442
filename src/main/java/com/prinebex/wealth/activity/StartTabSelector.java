/*
 * Runnable that selects the stored tab on the main activity, then passes the activity's current
 * intent to its onNewIntent.
 */
package com.prinebex.wealth.activity;

class StartTabSelector implements Runnable {

    final WbfMainActivity mainActivity;
    final int position;

    StartTabSelector(WbfMainActivity owner, int position) {
        mainActivity = owner;
        this.position = position;
    }

    @Override
    public void run() {
        mainActivity.selectTab(position);
        mainActivity.onNewIntent(mainActivity.getIntent());
    }
}
