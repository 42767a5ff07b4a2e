/*
 * Tests the account API directly through MuMuApi.getInstance(), without the game-facing wrapper.
 * Covered are login and bind screens, the pre-release switch, bind types, input checks, cancel,
 * pay and event uploads, quit and splash dialogs, and client features. setUp inits the API with a
 * new game activity and logs out, so each test starts with no login. Helpers open the container
 * activity either from the intent login starts or from an explicit bind-screen intent. They fill
 * the phone and the SMS code from the test server and wait for the answer stored in login.
 */
package com.obbedex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvetor.sdk.R;
import com.lorvetor.sdk.TestSupport;
import com.obbedex.services.core.MuMuContainerActivity;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.ExternalRepository;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.hex.BindMobileFragment;
import com.obbedex.services.external.hex.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * Seeded at random below 1000000 and incremented on each fill. fill formats it as 139 plus
     * eight digits, so 1234 gives 13901234 padded to 13900001234, and numbers differ within a run.
     */
    private static int sPhone = (int) (Math.random() * 1000000);

    private final MuMuApi api = MuMuApi.getInstance();
    private Application app;
    private StandInServer server;
    private Activity game;
    /** code, uid, token of the last login answer */
    private String[] login;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The init callback is ignored. Logging out afterwards drops any login left by an earlier
        // test on this shared instance.
        api.init(game, (code, msg) -> { });
        api.logout(game);
    }

    private MuMuContainerActivity openLogin() {
        // Cleared first so that waits on login != null see only this login's answer.
        login = null;
        api.login(game, (code, msg, uid, token) -> login = new String[]{String.valueOf(code), uid, token});
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    private static MuMuContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(MuMuContainerActivity.class, intent).setup().get();
    }

    /**
     * Opens the bind fragment directly with a chosen bind type, ticket and user id, so that bind
     * types other than the login's own can be tested.
     */
    private MuMuContainerActivity screen(int bindType, String ticket, int userId) {
        return open(new Intent(app, MuMuContainerActivity.class)
                .putExtra(MuMuContainerActivity.EXTRA_FRAGMENT, BindMobileFragment.class.getName())
                .putExtra("bind_type", bindType).putExtra("ticket", ticket).putExtra("user_id", userId));
    }

    private static EditText input(Activity screen, int layoutId) {
        return screen.findViewById(layoutId).findViewById(R.id.mumu_sdk_input_edittext);
    }

    /** Types a new phone number, asks for its SMS code and types the code; returns the number. */
    private String fill(Activity screen) {
        String phone = String.format("139%08d", ++sPhone);
        input(screen, R.id.mumu_sdk_edittext_layout_1).setText(phone);
        View smsButton = screen.findViewById(R.id.mumu_sdk_input_sms_btn);
        smsButton.performClick();
        // The code is read from the server only after the SMS button is enabled again.
        TestSupport.idleUntil(smsButton::isEnabled);
        input(screen, R.id.mumu_sdk_edittext_layout_2).setText(server.smsCode(phone));
        return phone;
    }

    private void confirmUserId(Activity screen) {
        // Waits for the user-id screen, presses its button, then waits for the login answer.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.mumu_sdk_user_id_button) != null);
        screen.findViewById(R.id.mumu_sdk_user_id_button).performClick();
        TestSupport.idleUntil(() -> login != null);
    }

    /** Logs in by skipping the bind; returns the account's ticket. */
    private String loginBySkip() {
        MuMuContainerActivity screen = openLogin();
        screen.findViewById(R.id.mumu_sdk_sign_option).performClick();
        confirmUserId(screen);
        // The ticket is read from the intent the login started, for use in later bind screens.
        return screen.getIntent().getStringExtra("ticket");
    }

    private static String last(List<String> requests) {
        return requests.get(requests.size() - 1);
    }

    /** Quick sign-up, bind with the SMS code, user-id screen, login callback with uid and token. */
    @Test
    public void loginBindsMobileAndAnswersUidAndToken() {
        boolean[] showing = new boolean[1];
        // Once login opens its screen, the global event callback reports that a screen is showing.
        api.setMuMuGlobalEventCallback(isShowing -> showing[0] = isShowing);
        MuMuContainerActivity screen = openLogin();
        assertTrue(showing[0]);
        // The uid shown on the user-id screen and answered at the end is the login intent's
        // user_id extra.
        String uid = String.valueOf(screen.getIntent().getIntExtra("user_id", 0));
        String phone = fill(screen);
        screen.findViewById(R.id.mumu_sdk_input_button).performClick();
        TestSupport.idleUntil(() -> screen.findViewById(R.id.mumu_sdk_user_id_text) != null);
        assertTrue(((TextView) screen.findViewById(R.id.mumu_sdk_user_id_text)).getText().toString().contains(uid));
        confirmUserId(screen);
        assertEquals("0", login[0]);
        assertEquals(uid, login[1]);
        assertFalse(login[2].isEmpty());
        assertTrue(screen.isFinishing());
        assertEquals(phone, server.lastFields("/account/bind_by_ticket").get("mobile"));
    }

    /** The pre-release switch (read with a null context too) moves account requests; the channel goes along. */
    @Test
    public void preReleaseSwitchMovesAccountRequests() {
        MuMuApi.setYofunChannel(app, "ch7");
        ExternalRepository.setPreReleaseServiceEnable(app, true);
        // isUsingPreReleaseService(null) returns the value that was just written.
        assertTrue(ExternalRepository.isUsingPreReleaseService(null));
        openLogin();
        // With pre-release on, quick sign-up goes under /account-pre/ and carries channel ch7.
        // Turned off, it goes back to /account/.
        assertEquals("/account-pre/quick_signup", last(server.requests()));
        assertEquals("ch7", server.lastFields("/account-pre/quick_signup").get("channel"));
        ExternalRepository.setPreReleaseServiceEnable(app, false);
        openLogin();
        assertEquals("/account/quick_signup", last(server.requests()));
    }

    /** Bind type 2 binds, then changes, the logged-in account's mobile; the profile is reloaded and the page left, or its error shown. */
    @Test
    public void bindTypeTwoBindsThenChangesMobile() {
        String ticket = loginBySkip();
        // The first pass binds and the second changes the same account's mobile. Each ends with
        // the operation, then a profile reload as the last request, and then the page finishes.
        for (String op : new String[]{"/account/bind_mobile", "/account/change_mobile"}) {
            MuMuContainerActivity screen = screen(2, ticket, 0);
            assertEquals(View.GONE, screen.findViewById(R.id.mumu_sdk_sign_option).getVisibility());
            fill(screen);
            screen.findViewById(R.id.mumu_sdk_input_button).performClick();
            TestSupport.idleUntil(screen::isFinishing);
            List<String> requests = server.requests();
            assertEquals(op, requests.get(requests.size() - 2));
            assertEquals("/account/user/profile", last(requests));
        }
        // the bind goes through but the profile reload is refused (the saved token has expired)
        UserManager.getInstance().saveLoginInfo(new LoginInfo(UserManager.getInstance().getLoginInfo().uid, "expired"));
        MuMuContainerActivity stale = screen(2, ticket, 0);
        fill(stale);
        View submit = stale.findViewById(R.id.mumu_sdk_input_button);
        submit.performClick();
        TestSupport.idleUntil(() -> "token invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isEnabled());
    }

    @Test
    public void submitNeedsPhoneAndCode() {
        MuMuContainerActivity screen = openLogin();
        View submit = screen.findViewById(R.id.mumu_sdk_input_button);
        // Submit stays disabled until both fields are filled, but a click still reaches its
        // handler, which toasts what is missing: the phone first, then the code.
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(app.getString(R.string.mumu_sdk_user_center_input_phone), ShadowToast.getTextOfLatestToast());
        input(screen, R.id.mumu_sdk_edittext_layout_1).setText("13900000000");
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(app.getString(R.string.mumu_sdk_login_error_captcha_null), ShadowToast.getTextOfLatestToast());
        // With both fields filled, submit is enabled. The wrong code is refused by the server's
        // toast, no login answer arrives and the screen stays.
        input(screen, R.id.mumu_sdk_edittext_layout_2).setText("000000");
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(login);
        assertFalse(screen.isFinishing());
    }

    /** Skip: 3 closes; 4 asks first (cancel keeps the screen), then logs in by ticket; 4 bound to another uid ends the login at once. */
    @Test
    public void skipAndWechatBindFollowBindType() {
        // Bind type 3 with no ticket: skip only finishes the screen.
        MuMuContainerActivity three = screen(3, null, 0);
        three.findViewById(R.id.mumu_sdk_sign_option).performClick();
        assertTrue(three.isFinishing());

        String ticket = openLogin().getIntent().getStringExtra("ticket");
        MuMuContainerActivity four = screen(4, ticket, 0);
        four.findViewById(R.id.mumu_sdk_sign_option).performClick();
        // Cancel keeps the screen. A second skip followed by confirm logs in by ticket through the
        // user-id screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        four.findViewById(R.id.mumu_sdk_sign_option).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmUserId(four);
        assertEquals("0", login[0]);
        assertEquals("/account/login_by_ticket", last(server.requests()));

        MuMuContainerActivity first = openLogin();
        // Bind type 4 with user_id 1 and the first account's ticket answers code 0 with the ticket
        // account's uid, not 1, and finishes.
        MuMuContainerActivity other = screen(4, first.getIntent().getStringExtra("ticket"), 1);
        fill(other);
        other.findViewById(R.id.mumu_sdk_input_button).performClick();
        TestSupport.idleUntil(() -> login != null);
        assertEquals("0", login[0]);
        assertEquals(String.valueOf(first.getIntent().getIntExtra("user_id", 0)), login[1]);
        assertTrue(other.isFinishing());
    }

    @Test
    public void closeAndBackReportLoginCancel() {
        MuMuContainerActivity screen = openLogin();
        ((ViewGroup) screen.findViewById(R.id.mumu_sdk_feedback_title_bar_view)).getChildAt(2).performClick();
        TestSupport.idleUntil(() -> login != null);
        assertEquals("1", login[0]);
        assertTrue(screen.isFinishing());

        MuMuContainerActivity back = openLogin();
        back.onBackPressed();
        TestSupport.idleUntil(() -> login != null);
        assertEquals("1", login[0]);
        assertTrue(back.isFinishing());
    }

    /** Pay and game events need a logged-in user; billing answers unpaid unless switched to paid. */
    @Test
    public void payAndEventsNeedLoggedInUser() {
        int[] pay = new int[1];
        // Before login, pay answers -1.
        api.pay(game, "gem", "600", "gem", "", "p1", "", "o1", "", (code, msg) -> pay[0] = code);
        TestSupport.idleUntil(() -> pay[0] != 0);
        assertEquals(-1, pay[0]);

        loginBySkip();
        String uid = login[1];
        pay[0] = 0;
        api.pay(game, "gem", "600", "gem", "", "p1", "", "o2", "", (code, msg) -> pay[0] = code);
        TestSupport.idleUntil(() -> pay[0] != 0);
        // Logged in, billing answers 3002 while the server is unpaid. pay[0] is set to 1 before
        // the paid try because success is 0, so the wait ends on that answer.
        assertEquals(3002, pay[0]);
        server.setPaid(true);
        pay[0] = 1;
        api.pay(game, "gem", "600", "gem", "", "p1", "", "o3", "", (code, msg) -> pay[0] = code);
        TestSupport.idleUntil(() -> pay[0] != 1);
        server.setPaid(false);
        assertEquals(0, pay[0]);
        assertEquals("o3", server.lastFields("/account/pay").get("cp_order"));

        HashMap<String, Object> event = new HashMap<>();
        event.put("role_id", "r9");
        // The map upload adds the logged-in uid to the uploaded fields.
        api.uploadGameEvent(game, event);
        TestSupport.idleUntil(() -> "/account/event/upload".equals(last(server.requests())));
        Map<String, String> fields = server.lastFields("/account/event/upload");
        assertEquals("r9", fields.get("role_id"));
        assertEquals(uid, fields.get("uid"));
        // The typed overload sends event_type LEVEL_UP and role_level "12".
        api.uploadGameEvent(game, MuMuGameEventType.LEVEL_UP, "hero", "r9", 3, "s3", "", uid, "0", 0, 12, 0);
        TestSupport.idleUntil(() -> "12".equals(server.lastFields("/account/event/upload").get("role_level")));
        assertEquals("LEVEL_UP", server.lastFields("/account/event/upload").get("event_type"));

        // After logout neither call sends a request: the request count stays the same and pay
        // answers -1 again.
        api.logout(game);
        int before = server.requests().size();
        api.uploadGameEvent(game, event);
        pay[0] = 0;
        api.pay(game, "gem", "600", "gem", "", "p1", "", "o4", "", (code, msg) -> pay[0] = code);
        TestSupport.idleUntil(() -> pay[0] != 0);
        assertEquals(-1, pay[0]);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void quitAsksAndSplashShowsLogoBriefly() {
        Boolean[] quit = new Boolean[1];
        // The positive button answers true and the negative button answers false.
        api.quit(game, confirmed -> quit[0] = confirmed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> quit[0] != null);
        assertTrue(quit[0]);
        quit[0] = null;
        api.quit(game, confirmed -> quit[0] = confirmed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> quit[0] != null);
        assertFalse(quit[0]);

        // The splash dialog is gone after 1.5 s of looper time.
        api.splash(game);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharedLibrarySwitchSelectsClientFeatureMap() {
        // enable_shared_library "1" and "0" select different feature maps. Key k set before the
        // switch is present in both, and a null key is never stored.
        api.setClientFeature("enable_shared_library", "1");
        api.setClientFeature("k", "v");
        api.setClientFeature(null, "x");
        Map<String, String> shared = api.clientFeature();
        assertEquals("1", shared.get("enable_shared_library"));
        assertEquals("v", shared.get("k"));
        assertFalse(shared.containsKey(null));
        api.setClientFeature("enable_shared_library", "0");
        assertNotSame(shared, api.clientFeature());
        assertEquals("v", api.clientFeature().get("k"));
        assertFalse(api.clientFeature().containsKey(null));
    }
}
