/*
 * Presents a four-target share sheet and shares a ShareMediaItem through ShareHelper on the chosen
 * channel. A click records the channel on the item. If the item is still empty, the dialog asks
 * the server for promotion text, title, link and image for that channel, and onResult fills the
 * item and posts the share to the UI thread. If the item already has content, it is shared at once
 * and the dialog is dismissed. The item is held by reference, so the caller's object is modified.
 */
package com.prinebex.wealth.share;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallalor.common.bean.em.ShareChannels;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.bean.vo.ShareMediaItem;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.net.RespListener;
import com.vallalor.common.net.ShareHelper;
import com.prinebex.wealth.R;
import com.prinebex.wealth.bean.req.PromotionChannelsReqData;
import com.prinebex.wealth.bean.resp.PromotionChannelsResp;
import com.prinebex.wealth.service.WealthRequestManager;

public class ShareDialog extends BaseDialog implements View.OnClickListener, RespListener {
    private View qzoneView;
    private View circleView;
    private View wxView;
    private View weiboView;
    /**
     * Package-visible so ShareRunnable can read it after the server response has filled it.
     */
    ShareMediaItem shareItem;

    public ShareDialog(@NonNull Activity activity, @NonNull ShareMediaItem item) {
        super(activity, R.style.dialog);
        setContentView(R.layout.wbf_dialog_share);
        // Zero decor padding and WRAP_CONTENT in both directions make the window as large as the
        // share layout, not the theme's default width.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        qzoneView = findViewById(R.id.vQzone);
        circleView = findViewById(R.id.vCircle);
        wxView = findViewById(R.id.vWX);
        weiboView = findViewById(R.id.vWeibo);

        qzoneView.setOnClickListener(this);
        circleView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        shareItem = item;
    }

    /**
     * Display is skipped only when an owner activity is set and already finishing; with no owner
     * the dialog is shown.
     */
    @Override
    public void show() {
        // getContext() is the theme wrapper; the activity is the owner the constructor set.
        if (getOwnerActivity() != null) {
            if (getOwnerActivity().isFinishing()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        // A click on any view other than the four targets leaves data null and the channel
        // unchanged; with an empty item the request is then skipped.
        PromotionChannelsReqData data = null;
        if (v == wxView) {
            data = new PromotionChannelsReqData(ShareChannels.WEIXIN);
            shareItem.setChannel(ShareChannels.WEIXIN);
        } else if (v == circleView) {
            data = new PromotionChannelsReqData(ShareChannels.WEIXIN_CIRCLE);
            shareItem.setChannel(ShareChannels.WEIXIN_CIRCLE);
        } else if (v == weiboView) {
            data = new PromotionChannelsReqData(ShareChannels.SINA);
            shareItem.setChannel(ShareChannels.SINA);
        } else if (v == qzoneView) {
            data = new PromotionChannelsReqData(ShareChannels.QZONE);
            shareItem.setChannel(ShareChannels.QZONE);
        }
        if (shareItem.isEmpty()) {
            requestPromotion(data);
        } else {
            ShareHelper.getInstance().share(activity, shareItem);
            dismiss();
        }
    }

    private void requestPromotion(PromotionChannelsReqData data) {
        if (data != null) {
            // The reply comes back through onResult on this dialog, which is passed as the
            // listener.
            BaseReq req = new BaseReq(WealthRequestManager.PROMOTION_CHANNELS, data);
            req.setEncoding("GBK");
            RequestExecutor.getInstance().newTask(activity, req, this);
        }
    }

    @Override
    public boolean onResult(BaseResp resp) {
        // On success the response is cast to PromotionChannelsResp, so it must answer the
        // promotion-channels request sent above; on failure the server's message is toasted via
        // the UI thread.
        if (resp.isOk()) {
            PromotionChannelsResp promotionResp = (PromotionChannelsResp) resp;
            shareItem.setContent(promotionResp.getRSP_SHARETOMSG());
            shareItem.setTitle(promotionResp.getRSP_SHARETOTITLE());
            shareItem.setUrl(promotionResp.getRSP_SHARETOURL());
            shareItem.setPicUrl(promotionResp.getRSP_IMGURL());
            activity.runOnUiThread(new ShareRunnable(this));
        } else {
            showToast(resp.getMsgInfo());
        }
        return false;
    }
}
