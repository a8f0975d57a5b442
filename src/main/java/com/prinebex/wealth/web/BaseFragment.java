/*
 * Base fragment that routes UI work through one Handler on the main thread. Public methods such as
 * showLoading, hideLoading, showError and sendMessageWithArgs only enqueue messages; handleMessage
 * later shows the loading overlay, hides it and the error view, fills the error view, or passes a
 * command and its arguments to the subclass's handleCustomMessage. Subclasses inflate through
 * inflateLayout, which calls initViews at once; onActivityCreated creates the handler and then
 * calls initData. Between onStart and onStop it is registered on EventBus, where an EventRefresh
 * calls onRefresh on the main thread.
 */
package com.prinebex.wealth.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.prinebex.wealth.R;
import com.prinebex.wealth.bean.vo.EventRefresh;
import com.prinebex.wealth.utils.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 * 包含：加载动画、错误视图、消息处理
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback,View.OnClickListener {

    private ViewGroup rootView;
    private View loadingView;
    private View errorView;
    /**
     * Created in onActivityCreated; every send and cancel method dereferences it, so none of them
     * may be called before then.
     */
    private Handler handler;

    @Nullable
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, @LayoutRes int resource ) {
        // Not attached to container, because the fragment manager adds the returned view;
        // initViews runs next so subclasses can look up views in rootView.
        rootView = (ViewGroup) inflater.inflate(resource, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler(this);
        initData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // COMMAND messages carry the subclass command in arg1 and its argument array in obj;
        // sendMessageWithArgs(5) with no extra arguments still sends an empty Object[], so the
        // second branch runs with zero params.
        if (msg.what == AppConstants.COMMAND) {
            if (msg.obj == null) {
                handleCustomMessage(msg.arg1);
            } else {
                handleCustomMessage(msg.arg1, (Object[]) msg.obj);
            }
        } else if (msg.what == AppConstants.HIDE_LOADING) {
            hideLoadingViews();
        } else if (msg.what == AppConstants.SHOW_LOADING) {
            showFullLoading();
        } else if (msg.what == AppConstants.SHOW_ERROR) {
            Object[] obj = (Object[]) msg.obj;
            showErrorView((String) obj[0], (View.OnClickListener) obj[1]);
        }
        return true;
    }

    /**
     * 数据刷新时的动画
     */
    public void showLoading() {
        sendMessageWhat(AppConstants.SHOW_LOADING);
    }

    private void showFullLoading() {
        if (loadingView == null) {
            loadingView = findView(R.id.layoutFullLoading);
        }
        // Any running animation is cleared first, so a repeated SHOW_LOADING restarts the spin
        // from the beginning.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        View img = loadingView.findViewById(R.id.img);
        img.clearAnimation();
        img.startAnimation(animation);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏数据刷新动画
     */
    public void hideLoading() {
        sendMessageWhat(AppConstants.HIDE_LOADING);
    }

    private void hideLoadingViews() {
        // Hiding also clears a visible error view, so a successful load after an error removes
        // both overlays.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            View view = loadingView.findViewById(R.id.img);
            view.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void showError(String error, View.OnClickListener clickListener) {
        Object[] params = new Object[]{error, clickListener};
        sendMessageWithObj(AppConstants.SHOW_ERROR, params);
    }

    private void showErrorView(String error, View.OnClickListener clickListener) {
        // The retry listener is attached only on the first lookup, so later calls change the text
        // but keep the first listener.
        if (errorView == null) {
            errorView = findView(R.id.layoutError);
            View view = findView(R.id.butRefresh);
            view.setOnClickListener(clickListener);
        }
        ((TextView) errorView.findViewById(R.id.tvError)).setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    public View findView(@IdRes int resId) {
        // Returns null until inflateLayout has set rootView.
        return rootView != null ? rootView.findViewById(resId) : null;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefresh event) {
        onRefresh();
    }

    public void sendMessageWithArgs(int command, Object... params) {
        // All custom commands share the COMMAND what and differ only in arg1.
        sendMessageWithObjArg(AppConstants.COMMAND, params, command);
    }

    public void sendDelayedArgs(int delay, int command, Object... params) {
        sendDelayedMessage(delay, AppConstants.COMMAND, params, command);
    }

    /**
     * 撤回消息
     */
    public void cancelMessages(int what) {
        // Removes every pending message with this what; cancelling COMMAND drops all queued custom
        // commands whatever their arg1.
        handler.removeMessages(what);
    }

    public abstract void initViews();

    public abstract void initData();

    public abstract void handleCustomMessage(int command, Object... params);

    public void sendMessageWithArg(int what, int arg) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg;
        msg.sendToTarget();
    }

    public void sendMessageWhat(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.sendToTarget();
    }

    public void sendMessageWithObj(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    public void sendMessageWithObjArg(int what, Object obj, int arg) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg;
        msg.sendToTarget();
    }

    public void sendDelayedMessage(int delay, int what, Object obj, int arg) {
        // Built directly rather than obtained; sendMessageDelayed sets this handler as its target.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg;
        handler.sendMessageDelayed(msg, delay);
    }

    public abstract void onRefresh();
}
