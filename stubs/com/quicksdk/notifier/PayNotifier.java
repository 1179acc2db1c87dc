// Stand-in for QuickSDK's PayNotifier (not rebuilt).
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String cpOrderId, String sdkUserID, String extrasParams);

    void onFailed(String cpOrderId, String errMsg, String extension);

    void onCancel(String cpOrderId);
}
