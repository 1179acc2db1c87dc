// Stand-in for QuickSDK's SwitchAccountNotifier (not rebuilt).
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo user);

    void onFailed(String errMsg, String extension);

    void onCancel();
}
