package com.obbedex.services.core;

/**
 * 容器页把返回键交给实现了它的当前页面；返回 true 表示已处理。
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
