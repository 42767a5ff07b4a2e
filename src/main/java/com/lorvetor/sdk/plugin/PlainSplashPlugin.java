/*
 * Shows a full-screen, center-cropped drawable found by name as the splash. After SPLASH_MILLIS it
 * opens the game main Activity named in the SDK config and finishes the splash Activity, so the
 * splash does not stay on the back stack.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.lorvetor.sdk.bridge.AbsSplashPlugin;
import com.lorvetor.sdk.core.MainThreadRunner;
import com.lorvetor.sdk.core.SdkManager;

/**
 * 显示占位闪屏图，之后打开配置中的游戏主Activity并结束闪屏。
 */
public class PlainSplashPlugin extends AbsSplashPlugin {
    /**
     * Delay in milliseconds before the splash is left.
     */
    private static final long SPLASH_MILLIS = 1500;

    public PlainSplashPlugin(Context context) {
        super(context);
    }

    @Override
    public void showSplash(final Activity activity) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getIdentifier returns 0 when no drawable named "xw_splash" exists in the app package.
        image.setImageResource(activity.getResources().getIdentifier("xw_splash", "drawable", activity.getPackageName()));
        activity.setContentView(image);
        MainThreadRunner.postDelayed(new Runnable() {
            public void run() {
                // The class name is read from SdkManager's config when the delay ends, not when
                // the splash started.
                activity.startActivity(new Intent().setClassName(activity, SdkManager.getSDKConfig().getGameMainActivity()));
                activity.finish();
            }
        }, SPLASH_MILLIS);
    }
}
