/*
 * Launch activity that asks the plugin factory for a splash plugin and passes itself to it,
 * closing at once when none is returned.
 */
package com.lorvetor.sdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.lorvetor.sdk.bridge.AbsSplashPlugin;
import com.lorvetor.sdk.plugin.PluginFactory;

public class SplashActivity extends Activity {
    private AbsSplashPlugin mSplashPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSplashPlugin = PluginFactory.createSplashPlugin(getApplicationContext());
        // super.onCreate still runs before finish(), because Android throws if an Activity skips
        // it.
        if (null == mSplashPlugin){
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        mSplashPlugin.showSplash(this);


    }
}
