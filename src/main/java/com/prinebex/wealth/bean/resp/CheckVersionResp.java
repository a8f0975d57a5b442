/*
 * Response bean of the version check: update flag, version text and download url, all held as
 * Strings.
 */
package com.prinebex.wealth.bean.resp;

import com.vallalor.common.bean.resp.BaseResp;

/**
 * 版本检查：updateFlag 0 不更新，1 可选更新，2 强制更新
 */
public class CheckVersionResp extends BaseResp {

    /**
     * A String, so callers compare flag values as text, not as numbers.
     */
    private String updateFlag;
    private String versionDetail;
    /**
     * Plain url text, set and read as is.
     */
    private String downloadUrl;

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getVersionDetail() {
        return versionDetail;
    }

    public void setVersionDetail(String versionDetail) {
        this.versionDetail = versionDetail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
