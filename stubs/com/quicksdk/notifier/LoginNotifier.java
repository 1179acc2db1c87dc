// Stand-in for QuickSDK's LoginNotifier (not rebuilt).
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo user);

    void onFailed(String errMsg, String extension);

    void onCancel();
}
