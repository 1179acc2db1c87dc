// Stand-in for QuickSDK, the sign-in, pay and exit service (not rebuilt): keeps the notifiers, so that its
// answers and its own events reach the app. Its classes log under "QuickSDK".
package com.quicksdk;

import android.util.Log;

import com.quicksdk.notifier.*;

public class QuickSDK {
    static final String TAG = "QuickSDK";
    private static final QuickSDK instance = new QuickSDK();
    private boolean showExitDialog = false;
    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;
    private LogoutNotifier logoutNotifier;
    private SwitchAccountNotifier switchAccountNotifier;

    public static QuickSDK getInstance() {
        return instance;
    }

    public void setIsLandScape(boolean isLandScape) { Log.i(TAG, "setIsLandScape " + isLandScape); }

    // whether the channel shows its own exit dialog: false unless a test sets it
    public boolean isShowExitDialog() { return showExitDialog; }
    public void setShowExitDialog(boolean showExitDialog) { this.showExitDialog = showExitDialog; }

    public void setInitNotifier(InitNotifier notifier) { initNotifier = notifier; }
    public void setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; }
    public void setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; }
    public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) { switchAccountNotifier = notifier; }
    public void setPayNotifier(PayNotifier notifier) { payNotifier = notifier; }
    public void setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; }

    // the events that the SDK starts by itself go to these
    public LogoutNotifier getLogoutNotifier() { return logoutNotifier; }
    public SwitchAccountNotifier getSwitchAccountNotifier() { return switchAccountNotifier; }
}
