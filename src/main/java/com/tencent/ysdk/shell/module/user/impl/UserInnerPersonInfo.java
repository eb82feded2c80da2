package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A profile as the SDK stores it: the platform's picture URL kept whole, and the small, middle and
 * large pictures derived from it.
 */
public class UserInnerPersonInfo extends PersonInfo {
    public String pictureURL = "";

    /**
     * QQ picture URLs end in a size (40, 100); WX ones in a size after the last "/" (46, 132, 0).
     */
    public void setPicURLs(ePlatform platform, String url) {
        pictureURL = url == null ? "" : url;
        if (pictureURL.length() == 0) {
            pictureSmall = "";
            pictureMiddle = "";
            pictureLarge = "";
            return;
        }
        String base = pictureURL;
        int slash = base.lastIndexOf('/');
        if (slash >= 0 && slash < base.length() - 1 && base.substring(slash + 1).matches("\\d+")) {
            base = base.substring(0, slash + 1);
        } else if (!base.endsWith("/")) {
            base = base + "/";
        }
        if (platform == ePlatform.WX) {
            pictureSmall = base + "46";
            pictureMiddle = base + "96";
            pictureLarge = base + "132";
        } else {
            pictureSmall = base + "40";
            pictureMiddle = base + "40";
            pictureLarge = base + "100";
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&pictureURL=" + pictureURL + "&pictureSmall=" + pictureSmall
                + "&pictureMiddle=" + pictureMiddle + "&pictureLarge=" + pictureLarge;
    }
}
