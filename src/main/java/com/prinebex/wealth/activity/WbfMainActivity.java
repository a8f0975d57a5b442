/*
 * Hosts the app's main screen of web tabs. onCreate starts MenuLoader on a background thread and
 * checks permissions. The loaded menu comes back through onCommand, which builds the tab bar and
 * pager adapter, starts TabLoadWaiter and posts the initial tab selection. The later tab-loaded
 * command hides the splash view, runs a silent version check and shows the intro once. Login
 * events, tab events, url-scheme intents and push intents all end in selectTab or in opening
 * WebActivity, and the dialog buttons are delegated to the small listener classes.
 */
package com.prinebex.wealth.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.vallalor.common.bean.em.WebStatus;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.net.HttpClient;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.ConvertUtil;
import com.vallalor.common.util.DeviceInfo;
import com.vallalor.common.util.Md5Util;
import com.vallalor.common.util.Session;
import com.prinebex.wealth.Application;
import com.prinebex.wealth.R;
import com.prinebex.wealth.adapter.TabPagerAdapter;
import com.prinebex.wealth.bean.req.UserBindRegistIdReqData;
import com.prinebex.wealth.bean.resp.MenuTabResp;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.bean.vo.EventTab;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.service.WealthRequestManager;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.utils.DataKeeper;
import com.prinebex.wealth.utils.VersionChecker;
import com.prinebex.wealth.web.BaseFragment;
import com.prinebex.wealth.web.TabFragment;
import com.prinebex.wealth.widget.MenuTabLayout;
import com.prinebex.wealth.widget.layout.CustomViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WbfMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private CustomViewPager viewPager;
    private View splashImage;

    /**
     * Index of the selected pager page. It is assigned only in onPageSelected and read by
     * getCurrentTabFragment and loadSelectedPage, so it stays 0 until the pager reports a
     * selection.
     */
    private int currentPosition;

    private MenuTabLayout tabBar;
    /**
     * Stays null until the menu-loaded command arrives; getCurrentTabFragment and loadSelectedPage
     * require it to be set.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * Created by setupUpdateCheck after the tabs load, or on demand by an upgrade push if that
     * push is handled first.
     */
    private VersionChecker updateChecker;

    @Override
    public BaseFragment getCurrentFragment() {
        return getCurrentTabFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbf_activity_main);

        setSwipeBackEnabled(false);

        // The menu loads on its own thread, so the permission check below runs without waiting for
        // it.
        loadMenu();

        checkAndRequestPermissions();
    }

    private void loadMenu() {
        new Thread(new MenuLoader(this)).start();
    }

    private void setupUpdateCheck() {
        updateChecker = new VersionChecker(this);
        // This automatic check runs silently; an upgrade push runs the check with silent turned
        // off.
        updateChecker.setSilent(true);
        updateChecker.checkVersion();
    }

    private void showIntroIfFirstRun() {
        // Defaults to true, so a missing flag counts as a first launch. The flag is written false
        // right after starting the intro, so the intro appears only once.
        boolean isFirstRun = DataKeeper.getBoolean(this, DataKeeper.firstLaunchKey, true);
        if (isFirstRun) {
            startActivity(new Intent(this, WbfIntroActivity.class));
            DataKeeper.putBoolean(this, DataKeeper.firstLaunchKey, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        loadSelectedPage();
    }

    /**
     * Sets the auto flag in the fragment's arguments, then reloads when the page has not finished.
     * A finished page reloads only if the tab manager marks that position for refresh; otherwise
     * it is left as it is.
     */
    private void loadSelectedPage() {
        TabFragment currentFragment = pagerAdapter.getFragment(currentPosition);
        currentFragment.getArguments().putBoolean(WebActivity.AUTO_KEY, true);
        if (currentFragment.getWebStatus() != WebStatus.FINISHED) {
            currentFragment.reloadUrl();
        } else if (MenuTabManager.getInstance().needsRefreshAt(currentPosition)) {
            currentFragment.reloadUrl();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {

    }

    public boolean selectTab(int position) {
        // For example, with 4 tabs a position of 4 or -1 returns false and nothing moves, while 3
        // selects the last tab.
        if (position < 0 || position >= MenuTabManager.getInstance().getTabCount()) {
            return false;
        }

        tabBar.selectTab(position);
        // When the item changes, the pager calls onPageSelected, which records currentPosition and
        // loads the page.
        viewPager.setCurrentItem(position, false);

        return true;
    }

    @Override
    public void findViews() {
        viewPager = findViewById(R.id.webViewPager);
        splashImage = findViewById(R.id.imgStart);
    }

    @Override
    public void bindListeners() {
        viewPager.addOnPageChangeListener(this);
        viewPager.setPagingEnabled(false);
        // Keeps up to four pages on each side of the current one alive, so tabs within that range
        // keep their loaded web state when the user switches away.
        viewPager.setOffscreenPageLimit(4);
    }

    public TabFragment getCurrentTabFragment() {
        return pagerAdapter.getFragment(currentPosition);
    }

    /**
     * Sticky, so a login posted before this activity registered is still delivered; removing it at
     * once means it is handled a single time. An empty token is treated as logout: cookies, the
     * session and stored login data are cleared, the current tab refreshes its login state, and
     * tab 0 is selected. A non-empty token goes on to the gesture-lock check with the user md5
     * from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventLogin login) {
        EventBus.getDefault().removeStickyEvent(login);
        // The token is stored before the empty check, so on logout the empty token is written
        // first and then wiped along with the rest by clearAll.
        Session.setToken(login.getToken());
        DataKeeper.setToken(this, login.getToken());

        if (TextUtils.isEmpty(login.getToken())) {
            HttpClient.clearCookies(this);
            Session.clear(); // 清空Session对象
            DataKeeper.clearAll(this); // 清空本地登录信息
            DataKeeper.setUserName(this, null); // 清空登录页面用户名
            getCurrentTabFragment().refreshLoginState();
            selectTab(0);
        } else {
            verifyGestureLock(login.getUsrmd5());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTab eventTab) {
        // Moves to the tab whose link matches the event's tab URL. If the page URL is itself a
        // known link and that tab shows a different URL, the tab switches to the new URL and
        // refreshes.
        int position = MenuTabManager.getInstance().indexOfLink(eventTab.getTabUrl());
        selectTab(position);

        if (MenuTabManager.getInstance().containsLink(eventTab.getUrl())) {
            TabFragment tabFragment = pagerAdapter.getFragment(position);
            if (tabFragment != null && !tabFragment.getUrl().equals(eventTab.getUrl())) {
                tabFragment.setUrl(eventTab.getUrl());
                tabFragment.onRefresh();
            }
        }
    }

    /**
     * 验证手势密码是否对应当前登录用户，如果未相同，提醒重置
     */
    public void verifyGestureLock(String newMd5) {

        // No dialog is built for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }

        AppLogger.log(this, "显示手势密码");
        // The method returns quietly only when a lock is stored and the md5 hex of the stored user
        // id equals the md5 from the login. A missing lock, an empty user id or a mismatch all
        // fall through to the reset prompt.
        String lockData = DataKeeper.getLock(this);

        // 验证用户手势密码对应当前用户
        if (lockData != null) {
            String userId = DataKeeper.getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                String oldMd5 = Md5Util.md5Hex(userId.getBytes());
                AppLogger.log(this, "oldMd5:" + oldMd5);
                AppLogger.log(this, "newMd5:" + newMd5);
                if (oldMd5.equals(newMd5)) {
                    return;
                }
            }
        }

        // 提示手势密码未对应当前登录用户，重置
        new AlertDialogWrapper.Builder(this)
                .setTitle(R.string.lockscreen_alter_title)
                .setMessage(R.string.lockscreen_alter_msg)
                .setPositiveButton(R.string.lockscreen_alter_ok, new LockSetupClickListener(this))
                .setNegativeButton(R.string.lockscreen_alter_cancel, new DismissClickListener(this))
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back never closes this activity directly; exit confirmation is left to the application.
        Application.getInstance().confirmExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCommand(int id, Object... params) {
        if (id == AppConstants.CMD_BIND_PUSH) {
            bindPushRegistId(DeviceInfo.getDeviceId(this), JPushInterface.getRegistrationID(this));

        } else if (id == AppConstants.CMD_TAB_LOADED) {
            splashImage.setVisibility(View.GONE);

            setupUpdateCheck();
            showIntroIfFirstRun();

        } else if (id == AppConstants.CMD_MENU_LOADED) {
            // params[0] is the response sent by MenuLoader. The tab manager receives the items
            // first, so selectTab checks its range against this menu.
            MenuTabResp menuTabResp = (MenuTabResp) params[0];

            MenuTabManager.getInstance().setTabItems(menuTabResp.getTabItemList());
            tabBar = new MenuTabLayout(this, menuTabResp);

            pagerAdapter = new TabPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);

            // Started only after the adapter exists, because the waiter polls
            // getCurrentTabFragment.
            waitForTabLoad();

            int tabSelectedId = ConvertUtil.toInteger(menuTabResp.getTabSelectedIndex());
            // The menu's selected index is handed to a task posted on the pager's message queue,
            // so it runs after this setup has returned.
            viewPager.post(new StartTabSelector(this, tabSelectedId));
        }
    }

    private void waitForTabLoad() {
        new Thread(new TabLoadWaiter(this)).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * A VIEW intent that carries data is a url-scheme link; any other intent is checked for push
     * extras.
     */
    private void handleIntent() {
        // url scheme
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            handleViewIntent();

        } else { // push
            handlePushIntent();
        }
    }

    private void handleViewIntent() {
        Uri uri = getIntent().getData();
        // The "table" query parameter carries the tab index. Without a session token, tab 0 is
        // used instead, and selectTab ignores an index that is out of range.
        int tabPosition = ConvertUtil.toInteger(uri.getQueryParameter("table"));
        if (!Session.hasToken()) {
            tabPosition = 0;
        }
        selectTab(tabPosition);
    }

    private void handlePushIntent() {
        // Only intents with push=true are handled. The type extra picks the action: "u" for an
        // upgrade, "t" for a tab, "h" for a web page.
        boolean fromPush = getIntent().getBooleanExtra("push", false);
        if (!fromPush) {
            return;
        }

        String typeValue = getIntent().getStringExtra("type");
        String typeIndex = getIntent().getStringExtra("type_index");
        String url = getIntent().getStringExtra("url");

        if ("u".equals(typeValue)) { // upgrade
            // The checker may not exist yet if the push arrives before the tabs finish loading,
            // and this check shows its result to the user.
            if (updateChecker == null) {
                updateChecker = new VersionChecker(this);
            }
            updateChecker.setSilent(false);
            updateChecker.checkVersion();

        } else if ("t".equals(typeValue)) { // tab

            // Only pages of the app's own server are opened from a push.
            if (TextUtils.isEmpty(typeIndex) || TextUtils.isEmpty(url) || !DeviceInfo.isServerUrl(url)) {
                return;
            }

            int position = ConvertUtil.toInteger(typeIndex);
            // matchLink maps the URL to a tab link. With no match, the tab at type_index is
            // selected and the URL opens in a separate WebActivity on top. With a match, an
            // EventTab makes onEvent switch to that tab and load the URL inside it.
            String tabUrl = MenuTabManager.getInstance().matchLink(url);

            if (TextUtils.isEmpty(tabUrl)) {
                selectTab(position);
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra(WebActivity.URL_KEY, url);
                startActivity(intent);
            } else {
                EventBus.getDefault().post(new EventTab(url, tabUrl));
            }

        } else if ("h".equals(typeValue) && DeviceInfo.isServerUrl(url)) { // open web page
            // Reached only for type "h" when isServerUrl accepts the URL; the page opens in its
            // own WebActivity.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebActivity.URL_KEY, url);
            startActivity(intent);
        }
    }

    /**
     * Returns without a request when either id is empty; otherwise it sends one bind request
     * through the executor and does not read the response here.
     */
    public void bindPushRegistId(String deviceId, String registrationId) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(registrationId)) {
            return;
        }

        UserBindRegistIdReqData data = new UserBindRegistIdReqData();
        data.setDEVICE_ID(deviceId);
        data.setREGIST_ID(registrationId);

        BaseReq baseReq = new BaseReq(WealthRequestManager.USER_BIND_REGIST_ID, data);
        RequestExecutor.getInstance().newTask(this, baseReq);
    }

    /**
     * Both phone-state and external-storage write access must be granted; either one missing
     * counts as no permission.
     */
    private boolean hasPhonePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from onCreate and from the retry button of the denial dialog. With both permissions
     * held it sends the push-bind command; otherwise it requests both, and the answer arrives in
     * onRequestPermissionsResult.
     */
    final void checkAndRequestPermissions() {

        if (hasPhonePermissions()) {
            sendCommand(AppConstants.CMD_BIND_PUSH);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstants.REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == AppConstants.REQUEST_PERMISSIONS) {

            // Rechecks the real grant state instead of reading grantResults. On success the SDK is
            // initialised before push is bound; on failure the blocking dialog appears.
            if (hasPhonePermissions()) {
                Application.getInstance().initSdk();
                sendCommand(AppConstants.CMD_BIND_PUSH);
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    private void showPermissionDeniedDialog() {
        // Neither auto-dismissed nor cancellable, so the user has to pick retry or exit, and each
        // button dismisses the dialog itself.
        new AlertDialogWrapper.Builder(this)
                .setTitle(R.string.wbf_err_permission_title)
                .setMessage(R.string.wbf_err_permission_msg)
                .autoDismiss(false)
                .setCancelable(false)
                .setPositiveButton(R.string.wbf_err_permission_positive, new RetryClickListener(this))
                .setNegativeButton(R.string.wbf_button_exit, new ExitClickListener(this))
                .show();
    }

}
