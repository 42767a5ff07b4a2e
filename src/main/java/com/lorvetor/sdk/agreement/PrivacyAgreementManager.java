/*
 * Exposes a process-wide singleton with one query, which delegates to PrivacyConfig, so it reports
 * false until PrivacyConfig.load has run.
 */
package com.lorvetor.sdk.agreement;

import com.lorvetor.sdk.config.PrivacyConfig;

/**
 * 广告等功能使用的隐私同意查询，读的是PrivacyConfig保存的同一状态。
 */
public class PrivacyAgreementManager {
    private static final PrivacyAgreementManager sInstance = new PrivacyAgreementManager();

    public static PrivacyAgreementManager getInstance() {
        return sInstance;
    }

    public boolean isPrivacyAgreed() {
        return PrivacyConfig.getInstance().isAgreed();
    }
}
