/*
 * FunctionRouter reports through it: on failure data is null, and on success msg is empty.
 */
package com.lorvetor.sdk.api;

/**
 * 功能接口的结果回调。
 */
public interface OnFunctionListener {
    void onResult(boolean ok, String msg, String data);
}
