/*
 * Hosts SDK pages. On first creation it instantiates the fragment class named by the
 * EXTRA_FRAGMENT extra through its no-arg constructor. It registers itself as MuMuApiImpl's
 * container and reports the showing state on resume and pause. On finish it clears that
 * registration and cancels any pending login.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.hex.DebugLog;
import com.obbedex.services.external.hex.ResourceUtil;

/**
 * 账号 SDK 的容器页：显示 EXTRA_FRAGMENT 指定的页面（参数为 Intent 的 extras），返回键交给 FragmentBackHandler。
 */
public class MuMuContainerActivity extends Activity {
    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is built, so exit() can close even a page whose start failed.
        MuMuApiImpl.getInstance().container = this;
        // After recreation the fragment manager restores the page, so a second one is not added.
        if (savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT))
                        .getDeclaredConstructor().newInstance();
                fragment.setArguments(getIntent().getExtras());
                getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            } catch (Exception e) {
                DebugLog.error("MuMuContainerActivity", e);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getFragmentManager().findFragmentById(android.R.id.content);
        // Back reaches the Activity only when the top page does not handle it.
        if (!(top instanceof FragmentBackHandler) || !((FragmentBackHandler) top).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MuMuApiImpl.getInstance().onSdkUiShowing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MuMuApiImpl.getInstance().onSdkUiShowing(false);
    }

    /** 登录还没结束就关闭时，报告登录取消 */
    @Override
    public void finish() {
        super.finish();
        MuMuApiImpl impl = MuMuApiImpl.getInstance();
        // Clears the field only if it still points here, so a newer container registered in the
        // meantime is kept.
        if (impl.container == this) {
            impl.container = null;
        }
        // Runs on every finish. answerLogin does nothing when no login is pending, so a login
        // already answered is not reported again.
        impl.answerLogin(MuMuLoginCallback.CODE_CANCEL, getString(ResourceUtil.getId(this, "string", "mumu_sdk_login_cancel")), null, null);
    }
}
