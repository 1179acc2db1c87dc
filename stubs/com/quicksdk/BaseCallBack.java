// Stand-in for QuickSDK's callback of its extended functions (not rebuilt).
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
