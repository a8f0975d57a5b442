/*
 * Closed set of fund-company codes; WalletReqData carries one in its FUND_CORG field.
 */
package com.prinebex.wealth.bean.em;

/**
 * 基金公司
 */
public enum FundCorg {
    REDH,
    JF,
    YK,
    DAYJJ,
    FG,
    ZL,
    JXBANK
}
