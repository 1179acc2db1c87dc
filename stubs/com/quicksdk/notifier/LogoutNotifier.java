// Stand-in for QuickSDK's LogoutNotifier (not rebuilt).
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String errMsg, String extension);
}
