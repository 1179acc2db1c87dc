// Stand-in for the Egret engine (renderer and script host, not rebuilt). Its view names the game: loaderUrl,
// or if that is "", the files of the local game in <egretRoot>/<gameId>/game. The game calls in through
// callRuntimeInterface; the rest is logged.
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";
    private HashMap<String, Object> options;
    private View loadingView;
    private final HashMap<String, Object> runtimeInterfaces = new HashMap<String, Object>();
    private TextView view;

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setRuntimeInterface(String name, Object runtimeInterface) {
        runtimeInterfaces.put(name, runtimeInterface);
    }

    public void callRuntimeInterface(String name, String message) throws Exception {
        Object runtimeInterface = runtimeInterfaces.get(name);
        if (runtimeInterface == null) {
            Log.w(TAG, "no runtime interface " + name);
            return;
        }
        Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(runtimeInterface, message);
    }

    public void callEgretInterface(String name, String message) {
        Log.i(TAG, "callEgretInterface " + name + " " + message);
    }

    /**
     * Unlike the real engine, which starts its runtime and loads the game's scripts, this stub
     * only builds a TextView naming the loader URL or the unpacked files.
     */
    public void game_engine_init(Context context) {
        String loaderUrl = (String) options.get("egret.runtime.loaderUrl");
        String game = loaderUrl;
        if (loaderUrl.isEmpty()) {
            String[] files = new File(options.get("egret.runtime.egretRoot") + "/"
                    + options.get("egret.runtime.gameId") + "/game").list();
            if (files != null)
                Arrays.sort(files);
            game = "local game " + Arrays.toString(files);
        }
        view = new TextView(context);
        view.setText("Egret game " + options.get("egret.runtime.gameId") + ": " + game);
        Log.i(TAG, "game_engine_init " + view.getText());
    }

    public View game_engine_get_view() {
        return view;
    }

    /**
     * These only log here; the real engine pauses, resumes or stops its runtime.
     */
    public void game_engine_onPause() { Log.i(TAG, "game_engine_onPause"); }
    public void game_engine_onResume() { Log.i(TAG, "game_engine_onResume"); }
    public void game_engine_onStop() { Log.i(TAG, "game_engine_onStop"); }
}
