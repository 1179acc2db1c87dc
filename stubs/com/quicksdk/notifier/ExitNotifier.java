// Stand-in for QuickSDK's ExitNotifier (not rebuilt).
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String errMsg, String extension);
}
