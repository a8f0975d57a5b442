/*
 * Share-channel request carrying only the chosen channel's key.
 */
package com.prinebex.wealth.bean.req;

import com.vallalor.common.bean.em.ShareChannels;
import com.vallalor.common.bean.req.BaseReqData;

public class PromotionChannelsReqData extends BaseReqData {

   private String shareToType;

    /**
     * Copies channels.getKey() once; a null channels throws NullPointerException.
     */
    public PromotionChannelsReqData(ShareChannels channels){
        shareToType = channels.getKey();
    }

    public String getShareToType(){
        return shareToType;
    }
}
