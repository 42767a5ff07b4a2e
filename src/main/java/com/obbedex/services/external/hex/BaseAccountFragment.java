/*
 * Base for the account screens: it inflates a shared layout, keeps the root view that every helper
 * searches, and wires the title bar's close and back buttons to the host. A subclass must set
 * rootView, through bindView or directly, before calling the title, tip or layout helpers, since
 * each looks its views up there. It also reaches the API singleton to check whether a payment is
 * running and to report a cancelled login.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.view.TitleBarView;

/**
 * 账号页面：布局 mumu_sdk_account，含标题栏、提示文字和返回行。
 */
public class BaseAccountFragment extends BaseFragment {
    /**
     * Null until bindView or a subclass sets it; the view helpers need it set first.
     */
    protected View rootView;
    private TitleBarView mTitleBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getId("layout", "mumu_sdk_account"), container, false);
    }

    /**
     * Stores the view before setTipText, which searches it.
     */
    protected void bindView(View view, int tipResId) {
        rootView = view;
        setTipText(tipResId);
    }

    /** 模式 2 显示返回行 */
    protected void setLayoutMode(int mode) {
        // Mode 2 shows the back row; any other value, such as 1, hides it with GONE so it takes no
        // space.
        rootView.findViewById(ResourceUtil.getId("id", "mumu_sdk_layout_back"))
                .setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    /** 标题栏：关闭即关闭容器页，返回同返回键 */
    protected void initTitleBar() {
        // Needs rootView set; call before setTitleText, which uses mTitleBar.
        mTitleBar = (TitleBarView) rootView.findViewById(ResourceUtil.getId("id", "mumu_sdk_feedback_title_bar_view"));
        mTitleBar.setOnCloseClickListener(v -> close());
        mTitleBar.setOnBackClickListener(v -> mAc.onBackPressed());
    }

    protected void setTitleText(int resId) {
        mTitleBar.setTitle(resId);
    }

    protected void showTipText() {
        tipView().setVisibility(View.VISIBLE);
    }

    /** -1 表示没有提示，隐藏提示文字 */
    protected void setTipText(int resId) {
        // Passing -1 hides the text; setting text leaves visibility as it was, so showTipText is
        // needed to show it again.
        if (resId == -1) {
            tipView().setVisibility(View.GONE);
        } else {
            tipView().setText(resId);
        }
    }

    private TextView tipView() {
        return (TextView) rootView.findViewById(ResourceUtil.getId("id", "mumu_sdk_tip_text"));
    }

    /** 支付进行中时返回 true，此时不关闭 */
    protected boolean closeWithCheckPayStatus() {
        // Only reads the flag from the API singleton; the caller decides whether to skip closing.
        return MuMuApiImpl.getInstance().isPaying();
    }

    protected void retLoginCancel(String msg) {
        // Sends CODE_CANCEL with null uid and token to the game's login callback.
        MuMuApiImpl.getInstance().answerLogin(MuMuLoginCallback.CODE_CANCEL, msg, null, null);
    }
}
