/*
 * A Button that, once bindPhoneInput is called, sends a captcha SMS request for the typed number
 * and scene and disables itself until the reply arrives. The reply comes through ResultCallback on
 * the UI thread, where the button re-enables and toasts either a sent notice or the server's
 * message. Its context must be an Activity, since it is cast for the callback.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.external.hex.AccountResponse;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.util.ResultCallback;

/**
 * 获取验证码按钮：点击时给输入框中的手机号发送短信验证码。
 */
public class MuMuCaptchaButton extends Button {

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindPhoneInput(final EditText phoneInput, final String scene) {
        setOnClickListener(v -> {
            // Disabled before sending so repeated taps cannot start parallel requests; both
            // outcomes re-enable it.
            setEnabled(false);
            // The number is read at tap time and sent as typed, even when empty.
            SdkApiClient.getInstance().sendSms(phoneInput.getText().toString(), scene,
                    new ResultCallback<AccountResponse>((Activity) getContext()) {
                        public void onSuccess(AccountResponse response) {
                            setEnabled(true);
                            ToastUtil.showSuccess(ResourceUtil.getId("string", "mumu_sdk_login_captcha_sent"));
                        }

                        public void onError(int code, String msg) {
                            setEnabled(true);
                            // msg is the server's text, or the generic error when the request
                            // failed.
                            ToastUtil.show(getContext(), msg);
                        }
                    });
        });
    }
}
