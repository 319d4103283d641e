// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: the listener
// that its login, user-info and share calls answer through.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
