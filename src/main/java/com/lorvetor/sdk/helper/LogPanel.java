/*
 * Shows an in-app debug overlay: a draggable round button, added as an application window over
 * whichever activity is resumed, opens a dimmed full-screen window that lists buffered log lines
 * and has copy, clear and collapse buttons. log() appends timestamped lines to one static buffer
 * and, while the panel is open, to the panel's text view. The panel replays the whole buffer each
 * time it opens. register() must be called with the Application so that each resumed activity gets
 * the button, and all views are torn down when a different activity resumes or the one holding
 * them is destroyed. View state lives in static fields and changes on the main thread, with
 * auto-hide timers posted on a main-looper handler.
 */
package com.lorvetor.sdk.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Holds all state in static fields, so the process has at most one button, one panel and one log
 * buffer at a time.
 */
public class LogPanel {

    /**
     * Log history that outlives the views. log() appends to it, and it is trimmed to about half
     * once it passes 50000 chars. Each newly opened panel replays it, the copy button copies it
     * whole, and the clear button resets it.
     */
    private static final StringBuffer logBuffer = new StringBuffer("--- Log Panel Started ---\n");
    /**
     * The button window. While it is non-null, showFloatingIfNeeded adds no second button, and its
     * context supplies the activity whose window callback is restored.
     */
    @SuppressLint("StaticFieldLeak")
    private static View floatButton;
    /**
     * The panel's full-screen root window; appendToPanel finds the log text view through it and
     * returns early while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    private static View panelView;
    /**
     * Taken from the activity that created the button. Every add, update and remove of the three
     * overlay windows goes through it, and most helpers do nothing while it is null.
     */
    private static WindowManager windowManager;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The delayed auto-hide task still queued on mainHandler, kept so it can be removed before a
     * new one is posted or when the button is touched.
     */
    private static Runnable pendingHide;
    /**
     * Set when an auto-hide is queued and cleared by touch-down and teardown; the queued task
     * tucks the button only if this is still true when it runs.
     */
    private static boolean autoHideScheduled = false;
    /**
     * Becomes false once the button is dragged onto the hide prompt; nothing sets it back, so the
     * button stays away for the rest of the process.
     */
    private static boolean floatingEnabled = true;
    /**
     * The drag-to-hide prompt window at the bottom of the screen, present only while a drag is in
     * progress.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView tipView;
    /**
     * Whether the dragged button currently intersects the prompt. It is tracked so the prompt text
     * is rewritten only when this changes, and it is read on release to decide whether to hide the
     * button.
     */
    private static boolean overlappingTip = false;
    /**
     * Held weakly so a finished activity can still be collected; compared on resume to detect a
     * switch to another activity.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * The running breathing animation, kept so it can be cancelled before the panel opens or the
     * views are removed.
     */
    private static ObjectAnimator pulseAnimator;
    /**
     * True between opening and collapsing the panel. It picks the branch in togglePanel, makes
     * Back close the panel, and blocks the pulse and the auto-hide.
     */
    private static boolean panelShowing;
    /**
     * The activity window's original callback, replaced while the panel is open and put back by
     * restoreWindowCallback.
     */
    private static Window.Callback savedCallback;


    /**
     * Has an effect only for an Application context, since only it can watch every activity; any
     * other context is ignored without a message.
     */
    public static void register(Context context) {
        if (!(context instanceof Application)) return;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A different live activity means the overlay windows were added through the
                // previous activity's WindowManager, so they are all removed and rebuilt for this
                // one; resuming the same activity keeps them as they are.
                if (currentActivity != null && currentActivity.get() != null && currentActivity.get() != activity) {
                    clearAll();
                }
                currentActivity = new WeakReference<>(activity);

                // Adds the button only when none exists and it has not been disabled, so repeated
                // resumes of one activity do not stack buttons.
                showFloatingIfNeeded(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The windows were added through this activity, so they go with it.
                if (currentActivity != null && currentActivity.get() == activity) {
                    clearAll();
                }
            }
        });
    }


    /**
     * 添加日志到面板
     */
    public static void log(String method, String msg) {
        if (TextUtils.equals(method, "StackTrace")) return;
        if (TextUtils.equals(method, "request")) {
            msg = decodeUrl(msg);
        }
        if (TextUtils.equals(method, "response")) {
            msg = unescapeUnicode(msg);
        }
        // Each entry becomes one line of the form [MM-dd HH:mm:ss] method: msg, followed by a
        // newline.
        String timestamp = DateFormat.format("MM-dd HH:mm:ss", new Date()).toString();
        String formattedMsg = String.format("[%s] %s: %s\n", timestamp, method, msg);

        // Threads log at once, so the append and the trim are done under the buffer's lock.
        synchronized (logBuffer) {
            logBuffer.append(formattedMsg);

            // Past 50000 chars the front is cut at the first newline at or after index 25000, so
            // only whole lines are dropped. E.g. at 50040 chars with a newline at 25012, the first
            // 25012 chars go and the kept text starts with that newline. If no newline follows
            // 25000, nothing is cut.
            if (logBuffer.length() > 50000) {
                int cut = logBuffer.indexOf("\n", 25000);
                if (cut != -1) logBuffer.delete(0, cut);
            }
        }

        // Text views must be changed on the main thread, so calls from other threads post the
        // append through the panel view. With no panel open, the line stays only in the buffer and
        // shows up when the panel next opens.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            View panel = panelView;
            if (panel != null) {
                panel.post(() -> appendToPanel(formattedMsg, true));
            }
        } else {
            // The true flag makes the follow-up scroll to the bottom smooth.
            appendToPanel(formattedMsg, true);
        }
    }

    /**
     * 清空所有视图
     */
    static void clearAll() {
        // Called when another activity resumes or the current one is destroyed; it leaves
        // logBuffer and floatingEnabled untouched, so only the views are reset.
        removeAllViews();
    }

    /**
     * 隐藏面板
     */
    private static void hidePanel() {
        // Removes only the panel window and keeps the button. The Back-key hook is undone here
        // because it is needed only while the panel is up.
        removeView(panelView);
        restoreWindowCallback();
        panelView = null;
    }

    /**
     * 隐藏悬浮球
     */
    static void hideFloatingButton() {
        disableFloatingButton();
    }

    /**
     * 取消所有隐藏计时器
     */
    private static void cancelPendingHide() {
        // Removing the task from the handler and dropping the reference keeps at most one
        // auto-hide queued.
        if (pendingHide != null) {
            mainHandler.removeCallbacks(pendingHide);
            pendingHide = null;
        }
    }

    /**
     * 移除所有视图
     */
    private static void removeAllViews() {
        // Stops the pulse while floatButton is still set so its scale is reset. The window
        // callback is restored before floatButton is cleared because the restore reads the
        // activity from the button's context.
        stopPulse();
        removeView(panelView);
        removeView(floatButton);
        restoreWindowCallback();
        panelShowing = false;
        floatButton = null;
        panelView = null;
        // Removed while the window manager is still set.
        removeTipView();
        // Dropped so the next showFloatingButton takes a window manager from the newly resumed
        // activity.
        windowManager = null;
        cancelPendingHide();
        autoHideScheduled = false;
    }

    /**
     * 关闭悬浮球，重启应用前不再显示
     */
    private static void disableFloatingButton() {
        // The toast's context is taken before removeAllViews clears floatButton. With no button it
        // falls back to the current activity, and with neither no toast is shown.
        Context context = null;
        if (floatButton != null) {
            context = floatButton.getContext();
        } else if (currentActivity != null && currentActivity.get() != null) {
            context = currentActivity.get();
        }
        // Static and never reset, so showFloatingIfNeeded will not add the button again in this
        // process.
        floatingEnabled = false;
        if (floatButton != null) {
            removeAllViews();
        }
        removeTipView();
        if (context != null) {
            Toast.makeText(context, "悬浮球已隐藏，重启应用后可重新显示", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 移除拖动隐藏提示
     */
    private static void removeTipView() {
        // Removal errors, such as the view not being attached, are swallowed; the reference is
        // dropped either way so a later showTip starts fresh.
        if (tipView != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(tipView);
            } catch (Exception ignored) {
            }
            tipView = null;
        }
    }

    /**
     * 显示悬浮视图
     */
    private static void showFloatingIfNeeded(Activity activity) {
        // Nothing is attached to an activity that is already finishing.
        if (activity == null || activity.isFinishing()) return;

        if (floatButton == null && floatingEnabled) {
            showFloatingButton(activity);
        }
    }

    private static void removeView(View view) {
        // Shared remover for the button and the panel. A null view or missing window manager makes
        // it a no-op, and errors from a view that is not attached are ignored.
        if (view != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * URL 解码
     */
    private static String decodeUrl(String msg) {
        // Decodes %XX sequences as UTF-8 and turns '+' into a space, e.g. a%20b+c becomes "a b c".
        // On a malformed sequence the exception is ignored and the message is returned unchanged.
        try {
            msg = URLDecoder.decode(msg, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
        }
        return msg;
    }

    /**
     * Unicode 解码
     */
    public static String unescapeUnicode(String s) {
        // Null passes through as null.
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        int len = s.length();
        int i = 0;

        while (i < len) {
            char c = s.charAt(i);
            if (c == '\\' && i + 5 < len && s.charAt(i + 1) == 'u') {
                String hex = s.substring(i + 2, i + 6);
                try {
                    char ch = (char) Integer.parseInt(hex, 16);
                    sb.append(ch);
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * 显示日志面板
     */
    @SuppressLint("InflateParams")
    private static void showPanel(Activity activity) {

        // The dimmed full-screen root catches taps around the card and sends them to togglePanel,
        // which closes the panel because panelShowing is already true.
        FrameLayout fullScreen = new FrameLayout(activity);
        fullScreen.setBackgroundColor(Color.parseColor("#AA000000"));
        fullScreen.setOnClickListener(v -> togglePanel(activity));

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#FF1A1F29"));

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FF1A1F29"));
        background.setCornerRadius(dpToPx(activity, 16));
        panel.setBackground(background);
        // Clickable, so taps on the card itself do not reach the root and close the panel.
        panel.setClickable(true);

        int screenWidth = screenWidth(activity);
        int screenHeight = screenHeight(activity);
        // The card is 80% of the screen width in portrait and as wide as the screen height in
        // landscape, e.g. 1080x2340 gives 864 px and 2340x1080 gives 1080 px; its height wraps the
        // content.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                screenWidth < screenHeight ? (int) (screenWidth * 0.8f) : screenHeight,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        frameLayoutParams.gravity = Gravity.CENTER;
        panel.setLayoutParams(frameLayoutParams);
        panel.setElevation(dpToPx(activity, 10));

        TextView title = new TextView(activity);
        title.setText("SDK日志");
        title.setTextColor(Color.parseColor("#FF00E0FF"));
        title.setShadowLayer(10, 0, 0, Color.parseColor("#4400E0FF"));
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dpToPx(activity, 15), 0, dpToPx(activity, 15));
        panel.addView(title);


        ObservableScrollView scroll = new ObservableScrollView(activity);
        // Zero height with weight 1 lets the scroll view fill the space left between the title and
        // the buttons.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        ));
        LogTextView logText = new LogTextView(activity);
        // appendToPanel finds this view through panelView by this tag, so both must use the same
        // string.
        logText.setTag("LOG_TEXT_VIEW");
        logText.setPadding(dpToPx(activity, 12), dpToPx(activity, 10), dpToPx(activity, 12), dpToPx(activity, 10));
        logText.setTextColor(Color.WHITE);
        logText.setTextSize(11);
        logText.setLineSpacing(dpToPx(activity, 4), 1.2f);
        scroll.addView(logText);
        panel.addView(scroll);

        LinearLayout buttonContainer = new LinearLayout(activity);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setPadding(dpToPx(activity, 10), dpToPx(activity, 10), dpToPx(activity, 10), dpToPx(activity, 10));
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        int buttonHeight = dpToPx(activity, 40);
        int buttonMargin = dpToPx(activity, 5);
        TextView copyBtn = new TextView(activity);
        copyBtn.setText("📋 复制");
        copyBtn.setTextColor(Color.WHITE);
        copyBtn.setTextSize(14);
        copyBtn.setGravity(Gravity.CENTER);
        copyBtn.setPadding(0, 10, 0, 10);
        GradientDrawable copyBackground = new GradientDrawable();
        copyBackground.setColor(Color.parseColor("#2196F3"));
        copyBackground.setCornerRadius(dpToPx(activity, 5));
        copyBtn.setBackground(copyBackground);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0f);
        copyParams.setMargins(buttonMargin, 0, buttonMargin, 0);
        copyBtn.setLayoutParams(copyParams);
        // Copies logBuffer as it stands, i.e. what the panel showed on opening plus later lines,
        // minus anything the trim has dropped.
        copyBtn.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("LogPanel", logBuffer.toString()));
            Toast.makeText(v.getContext(), "日志已复制", Toast.LENGTH_SHORT).show();
        });
        TextView clearBtn = new TextView(activity);
        clearBtn.setText("🗑️ 清空");
        clearBtn.setTextColor(Color.WHITE);
        clearBtn.setTextSize(14);
        clearBtn.setGravity(Gravity.CENTER);
        clearBtn.setPadding(0, 10, 0, 10);
        GradientDrawable clearBackground = new GradientDrawable();
        clearBackground.setColor(Color.parseColor("#F44336"));
        clearBackground.setCornerRadius(dpToPx(activity, 5));
        clearBtn.setBackground(clearBackground);
        LinearLayout.LayoutParams clearBtnParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0f);
        clearBtnParams.setMargins(buttonMargin, 0, buttonMargin, 0);
        clearBtn.setLayoutParams(clearBtnParams);
        clearBtn.setOnClickListener(v -> {
            // Resets the buffer to a one-line marker and replaces the displayed text with it, so
            // the panel and the buffer match again.
            logBuffer.setLength(0);
            logBuffer.append("--- Log Buffer Cleared [").append(new Date().toLocaleString()).append("] ---\n");
            if (panelView != null) {
                logText.setText(logBuffer.toString());
            }
            Toast.makeText(v.getContext(), "日志已清空", Toast.LENGTH_SHORT).show();
        });
        TextView collapseBtn = new TextView(activity);
        collapseBtn.setText("收起");
        collapseBtn.setTextColor(Color.WHITE);
        collapseBtn.setTextSize(14);
        collapseBtn.setGravity(Gravity.CENTER);
        collapseBtn.setPadding(0, 10, 0, 10);
        GradientDrawable closeBackground = new GradientDrawable();
        closeBackground.setColor(Color.parseColor("#757575"));
        closeBackground.setCornerRadius(dpToPx(activity, 5));
        collapseBtn.setBackground(closeBackground);
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0f);
        closeBtnParams.setMargins(buttonMargin, 0, buttonMargin, 0);
        collapseBtn.setLayoutParams(closeBtnParams);
        collapseBtn.setOnClickListener(v -> togglePanel(activity));
        buttonContainer.addView(copyBtn);
        buttonContainer.addView(clearBtn);
        buttonContainer.addView(collapseBtn);
        panel.addView(buttonContainer);

        fullScreen.addView(panel);
        // TYPE_APPLICATION ties the window to the activity. FLAG_NOT_FOCUSABLE keeps key focus on
        // the activity window, which is why Back is caught through the hooked window callback
        // instead.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        // Must be assigned before the replay below, because appendToPanel looks the text view up
        // through panelView.
        panelView = fullScreen;
        // The replay writes the entire buffer and scrolls to the end instantly rather than
        // smoothly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            panelView.post(() -> appendToPanel(logBuffer.toString(), false));
        } else {
            appendToPanel(logBuffer.toString(), false);
        }
        try {
            windowManager.addView(panelView, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Installed after the window is added and undone in hidePanel or removeAllViews.
        hookWindowCallback(activity);
    }

    /**
     * Wraps the activity window's callback so Back can close the panel while the activity window
     * keeps focus; the original is saved for delegation and for restoring.
     */
    private static void hookWindowCallback(Activity activity) {
        if (null == activity) return;
        Window window = activity.getWindow();
        if (null == window) return;
        savedCallback = window.getCallback();
        window.setCallback(new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the key-up of Back is consumed while the panel shows; the key-down still
                // passes to the saved callback.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP && panelShowing) {
                    togglePanel(activity);
                    return true;
                }
                // Other keys, and Back once the panel is closed, go to the saved callback; with no
                // saved callback the event counts as unhandled.
                return savedCallback != null && savedCallback.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                // Each remaining method forwards unchanged to the saved callback, so the activity
                // sees the same events as before.
                return savedCallback.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return savedCallback.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return savedCallback.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return savedCallback.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return savedCallback.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return savedCallback.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return savedCallback.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return savedCallback.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return savedCallback.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return savedCallback.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                savedCallback.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                savedCallback.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                savedCallback.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onAttachedToWindow() {
                savedCallback.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                savedCallback.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                savedCallback.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return savedCallback.onSearchRequested();
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return savedCallback.onWindowStartingActionMode(callback);
            }

            // These overloads exist only from API 23, so older systems never call them.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return savedCallback.onWindowStartingActionMode(callback, type);
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                savedCallback.onActionModeStarted(mode);
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                savedCallback.onActionModeFinished(mode);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return savedCallback.onSearchRequested(searchEvent);
            }
        });
    }

    /**
     * Puts the saved callback back on the window of the activity that owns the button. It acts
     * only when a callback was saved and the button has an activity context, and it clears the
     * saved reference so a repeated call does nothing.
     */
    private static void restoreWindowCallback() {
        if (savedCallback != null && hasActivityContext()) {
            try {
                ((Activity) floatButton.getContext()).getWindow().setCallback(savedCallback);
            } catch (Exception ignored) {
            }
            savedCallback = null;
        }
    }

    /**
     * 检测是否拥有可操作的 Activity Context
     */
    private static boolean hasActivityContext() {
        // Becomes false once removeAllViews clears the button, which is why callers restore the
        // callback before that.
        return floatButton != null && floatButton.getContext() instanceof Activity;
    }

    /**
     * 可判断是否滚动到底部的 ScrollView
     */
    public static class ObservableScrollView extends ScrollView {
        /**
         * Tracks whether the view is scrolled to the bottom, so new log lines auto-scroll only
         * when the reader has not scrolled up.
         */
        private OnScrollStateListener listener;
        /**
         * Starts as at-bottom so the first appended lines follow the end before any scroll has
         * happened.
         */
        private int scrollState = SCROLL_STATE_AT_BOTTOM;
        private static final int SCROLL_STATE_AT_BOTTOM = 1;
        private static final int SCROLL_STATE_NOT_AT_BOTTOM = 2;

        public interface OnScrollStateListener {
            void onScrollStateChanged(int state);
        }

        public ObservableScrollView(Context context) {
            super(context);
        }

        public ObservableScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void notifyScrollState() {
            View child = getChildAt(0);
            if (child == null) return;
            int margin = 10;
            // At-bottom means the content hidden below the viewport is at most 10 px. E.g. with
            // content 3000 px and viewport 800 px, scrollY 2195 leaves 5 px and counts as at
            // bottom, while scrollY 2000 leaves 200 px. The listener fires only when the state
            // flips.
            int scrollState = child.getMeasuredHeight() - (getHeight() + getScrollY()) <= margin ? SCROLL_STATE_AT_BOTTOM : SCROLL_STATE_NOT_AT_BOTTOM;
            if (scrollState != this.scrollState) {
                this.scrollState = scrollState;
                if (null != listener) {
                    listener.onScrollStateChanged(this.scrollState);
                }
            }
        }

        /**
         * Reflects the last scroll event, not the current content height. Growing text alone does
         * not change it, so after an append the state is still at-bottom and the deferred callback
         * scrolls down.
         */
        public boolean isAtBottom() {
            return scrollState == SCROLL_STATE_AT_BOTTOM;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            notifyScrollState();
        }

        public void setOnScrollStateListener(OnScrollStateListener listener) {
            this.listener = listener;
            // Evaluates the state at once so a new listener learns it without waiting for a
            // scroll.
            notifyScrollState();
        }

        public void scrollToBottom(boolean smooth) {
            View child = getChildAt(0);
            if (child != null) {
                // The target is the content height minus the viewport height, floored at 0 so
                // short content stays at the top, e.g. 3000 - 800 = 2200.
                int bottom = child.getHeight() - getHeight();
                if (bottom < 0) bottom = 0;
                if (smooth) smoothScrollTo(0, bottom);
                else scrollTo(0, bottom);
            }
        }
    }

    /**
     * Defers a callback until layout shows that the text height changed, so scrolling happens
     * after the new lines are measured, not before.
     */
    public static class LogTextView extends TextView {
        private Runnable pendingCallback;
        private int lastHeight = 0;

        public LogTextView(Context context) {
            super(context);
        }

        public LogTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LogTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void appendWithCallback(CharSequence text, Runnable callback) {
            // Only one callback is held; a second append before the next height change replaces
            // the first.
            this.pendingCallback = callback;
            super.append(text);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int newHeight = bottom - top;
            // When the appended text adds no line, the height stays the same and the callback
            // waits for a later change or is replaced by the next append.
            if (newHeight != lastHeight) {
                lastHeight = newHeight;
                if (pendingCallback != null) {
                    try {
                        pendingCallback.run();
                    } finally {
                        pendingCallback = null;
                    }
                }
            }
        }
    }

    /**
     * Appends to the open panel and, once layout has grown the text, scrolls to the end only if
     * the reader was already at the bottom, smoothly when smoothScroll is true.
     */
    private static void appendToPanel(String formattedMsg, boolean smoothScroll) {
        // With no panel open the call does nothing; the text is still in logBuffer.
        if (null == panelView) return;
        LogTextView logText = panelView.findViewWithTag("LOG_TEXT_VIEW");
        if (null == logText) return;
        logText.appendWithCallback(formattedMsg, () -> {
            ViewParent parent = logText.getParent();
            if (parent instanceof ObservableScrollView) {
                ObservableScrollView scroll = (ObservableScrollView) parent;
                if (!scroll.isAtBottom()) return;
                scroll.scrollToBottom(smoothScroll);
            }
        });
    }

    /**
     * 切换日志面板
     */
    private static void togglePanel(Activity activity) {
        if (panelShowing) {
            // Cleared before startPulse, which refuses to run while the flag is true, and before
            // scheduling, whose task also checks it.
            panelShowing = false;
            hidePanel();
            startPulse();
            if (null != floatButton) scheduleAutoHide(floatButton);
            return;
        }
        panelShowing = true;
        // Resets the button's scale before the panel covers it.
        stopPulse();
        showPanel(activity);
    }

    private static void startPulse() {
        if (floatButton == null || panelShowing) return;
        stopPulse();
        // Scales from 1 to 0.95 and back over 2000 ms; REVERSE with infinite repeats keeps it
        // going until stopPulse cancels it.
        float shrink = 0.95f;
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                floatButton,
                PropertyValuesHolder.ofFloat("scaleX", 1f, shrink, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, shrink, 1f));

        pulseAnimator.setDuration(2000);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.start();
    }

    private static void stopPulse() {
        // Cancelling leaves whatever scale the animation had reached, so the scale is forced back
        // to 1 below.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (floatButton != null) {
            floatButton.setScaleX(1f);
            floatButton.setScaleY(1f);
        }
    }

    /**
     * 显示浮窗
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private static void showFloatingButton(Activity activity) {
        // Taken from this activity and reused by every other overlay until removeAllViews drops
        // it.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        TextView button = new TextView(activity);
        button.setText("📝");
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#CC222222"));
        drawable.setStroke(dpToPx(activity, 2), Color.parseColor("#FF00E0FF"));
        button.setBackground(drawable);

        int size = dpToPx(activity, 50);
        button.setLayoutParams(new FrameLayout.LayoutParams(size, size));

        // Movement under 6 dp counts as a tap, so small finger jitter still opens the panel; e.g.
        // at density 3 the threshold is 18 px.
        final int dragThreshold = dpToPx(activity, 6);
        button.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private boolean dragged = false;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down cancels any queued auto-hide and slides the button back to
                        // its edge, which also restores full alpha if it was tucked half off
                        // screen.
                        cancelPendingHide();
                        autoHideScheduled = false;
                        snapToEdge(v);
                        downX = e.getRawX();
                        downY = e.getRawY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(e.getRawX() - downX);
                        float dy = Math.abs(e.getRawY() - downY);
                        // The first move beyond the threshold turns the gesture into a drag and
                        // shows the hide prompt at the bottom.
                        if (!dragged && (dx > dragThreshold || dy > dragThreshold)) {
                            dragged = true;
                            showTip(activity, false);
                            overlappingTip = false;
                        }
                        if (dragged) {
                            // Moves by the delta since the last event and then resets the origin,
                            // so the button follows the finger without drift. From then on the
                            // prompt text flips whenever the button enters or leaves the prompt.
                            moveBy(v, (int) (e.getRawX() - downX), (int) (e.getRawY() - downY));
                            downX = e.getRawX();
                            downY = e.getRawY();

                            boolean overlapping = isOverlappingTip(v);
                            if (overlapping != overlappingTip) {
                                overlappingTip = overlapping;
                                updateTipText(overlappingTip);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release resolves three cases. A drag that ends over the prompt hides the
                        // button for the rest of the process. A tap slides it to its edge and then
                        // toggles the panel. Any other drag settles it at the nearest edge and
                        // queues the auto-hide.
                        removeTipView();
                        boolean wasOverlapping = overlappingTip;
                        overlappingTip = false;
                        if (dragged && wasOverlapping) {
                            hideFloatingButton();
                        } else if (!dragged) {
                            animateToEdge(v, new Runnable() {
                                @Override
                                public void run() {
                                    togglePanel(activity);
                                }
                            });
                        } else {
                            placeAtEdge(v, activity);
                            scheduleAutoHide(v);
                        }
                        return true;
                }
                return false;
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.TRANSLUCENT;
        // NOT_TOUCH_MODAL lets touches outside the small window reach the activity, and
        // LAYOUT_NO_LIMITS lets tuckToEdge push it half off screen.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.width = size;
        lp.height = size;
        lp.gravity = Gravity.TOP | Gravity.START;
        // Starts in the top-right corner, 100 dp down; e.g. at width 1080 and size 150 px, x =
        // 930.
        lp.x = screenWidth(activity) - size;
        lp.y = dpToPx(activity, 100);

        floatButton = button;
        try {
            windowManager.addView(floatButton, lp);
            // The pulse and auto-hide start only after the window has been added.
            startPulse();
            scheduleAutoHide(floatButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the button's on-screen rectangle intersects the prompt's, i.e. the button is over
     * the drop target; with no prompt shown it is always false.
     */
    private static boolean isOverlappingTip(View draggedView) {
        if (tipView == null || draggedView == null) return false;
        int[] btn = new int[2];
        int[] tip = new int[2];
        draggedView.getLocationOnScreen(btn);
        tipView.getLocationOnScreen(tip);
        Rect btnRect = new Rect(btn[0], btn[1], btn[0] + draggedView.getWidth(), btn[1] + draggedView.getHeight());
        Rect tipRect = new Rect(tip[0], tip[1], tip[0] + tipView.getWidth(), tip[1] + tipView.getHeight());
        return Rect.intersects(btnRect, tipRect);
    }

    private static void placeAtEdge(View v, Activity activity) {
        if (null == v || null == windowManager) return;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        int sw = screenWidth(activity);
        int w = v.getWidth();
        // The side is chosen by the button's center: x + w/2 < sw/2 goes to 0, otherwise to sw -
        // w. E.g. with sw 1080 and w 150, x 400 gives 475 < 540 and goes to 0, while x 500 gives
        // 575 and goes to 930. y is then clamped into [0, sh - h].
        lp.x = (lp.x + w / 2 < sw / 2) ? 0 : (sw - w);
        int sh = activity.getResources().getDisplayMetrics().heightPixels;
        if (lp.y < 0) lp.y = 0;
        if (lp.y > sh - v.getHeight()) lp.y = sh - v.getHeight();
        windowManager.updateViewLayout(v, lp);
        // The layout is already at the edge, so this snap finds x equal to its target and only
        // resets alpha.
        snapToEdge(v);
    }

    /**
     * The callback runs at once when there is nothing to animate (no view, no window manager, or
     * already at the edge), and otherwise after the 200 ms slide ends, so a tap always reaches
     * togglePanel.
     */
    private static void animateToEdge(View view, Runnable onComplete) {
        if (view == null || windowManager == null) {
            if (onComplete != null) onComplete.run();
            return;
        }
        // Full alpha undoes the fade left by tuckToEdge.
        view.setAlpha(1f);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        int width = view.getWidth();
        int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        boolean snapToLeft = (lp.x + width / 2 < screenWidth / 2);
        int targetX = snapToLeft ? 0 : (screenWidth - width);
        if (lp.x == targetX) {
            if (onComplete != null) onComplete.run();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(lp.x, targetX);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            lp.x = (int) animation.getAnimatedValue();
            // Update errors, such as the window being removed mid-animation, are ignored.
            try {
                windowManager.updateViewLayout(view, lp);
            } catch (Exception ignored) {
            }
        });
        if (onComplete != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onComplete.run();
                }
            });
        }
        animator.start();
    }

    private static void snapToEdge(View v) {
        animateToEdge(v, null);
    }

    /**
     * 延时自动收起悬浮球
     */
    private static void scheduleAutoHide(View button) {
        // Replaces any queued task and, after 2000 ms, tucks the button unless a touch, a teardown
        // or the open panel has intervened.
        cancelPendingHide();
        autoHideScheduled = true;
        pendingHide = new Runnable() {
            @Override
            public void run() {
                // The task tucks the view it was scheduled for. The flags are reset whatever
                // happens, so the next schedule starts clean.
                if (autoHideScheduled && null != button && !panelShowing) {
                    tuckToEdge(button);
                }
                pendingHide = null;
                autoHideScheduled = false;
            }
        };
        mainHandler.postDelayed(pendingHide, 2000);
    }

    /**
     * 收起至边缘
     */
    private static void tuckToEdge(View v) {
        // Slides the button so half of it hangs past the nearest edge and fades it to 50% over 300
        // ms; e.g. width 150 on a 1080 screen ends at x = -75 or 1005. The next touch-down or snap
        // restores it.
        if (v == null || windowManager == null) return;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        int width = v.getWidth();
        int screenWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;
        boolean snapLeft = (lp.x + width / 2 < screenWidth / 2);
        int targetX = snapLeft ? -width / 2 : (screenWidth - width / 2);
        ValueAnimator moveAnimator = ValueAnimator.ofInt(lp.x, targetX);
        moveAnimator.setDuration(300);
        moveAnimator.addUpdateListener(animation -> {
            lp.x = (int) animation.getAnimatedValue();
            try {
                windowManager.updateViewLayout(v, lp);
            } catch (Exception ignored) {
            }
        });
        ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.5f);
        fade.setDuration(300);
        AnimatorSet collapseSet = new AnimatorSet();
        collapseSet.playTogether(moveAnimator, fade);
        collapseSet.start();
    }

    /**
     * 显示拖动隐藏提示
     */
    private static void showTip(Activity activity, boolean close) {
        if (windowManager == null || activity == null) return;
        // Any earlier prompt is removed first so only one exists; tipView is set only after the
        // add succeeds.
        removeTipView();
        TextView tip = new TextView(activity);
        // The close wording is for when the button is over the prompt; at drag start showTip is
        // called with false.
        tip.setText(close ? "⬇️ 松手隐藏" : "⬇️ 拖到这里隐藏");
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(14);
        tip.setGravity(Gravity.CENTER);
        int padH = dpToPx(activity, 32);
        int padV = dpToPx(activity, 14);
        tip.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(dpToPx(activity, 40));
        tip.setBackground(bg);
        tip.setAlpha(0f);
        tip.animate().alpha(1f).setDuration(150).start();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Anchored at the bottom center and raised 20 dp; this rectangle is the drop target that
        // isOverlappingTip checks.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = dpToPx(activity, 20);
        try {
            windowManager.addView(tip, params);
            tipView = tip;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动悬浮球
     */
    private static void moveBy(View v, int dx, int dy) {
        // No bounds are applied during the drag; placeAtEdge clamps y and picks the edge on
        // release.
        if (v != null && windowManager != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            lp.x += dx;
            lp.y += dy;
            windowManager.updateViewLayout(v, lp);
        }
    }

    /**
     * 刷新拖动隐藏提示文案
     */
    private static void updateTipText(boolean close) {
        // Changes only the text, so the prompt keeps its position and its fade-in.
        if (tipView != null) {
            tipView.setText(close ? "⬇️ 松手隐藏" : "⬇️ 拖到这里隐藏");
        }
    }

    private static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to nearest by adding 0.5 before truncating; e.g. 50 dp at density 2.625 is 131.25
        // + 0.5, which becomes 131.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
