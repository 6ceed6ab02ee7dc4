// Stand-in for the Tencent QQ open SDK's IUiListener (not served by any registry).
package com.tencent.tauth;

/**
 * Outcome of a QQ request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
