/*
 * Builds three children in code: a back "<" and a close "X" sized to their content, and a title
 * that takes the remaining width through weight 1. Back and close respond only once callers set
 * their listeners.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：返回、标题、关闭。
 */
public class TitleBarView extends LinearLayout {
    private final TextView mBack;
    private final TextView mTitle;
    private final TextView mClose;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mBack = add("<", 0);
        mTitle = add("", 1);
        mClose = add("X", 0);
    }

    private TextView add(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        view.setPadding(24, 24, 24, 24);
        // Weight 0 gives WRAP_CONTENT; any other weight gives width 0 so the weight decides the
        // width.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }
}
