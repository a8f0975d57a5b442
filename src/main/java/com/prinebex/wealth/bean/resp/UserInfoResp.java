/*
 * Response type with no members beyond those of BaseResp.
 */
package com.prinebex.wealth.bean.resp;

import com.vallalor.common.bean.resp.BaseResp;

public class UserInfoResp extends BaseResp {
}
