/*
 * Drives the game-facing SDK calls that need an account: login, logout, role reports, pay, account
 * switch, account deletion and exit. It checks both the listener callbacks and the requests that
 * reached the test server from TestSupport.server(). Login goes through SdkFlow, which answers the
 * account screens the SDK starts. Answers arrive through posted work, so tests either idle the
 * main looper once or use TestSupport.idleUntil until the expected callbacks appear in got. JUnit
 * builds a new instance for each test, and loggedOut clears the SDK user before each one.
 */
package com.lorvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.lorvetor.sdk.api.OnAccountSwitchListener;
import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.plugin.MuMuSDKPlugin;
import com.lorvetor.sdk.util.Messages;
import com.obbedex.services.core.MuMuContainerActivity;
import com.obbedex.services.external.hex.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The jobs that go through the account SDK's screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest {
    /**
     * Holds callback labels in arrival order so whole sequences can be compared. It is a
     * synchronized list so that adds from callbacks and reads in idleUntil predicates are
     * serialized.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * Shared pay listener. A failure is stored as "failed:" plus the SDK's message, so tests can
     * compare the exact failure text.
     */
    private final OnPayListener payListener = new OnPayListener() {
        public void onPaySuccess() {
            got.add("paid");
        }

        public void onPayFailed(String msg) {
            got.add("failed:" + msg);
        }
    };

    /**
     * Clears the user in SdkManager before every test, so each test starts logged out.
     */
    @Before
    public void loggedOut() {
        SdkManager.setUserInfo(null);
    }

    /**
     * Runs every task already due on the main looper, which is how posted UI work such as toasts
     * and dialogs becomes visible to the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because the toast is shown from posted work; then compares against the text of
     * the latest toast.
     */
    private static void assertToast(String text) {
        idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginBindsPhoneThenVerifiesAtSdkServer() {
        // Logs in with a phone bind. The asserts check the bind by ticket, that the SDK server
        // verified the same uid that is returned, the "sdk-" token prefix, and the name built as
        // "mumu" plus the uid, so uid 42 gives "mumu42".
        UserInfo user = SdkFlow.login(SdkFlow.game(), true);
        assertTrue(TestSupport.server().requests().contains("/account/bind_by_ticket"));
        assertEquals(TestSupport.server().lastFields("/sdk/user/verify").get("user_id"), user.getUid());
        assertTrue(user.getToken().startsWith("sdk-"));
        assertEquals("mumu" + user.getUid(), user.getUserName());
        assertTrue(XwSDK.isLogin());
    }

    @Test
    public void loginCancelledNotInitializedNullArguments() {
        Activity game = SdkFlow.game();
        OnLoginListener l = new OnLoginListener() {
            public void onLoginSuccess(UserInfo userInfo) {
                got.add("ok");
            }

            public void onLoginFailed(String msg) {
                got.add("failed");
            }
        };
        // Starts a single login and then finishes the container activity without answering any
        // screen. The listener must see exactly one "failed" and no user may be set.
        XwSDK.loginSingle(game, "player-1", l);
        Robolectric.buildActivity(MuMuContainerActivity.class, SdkFlow.nextStarted()).setup().get().finish();
        TestSupport.idleUntil(() -> !got.isEmpty());
        assertEquals(Arrays.asList("failed"), got);
        assertFalse(XwSDK.isLogin());
        // A null activity or a null listener is rejected at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> XwSDK.login(null, l));
        assertThrows(IllegalArgumentException.class, () -> XwSDK.login(game, null));
        // With no plugin, login does not start; only the not-initialized toast appears.
        SdkManager.setSdkPlugin(null);
        XwSDK.login(game, l);
        assertToast(Messages.Tips.NOT_INITIALIZED);
    }

    @Test
    public void logoutClearsBothSdks() {
        Activity game = SdkFlow.game();
        SdkFlow.login(game, false);
        XwSDK.setOnSdkLogoutListener(msg -> got.add("listener"));
        // Logout without its own listener uses the one set with setOnSdkLogoutListener. It also
        // clears the login info saved by UserManager.
        XwSDK.logout(game);
        // The listener is called from posted work, so the looper must run before got is checked.
        idle();
        assertFalse(XwSDK.isLogin());
        assertNull(UserManager.getInstance().getLoginInfo());
        assertEquals(Arrays.asList("listener"), got);
        SdkFlow.login(game, false);
        // Passing a listener still calls the global one first and then the passed one, which gives
        // the order "listener", "own".
        XwSDK.logout(game, msg -> got.add("own"));
        idle();
        assertFalse(XwSDK.isLogin());
        assertEquals(Arrays.asList("listener", "listener", "own"), got);
    }

    @Test
    public void roleReportsReachAccountServer() throws Exception {
        SdkFlow.login(SdkFlow.game(), false);
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        // A power given as "Lv9" is uploaded below as power_num "0".
        role.setRolePower("Lv9");
        XwSDK.onEnterGame(role);
        Map<String, String> event = event("LOGIN_SUCCESS");
        assertEquals("s1", event.get("server_id"));
        // No server name was set, so the upload carries "unknown".
        assertEquals("unknown", event.get("server_name"));
        assertEquals("r1", event.get("role_id"));
        assertEquals("hero", event.get("role_name"));
        assertEquals("12", event.get("role_level"));
        assertEquals("0", event.get("power_num"));
        // Entering the game also stores the role as JSON under role_info in the xw_sdk
        // preferences, with type TYPE_ENTER_GAME.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("xw_sdk", Context.MODE_PRIVATE)
                .getString("role_info", null);
        assertEquals(RoleInfo.TYPE_ENTER_GAME, new JSONObject(saved).getInt("type"));
        // Create and change each upload their own event type. event() waits for that type and
        // fails after 10 s if it never arrives.
        XwSDK.onRoleCreate(role);
        event("ROLE_CREATE_SUCCESS");
        XwSDK.onRoleInfoChange(role);
        event("ROLE_UPGRADE");
        assertThrows(IllegalArgumentException.class, () -> XwSDK.onEnterGame(null));
    }

    /**
     * Polls the latest /account/event/upload until its event_type matches, because uploads are
     * asynchronous. It then returns that upload's fields. Only the last upload is checked, so a
     * type must arrive after the previous one.
     */
    private static Map<String, String> event(String type) {
        TestSupport.idleUntil(() -> TestSupport.server().lastFields("/account/event/upload") != null
                && type.equals(TestSupport.server().lastFields("/account/event/upload").get("event_type")));
        return TestSupport.server().lastFields("/account/event/upload");
    }

    @Test
    public void roleReportsNeedLogin() {
        XwSDK.onEnterGame(new RoleInfo());
        assertToast(Messages.Tips.ROLE_NOT_LOGIN);
        // Resetting between calls makes each assertToast check the toast from this call and not
        // the identical earlier one.
        ShadowToast.reset();
        XwSDK.onRoleCreate(new RoleInfo());
        assertToast(Messages.Tips.ROLE_NOT_LOGIN);
        ShadowToast.reset();
        XwSDK.onRoleInfoChange(new RoleInfo());
        assertToast(Messages.Tips.ROLE_NOT_LOGIN);
    }

    /**
     * Builds an order with a fixed product. Tests vary only the id and price, and a null id is
     * used to make order creation fail.
     */
    private static PayInfo order(String orderId, int price) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setPrice(price);
        payInfo.setProductId("gem60");
        payInfo.setProductName("60 gems");
        return payInfo;
    }

    @Test
    public void payCreatesOrderThenChannelBilling() throws Exception {
        Activity game = SdkFlow.game();
        UserInfo user = SdkFlow.login(game, false);
        PayInfo order = order("o1", 600);
        // The server answers unpaid by default. The order is created, but the channel billing step
        // fails with 3002 and "unpaid".
        XwSDK.pay(game, order, payListener);
        TestSupport.idleUntil(() -> got.size() == 1);
        assertEquals("failed:[渠道]支付失败:3002|unpaid", got.get(0));
        // The create-order request carries the SDK uid, the game's order id, the price as text
        // ("600") and the product id.
        Map<String, String> created = TestSupport.server().lastFields("/sdk/order/create");
        assertEquals(Arrays.asList(user.getUid(), "o1", "600", "gem60"), Arrays.asList(created.get("user_id"),
                created.get("order_id"), created.get("price"), created.get("product_id")));
        // Order creation writes serverPayData back into the PayInfo. Its gameOrderId, "Go1" for
        // order "o1", is what the channel pay request sends as cp_order.
        assertEquals("Go1", new JSONObject(order.getServerPayData()).getString("gameOrderId"));
        assertEquals("Go1", TestSupport.server().lastFields("/account/pay").get("cp_order"));
        // Paid only for the second order, and reset in finally because the server is shared by
        // every test in the JVM.
        TestSupport.server().setPaid(true);
        try {
            XwSDK.pay(game, order("o2", 100), payListener);
            TestSupport.idleUntil(() -> got.size() == 2);
        } finally {
            TestSupport.server().setPaid(false);
        }
        assertEquals("paid", got.get(1));
    }

    @Test
    public void payFailures() {
        Activity game = SdkFlow.game();
        // Paying before login only shows a toast and never reaches the listener.
        XwSDK.pay(game, order("o1", 1), payListener);
        assertToast(Messages.Tips.PAY_NOT_LOGIN);
        SdkFlow.login(game, false);
        // A null order id makes order creation fail, and its message comes back through
        // payListener as the first entry.
        XwSDK.pay(game, order(null, 1), payListener);
        TestSupport.idleUntil(() -> got.size() == 1);
        PayInfo bad = order("o3", 1);
        // Calling the delegate directly skips order creation. With no serverPayData it fails at
        // once; with unparsable JSON it fails with the pay-failure message. Both land in the
        // payListener passed to the earlier XwSDK.pay.
        SdkManager.getSdkDelegate().pay(game, bad);
        bad.setServerPayData("{bad");
        SdkManager.getSdkDelegate().pay(game, bad);
        TestSupport.idleUntil(() -> got.size() == 3);
        assertEquals("failed:创建订单失败:no order id", got.get(0));
        assertEquals("failed:server pay data is null", got.get(1));
        assertTrue(got.get(2).startsWith("failed:支付失败("));
        // A null order or a null listener is rejected before any login or server check.
        assertThrows(IllegalArgumentException.class, () -> XwSDK.pay(game, null, payListener));
        assertThrows(IllegalArgumentException.class, () -> XwSDK.pay(game, bad, null));
    }

    @Test
    public void switchAccountLogsInAnotherUser() {
        Activity game = SdkFlow.game();
        // Before login, switching only shows a toast.
        XwSDK.switchAccount(game);
        assertToast(Messages.Tips.SWITCH_ACCOUNT_NOT_LOGIN);
        UserInfo first = SdkFlow.login(game, false);
        XwSDK.setOnAccountSwitchListener(new OnAccountSwitchListener() {
            public void onSwitchSuccess(UserInfo userInfo) {
                got.add(userInfo.getUid());
            }

            public void onSwitchFailed(String msg) {
                got.add("failed");
            }
        });
        assertTrue(XwSDK.isSwitchAccountSupport(game));
        // Switching reopens the account screens. Skipping the bind there yields another account,
        // so the switch listener gets a uid different from the first one.
        XwSDK.switchAccount(game);
        SdkFlow.completeLogin(false);
        TestSupport.idleUntil(() -> !got.isEmpty());
        assertNotEquals(first.getUid(), got.get(0));
        assertTrue(XwSDK.isLogin());
    }

    @Test
    public void deleteAccountReachesPlugin() {
        Activity game = SdkFlow.game();
        XwSDK.deleteAccount(game);
        assertToast(Messages.Tips.DELETE_ACCOUNT_NOT_LOGIN);
        SdkFlow.login(game, false);
        // The default plugin reports no delete support, yet deleteAccount still reaches the
        // plugin, as the subclass recording "delete" shows.
        assertFalse(XwSDK.isDeleteAccountSupport(game));
        SdkManager.setSdkPlugin(new MuMuSDKPlugin(game.getApplicationContext()) {
            public void deleteAccount(Activity activity) {
                got.add("delete");
                super.deleteAccount(activity);
            }
        });
        XwSDK.deleteAccount(game);
        idle();
        assertEquals(Arrays.asList("delete"), got);
    }

    @Test
    public void exitConfirmFinishesAndKills() {
        Activity game = SdkFlow.game();
        SdkFlow.login(game, false);
        OnExitListener l = () -> got.add("exit");
        XwSDK.exitSdk(game, new RoleInfo(), l);
        idle();
        // Negative button: the listener is not called, the game is not finishing and the process
        // is not killed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(got.isEmpty());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A null role is accepted. The positive button calls the listener, finishes the game
        // activity and kills the process, which ShadowProcess records.
        XwSDK.exitSdk(game, null, l);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("exit"), got);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
