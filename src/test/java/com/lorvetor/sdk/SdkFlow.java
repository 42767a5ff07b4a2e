/*
 * Provides test steps shared by the SDK tests: a resumed game activity, and a login walked through
 * the account screens the SDK starts. login registers a listener that fails the test on any error,
 * then completeLogin builds the container activity from the intent the SDK launched. It either
 * binds a phone with the server's SMS code or skips the bind, then presses the user-id button, and
 * idleUntil waits for the user. View lookups are by resource name, so the helpers need no R class.
 */
package com.lorvetor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.bridge.UserInfo;
import com.obbedex.services.core.MuMuContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared test steps: a game activity and the login through the account SDK's screens. */
final class SdkFlow {
    private SdkFlow() {
    }

    /** A resumed game activity, with the stand-in server up. */
    static Activity game() {
        TestSupport.server();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Finds a view by its resource name at run time. It returns null until the screen has inflated
     * the view, and the waits below rely on that.
     */
    static View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** XwSDK.login, then the account screens (bind a phone, or skip); returns the SDK user. */
    static UserInfo login(Activity game, boolean bind) {
        // A one-element array lets the anonymous listener hand the user back. fail() turns any
        // login failure into a test failure.
        final UserInfo[] user = new UserInfo[1];
        XwSDK.login(game, new OnLoginListener() {
            public void onLoginSuccess(UserInfo userInfo) {
                user[0] = userInfo;
            }

            public void onLoginFailed(String msg) {
                fail(msg);
            }
        });
        completeLogin(bind);
        TestSupport.idleUntil(() -> user[0] != null);
        return user[0];
    }

    /** Takes the container activity the login started and goes through it to the user-id screen's button. */
    static void completeLogin(boolean bind) {
        // Robolectric records started activities but does not launch them, so the container is
        // built here from the recorded intent.
        Activity c = Robolectric.buildActivity(MuMuContainerActivity.class, nextStarted()).setup().get();
        TestSupport.idleUntil(() -> view(c, "mumu_sdk_sign_option") != null);
        if (bind) {
            // A fresh number on each call: 13800000000 plus the nanosecond clock mod 100000000. A
            // clock ending in 12345678 gives 13812345678, so repeated binds against the shared
            // server use different numbers.
            String phone = String.valueOf(13800000000L + System.nanoTime() % 100000000L);
            input(c, "mumu_sdk_edittext_layout_1").setText(phone);
            view(c, "mumu_sdk_input_sms_btn").performClick();
            // Types the code only once the server has issued one for this number.
            TestSupport.idleUntil(() -> TestSupport.server().smsCode(phone) != null);
            input(c, "mumu_sdk_edittext_layout_2").setText(TestSupport.server().smsCode(phone));
            view(c, "mumu_sdk_input_button").performClick();
        } else {
            view(c, "mumu_sdk_sign_option").performClick();
        }
        // Both paths end on the user-id screen, and its button finishes the login.
        TestSupport.idleUntil(() -> view(c, "mumu_sdk_user_id_button") != null);
        view(c, "mumu_sdk_user_id_button").performClick();
    }

    /**
     * Polls for the next started intent. getNextStartedActivity removes it, so each call consumes
     * one intent.
     */
    static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Every input layout holds an edit text with the same id, so the search is scoped to the given
     * layout.
     */
    private static EditText input(Activity c, String layout) {
        return view(c, layout).findViewById(c.getResources().getIdentifier("mumu_sdk_input_edittext", "id", c.getPackageName()));
    }
}
