/*
 * Drives the floating log button and panel end to end under Robolectric, counting windows in the
 * shadow window manager to see what is shown. It logs plain, tagged and concurrent lines, opens
 * the panel with a tap, checks the text, then exercises copy, clear, collapse, Back and dragging
 * the button onto a hide prompt. Taps go through touch, which idles the main looper after each
 * event so posted work runs, and find locates buttons by label. The last step checks that a new
 * game activity gets no button.
 */
package com.lorvetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvetor.sdk.util.SdkLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The debug log panel that the SDK config switches on at start. */
@RunWith(RobolectricTestRunner.class)
public class LogPanelTest {
    @Test
    public void buttonPanelCopyClearCollapseBackAndDragHide() throws InterruptedException {
        Activity a = SdkFlow.game();
        // base is the count with no panel; later counts are measured against it.
        int base = windows(a).size(); // the activity's window and the button
        View button = windows(a).get(0); // added when the activity resumed, before its own window
        assertEquals("📝", ((TextView) button).getText().toString());
        SdkLog.log("hello panel");
        // The panel must show this URL percent-decoded.
        SdkLog.logWithTag("request", "http://h/sdk/x?name=a%20b");
        // The panel must show the escape as its character.
        SdkLog.logWithTag("response", "{\"msg\":\"\\u0041\"}");
        // Synchronized because four threads may add to it.
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        Thread[] workers = new Thread[4];
        for (int t = 0; t < workers.length; t++) {
            final int n = t;
            workers[t] = new Thread(() -> {
                try {
                    // Four threads of 200 lines give 800 tagged lines, logged concurrently to
                    // check that none are lost and nothing throws.
                    for (int i = 0; i < 200; i++) {
                        SdkLog.logWithTag("worker", n + "-" + i);
                    }
                } catch (Throwable e) {
                    errors.add(e);
                }
            });
            workers[t].start();
        }
        for (Thread w : workers) {
            w.join();
        }
        // Comparing with an empty list puts any thrown error in the failure message.
        assertEquals(Collections.emptyList(), errors);
        // A down and up at the same point count as a tap, which opens the panel as one more
        // window.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(base + 1, windows(a).size());
        // The panel is added after the existing windows, so it sits at index base.
        View panel = windows(a).get(base);
        String text = ((TextView) panel.findViewWithTag("LOG_TEXT_VIEW")).getText().toString();
        assertTrue(text.contains("xwsdk: hello panel"));
        assertTrue(text.contains("request: http://h/sdk/x?name=a b"));
        assertTrue(text.contains("response: {\"msg\":\"A\"}"));
        for (int i = 0; i < 800; i++) {
            assertTrue("line kept from each thread", text.contains("worker: " + i / 200 + "-" + i % 200 + "\n"));
        }
        // find returns the first TextView in the tree whose text contains the label.
        find(panel, "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("hello panel"));
        find(panel, "清空").performClick();
        // Clearing leaves a marker line at the start rather than empty text.
        assertTrue(((TextView) panel.findViewWithTag("LOG_TEXT_VIEW")).getText().toString().startsWith("--- Log Buffer Cleared"));
        find(panel, "收起").performClick();
        // Collapsing removes the panel window.
        assertEquals(base, windows(a).size());
        // reopened, Back closes it
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(base + 1, windows(a).size());
        // A key-up sent through the activity's window callback, the way a Back press arrives.
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(base, windows(a).size());
        // dragged onto the prompt: hidden for the process
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 290 px down starts a drag, which shows the hide prompt as the newest window.
        touch(button, MotionEvent.ACTION_MOVE, 10, 300);
        View prompt = windows(a).get(windows(a).size() - 1);
        int[] at = new int[2];
        int[] target = new int[2];
        button.getLocationOnScreen(at);
        prompt.getLocationOnScreen(target);
        // Converts the prompt's screen position into the button's local coordinates: 10 plus the
        // prompt's horizontal offset from the button, and likewise for y.
        float x = 10 + target[0] - at[0];
        float y = 300 + target[1] - at[1];
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        touch(button, MotionEvent.ACTION_MOVE, x, y); // overlap is seen once the window has moved
        touch(button, MotionEvent.ACTION_UP, x, y);
        // The button and the prompt are both gone, one window below base.
        assertEquals(base - 1, windows(a).size());
        assertEquals("悬浮球已隐藏，重启应用后可重新显示", ShadowToast.getTextOfLatestToast());
        // A fresh game activity has no TextView window, so the hide lasts for the process.
        Activity next = SdkFlow.game();
        for (View w : windows(next)) {
            assertFalse(w instanceof TextView);
        }
    }

    private static List<View> windows(Activity a) {
        // The views the shadow window manager holds for this activity, in the order they were
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now; meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        // Idling 300 ms runs posted and delayed UI work, so the next check sees its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(label)) {
            return v;
        }
        // Depth-first in child order: the first match wins, and null means none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
