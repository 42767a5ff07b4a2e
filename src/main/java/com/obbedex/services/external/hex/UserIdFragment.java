/*
 * Inflates its own layout instead of the base one and then uses the base title-bar helpers. The
 * button hands the stored result to LoginHelper.completeLogin, which saves the login, answers the
 * game and finishes the activity.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 显示账号 ID；按钮完成登录。参数 login_envelope 为登录结果，user_id 为账号 ID。
 */
public class UserIdFragment extends BaseAccountFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initTitleBar, which searches it.
        rootView = inflater.inflate(ResourceUtil.getId("layout", "mumu_sdk_user_id"), container, false);
        initTitleBar();
        setTitleText(ResourceUtil.getId("string", "mumu_sdk_user_id_title"));
        // Only the result's plain fields are used, never the transient data. The id is passed to
        // the format string as an int, so that string needs an integer placeholder such as %d.
        final LoginResult result = (LoginResult) getArguments().getSerializable("login_envelope");
        ((TextView) rootView.findViewById(ResourceUtil.getId("id", "mumu_sdk_user_id_text"))).setText(
                getString(ResourceUtil.getId("string", "mumu_sdk_user_id_format"), getArguments().getInt("user_id")));
        rootView.findViewById(ResourceUtil.getId("id", "mumu_sdk_user_id_button"))
                .setOnClickListener(v -> LoginHelper.completeLogin(mAc, result.nickName, result));
        return rootView;
    }
}
