/*
 * Robolectric tests of cqh5 against the QuickSDK and EgretGameEngine classes, with a loopback
 * HotUpdateServer started before each test and stopped after. Results are read from what those
 * classes log under the QuickSDK, EgretGameEngine, cqh5 and json tags, from the engine's options
 * and view taken by reflection, and from shadows of permissions, dialogs and the main looper. The
 * After step also returns the SDK's exit-dialog flag and cqh5's static UseCustomHotUpdate to the
 * values the other tests expect.
 */
package org.egret.java.cqh5;

import static org.egret.java.cqh5.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.quicksdk.*;

import hotupdate.HotUpdateServer;

import java.io.File;
import java.net.*;
import java.util.*;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Single-quoted JSON, which org.json's parser accepts; ROLE_INFO is the same role as the SDK's
     * GameRoleInfo prints it.
     */
    private static final String ROLE = "{'roleId':3,'job':1,'name':'Hero','level':10,'vipLevel':2,'money':50,'power':900,"
            + "'guildId':4,'guildName':'Guild','serverId':9,'serverName':'S9','createTime':'1700'}";
    /**
     * The map in the order cqh5 sets it; values ROLE lacks, such as gameRoleGender and
     * partyRoleName, are filled in by cqh5 itself.
     */
    private static final String ROLE_INFO = "{serverID=9, serverName=S9, gameRoleName=Hero, gameRoleID=3, gameBalance=50, "
            + "vipLevel=2, gameUserLevel=10, partyName=Guild, roleCreateTime=1700, partyId=4, gameRoleGender=男, "
            + "gameRolePower=900, partyRoleId=1, partyRoleName=无, professionId=1, profession=无, friendlist=无}";
    private HotUpdateServer server;

    @Before
    public void startServer() throws Exception {
        server = new HotUpdateServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // backKey turns the channel dialog on and directLoad turns custom hot update off; both are
        // undone here.
        QuickSDK.getInstance().setShowExitDialog(false);
        ReflectionHelpers.setStaticField(cqh5.class, "UseCustomHotUpdate", true);
    }

    // an update server that does not answer keeps the loading screen up
    private static ServerSocket silentServer() throws Exception {
        // Port 0 picks a free port and nothing ever accepts, so the hot update's request hangs and
        // the loading view stays for the checks.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Overrides the port HotUpdateServer set, sending requests here; it is not restored, and
        // the next startServer sets it again.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        return silent;
    }

    private static HashMap<String, Object> options(cqh5 activity) {
        // The options map cqh5 handed to the engine, read from its private field.
        return ReflectionHelpers.getField(engine(activity), "options");
    }

    private static String shown(cqh5 activity) {
        // The first child of the content view, which is the engine's TextView once the game runs.
        return ((TextView) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0)).getText().toString();
    }

    @Test
    public void startInitsTheSdkOnThePermissionAnswerOrAtOnceWhenGranted() throws Exception {
        try (ServerSocket silent = silentServer()) {
            cqh5 activity = Robolectric.buildActivity(cqh5.class).setup().get();
            assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            // The hot update is still waiting on the silent server, so the loading bar is up.
            assertNotNull(activity.findViewById(R.id.bar));
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // The SDK is not initialised until the permission answer arrives.
            assertFalse(log("QuickSDK").contains("init "));
            activity.onRequestPermissionsResult(1, PERMISSIONS, GRANTED);
            assertTrue(log("QuickSDK").contains("init YOUR_PRODUCT_CODE"));

            // With both permissions granted beforehand, no request is made and init runs during
            // setup; splitting on the phrase gives 3 parts for its 2 occurrences.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            cqh5 granted = Robolectric.buildActivity(cqh5.class).setup().get();
            assertNull(shadowOf(granted).getLastRequestedPermission());
            assertEquals(3, log("QuickSDK").split("init YOUR_PRODUCT_CODE").length);
        }
    }

    @Test
    public void hotUpdateInstallsOnlyAnotherPackageAndRunsTheInstalledOneWhenTheServerIsDown() throws Exception {
        cqh5 activity = Robolectric.buildActivity(cqh5.class).setup().get();
        ProgressBar bar = activity.findViewById(R.id.bar);
        waitForGame(activity);
        // Version 1 is downloaded fully; the game sees the unpacked files, listed sorted, and the
        // update_url from the server.
        assertEquals(100, bar.getProgress());
        assertEquals("Egret game cqh5: local game [main.min.js, manifest.json]", shown(activity));
        assertEquals("http://hotupdate.example/updateFeel/resource/", options(activity).get("egret.runtime.updateUrl"));

        // A file added to the unpacked game survives a start with the same code_url but not one
        // with a new package, since install deletes the game folder first.
        File marker = new File(activity.getFilesDir(), "egret/cqh5/game/marker");
        marker.createNewFile();
        startGame();
        assertTrue(marker.exists());
        // code_url now names game_code_2.zip, which differs from the saved answer.
        server.setVersion(2);
        startGame();
        assertFalse(marker.exists());

        // With the server down, the request fails and the saved version 2 answer gives the same
        // update URL and files.
        server.stop();
        cqh5 offline = startGame();
        assertEquals(shown(activity), shown(offline));
        assertEquals(options(activity), options(offline));
        assertTrue(log("cqh5").contains("hot update failed"));
    }

    @Test
    public void directLoadRunsTheBundledPackageBehindAGameLoadingView() {
        // With the flag false, the options name the bundled game_code_111.zip as loader and
        // publish zip with an empty update URL, and the game shows without any waiting.
        ReflectionHelpers.setStaticField(cqh5.class, "UseCustomHotUpdate", false);
        cqh5 activity = Robolectric.buildActivity(cqh5.class).setup().get();
        assertEquals(Map.of("egret.runtime.egretRoot", new File(activity.getFilesDir(), "egret").getAbsolutePath(),
                "egret.runtime.gameId", "cqh5", "egret.runtime.loaderUrl", "game_code_111.zip",
                "egret.runtime.updateUrl", "", "egret.runtime.publishZip", "game_code_111.zip"), options(activity));
        GameLoadingView loadingView = ReflectionHelpers.getField(engine(activity), "loadingView");
        assertNotNull(loadingView.findViewById(R.id.bar));
        // Six interfaces, exactly the six callAndroid names these tests call: Login, Pay,
        // CreateRole, EnterGame, LevelUp and VipUp.
        assertEquals(6, ReflectionHelpers.<HashMap<?, ?>>getField(engine(activity), "runtimeInterfaces").size());
        assertEquals("Egret game cqh5: game_code_111.zip", shown(activity));
    }

    @Test
    public void loginHandsTheAccountToTheGameAndChecksTheRealName() throws Exception {
        cqh5 activity = startGame();
        // Set before login, since the login parameters carry Extend's device ID, read from
        // ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        engine(activity).callRuntimeInterface("callAndroidLogin", "");
        // uid joins the SDK uid 10001 with channel type 999; the token is User.login's random
        // UUID, 36 characters.
        assertTrue(log("EgretGameEngine").matches("(?s).*callJsLoginParam \\{\"uid\":\"10001_999\",\"channelUid\":\"10001\","
                + "\"chId\":999,\"token\":\"[-0-9a-f]{36}\",\"deviceID\":\"device-1\",.*"));
        // The real-name check's answer, holding the SDK uid, appears under the json tag.
        assertTrue(log("json").contains("\"uid\":\"10001\""));
    }

    @Test
    public void payHandsTheOrderToPaymentAndALackingFieldIsLogged() throws Exception {
        cqh5 activity = startGame();
        // The game's pay message names roleName and roleLevel instead of ROLE's name and level and
        // adds the order; cqh5 makes goodsID and extrasParams from itemId 7, amount and price from
        // price 6, and goodsDesc as gem_6.
        engine(activity).callRuntimeInterface("callAndroidPay", ROLE.replace("'name'", "'roleName'")
                .replace("'level'", "'roleLevel'").replace("{", "{'itemId':7,'name':'gem','orderId':'o-1','price':6,"));
        assertTrue(log("QuickSDK").contains("pay {cpOrderID=o-1, goodsName=gem, count=1, amount=6.0, goodsID=7, "
                + "goodsDesc=gem_6, price=6.0, extrasParams=7} " + ROLE_INFO + ": unpaid"));

        // Without the order fields cqh5 logs an error instead of paying: still one pay line, as
        // splitting gives 2 parts, and the activity stays open.
        engine(activity).callRuntimeInterface("callAndroidPay", "{'itemId':7}");
        assertTrue(log("cqh5").contains("callAndroidPay error."));
        assertEquals(1, log("QuickSDK").split("pay ").length - 1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void roleReportsReachTheSdkAndBadJsonIsLogged() throws Exception {
        EgretGameEngine engine = engine(startGame());
        for (String report : new String[] {"callAndroidCreateRole", "callAndroidEnterGame", "callAndroidLevelUp", "callAndroidVipUp"})
            engine.callRuntimeInterface(report, ROLE);
        // CreateRole reaches setGameRoleInfo as a new role, the other three as an existing one,
        // all with the same role info.
        assertTrue(log("QuickSDK").endsWith("new role " + ROLE_INFO + ("\nsetGameRoleInfo role " + ROLE_INFO).repeat(3) + "\n"));

        engine.callRuntimeInterface("callAndroidVipUp", "{");
        // The parse error is logged under cqh5 with the interface name instead of reaching the
        // engine.
        assertTrue(log("cqh5").contains("callAndroidVipUp error."));
    }

    @Test
    public void logoutAndSwitchAccountReachTheGame() throws Exception {
        startGame();
        // The SDK's own logout and switch events are played through the notifiers cqh5 registered;
        // cqh5 passes them on with an empty message.
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(null);
        assertTrue(log("EgretGameEngine").endsWith("callEgretInterface callGameExit \ncallEgretInterface callSwitchAccount \n"));
    }

    @Test
    public void backKeyAsksBeforeExitingThroughTheSdk() throws Exception {
        cqh5 activity = startGame();
        // Keys other than back are left unhandled.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before isFinishing is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(log("EgretGameEngine").endsWith("game_engine_onStop\n"));

        // With the channel's own exit dialog, back leads straight to finishing, with no button to
        // press.
        QuickSDK.getInstance().setShowExitDialog(true);
        cqh5 channelDialog = startGame();
        channelDialog.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(channelDialog.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndOnceInitedTheEngine() throws Exception {
        ActivityController<cqh5> controller;
        try (ServerSocket silent = silentServer()) {
            // Pause and resume happen while the hot update is blocked; closing the socket then
            // fails it, and with nothing installed the game lists null files.
            controller = Robolectric.buildActivity(cqh5.class).setup().pause().resume();
        }
        waitForGame(controller.get());
        controller.pause().resume().stop().restart().newIntent(new Intent()).get().onActivityResult(1, 0, null);
        controller.destroy();
        // Only the pause and resume after init reach the engine; stop and destroy are not passed
        // to it.
        assertEquals("game_engine_init Egret game cqh5: local game null\ngame_engine_onPause\ngame_engine_onResume\n",
                log("EgretGameEngine"));
        // The SDK receives each later lifecycle step in activity order.
        assertTrue(log("QuickSDK").endsWith("onStop\nonRestart\nonStart\nonNewIntent\nonActivityResult 1\nonDestroy\n"));
    }
}
