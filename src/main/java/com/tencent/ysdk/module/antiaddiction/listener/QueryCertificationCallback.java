/*
 * Receives the result of a real-name query as a CertificationRect, whose code says which of its
 * fields hold data.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

/**
 * Answer of AntiAddictionApi.queryCertification.
 */
public interface QueryCertificationCallback {
    void onQueryCertification(CertificationRect rect);
}
