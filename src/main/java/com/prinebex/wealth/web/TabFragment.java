/*
 * A web tab built from a serialized MenuTabItem. Its link becomes the start URL and its preloading
 * flag sets autoLoad. Its right-hand buttons are split into a top-bar button and popup lists for
 * logged-in and anonymous users. Login state comes from Session in initData and is rechecked on
 * resume and on becoming visible; a change reloads the page and rebuilds the top button. While
 * hidden, a snapshot of the WebView covers the page. Tab links switch tabs, login links open
 * LoginActivity, and activity starts are dropped while the tab is hidden.
 */
package com.prinebex.wealth.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.common.bean.em.WebStatus;
import com.vallalor.common.util.StringUtil;
import com.vallalor.common.util.Session;
import com.bumptech.glide.Glide;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.DeveloperActicity;
import com.prinebex.wealth.activity.LoginActivity;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.bean.vo.EventTab;
import com.prinebex.wealth.bean.vo.MenuTabItem;
import com.prinebex.wealth.bean.vo.MenutTabRightButton;
import com.prinebex.wealth.popup.RightMenuPopup;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.widget.layout.ScrollSwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TabFragment extends BaseWebFragment {

    /**
     * Argument keys read in onCreate.
     */
    public static final String EXTRA_MENU_ITEM = "KEY_ITEMN";
    public static final String EXTRA_HAS_LOGO = "HAS_LOGO";

    /**
     * Chooses between the logo layout and the title text in initData.
     */
    private boolean hasLogo;
    private MenuTabItem menuItem;
    /**
     * Last seen login state, compared against Session.hasToken() to detect a change.
     */
    private boolean loggedIn;
    private RightMenuPopup popupMenu;
    /**
     * 顶部右侧2个按钮
     */
    private TextView rightButtonText;
    private ImageView rightButtonIcon;
    private View logoLayout;
    private TextView titleText;
    /**
     * 下拉刷自定义控件
     */
    protected ScrollSwipeRefreshLayout refreshLayout;

    /**
     * 根据登录用户匹配不同的右侧button
     */
    private ArrayList<MenutTabRightButton> loggedInButtons, anonymousButtons;
    /**
     * 当前fragment实例是否可见
     */
    private boolean visibleToUser;
    /**
     * Overlay holding a snapshot of the WebView while the tab is hidden.
     */
    private ImageView cacheImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.wbf_fragment_tab);
    }

    @Override
    void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is read, and both popup lists stay null.
        if (getArguments() != null) {
            this.hasLogo = getArguments().getBoolean(EXTRA_HAS_LOGO, false);
            this.menuItem = (MenuTabItem) getArguments().getSerializable(EXTRA_MENU_ITEM);
            assert menuItem != null;
            this.url = menuItem.getLink();
            this.autoLoad = StringUtil.isTrue(menuItem.getPreloading());
            // Splitting needs only menuItem, so it runs here before views exist;
            // refreshRightButtons needs views and waits for initData.
            splitRightButtons();
        }
    }

    /**
     * Hides both top views, then shows each button flagged as top whose needs-login flag equals
     * loggedIn. Several matches can leave both the icon and the text visible, with later matches
     * overwriting earlier ones.
     */
    private void refreshRightButtons() {
        if (menuItem != null && menuItem.getNavRightButtons() != null && !menuItem.getNavRightButtons().isEmpty()) {
            rightButtonText.setVisibility(View.GONE);
            rightButtonIcon.setVisibility(View.GONE);
            for (MenutTabRightButton rightButton : menuItem.getNavRightButtons()) {
                if (!StringUtil.isTrue(rightButton.getIsTop())) {
                    continue;
                } else if (StringUtil.isTrue(rightButton.getIsNeedLogged()) != loggedIn) {
                    continue;
                }
                // Unboxes the CLICKED tag, which initData sets to false first. Before any click, a
                // button with both iconPri and icon shows iconPri and keeps icon in URL_IMG for
                // onClick to swap in.
                if (!(boolean) rightButtonIcon.getTag(R.id.CLICKED)
                        && !TextUtils.isEmpty(rightButton.getIconPri())) {
                    loadImage(rightButtonIcon, rightButton.getIconPri());
                    rightButtonIcon.setVisibility(View.VISIBLE);
                    rightButtonIcon.setTag(R.id.URL, rightButton.getLink());
                    rightButtonIcon.setTag(R.id.URL_IMG, rightButton.getIcon());
                } else if (!TextUtils.isEmpty(rightButton.getIcon())) {
                    loadImage(rightButtonIcon, rightButton.getIcon());
                    rightButtonIcon.setVisibility(View.VISIBLE);
                    rightButtonIcon.setTag(R.id.URL, rightButton.getLink());
                } else {
                    rightButtonText.setText(rightButton.getTitle());
                    rightButtonText.setVisibility(View.VISIBLE);
                    rightButtonText.setTag(R.id.URL, rightButton.getLink());
                }
            }
        }

    }

    @Override
    public void initViews() {
        super.initViews();

        cacheImage = (ImageView) findView(R.id.imageCache);

        rightButtonText = (TextView) findView(R.id.tvButton);
        rightButtonIcon = (ImageView) findView(R.id.imgButton);
        logoLayout = findView(R.id.layoutLogo);
        titleText = (TextView) findView(R.id.tvTitle);

        refreshLayout = (ScrollSwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    }

    @Override
    public void initData() {
        super.initData();
        // Enabled so setUserVisibleHint can copy the page into cacheImage when the tab is hidden.
        webView.setDrawingCacheEnabled(true);
        this.loggedIn = Session.hasToken();

        rightButtonText.setOnClickListener(this);
        rightButtonIcon.setOnClickListener(this);
        // Must be set before refreshRightButtons unboxes this tag.
        rightButtonIcon.setTag(R.id.CLICKED, false);
        logoLayout.setOnClickListener(this);
        refreshRightButtons();

        if (this.hasLogo) {
            logoLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            logoLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }

        refreshLayout.setEnabled(true);
        refreshLayout.setViewGroup(getRootView());
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == logoLayout) {
            // Logo taps are forwarded to DeveloperActicity.tapToOpen.
            DeveloperActicity.tapToOpen(getContext());

        } else if (view == rightButtonText || view == rightButtonIcon) {
            // From now on refreshRightButtons picks the plain icon over iconPri.
            rightButtonIcon.setTag(R.id.CLICKED, true);

            showRightMenu(view);

            // Only the iconPri case sets URL_IMG, so the text view and plain icons give null here
            // and the image is left alone.
            String urlImg = (String) view.getTag(R.id.URL_IMG);
            if (!TextUtils.isEmpty(urlImg)) {
                loadImage(rightButtonIcon, urlImg);
            }
        }
    }

    /**
     * Checks Session directly rather than loggedIn. An empty popup list makes the tap open the
     * tapped view's own URL tag. Otherwise the matching non-top buttons are shown as a popup.
     */
    private void showRightMenu(View view) {
        if (Session.hasToken()) {
            if (loggedInButtons.isEmpty()) {
                navigate((String) view.getTag(R.id.URL));
            } else {
                showPopup(loggedInButtons);
            }
        } else {
            if (anonymousButtons.isEmpty()) {
                navigate((String) view.getTag(R.id.URL));
            } else {
                showPopup(anonymousButtons);
            }
        }
    }

    private void showPopup(ArrayList<MenutTabRightButton> items) {
        // Created once and reused; each tap replaces its data, and it is anchored to the icon even
        // when the text was tapped.
        if (popupMenu == null) {
            popupMenu = new RightMenuPopup(getActivity());
        }
        popupMenu.setData(items);
        popupMenu.toggle(rightButtonIcon);
    }

    @Override
    public void setPageTitle(CharSequence title) {
        super.setPageTitle(title);
        titleText.setText(title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Order: tab match, then login URL, then the base check. This always returns true, so when
        // the base does not handle the URL this fragment navigates to it itself.
        String tab = MenuTabManager.getInstance().matchLink(url);
        if (!TextUtils.isEmpty(tab)) {
            EventBus.getDefault().post(new EventTab(tab));
            if (getActivity() instanceof WebActivity) {
                dismiss();
            }
        } else if (isLoginUrl(url)) {
            // Goes through the override below, so nothing opens while the tab is hidden.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                    AppConstants.REQUEST_LOGIN);
        } else if (!super.shouldOverrideUrlLoading(url)) {
            navigate(url);
        }
        return true;
    }

    @Override
    public void handleCustomMessage(int command, Object... params) {
        // Hides the overlay and releases both drawing caches.
        if (command == AppConstants.CLEAR_CACHE_IMAGE) {
            this.cacheImage.setVisibility(View.GONE);
            this.cacheImage.setImageBitmap(null);
            this.cacheImage.destroyDrawingCache();
            this.webView.destroyDrawingCache();
        } else {
            super.handleCustomMessage(command, params);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for the startActivity guards below.
        this.visibleToUser = isVisibleToUser;
        if (webView != null) {
            if (isVisibleToUser) {
                // The overlay is removed by a message delivered 100 ms later, not right away.
                sendDelayedArgs(100, AppConstants.CLEAR_CACHE_IMAGE);
                refreshLoginState();
            } else {
                // Copies the current page into the overlay while hidden.
                cacheImage.setImageBitmap(webView.getDrawingCache());
                cacheImage.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks login on every return to this screen.
        refreshLoginState();
    }

    /**
     * 登录状态变化，重置部分UI
     */
    public void refreshLoginState() {
        // Acts only on a change. For example, going from false to true reloads the page and
        // rebuilds the top button; the popup lists need no rebuild because their split does not
        // depend on login state.
        if (this.loggedIn != Session.hasToken()) {
            this.loggedIn = Session.hasToken();
            reloadUrl();
            refreshRightButtons();
        }
    }

    /**
     * Top buttons are skipped because refreshRightButtons handles them; the rest go by their
     * needs-login flag. Lists are cleared first, so repeated calls do not duplicate entries.
     */
    private void splitRightButtons() {
        if (menuItem.getNavRightButtons() != null) {
            if (anonymousButtons == null) {
                anonymousButtons = new ArrayList<>();
            }
            if (loggedInButtons == null) {
                loggedInButtons = new ArrayList<>();
            }
            anonymousButtons.clear();
            loggedInButtons.clear();

            for (MenutTabRightButton rightButton : menuItem.getNavRightButtons()) {
                if (StringUtil.isTrue(rightButton.getIsTop())) {
                    continue;
                }
                if (StringUtil.isTrue(rightButton.getIsNeedLogged())) {
                    loggedInButtons.add(rightButton);
                } else {
                    anonymousButtons.add(rightButton);
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (webView != null) {
            hideLoading();
            // Loads the url field, set from the menu link in onCreate, not the WebView's current
            // URL.
            sendMessageWithArgs(AppConstants.LOAD_URL, url);
        }
    }


    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);
        // Only non-tab pages are marked stopped.
        if (TextUtils.isEmpty(MenuTabManager.getInstance().matchLink(url))) {
            webView.setStatus(WebStatus.STOP);
        }
    }

    private void loadImage(ImageView imageView, String url) {
        if (url.startsWith("asset:///")) {
            try {
                InputStream in = getActivity().getAssets().open(url.replace("asset:///", ""));
                imageView.setImageDrawable(Drawable.createFromStream(in, url));
                in.close();
            } catch (IOException e) {
                // ignore
            }
        } else {
            Glide.with(getActivity())
                    .load(url)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Starts are dropped silently while hidden, so a preloaded tab in the background cannot
        // open screens.
        if (visibleToUser) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (visibleToUser) {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
