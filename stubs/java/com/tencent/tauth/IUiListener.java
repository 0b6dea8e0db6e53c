// Stand-in for the QQ open SDK's IUiListener: told how a login, user-info or share call ended,
// always on the main thread.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError error);
}
