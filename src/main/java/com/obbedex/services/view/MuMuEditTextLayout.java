/*
 * Sets the row's EditText to one of two inputs: phone numbers up to 11 characters or numeric
 * captchas up to 6. Call a mode setter only after the children exist, since setMode looks the
 * field up by id.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbedex.services.external.hex.ResourceUtil;

/**
 * 输入框一行（mumu_sdk_input_edittext），手机号或验证码模式。
 */
public class MuMuEditTextLayout extends LinearLayout {

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhoneMode() {
        setMode(InputType.TYPE_CLASS_PHONE, 11);
    }

    public void setCaptchaMode() {
        setMode(InputType.TYPE_CLASS_NUMBER, 6);
    }

    private void setMode(int inputType, int maxLength) {
        EditText input = (EditText) findViewById(ResourceUtil.getId("id", "mumu_sdk_input_edittext"));
        input.setInputType(inputType);
        // setFilters replaces any filters set before, such as from XML, so this length limit is
        // the only one.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
