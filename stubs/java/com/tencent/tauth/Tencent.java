// Stand-in for the QQ SDK's Tencent entry class: holds the app id, no QQ session is ever opened.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void logout(Context context) {
    }
}
