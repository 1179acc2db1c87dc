// Stand-in for QuickSDK's Payment (billing, not rebuilt): logs the order and always answers unpaid.
package com.quicksdk;

import static com.quicksdk.QuickSDK.TAG;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.*;

public class Payment {
    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    /**
     * Opens no payment screen and fails every order as unpaid, unlike QuickSDK.
     */
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(TAG, "pay " + orderInfo + " " + roleInfo + ": unpaid");
        QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
    }
}
