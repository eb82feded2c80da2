/* Stand-in for the QQ sign-in library (not the real library): the sign-in page's answer. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
