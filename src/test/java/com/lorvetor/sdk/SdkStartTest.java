/*
 * Covers the SDK calls that need no login. These are start-up from the application, privacy
 * consent, the age tip, function codes, lifecycle forwarding, reward-ad checks, the splash screen,
 * runtime permissions and configuration changes. Tests run under Robolectric with the SDK's
 * application class, so SdkManager is already initialized when each test begins; several tests set
 * the plugin to null to reach the not-initialized paths. Callback results go into got or a local
 * list, and the main looper is idled or polled before they are checked.
 */
package com.lorvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvetor.sdk.agreement.PrivacyAgreementManager;
import com.lorvetor.sdk.api.OnFunctionListener;
import com.lorvetor.sdk.api.OnRewardVideoAdListener;
import com.lorvetor.sdk.api.SplashActivity;
import com.lorvetor.sdk.api.XwAdSDK;
import com.lorvetor.sdk.api.XwApplication;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.config.PrivacyConfig;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.dialog.PrivacyDialog;
import com.lorvetor.sdk.permission.OnPermissionListener;
import com.lorvetor.sdk.permission.PermissionActivity;
import com.lorvetor.sdk.plugin.MessageDialog;
import com.lorvetor.sdk.plugin.MuMuSDKPlugin;
import com.lorvetor.sdk.plugin.PluginFactory;
import com.netease.yofun.external.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/** The SDK jobs that need no login. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * The platform extra holding the requested permission names. answer() checks it on the request
     * and echoes it back in the result.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startFromManifestThenFromGameApplication() throws Exception {
        // The test application is the SDK's application class, so the SDK has already started
        // before any test code runs.
        assertTrue(app instanceof XwApplication);
        assertTrue(SdkManager.isInitialized());
        SDKConfig config = XwSDK.getSDKConfig();
        assertSame(config, XwSDK.getSdkConfig());
        // The configured server URL points at the local port the test server listens on.
        assertEquals("http://127.0.0.1:18080/sdk/", config.getServerUrl());
        AbsSDKPlugin plugin = SdkManager.getSdkPlugin();
        assertTrue(plugin instanceof MuMuSDKPlugin);
        assertSame(plugin, SdkManager.getSdkDelegate());
        assertEquals(100, XwSDK.getSDKVersionCode());
        assertEquals("1.0.0", XwSDK.getSDKVersionName());
        // registered with the hub: the hub's logout answer reaches the game through the plugin
        XwSDK.setOnSdkLogoutListener(msg -> got.add("logout"));
        // A hub logout reaches the game's logout listener through the plugin registered at
        // start-up.
        Api.getInstance().logout(SdkFlow.game());
        assertEquals(Arrays.asList("logout"), got);
        // a second start returns early; a game's own Application starts it once
        XwSDK.onApplicationCreate(app);
        assertSame(plugin, SdkManager.getSdkPlugin());
        SdkManager.setApplicationCreated(false);
        XwSDK.onApplicationCreate(app);
        assertTrue(SdkManager.isInitialized());
        assertNotSame(plugin, SdkManager.getSdkPlugin());
        assertThrows(IllegalArgumentException.class, () -> XwSDK.onApplicationCreate(null));
    }

    @Test
    public void privacyDialogAgree() {
        SdkManager.setSdkPlugin(new MuMuSDKPlugin(app) {
            public void onAgreePrivacy() {
                got.add("agree");
            }

            public void onAgreePrivacy(boolean first) {
                got.add("agree:" + first);
            }
        });
        Activity a = SdkFlow.game();
        List<Boolean> results = new ArrayList<>();
        // Two calls while the dialog is up show only one dialog, and the second call never gets an
        // answer, so results ends with a single true.
        XwSDK.showPrivacyDialog(a, results::add);
        XwSDK.showPrivacyDialog(a, results::add);
        idle();
        assertTrue(PrivacyDialog.sPrivacyShowing);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(PrivacyDialog.sPrivacyShowing);
        assertTrue(XwSDK.isAgreePrivacy());
        assertTrue(PrivacyAgreementManager.getInstance().isPrivacyAgreed());
        assertEquals(Arrays.asList(true), results);
        XwSDK.agreePrivacy();
        // The dialog's agree and the direct agreePrivacy each call both plugin hooks. The flag is
        // true for the dialog and false for the direct call.
        assertEquals(Arrays.asList("agree", "agree:true", "agree", "agree:false"), got);
        // already agreed: answered without a dialog
        results.clear();
        // Once agreed, the answer is true and the shown-dialog count stays 1.
        XwSDK.showPrivacyDialog(a, results::add);
        idle();
        assertEquals(Arrays.asList(true), results);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyDisagreeAndBeforeInit() {
        Activity a = SdkFlow.game();
        List<Boolean> results = new ArrayList<>();
        XwSDK.showPrivacyDialog(a, results::add);
        idle();
        // Disagree answers false, leaves consent unset and clears the showing flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(false), results);
        assertFalse(XwSDK.isAgreePrivacy());
        assertFalse(PrivacyDialog.sPrivacyShowing);
        // With no plugin, showPrivacyDialog neither shows a dialog nor answers.
        SdkManager.setSdkPlugin(null);
        XwSDK.showPrivacyDialog(a, results::add);
        idle();
        assertEquals(1, results.size());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ageTipFetchedOnceThenReused() {
        int before = configRequests();
        XwSDK.onResume(SdkFlow.game());
        // Event 2 shows no dialog. Event 1 fetches the age tip and shows it in a MessageDialog.
        XwSDK.onGameEvent(2, new Bundle());
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        XwSDK.onGameEvent(1, new Bundle());
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof MessageDialog);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本游戏适合16周岁以上的玩家。", shadowOf(first).getMessage().toString());
        first.dismiss();
        // A second event 1 shows a new dialog with the same text. The config request count rises
        // by exactly one overall, so the tip was reused.
        XwSDK.onGameEvent(1, new Bundle());
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("本游戏适合16周岁以上的玩家。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before + 1, configRequests());
    }

    /**
     * Counts /sdk/init/config entries in the server's request log. The log is shared across tests,
     * so callers compare before and after.
     */
    private static int configRequests() {
        return Collections.frequency(TestSupport.server().requests(), "/sdk/init/config");
    }

    @Test
    public void function802ByIntAndString() throws Exception {
        TestSupport.server();
        OnFunctionListener l = (ok, msg, data) -> got.add(ok + "|" + msg + "|" + data);
        // Code 802 given as an int and as a string both answer success with an empty message and
        // JSON data that has age_tip.
        XwSDK.function(802, new Hashtable<>(), l);
        XwSDK.function("802", new Hashtable<>(), l);
        TestSupport.idleUntil(() -> got.size() == 2);
        for (String r : got) {
            assertTrue(r.startsWith("true||{"));
            assertTrue(r.contains("\"age_tip\""));
        }
    }

    @Test
    public void functionUnknownCodeAndBeforeInit() {
        OnFunctionListener l = (ok, msg, data) -> got.add(ok + "|" + msg + "|" + data);
        // Unknown codes, numeric or not, fail with the code in the message. With no plugin, every
        // code fails with the not-initialized message. All three answers arrive without any
        // idling.
        XwSDK.function(999, null, l);
        XwSDK.function("abc", null, l);
        SdkManager.setSdkPlugin(null);
        XwSDK.function(802, null, l);
        assertEquals(Arrays.asList("false|不支持的功能码:999|null", "false|不支持的功能码:abc|null",
                "false|sdk还没初始化。|null"), got);
    }

    @Test
    public void lifecycleReachesPlugin() throws Exception {
        Activity a = SdkFlow.game();
        // onCreate records the current activity and shows a dialog.
        XwSDK.onCreate(a);
        assertSame(a, SdkManager.getCurrentActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        XwSDK.onStart(a);
        XwSDK.onRestart(a);
        XwSDK.onResume(a);
        XwSDK.onPause(a);
        XwSDK.onStop(a);
        XwSDK.onNewIntent(a, new Intent());
        XwSDK.onBackPressed(a);
        XwSDK.onActivityResult(a, 1, 0, null);
        XwSDK.onRequestPermissionsResult(a, 1, new String[0], new int[0]);
        XwSDK.setOnSdkLogoutListener(msg -> got.add("logout"));
        // After onDestroy a hub logout reaches no listener.
        XwSDK.onDestroy(a);
        Api.getInstance().logout(a);
        assertTrue("hub action unregistered", got.isEmpty());
        // A null activity is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> XwSDK.onResume(null));
        // Calls made off the main thread throw IllegalStateException. join makes the label visible
        // before the assert.
        Thread worker = new Thread(() -> {
            try {
                XwSDK.onResume(a);
            } catch (IllegalStateException e) {
                got.add("off main thread");
            }
        });
        worker.start();
        worker.join();
        assertEquals(Arrays.asList("off main thread"), got);
    }

    @Test
    public void rewardAdChecks() {
        Activity a = SdkFlow.game();
        OnRewardVideoAdListener l = (code, msg, extra) -> got.add(code + msg);
        // Logged out gives code -1 and one message. Logged in without privacy consent gives -1 and
        // another. With both in place, nothing reaches this listener.
        XwAdSDK.showRewardAd(a, 0, l);
        SdkManager.setUserInfo(new UserInfo("1", "t", "n"));
        XwAdSDK.showRewardAd(a, 0, l);
        PrivacyConfig.getInstance().setAgreed(true);
        XwAdSDK.showRewardAd(a, 0, l);
        // Clears the user so later tests start logged out.
        SdkManager.setUserInfo(null);
        assertEquals(Arrays.asList("-1当前未登录", "-1当前未同意隐私协议"), got);
        assertThrows(IllegalArgumentException.class, () -> XwAdSDK.showRewardAd(null, 0, l));
        // A negative ad index is rejected like a null activity.
        assertThrows(IllegalArgumentException.class, () -> XwAdSDK.showRewardAd(a, -1, l));
    }

    @Test
    public void splashOpensGameActivity() throws Exception {
        // create() only: a visible activity gets the log panel's animated button, whose idling moves the clock
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The splash content is a single image.
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertFalse(splash.isFinishing());
        // After 1.5 s of looper time the splash starts com.lorvetor.game.MainActivity and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("com.lorvetor.game.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // With a config built from "{}", the splash finishes during create. mCalled shows that
        // super.onCreate still ran, which Android requires of every activity.
        SdkManager.setSDKConfig(new SDKConfig("{}"));
        SplashActivity none = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(none.isFinishing());
        assertTrue("super.onCreate ran", ReflectionHelpers.getField(none, "mCalled"));
    }

    @Test
    public void runtimePermissions() {
        Activity a = SdkFlow.game();
        String[] camera = {Manifest.permission.CAMERA};
        OnPermissionListener l = new OnPermissionListener() {
            public void onPermissionGranted() {
                got.add("granted");
            }

            public void onPermissionDenied() {
                got.add("denied");
            }
        };
        // Already granted: the listener hears "granted" at once and no activity is started.
        shadowOf(app).grantPermissions(camera);
        PermissionActivity.checkAndRequestPermissions(a, camera, false, l);
        assertEquals(Arrays.asList("granted"), got);
        shadowOf(app).denyPermissions(camera);
        // Denied: PermissionActivity is started to ask the system, and a denial reports "denied"
        // and finishes it.
        PermissionActivity.checkAndRequestPermissions(a, camera, false, l);
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, SdkFlow.nextStarted()).setup().get();
        answer(p, camera, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("granted", "denied"), got);
        assertTrue(p.isFinishing());
        // forced: tip toast, asked again after 3 s, then granted
        PermissionActivity.checkAndRequestPermissions(a, camera, true, l);
        PermissionActivity f = Robolectric.buildActivity(PermissionActivity.class, SdkFlow.nextStarted()).setup().get();
        // A forced denial reports nothing yet. It shows the required-permission toast, keeps the
        // activity and asks again after 3 s.
        answer(f, camera, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(app.getResources().getIdentifier("xw_permission_required_tip", "string",
                app.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertEquals(2, got.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        answer(f, camera, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("granted", "denied", "granted"), got);
        assertTrue(f.isFinishing());
        // interrupted: empty results are no grant
        PermissionActivity.checkAndRequestPermissions(a, camera, false, l);
        PermissionActivity i = Robolectric.buildActivity(PermissionActivity.class, SdkFlow.nextStarted()).setup().get();
        // The cancelled request is the source of the fourth entry, "denied", in the list checked
        // below.
        shadowOf(i).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // forced, then granted in the settings before the retry
        PermissionActivity.checkAndRequestPermissions(a, camera, true, l);
        PermissionActivity s = Robolectric.buildActivity(PermissionActivity.class, SdkFlow.nextStarted()).setup().get();
        answer(s, camera, PackageManager.PERMISSION_DENIED);
        // The permission is granted before the 3 s retry. The retry then finds it held and reports
        // "granted" without another answer.
        shadowOf(app).grantPermissions(camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("granted", "denied", "granted", "denied", "granted"), got);
        assertTrue(s.isFinishing());
        // restored after the process was restarted, with no request pending
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).create(new Bundle()).get().isFinishing());
    }

    /** Answers the activity's pending permission request the way the system does. */
    private void answer(Activity activity, String[] permissions, int result) {
        // Checks that the pending request names exactly these permissions. The results array holds
        // one entry, so it fits the single-permission requests used here.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(permissions), Arrays.asList(ask.getStringArrayExtra(PERMISSION_NAMES)));
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void configurationChangeWithoutProxy() {
        // An empty proxy class name makes createProxyApplication return null. Configuration
        // changes still reach callbacks registered on the application.
        assertEquals("", XwSDK.getSDKConfig().getProxyApplicationClass());
        assertNull(PluginFactory.createProxyApplication(app));
        app.registerComponentCallbacks(new ComponentCallbacks() {
            public void onConfigurationChanged(Configuration c) {
                got.add("orientation " + c.orientation);
            }

            public void onLowMemory() {
            }
        });
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(c);
        assertEquals(Arrays.asList("orientation " + Configuration.ORIENTATION_LANDSCAPE), got);
    }
}
