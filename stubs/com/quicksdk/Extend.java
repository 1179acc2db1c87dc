// Stand-in for QuickSDK's Extend (not rebuilt): channel id, ANDROID_ID, and function 105, the real-name check.
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.quicksdk.entity.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    /**
     * Always 999 in this stub; the real SDK gives the type of the channel the build was packed
     * for.
     */
    public int getChannelType() {
        return 999;
    }

    public String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isFunctionSupported(int functionType) {
        return functionType == 105;
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, BaseCallBack callBack) {
        UserInfo user = User.getInstance().userInfo;
        if (functionType != 105 || user == null) {
            callBack.onFailed("not supported");
            return;
        }
        callBack.onSuccess(new JSONObject(Map.of("uid", user.getUID(), "realName", true)));
    }
}
