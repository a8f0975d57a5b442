/*
 * Base screen for the app's activities. It copies the stored token into Session on creation and
 * makes a Handler bound to this activity. UI work goes through that Handler's queue and is carried
 * out in handleMessage: the loading spinner, the error panel, the share dialog and subclass
 * commands. Each setContentView overload runs findViews and then bindListeners. The lock flow is
 * chained through onActivityResult: a successful verification opens lock setup, and a successful
 * setup reloads the JS of the current web fragment.
 */
package com.prinebex.wealth.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.common.activity.CommonBaseActivity;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.bean.vo.ShareMediaItem;
import com.vallalor.common.net.RespListener;
import com.vallalor.common.util.Session;
import com.prinebex.wealth.Application;
import com.prinebex.wealth.R;
import com.prinebex.wealth.lock.LockActivity;
import com.prinebex.wealth.lock.LockSetupActivity;
import com.prinebex.wealth.lock.LockState;
import com.prinebex.wealth.share.ShareDialog;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.utils.DataKeeper;
import com.prinebex.wealth.web.BaseFragment;
import com.prinebex.wealth.web.BaseWebFragment;

public abstract class BaseActivity extends CommonBaseActivity implements Handler.Callback, View.OnClickListener, RespListener {

    /**
     * Both views are looked up lazily the first time they are shown, so a subclass layout that
     * shows them must contain layoutFullLoading (with an img child) and layoutError (with tvError
     * and butRefresh).
     */
    private View errorView, loadingView;
    /**
     * Created in onCreate, and every send, post and cancel method uses it, so none of them may be
     * called before onCreate has run.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is set before any subclass code runs, so requests made from a subclass
        // onCreate already carry it.
        Session.setToken(DataKeeper.getToken(this));
        // Created on the main thread in onCreate, so it uses the main looper, and every message
        // sent through it lands in handleMessage.
        handler = new Handler(this);
        // 小米机型：取消半透明状态栏，并将状态栏着色为黑色。
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses find their views in findViews and wire them in bindListeners, so both run
        // after the layout is set and in this order.
        super.setContentView(layoutResID);
        findViews();
        bindListeners();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findViews();
        bindListeners();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        findViews();
        bindListeners();
    }

    public abstract void findViews();

    public abstract void bindListeners();

    @Override
    protected void onPause() {
        super.onPause();
        // Records the moment the screen last left the foreground in the static
        // LockState.startTime, shared by all activities.
        LockState.startTime = System.currentTimeMillis();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showShareDialog(ShareMediaItem mediaItem) {
        // Showing the dialog is deferred to handleMessage, so it is created on the handler's
        // thread.
        Message msg = handler.obtainMessage();
        msg.what = AppConstants.MSG_SHOW_SHARE;
        msg.obj = mediaItem;
        msg.sendToTarget();
    }

    public void verifyLock() {
        // If a lock record exists, the user must verify it first, with issetpass set to true.
        // Otherwise setup starts directly. Both results return through onActivityResult.
        if (DataKeeper.getLock(this) != null) {// 账户存在锁记录
            Intent intent = new Intent(this, LockActivity.class);
            intent.putExtra("issetpass", true);
            startActivityForResult(intent, AppConstants.REQUEST_VERIFY_LOCK);
        } else {// 不存在
            startActivityForResult(new Intent(this, LockSetupActivity.class), AppConstants.REQUEST_SETUP_LOCK);
        }
    }

    // ------------------------------- 消息处理 -----------------------------------

    public abstract void onCommand(int command, Object... params);

    /**
     * onActivityResult uses this fragment after a successful lock setup; null skips that step.
     */
    public abstract BaseFragment getCurrentFragment();

    @Override
    public boolean handleMessage(Message msg) {
        // A command message holds the command id in arg1 and the params array in obj. A null obj
        // calls onCommand with empty params.
        if (msg.what == AppConstants.MSG_COMMAND) {
            if (msg.obj == null)
                onCommand(msg.arg1);
            else
                onCommand(msg.arg1, (Object[]) msg.obj);
        } else if (msg.what == AppConstants.MSG_HIDE_LOADING) {
            hideLoadingView();
        } else if (msg.what == AppConstants.MSG_SHOW_LOADING) {
            showLoadingView();
        } else if (msg.what == AppConstants.MSG_SHOW_ERROR) {
            // showError builds obj as a two-element array: the text first, then the refresh
            // listener.
            Object[] objs = (Object[]) msg.obj;
            showErrorView((String) objs[0], (View.OnClickListener) objs[1]);
        } else if (msg.what == AppConstants.MSG_SHOW_SHARE) {
            new ShareDialog(this, (ShareMediaItem) msg.obj).show();
        }
        // Returns true for every what, including unknown ones, so no message is passed on.
        return true;
    }

    @Override
    public boolean onResult(BaseResp resp) {
        // By default no response is handled here; false leaves it to other handling.
        return false;
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        sendMessage(AppConstants.MSG_SHOW_LOADING);
    }

    // Message消息--显示加载动画
    private void showLoadingView() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.layoutFullLoading);
        }
        // The animation is reloaded and the old one cleared on each call, so the spin restarts
        // from the beginning even if it was already running.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        View img = loadingView.findViewById(R.id.img);
        img.clearAnimation();
        img.startAnimation(rotate);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载动画
     */
    public void hideLoading() {
        sendMessage(AppConstants.MSG_HIDE_LOADING);
    }

    // Message消息--隐藏加载动画
    private void hideLoadingView() {
        // The hide message also hides a visible error panel, so one MSG_HIDE_LOADING clears both
        // overlays.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.findViewById(R.id.img).clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示网络没数据
     */
    public void showError(String error, View.OnClickListener clickListener) {
        Object[] args = {error, clickListener};
        Message msg = handler.obtainMessage();
        msg.what = AppConstants.MSG_SHOW_ERROR;
        msg.obj = args;
        msg.sendToTarget();
    }

    // Message消息--显示网络没数据
    private void showErrorView(String errorText, View.OnClickListener clickListener) {
        // The refresh listener is attached only on the first call; later calls change only the
        // text.
        if (errorView == null) {
            errorView = findViewById(R.id.layoutError);
            findViewById(R.id.butRefresh).setOnClickListener(clickListener);
        }
        ((TextView) errorView.findViewById(R.id.tvError)).setText(errorText);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConstants.REQUEST_VERIFY_LOCK) {
            if (resultCode == RESULT_OK) {
                // A successful verification leads straight into setup, so the lock can only be
                // changed after the current one is verified.
                startActivityForResult(new Intent(this, LockSetupActivity.class), AppConstants.REQUEST_SETUP_LOCK);
            }
        } else if (requestCode == AppConstants.REQUEST_SETUP_LOCK) {
            // The fragment is notified only when setup succeeded and it is a BaseWebFragment.
            if (resultCode == RESULT_OK && getCurrentFragment() != null) {// 通知前台Fragment操作
                if (getCurrentFragment() instanceof BaseWebFragment) {
                    ((BaseWebFragment) getCurrentFragment()).getJsMethod().loadJs();
                }
            }
        } else {
            // All other request codes go to the superclass handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().onActivityResumed();
    }

    /**
     * 通过Handler发送command
     * */
    public void sendCommand(int what, Object... params) {
        // Example: sendCommand(5, "a") sends MSG_COMMAND with arg1 5 and obj {"a"}, and
        // handleMessage then calls onCommand(5, "a").
        sendMessageWithObjArg(AppConstants.MSG_COMMAND, params, what);
    }

    /**
     * 延迟发送command
     * 
     * delay的单位毫秒
     * */
    public void sendCommandDelayed(int delay, int what, Object... params) {
        // Unlike sendCommand, this uses a new Message and sendMessageDelayed.
        postMessageDelayed(delay, AppConstants.MSG_COMMAND, params, what);
    }

    /**
     * 取消消息
     * */
    public void cancelMessages(int what) {
        // Matches on what only. Since every command shares MSG_COMMAND and keeps its id in arg1,
        // cancelMessages(MSG_COMMAND) drops all pending commands at once.
        handler.removeMessages(what);
    }

    public void sendMessageWithArg(int what, int arg) {
        Message m = handler.obtainMessage();
        m.what = what;
        m.arg1 = arg;
        m.sendToTarget();
    }

    /** 发送一个消息 */
    public void sendMessage(int what) {
        Message m = handler.obtainMessage();
        m.what = what;
        m.sendToTarget();
    }

    /** 发送一个消息，并且携带obj */
    public void sendMessageWithObj(int what, Object obj) {
        Message m = handler.obtainMessage();
        m.what = what;
        m.obj = obj;
        m.sendToTarget();
    }

    /**
     * The general form behind sendCommand: what selects the branch in handleMessage, and arg and
     * obj carry the data.
     */
    public void sendMessageWithObjArg(int what, Object obj, int arg) {
        Message m = handler.obtainMessage();
        m.what = what;
        m.obj = obj;
        m.arg1 = arg;
        m.sendToTarget();
    }

    /**
     * delayed is in milliseconds.
     */
    public void postMessageDelayed(int delayed, int what, Object obj, int arg) {
        Message m = new Message();
        m.what = what;
        m.obj = obj;
        m.arg1 = arg;
        handler.sendMessageDelayed(m, delayed);
    }
}
