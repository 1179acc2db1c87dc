// Stand-in for QuickSDK's User (not rebuilt): login signs in a local stand-in account; role info is logged.
package com.quicksdk;

import static com.quicksdk.QuickSDK.TAG;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.*;

import java.util.UUID;

public class User {
    private static final User instance = new User();
    UserInfo userInfo;

    public static User getInstance() {
        return instance;
    }

    /**
     * Signs in at once with no login screen, and never fails or cancels.
     */
    public void login(Activity activity) {
        userInfo = new UserInfo("10001", UUID.randomUUID().toString());
        Log.i(TAG, "login " + userInfo.getUID());
        QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i(TAG, "setGameRoleInfo " + (isCreate ? "new role " : "role ") + roleInfo);
    }
}
