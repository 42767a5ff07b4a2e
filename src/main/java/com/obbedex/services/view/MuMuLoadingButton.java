/*
 * Swaps its label for a loading string and disables itself; stopLoading restores the label and
 * re-enables it.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbedex.services.external.hex.ResourceUtil;

/**
 * 请求期间显示“加载中”并不可点的按钮。
 */
public class MuMuLoadingButton extends Button {
    private CharSequence mText;

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        // Call once per stopLoading: a second call first would save the loading text as the label.
        mText = getText();
        setEnabled(false);
        setText(ResourceUtil.getId("string", "mumu_sdk_loading"));
    }

    public void stopLoading() {
        // Without a prior startLoading the label stays, but the button is still enabled.
        if (mText != null) {
            setText(mText);
            mText = null;
        }
        setEnabled(true);
    }
}
