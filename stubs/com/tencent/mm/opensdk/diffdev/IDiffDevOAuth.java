/* Stand-in for the WX open library (not the real library): login by scanning a QR code with WX on another device. */
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature,
                 OAuthListener listener);

    boolean stopAuth();
}
