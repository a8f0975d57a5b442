/*
 * Builds a wallet summary by firing nine asset requests per load, one per fund organization and
 * asset kind, and folding each response into a shared WalletItem as it arrives. load resets the
 * item and a pending counter. onResult receives every response, decrements that counter and adds
 * the parsed amount to the bucket chosen by the response key. When the counter runs out,
 * notifyLoaded sums the buckets and hands the item to the callback, so setCallback has to be
 * called before the last response arrives.
 */
package com.prinebex.wealth.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.net.RequestTask;
import com.vallalor.common.net.RespListener;
import com.vallalor.common.util.StringUtil;
import com.prinebex.wealth.bean.em.FundCorg;
import com.prinebex.wealth.bean.req.WalletReqData;
import com.prinebex.wealth.bean.resp.WalletResp;
import com.prinebex.wealth.bean.vo.WalletItem;

import java.util.ArrayList;
import java.util.List;

public class WalletAssetsLoader implements RespListener {
    private Context context;
    private WalletLoadCallback callback;
    private WalletItem walletItem;
    private int pendingCount;
    private List<RequestTask> requests;

    public WalletAssetsLoader(@NonNull Context context) {
        this.context = context;
        walletItem = new WalletItem();
        requests = new ArrayList<>();
    }

    public synchronized void load() {
        // Cancelling the previous batch and cleaning the item first keeps amounts from an earlier
        // load from being added twice.
        cancelRequests();
        walletItem.clean();
        requests.add(requestFixedAssets(FundCorg.REDH));
        requests.add(requestFixedAssets(FundCorg.JF));
        requests.add(requestCurAssets(FundCorg.YK));
        requests.add(requestCurAssets(FundCorg.FG));
        requests.add(requestCurAssets(FundCorg.DAYJJ));
        requests.add(requestFundAssets(FundCorg.FG));
        requests.add(requestFundAssets(FundCorg.ZL));
        requests.add(requestFundAssets(FundCorg.DAYJJ));
        requests.add(requestBankAssets(FundCorg.JXBANK));
        // This is set only after every task exists. Because onResult is synchronized on the same
        // object, a response delivered on another thread waits until this line has run. The count
        // here is 9: two fixed, three current, three fund and one bank request.
        pendingCount = requests.size();
    }

    public void cancelRequests() {
        for (RequestTask task : requests) {
            task.cancel();
        }
        requests.clear();
    }

    /**
     * All four request builders differ only in the request key; each one asks for cached results
     * and GBK encoding and registers this loader as the listener.
     */
    private RequestTask requestFundAssets(FundCorg fundCorg) {
        WalletReqData reqData = new WalletReqData();
        reqData.setFUND_CORG(fundCorg);
        BaseReq baseReq = new BaseReq(WealthRequestManager.FUND_ORG_ASSETS, reqData);
        baseReq.setEnableCache(true);
        baseReq.setEncoding("GBK");
        return RequestExecutor.getInstance().newTask(context, baseReq, this);
    }

    private RequestTask requestCurAssets(FundCorg fundCorg) {
        WalletReqData reqData = new WalletReqData();
        reqData.setFUND_CORG(fundCorg);
        BaseReq baseReq = new BaseReq(WealthRequestManager.CUR_ORG_ASSETS, reqData);
        baseReq.setEnableCache(true);
        baseReq.setEncoding("GBK");
        return RequestExecutor.getInstance().newTask(context, baseReq, this);
    }

    private RequestTask requestFixedAssets(FundCorg fundCorg) {
        WalletReqData reqData = new WalletReqData();
        reqData.setFUND_CORG(fundCorg);
        BaseReq baseReq = new BaseReq(WealthRequestManager.FIXED_ORG_ASSETS, reqData);
        baseReq.setEnableCache(true);
        baseReq.setEncoding("GBK");
        return RequestExecutor.getInstance().newTask(context, baseReq, this);
    }

    private RequestTask requestBankAssets(FundCorg fundCorg) {
        WalletReqData reqData = new WalletReqData();
        reqData.setFUND_CORG(fundCorg);
        BaseReq baseReq = new BaseReq(WealthRequestManager.BANK_ORG_ASSETS, reqData);
        baseReq.setEnableCache(true);
        baseReq.setEncoding("GBK");
        return RequestExecutor.getInstance().newTask(context, baseReq, this);
    }

    @Override
    public synchronized boolean onResult(BaseResp baseResp) {
        // The count drops before the success check, so failed responses also move the batch toward
        // completion.
        pendingCount--;
        if (baseResp.isOk()) {
            WalletResp walletResp = (WalletResp) baseResp;
            // The response key picks the bucket: current assets add both amount and income, while
            // fixed, fund and bank assets add only their amount.
            if (WealthRequestManager.CUR_ORG_ASSETS.equals(baseResp.getKey())) {
                walletItem.addAmoutHQ(StringUtil.toNumber(walletResp.getRSP_TOTAL_AMT()).doubleValue());
                walletItem.addIncomeHQ(StringUtil.toNumber(walletResp.getRSP_IN_CM()).doubleValue());
            } else if (WealthRequestManager.FIXED_ORG_ASSETS.equals(baseResp.getKey())) {
                walletItem.addAmoutDQ(StringUtil.toNumber(walletResp.getRSP_TOTAL_AMT()).doubleValue());
            } else if (WealthRequestManager.FUND_ORG_ASSETS.equals(baseResp.getKey())) {
                walletItem.addAmoutJJ(StringUtil.toNumber(walletResp.getRSP_TOTAL_AMT()).doubleValue());
            } else if (WealthRequestManager.BANK_ORG_ASSETS.equals(baseResp.getKey())) {
                walletItem.addAmoutYH(StringUtil.toNumber(walletResp.getRSP_TOTAL_AMT()).doubleValue());
            }
        } else {
            // Failures with these two message codes are passed over silently. Any other failure
            // keeps the sums collected so far but sets a notice that part of the assets could not
            // be shown.
            if (!"PRD40146".equals(baseResp.getMsgCode()) && !"PRD40064".equals(baseResp.getMsgCode())) {
                walletItem.setMsg("因为系统升级，部分资产展示不完整");
            }
        }
        // Example: with 9 pending, the ninth response brings the count to 0 and triggers the
        // summary, whether or not the earlier responses succeeded.
        if (pendingCount <= 0) {
            notifyLoaded();
        }
        return true;
    }

    private void notifyLoaded() {
        // The total is the sum of the fixed, current, fund and bank amounts; current-asset income
        // is kept separately and is not added in.
        walletItem.setAmoutTotal(walletItem.getAmoutDQ() +
                walletItem.getAmoutHQ() +
                walletItem.getAmoutJJ() +
                walletItem.getAmoutYH());
        if (callback != null) {
            callback.onWalletLoaded(walletItem);
        }
    }

    public void setCallback(WalletLoadCallback callback) {
        this.callback = callback;
    }

    public interface WalletLoadCallback {
        void onWalletLoaded(WalletItem walletItem);
    }
}
