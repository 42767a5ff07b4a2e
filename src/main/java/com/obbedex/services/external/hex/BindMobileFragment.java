/*
 * Drives a screen with a phone field and a captcha field that binds or changes an account's mobile
 * number, with bindType from the fragment arguments steering each branch. onCreateView wires the
 * inputs, the title, the back and close handlers and an extra option link. On submit, types 1 and
 * 4 go through bindMobileByTicket to BindPhoneCallback, and every other type goes through
 * bindPhone against the current account. Ticket-based success lands in handleLoginResult and
 * showBindResultTips, which BindPhoneCallback, BindSuccessRunnable and loginWithTicket share.
 * returnToPreviousPage and handleBack map each type to a navigation target. BindPhoneCallback and
 * BindSuccessRunnable read submitButton and bindType directly from the package.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResultCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class BindMobileFragment extends BaseAccountFragment implements FragmentBackHandler {
    /**
     * Created in onCreateView. bindPhone starts its loading state, and the onError handlers of
     * bindPhone, loginWithTicket and BindPhoneCallback stop it.
     */
    MuMuLoadingButton submitButton;
    EditText phoneInput;
    EditText captchaInput;
    /**
     * Types 1 and 4 bind through a ticket, 2 binds or changes the current account's number, and 3
     * binds with an account-safety title. Any other value, including 0 when the arguments lack
     * "bind_type", takes the default branches.
     */
    int bindType;
    /**
     * Comes from the "ticket" argument and is passed to bindMobileByTicket, loginByTicket,
     * changeMobile and bindMobile. bindPhone refuses to run when it is null.
     */
    String ticket;

    /**
     * Starts WechatLoginThread, which hands the existing result to WechatLoginCallback.onFinish
     * off the UI thread. handleLoginResult passes the phone number into the nickName slot here.
     */
    private void verifyWechatLogin(LoginResult loginResult, String nickName) {
        new WechatLoginThread(this, nickName, loginResult).start();
    }
    /**
     * Chooses between re-verifying the login and opening UserIdFragment. argUid comes from the
     * "user_id" argument and is 0 when there are no arguments or the key is absent.
     */
    void handleLoginResult(final LoginResult result, boolean isBind, final String phone) {
        int argUid = 0;

        Bundle args = getArguments();
        if (args != null) {
            argUid = args.getInt("user_id");
        }

        int uid = result.uid;
        // Only a type-4 bind whose returned uid differs from a known argument uid takes this path.
        // For example, argUid 100 with uid 200 re-verifies, while argUid 100 with uid 100, or
        // argUid 0, goes to UserIdFragment.
        if (bindType == 4 && isBind && argUid != 0 && uid != 0 && argUid != uid) {
            Analytics.logEvent("login_wechat_success");
            mAc.runOnUiThread(new Runnable() {
                public void run() {
                    verifyWechatLogin(result, phone);
                }
            });
        } else {
            UserIdFragment fragment = new UserIdFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("login_envelope", result);
            // A result uid of 0 falls back to argUid, so uid 0 with argUid 100 passes 100 to
            // UserIdFragment.
            if (uid != 0) {
                arguments.putInt("user_id", uid);
            } else {
                arguments.putInt("user_id", argUid);
            }
            arguments.putInt("bind_type", bindType);
            fragment.setArguments(arguments);
            entry(fragment, true, "UserIdFragment");
        }
    }

    /**
     * Binds the number to the account of the current uid, for types other than 1 and 4. A null
     * ticket shows an unknown-error toast and returns before loading starts, so there is no
     * spinner left to stop.
     */
    private void bindPhone(final String phone, String captcha) {
        if (ticket == null) {
            ToastUtil.show(ResourceUtil.getId("string", "mumu_sdk_upgrade_err_unknow_error"));
            return;
        }

        // Loading starts before the request. Either onError stops it; success leaves the page
        // instead.
        submitButton.startLoading();
        // Whether the current account already has a mobile decides between changeMobile and
        // bindMobile, and which event label is tracked. With no account, it counts as unbound.
        boolean bindMobileFlag = false;
        UserAccount userAccount = UserManager.getInstance().getAccount(UserManager.getInstance().getCurrentUid());
        if (userAccount != null) {
            bindMobileFlag = userAccount.isBindMobile();
        }
        // Final copy so the anonymous callback can read the flag.
        final boolean isBind = bindMobileFlag;
        ResultCallback<AccountResponse> resultCallback = new ResultCallback<AccountResponse>(getActivity()) {
            public void onSuccess(AccountResponse response) {
                // After the server accepts the number, the profile is re-fetched so the stored
                // account and saved LoginInfo match it. The page is left only when this second
                // request succeeds; its failure stops loading and keeps the page open.
                SdkApiClient.getInstance().fetchUserProfile(1, new ResultCallback<UserProfile>(BindMobileFragment.this.getActivity()) {
                    public void onSuccess(UserProfile profile) {
                        UserManager manager = UserManager.getInstance();
                        manager.updateAccount(UserAccount.convert(profile));
                        LoginInfo info = UserManager.getInstance().getLoginInfo();
                        if (info != null) {
                            info.setUsername(profile.getNickName());
                            // The mobile saved is the number typed here, while the bound flag and
                            // the username come from the fetched profile.
                            info.setMobile(phone);
                            info.setBindMobile(profile.isBindMobile());
                            UserManager.getInstance().saveLoginInfo(info);
                        }
                        ToastUtil.showSuccess(ResourceUtil.getId("string", "mumu_sdk_login_bind_success"));
                        returnToPreviousPage();
                    }
                    public void onError(int eid, String msg) {
                        BindMobileFragment.this.submitButton.stopLoading();
                        ToastUtil.show(BindMobileFragment.this.getActivity(), msg);
                    }
                });
                // Tracked as soon as the bind request succeeds, without waiting for the profile
                // request; isBind picks the label.
                EventTracker.track("\u624b\u673a\u53f7\u7801", isBind
                        ? "\u624b\u673a\u53f7\u7801-\u66f4\u6539\u624b\u673a\u53f7\u7801-\u6210\u529f"
                        : "\u624b\u673a\u53f7\u7801-\u7ed1\u5b9a\u624b\u673a\u53f7\u7801-\u6210\u529f");
            }


            public void onError(int errorCode, String msg) {
                BindMobileFragment.this.submitButton.stopLoading();
                ToastUtil.show(BindMobileFragment.this.getActivity(), msg);
            }
        };
        if (isBind) {
            SdkApiClient.getInstance().changeMobile(phone, captcha, ticket, resultCallback);
        } else {
            SdkApiClient.getInstance().bindMobile(phone, captcha, ticket, resultCallback);
        }
    }
    /**
     * The two flags select one of four messages: (false,false) shows the password-after-binding
     * tip, (false,true) the plain bind success, (true,false) the phone-and-password tip, and
     * (true,true) the withhold tip. Callers pass the result's setPsw as withhold, so
     * loginWithTicket with setPsw true shows the withhold tip. Posting to the UI thread lets any
     * thread call this.
     */
    void showBindResultTips(final boolean showTips, final boolean withhold) {
        mAc.runOnUiThread(new Runnable() {
            public void run() {
                if (!showTips && !withhold) {
                    ToastUtil.showSuccess(ResourceUtil.getId("string", "mumu_sdk_login_bind_psw_tips_after_bind_phone"));
                } else if (showTips) {
                    ToastUtil.show(ResourceUtil.getId("string", withhold ? "mumu_sdk_login_bind_withhold_tips" : "mumu_sdk_login_bind_phone_and_psw_tips"));
                } else {
                    ToastUtil.showSuccess(ResourceUtil.getId("string", "mumu_sdk_login_bind_success"));
                }
            }
        });
    }

    /**
     * The result goes to BindPhoneCallback, which keeps the phone so a successful bind reaches
     * handleLoginResult with isBind true.
     */
    private void bindPhoneForWechat(String phone, String verifyCode) {
        SdkApiClient.getInstance().bindMobileByTicket(ticket, phone, verifyCode, new BindPhoneCallback(this, getActivity(), phone));
    }

    /**
     * Checks the phone first and then the captcha. readCaptchaInput shows its own toast when the
     * captcha is empty, and nothing is sent in that case.
     */
    private void submitPhoneBind() {
        String phone = (phoneInput.getText() == null)
                ? null : phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(ResourceUtil.getId("string", "mumu_sdk_user_center_input_phone"));
            return;
        }

        String verifyCode = readCaptchaInput();
        if (!TextUtils.isEmpty(verifyCode)) {
            // Types 1 and 4 bind by ticket and treat the answer as a login; the rest bind to the
            // current account.
            if (bindType == 1 || bindType == 4) {
                bindPhoneForWechat(phone, verifyCode);
            } else {
                bindPhone(phone, verifyCode);
            }
        }
    }

    /**
     * Returns the text even when it is null or empty; the caller decides whether to continue.
     */
    private String readCaptchaInput() {
        String verifyCode = (captchaInput.getText() == null)
                ? null : captchaInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(ResourceUtil.getId("string", "mumu_sdk_login_error_captcha_null"));
        }

        return verifyCode;
    }

    /**
     * Types 1 and 4 share one target. Type 2 pops back to AccountManageFragment, 3 clears
     * IdentifyUserFragment, and any other value, 0 included, clears BindPhoneFragment.
     */
    private void returnToPreviousPage() {
        if (bindType == 1) {
            clear("SignUpQuicklyFragment");
            pop("SignInUpFragment");
        } else if (bindType == 2) {
            pop("AccountManageFragment");
        } else if (bindType == 3) {
            clear("IdentifyUserFragment");
        } else if (bindType == 4) {
            clear("SignUpQuicklyFragment");
            pop("SignInUpFragment");
        } else {
            clear("BindPhoneFragment");
        }
    }

    /**
     * Submit is enabled only while both fields hold text. Both text watchers call this, and
     * onCreateView calls it once at the end so the button matches the fields' initial content.
     */
    private void updateSubmitEnabled() {
        String phone = (phoneInput.getText() == null)
                ? null : phoneInput.getText().toString();
        String verifyCode = (captchaInput.getText() == null)
                ? null : captchaInput.getText().toString();
        submitButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode));
    }

    /**
     * Logs in with the ticket without binding a number; the option link uses this for types 1 and
     * 4.
     */
    private void loginWithTicket() {
        SdkApiClient.getInstance().loginByTicket(ticket, new ResultCallback<LoginResult>(getActivity()) {
            protected String handleVerify(LoginResult result) {
                return LoginHelper.verifyLogin(BindMobileFragment.this.getActivity(), result.nickName, result);
            }

            public void onFinish(final LoginResult result) {
                int code = result.getCode();
                // Codes 0, 2001 and 3001 are handled here on the main thread like a success, but
                // without the login-state save and cache that onSuccess does. Other codes go to
                // the base class.
                if (code == 0 || code == 2001 || code == 3001) {
                    SdkApiClient.runOnMainThread(new Runnable() {
                        public void run() {
                            handleLoginResult(result, false, null);
                            showBindResultTips(true, result.setPsw);
                        }
                    });
                } else {
                    super.onFinish(result);
                }
            }

            public void onSuccess(LoginResult loginResult) {
                // Passes an empty phone, since this path binds no number.
                LoginHelper.saveLoginState(BindMobileFragment.this.mAc, "", loginResult);
                LoginCache.store(loginResult);
                handleLoginResult(loginResult, false, null);
                showBindResultTips(true, loginResult.setPsw);
            }

            public void onError(int errorCode, String msg) {
                BindMobileFragment.this.submitButton.stopLoading();
                ToastUtil.show(BindMobileFragment.this.getActivity(), msg);
            }
        });
    }

    /**
     * Type 2 opened from AccountMobileFragment, as recorded under BaseFragment.FROM_TAG, pops back
     * there; the "" default keeps equals from running on null. Every other case uses
     * returnToPreviousPage.
     */
    public void handleBack() {
        if (bindType == 2) {
            Bundle arguments = getArguments();
            if (arguments != null
                    && arguments.getString(BaseFragment.FROM_TAG, "").equals("AccountMobileFragment")) {
                pop("AccountMobileFragment");
                return;
            }
        }

        returnToPreviousPage();
    }

    /**
     * Returning true marks the back press as handled by handleBack.
     */
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        // The default of 2 holds only when there are no arguments at all. When arguments exist
        // without "bind_type", getInt gives 0 and the default branches apply.
        bindType = 2;
        Bundle arguments = getArguments();
        if (arguments != null) {
            bindType = arguments.getInt("bind_type");
            ticket = arguments.getString("ticket");
        }

        // edittextHint stays -1 for type 3, which sets only a title.
        int titleText = -1;
        int edittextHint = -1;
        bindView(view, -1);
        setLayoutMode(2);
        initTitleBar();

        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setOnCloseClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When closeWithCheckPayStatus returns true, nothing else happens here. Otherwise
                // types 1 and 4 report a login cancel before the activity finishes.
                if (!closeWithCheckPayStatus()) {
                if (bindType == 1 || bindType == 4) {
                    retLoginCancel(getString(ResourceUtil.getId("string", "mumu_sdk_login_cancel")));
                }
                BindMobileFragment.this.mAc.finish();
            }
            }
        });
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleBack();
            }
        });

        // For type 2, the title and hint read as a change or a first bind depending on whether the
        // current account already has a mobile.
        if (bindType == 2) {
            UserAccount account = UserManager.getInstance().getAccount(UserManager.getInstance().getCurrentUid());
            if (account != null && account.isBindMobile()) {
                titleText = ResourceUtil.getId("string", "mumu_sdk_user_center_change_bind_phone");
                edittextHint = ResourceUtil.getId("string", "mumu_sdk_user_center_after_identify_change_phone_hint");
            } else {
                titleText = ResourceUtil.getId("string", "mumu_sdk_user_center_input_bind_phone");
                edittextHint = ResourceUtil.getId("string", "mumu_sdk_user_center_after_identify_bind_phone_hint");
            }
        } else if (bindType == 3) {
            titleText = ResourceUtil.getId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety");
        } else {
            titleText = ResourceUtil.getId("string", "mumu_sdk_user_center_input_bind_phone");
            edittextHint = ResourceUtil.getId("string", "mumu_sdk_user_center_input_bind_phone_hint");
        }

        (view.findViewById(ResourceUtil.getId("id", "mumu_sdk_layout_back")))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                handleBack();
            }
                });

        setTitleText(titleText);
        showTipText();
        setTipText(edittextHint);

        MuMuEditTextLayout phoneLayout = (MuMuEditTextLayout) rootView.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_edittext_layout_1"));
        phoneInput = (EditText) phoneLayout.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_input_edittext"));
        phoneInput.setHint(ResourceUtil.getId("string", "mumu_sdk_user_center_input_phone"));
        phoneLayout.setPhoneMode();
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitEnabled();
            }
        });
        // on some devices the inputs must relayout when focus changes
        boolean relayoutOnFocus = DeviceCompat.needsRelayoutOnFocus();
        if (relayoutOnFocus) {
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    phoneInput.requestLayout();
                }
            });
        }

        MuMuEditTextLayout captchaLayout = (MuMuEditTextLayout) rootView.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_edittext_layout_2"));
        captchaInput = (EditText) captchaLayout.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_input_edittext"));
        captchaInput.setHint(ResourceUtil.getId("string", "mumu_sdk_login_captcha_hint"));
        captchaLayout.setCaptchaMode();
        captchaInput.addTextChangedListener(new SimpleTextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitEnabled();
            }
        });
        if (relayoutOnFocus) {
            captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaInput.requestLayout();
                }
            });
        }

        MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) captchaLayout.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_input_sms_btn"));
        captchaButton.bindPhoneInput(phoneInput, "mobi_change");

        submitButton = (MuMuLoadingButton) rootView.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceUtil.getId("string", "mumu_sdk_user_center_bind"));
        // Type 2 hides the option link. For the other types, a tap on type 4 asks for confirmation
        // before loginWithTicket, type 1 calls it directly, type 3 closes, and any other type does
        // nothing.
        boolean hideWithhold = (bindType == 2);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitPhoneBind();
            }
        });
        TextView withholdTv = (TextView) view.findViewById(
                ResourceUtil.getId("id", "mumu_sdk_sign_option"));
        withholdTv.setText(ResourceUtil.getId("string", "mumu_sdk_login_bind_withhold"));
        if (hideWithhold) {
            withholdTv.setVisibility(View.GONE);
        } else {
            withholdTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (bindType == 4) {
                        Activity activity = getActivityContext();
                        if (activity != null) {
                            DialogUtil.showConfirmDialog(activity,
                                    ResourceUtil.getId("string", "mumu_sdk_wechat_skip_bind_mobile_warn"),
                                    new DialogUtil.ConfirmCallback() {
                                        @Override
                                        public void onCancel() {
                                            // ignore
                                        }

                                        @Override
                                        public void onConfirm() {
                                            loginWithTicket();
                                        }
                                    });
                        }
                    } else if (bindType == 1) {
                        loginWithTicket();
                    } else if (bindType == 3) {
                        close();
                    }
            }
            });
        }

        updateSubmitEnabled();
        // Tracked each time the view is created, with a fixed label.
        EventTracker.track("\u624b\u673a\u53f7\u7801", "\u624b\u673a\u53f7\u7801-\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1");

        return view;
    }
}
