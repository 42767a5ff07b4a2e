/*
 * Fixed tip strings shown to the game: one for the SDK not being initialized, and not-logged-in
 * tips for role reporting, paying, switching and deleting accounts.
 */
package com.lorvetor.sdk.util;

/**
 * SDK提示文字。
 */
public class Messages {
    public static class Tips {
        public static final String NOT_INITIALIZED = "sdk还没初始化。";
        public static final String ROLE_NOT_LOGIN = "未登录，无法上报角色信息。";
        public static final String PAY_NOT_LOGIN = "未登录，无法支付。";
        public static final String SWITCH_ACCOUNT_NOT_LOGIN = "未登录，无法切换账号。";
        public static final String DELETE_ACCOUNT_NOT_LOGIN = "未登录，无法注销账号。";
    }
}
