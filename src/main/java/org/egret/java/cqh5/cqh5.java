/*
 * Hosts an Egret game engine inside an Android activity and bridges it to QuickSDK for login,
 * payment, role reporting and exit. onCreate initializes the SDK once permissions are granted or
 * requested, builds the engine, and then either loads the bundled code package directly or shows a
 * loading view and hands control to HotUpdate, with runGameAfterHotUpdate doing the engine setup
 * later. Calls from the game arrive through named runtime interfaces registered in setInterfaces,
 * and sendPay and sendReport turn them into SDK calls. SDK notifiers push results back to the game
 * through callEgretInterface. The engineInited flag is shared state that keeps lifecycle and exit
 * code away from the engine until game_engine_init has run.
 */
package org.egret.java.cqh5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.File;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;

public class cqh5 extends Activity {
    protected static final String TAG = "cqh5";
    // 渠道控制
    // 是否使用自定义的方式进行热更新
    private static boolean UseCustomHotUpdate = true;
    // 引擎根目录名
    private static final String EGRET_ROOT = "egret";
    // 打包在应用内的游戏代码包
    private static final String EGRET_PUBLISH_ZIP = "game_code_111.zip";
    
    /**
     * Created in onCreate on both paths, but initialized either there or in runGameAfterHotUpdate,
     * so its view and lifecycle methods are only valid once engineInited is true.
     */
    private EgretGameEngine gameEngine;
    private String egretRoot;
    private String gameId;
    /**
     * loaderUrl and updateUrl are read by getGameOptions, so they must be set, by setLoaderUrl or
     * runGameAfterHotUpdate, before the options are built.
     */
    private String loaderUrl;
    private String updateUrl;
    private boolean bUsingPlugin = false;
    /**
     * Becomes true only after game_engine_init, and onPause, onResume and exitGame check it before
     * they call into the engine.
     */
    private boolean engineInited = false;
    /**
     * Stays null on the direct-load path; it is only assigned when UseCustomHotUpdate is true.
     */
    private HotUpdate hotUpdate = null;
    
    // quick sdk
    private static final String ProductCode = "YOUR_PRODUCT_CODE";
    private static final String ProductKey = "YOUR_PRODUCT_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 横竖屏设置
        QuickSDK.getInstance().setIsLandScape(false);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setNotifier();
        try {
            // SDK init runs here only when both permissions are already granted; otherwise request
            // code 1 is used and onRequestPermissionsResult performs the init once the user
            // answers.
            if (ContextCompat.checkSelfPermission(cqh5.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(cqh5.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Sdk.getInstance().init(this, ProductCode, ProductKey);
            } else {
                ActivityCompat.requestPermissions(cqh5.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {

            // If the permission check throws, the same request is made, so the init still happens
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(cqh5.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Runs whether or not init has happened yet, because on the request path the permission
        // answer comes back asynchronously.
        Sdk.getInstance().onCreate(this);

        egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "cqh5";

        gameEngine = new EgretGameEngine();

        // On the hot-update path the engine is created but not initialized here, so engineInited
        // stays false until runGameAfterHotUpdate runs.
        if (UseCustomHotUpdate == true) {
            // 先显示加载界面, 由HotUpdate进行更新
            setContentView(R.layout.loading_view);
            hotUpdate = new HotUpdate(this, gameId);
            hotUpdate.doLoadGame();
            // The progress bar comes from the loading_view layout set just above, so it can only
            // be looked up after setContentView.
            ProgressBar progressBar = findViewById(R.id.bar);
            hotUpdate.setProgressBar(progressBar);
        } else {
            // 由引擎直接加载游戏代码包
            setLoaderUrl(0);
            
            // setLoaderUrl(0) has just made loaderUrl the bundled zip name and updateUrl empty,
            // and getGameOptions reads those fields, so this order matters.
            HashMap<String, Object> options = getGameOptions();
            gameEngine.game_engine_set_options(options); // 项目相关配置
            gameEngine.game_engine_set_loading_view(new GameLoadingView(this)); //加载时显示
            
            setInterfaces();                       // 设置相关接口
            gameEngine.game_engine_init(this);           // 初始化
            
            // Set after init so that lifecycle callbacks arriving during init do not reach the
            // engine.
            engineInited = true;
            
            View gameEngineView = gameEngine.game_engine_get_view(); // 获得游戏view
            setContentView(gameEngineView);              // 显示游戏view
        }
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK is initialized whatever the user chose, so a denied permission does not block
        // init.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Sdk.getInstance().init(this, ProductCode, ProductKey);
        } else {
            Sdk.getInstance().init(this, ProductCode, ProductKey);
        }
    }

    /**
     * Mirrors the direct-load branch of onCreate, but clears loaderUrl and takes updateUrl from
     * the caller before building options, then registers the interfaces, inits the engine and
     * swaps the loading view for the game view.
     */
    public void runGameAfterHotUpdate(String _updateUrl) {
        loaderUrl = "";
        updateUrl = _updateUrl;
        HashMap<String, Object> options = getGameOptions();
        gameEngine.game_engine_set_options(options); // 项目相关配置
        
        setInterfaces();
        gameEngine.game_engine_init(this);           // 初始化
        
        engineInited = true;
        
        View gameEngineView = gameEngine.game_engine_get_view(); // 获得游戏view
        setContentView(gameEngineView);              // 显示游戏view
    }
    
    /**
     * Registers six named entry points that the game code calls into; each catches any exception
     * and only logs it, so a bad message never propagates back into the engine. In both paths it
     * runs before game_engine_init.
     */
    private void setInterfaces() {
        gameEngine.setRuntimeInterface("callAndroidLogin",
            new IRuntimeInterface() {
                @Override
                    public void callback(String message) {
                    try {
                        User.getInstance().login(cqh5.this);
                    } catch (Exception e) {
                        Log.e(TAG, "callAndroidLogin error. ", e);
                    }
                }
            });
        
        gameEngine.setRuntimeInterface("callAndroidPay",
            new IRuntimeInterface() {
                @Override
                    public void callback(String message) {
                    try {
                        sendPay(message);
                    } catch (Exception e) {
                        Log.e(TAG, "callAndroidPay error. ", e);
                    }
                }
            });
        
        
        // Role creation is the only report sent with isCreate true; entering the game, level-up
        // and VIP-up all report with false.
        gameEngine.setRuntimeInterface("callAndroidCreateRole",
            new IRuntimeInterface() {
                @Override
                    public void callback(String message) {
                    try {
                        sendReport(true, message);
                    } catch (Exception e) {
                        Log.e(TAG, "callAndroidCreateRole error. ", e);
                    }
                }
            });
        
        gameEngine.setRuntimeInterface("callAndroidEnterGame",
            new IRuntimeInterface() {
                @Override
                    public void callback(String message) {
                    try {
                        sendReport(false, message);
                    } catch (Exception e) {
                        Log.e(TAG, "callAndroidEnterGame error. ", e);
                    }
                }
            });
        
        
        gameEngine.setRuntimeInterface("callAndroidLevelUp",
            new IRuntimeInterface() {
                @Override
                    public void callback(String message) {
                    try {
                        sendReport(false, message);
                    } catch (Exception e) {
                        Log.e(TAG, "callAndroidLevelUp error. ", e);
                    }
                }
            });
        
        gameEngine.setRuntimeInterface("callAndroidVipUp",
            new IRuntimeInterface() {
                @Override
                    public void callback(String message) {
                    try {
                        sendReport(false, message);
                    } catch (Exception e) {
                        Log.e(TAG, "callAndroidVipUp error. ", e);
                    }
                }
            });
    }
    
    /**
     * Builds the engine option map from the current field values, so it reflects whatever
     * setLoaderUrl or runGameAfterHotUpdate last stored; for example, on the direct path loaderUrl
     * is EGRET_PUBLISH_ZIP and updateUrl is empty.
     */
    private HashMap<String, Object> getGameOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        
        // 下面这些参数会影响热更新，修改需谨慎
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        
        options.put("egret.runtime.loaderUrl", loaderUrl);
        options.put("egret.runtime.updateUrl", updateUrl);

        options.put("egret.runtime.publishZip", EGRET_PUBLISH_ZIP);
        
        return options;
    }
    
    /**
     * Selects where the engine loads code from: mode 1 sets remote loader and update addresses,
     * mode 2 clears both, and any other value, such as the 0 used in onCreate, points loaderUrl at
     * the bundled zip with no update URL.
     */
    private void setLoaderUrl(int mode) {
        switch(mode) {
        case 1:
            loaderUrl = "http://hotupdate.example/updateFeel/hotupdate.php";
            updateUrl =  "http://hotupdate.example/updateFeel";
            break;
        case 2:
            loaderUrl = "";
            updateUrl =  "";
            break;
        default:
            loaderUrl = EGRET_PUBLISH_ZIP;
            updateUrl =  "";
            break;
        }
    }
    
    // 目前只有这两个状态要调用游戏引擎的方法而已.
    @Override
    public void onPause() {
        // The SDK is paused in all cases, but the engine only once it has been initialized.
        super.onPause();
        
        Sdk.getInstance().onPause(this);
        
        if (engineInited)
            gameEngine.game_engine_onPause();
    }
    
    @Override
    public void onResume() {
        // Same guard as onPause: the engine is resumed only after initialization.
        super.onResume();
        
        Sdk.getInstance().onResume(this);
        
        if (engineInited)
            gameEngine.game_engine_onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as handled, so the default back action that would finish the
        // activity never runs; other keys fall through to the superclass result.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the SDK supplies its own exit dialog, exit is called directly; otherwise a
                // local confirm dialog asks first, and cancelling it does nothing.
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit(this);
                } else {
                    new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Exiting is finished by the ExitNotifier registered in setNotifier,
                            // whose success calls exitGame.
                            Sdk.getInstance().exit(cqh5.this);
                        }
                    }).setNegativeButton("取消", null).show();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * onStart through onActivityResult each call the superclass first and then forward the same
     * event to the SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Installs the SDK result callbacks. Only login, logout, switch account and exit act on their
     * results; the init and pay callbacks, and every failure and cancel case, are left empty.
     */
    private void setNotifier() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String errMsg, String extension) {

            }
        });
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(final UserInfo user) {

                //QuickSDK返回的id与channelId一起组合成userId
                int channelId=Extend.getInstance().getChannelType();
                // The channel number is appended to the SDK user id; for example, UID "123" on
                // channel 5 gives "123_5", while channelUid keeps the bare "123".
                String uid=user.getUID()+"_"+channelId;
                String channelUid=user.getUID();
                String token=user.getToken();
                String deviceID=Extend.getInstance().getDeviceID(cqh5.this);
                // Built by string concatenation into a JSON object whose string fields are quoted
                // and whose chId is a bare number; channel is fixed at 1001 and appVersion at
                // "0.1".
                String param="{\"uid\":\""+uid+"\",\"channelUid\":\""+channelUid+"\",\"chId\":"+channelId+",\"token\":\""+token+"\",\"deviceID\":\""+deviceID+"\",\"channel\":1001,\"appVersion\":\"0.1\"}";
                gameEngine.callEgretInterface("callJsLoginParam", param);
                //验证实名
                verifyRealName();
            }

            @Override
            public void onFailed(String errMsg, String extension) {

            }

            @Override
            public void onCancel() {

            }

        });
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

            @Override
            public void onSuccess() {
                // A logout reported by the SDK is passed to the game as callGameExit with an empty
                // payload.
                gameEngine.callEgretInterface("callGameExit", "");
            }

            @Override
            public void onFailed(String errMsg, String extension) {

            }
        });
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            @Override
            public void onSuccess(UserInfo user) {
                // The new user's details are not passed on; the game only gets an empty
                // callSwitchAccount signal.
                gameEngine.callEgretInterface("callSwitchAccount", "");
            }

            @Override
            public void onFailed(String errMsg, String extension) {

            }

            @Override
            public void onCancel() {

            }
        });
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

            @Override
            public void onSuccess(String cpOrderId, String sdkUserID, String extrasParams) {

            }

            @Override
            public void onFailed(String cpOrderId, String errMsg, String extension) {

            }

            @Override
            public void onCancel(String cpOrderId) {

            }
        });
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // This is the only place exitGame is reached, so both back-key routes end here
                // once the SDK confirms exit.
                exitGame();
            }

            @Override
            public void onFailed(String msg, String ext) {
            }
        });
    }
    
    /**
     * Stops the engine only when it was initialized, then finishes the activity.
     */
    private void exitGame(){
        if (engineInited)
            gameEngine.game_engine_onStop();
        finish();
    }
    
    /**
     * Parses the game's JSON message and reports the role to the SDK. Every listed key is
     * required: getInt and getString throw a JSONException when a key is missing or of the wrong
     * type, and the calling interface catches it and logs it.
     */
    private void sendReport(boolean isCreate,String message) throws Exception {
        JSONObject jo = new JSONObject(message);
        int roleId = jo.getInt("roleId");
        int job = jo.getInt("job");
        String name = jo.getString("name");
        int level = jo.getInt("level");
        int vipLevel = jo.getInt("vipLevel");
        int money = jo.getInt("money");
        int power = jo.getInt("power");
        int guildId = jo.getInt("guildId");
        String guildName = jo.getString("guildName");
        int serverId = jo.getInt("serverId");
        String serverName = jo.getString("serverName");
        String createTime=jo.getString("createTime");
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // Numeric fields are turned into strings by concatenating them with an empty string, since
        // GameRoleInfo takes string values; a serverId of 7 becomes "7".
        gameRoleInfo.setServerID(serverId + "");
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(name);
        gameRoleInfo.setGameRoleID(roleId + "");
        gameRoleInfo.setGameBalance(money + "");
        gameRoleInfo.setVipLevel(vipLevel + "");
        gameRoleInfo.setGameUserLevel(level + "");
        gameRoleInfo.setPartyName(guildName);
        gameRoleInfo.setRoleCreateTime(createTime); //创建角色的时间
        gameRoleInfo.setPartyId(guildId + "");
        // Gender, party role and profession name are fixed values, not taken from the message.
        gameRoleInfo.setGameRoleGender("男");
        gameRoleInfo.setGameRolePower(power + "");
        gameRoleInfo.setPartyRoleId("1"); //工会的角色id
        gameRoleInfo.setPartyRoleName("无"); //工会的角色名称
        gameRoleInfo.setProfessionId(job + "");
        gameRoleInfo.setProfession("无"); //职业名称
        gameRoleInfo.setFriendlist("无"); //好友关系列表
        User.getInstance().setGameRoleInfo(this, gameRoleInfo, isCreate);
    }

    /**
     * Requires the same role fields as sendReport, with roleName and roleLevel in place of name
     * and level, plus itemId, name, orderId and price; a missing key throws and the callAndroidPay
     * handler logs it, so no payment starts.
     */
    private void sendPay(String message)throws Exception{
        JSONObject jo = new JSONObject(message);
        int itemId = jo.getInt("itemId");
        String itemName = jo.getString("name");
        String orderId = jo.getString("orderId");
        int price = jo.getInt("price");
        int roleId = jo.getInt("roleId");
        String roleName = jo.getString("roleName");
        int roleLevel = jo.getInt("roleLevel");
        int vipLevel = jo.getInt("vipLevel");
        int money = jo.getInt("money");
        int power = jo.getInt("power");
        int guildId = jo.getInt("guildId");
        String guildName = jo.getString("guildName");
        String createTime=jo.getString("createTime");
        int job = jo.getInt("job");
        int serverId = jo.getInt("serverId");
        String serverName = jo.getString("serverName");
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId + "");
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setGameRoleID(roleId + "");
        gameRoleInfo.setGameBalance(money + "");
        gameRoleInfo.setVipLevel(vipLevel + "");
        gameRoleInfo.setGameUserLevel(roleLevel + "");
        gameRoleInfo.setPartyName(guildName);
        gameRoleInfo.setRoleCreateTime(createTime); //创建角色的时间
        gameRoleInfo.setPartyId(guildId + "");
        gameRoleInfo.setGameRoleGender("男");
        gameRoleInfo.setGameRolePower(power + "");
        gameRoleInfo.setPartyRoleId("1"); //工会的角色id
        gameRoleInfo.setPartyRoleName("无"); //工会的角色名称
        gameRoleInfo.setProfessionId(job + "");
        gameRoleInfo.setProfession("无"); //职业名称
        gameRoleInfo.setFriendlist("无"); //好友关系列表
        // Each order is for one item, and both amount and price are set to the message price.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(orderId);
        orderInfo.setGoodsName(itemName);
        orderInfo.setCount(1);
        orderInfo.setAmount(price);
        orderInfo.setGoodsID(itemId + "");
        // For example, an item named "Gem" with price 6 gets the description "Gem_6", and its
        // itemId is also sent as the extras parameter.
        orderInfo.setGoodsDesc(itemName + "_" + price);
        orderInfo.setPrice(price);
        orderInfo.setExtrasParams(itemId + "");
        Payment.getInstance().pay(this, orderInfo, gameRoleInfo);
    }
    
    /**
     * Posts the real-name check to the UI thread, so the login callback returns without waiting
     * for it.
     */
    private void verifyRealName() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                
                // 105: 实名认证功能
                if (Extend.getInstance().isFunctionSupported(105)){
                    // The function is only called after isFunctionSupported confirms it for the
                    // current channel.
                    Extend.getInstance().callFunctionWithParamsCallBack(cqh5.this, 105, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... objects) {
                            if (objects != null && objects.length > 0) {
                                // The first result object is cast to JSONObject and only logged;
                                // nothing is sent back to the game, and a failure is ignored.
                                JSONObject json = (JSONObject) objects[0];
                                Log.d("json", "==========" + json.toString());
                            }
                        }

                        @Override
                        public void onFailed(Object... objects) {

                        }
                    });
                }
            }
        });
    }
    
    /**
     * Callback type passed to setRuntimeInterface; each implementation receives the message string
     * the game sends with that named call.
     */
    private interface IRuntimeInterface {
        public void callback(String message);
    }
}
