/*
 * Single-method callback carrying a success flag and an error message for one step.
 */
package com.lorvetor.sdk.api;

/**
 * 插件内部事件链中一步的结果。
 */
public interface OnEventChainListener {
    void onExecute(boolean isSuccess, String errMsg);
}
