/*
 * Wallet request body naming one FundCorg; FUND_CORG stays null until setFUND_CORG is called.
 */
package com.prinebex.wealth.bean.req;

import com.vallalor.common.bean.req.BaseReqData;
import com.prinebex.wealth.bean.em.FundCorg;

/**
 * 我的钱包-请求参数
 */
public class WalletReqData extends BaseReqData {
    private FundCorg FUND_CORG;

    public FundCorg getFUND_CORG() {
        return FUND_CORG;
    }

    public void setFUND_CORG(FundCorg FUND_CORG) {
        this.FUND_CORG = FUND_CORG;
    }
}
