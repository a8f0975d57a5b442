// Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareListener): told by ShareAction.share()
// whether the share was handed on to the system share chooser.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);
}
