/*
 * Wraps the object held in the static field b behind the a_2 interface and hands out a single
 * shared instance. The factory a(Context) creates that instance and field b once, and each later
 * call returns the same object. Each instance method copies its input into a request, passes it to
 * b and copies the reply into a result object. A null reply from b yields null.
 */
package com.alipay.security.mobile.module.a.c;

import android.content.Context;

import com.alipay.security.mobile.module.a.b.c_2;
import com.alipay.security.mobile.module.a.b.d_2;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import java.util.HashMap;

public final class b_2 implements a_2 {
    /**
     * Shared instance that a(Context) creates on first use; later calls return it unchanged.
     */
    private static a_2                                   a = null;
    private static com.alipay.security.mobile.module.a.a_2 b = null;

    /**
     * Returns null for a null context. The context is used only on the first non-null call, and
     * later contexts are ignored.
     */
    public static a_2 a(Context context) {
        if (context == null)
            return null;
        if (a == null) {
            b = context != null ? com.alipay.security.mobile.module.a.b_2.a(context) : null;
            a = new b_2();
        }
        return a;
    }

    @Override
    public final com.alipay.security.mobile.module.a.b.a_2 a(String os, String apdid, String pubApdid,
                                                             String priApdid) {
        com.alipay.security.mobile.module.a.b.a_2 appListResponse = null;
        // Returns null when b gives no result, so callers must check for null.
        AppListResult result = b.a(os, apdid, pubApdid, priApdid);
        if (result == null)
            return null;

        // List data and version go through the constructor, while success flag and result code are
        // set on fields c and d afterwards.
        appListResponse = new com.alipay.security.mobile.module.a.b.a_2(result.appListData, result.appListVer);
        appListResponse.c = result.success;
        appListResponse.d = result.resultCode;
        return appListResponse;
    }

    @Override
    public final c_2 a(d_2 info) {
        DeviceDataReportRequest request = new DeviceDataReportRequest();
        // Every string field of info passes through the same helper before it goes into the
        // request.
        request.os = com.alipay.security.mobile.module.commonutils.a_2.c(info.a);
        request.apdid = com.alipay.security.mobile.module.commonutils.a_2.c(info.b);
        request.pubApdid = com.alipay.security.mobile.module.commonutils.a_2.c(info.c);
        request.priApdid = com.alipay.security.mobile.module.commonutils.a_2.c(info.d);
        request.token = com.alipay.security.mobile.module.commonutils.a_2.c(info.e);
        request.umidToken = com.alipay.security.mobile.module.commonutils.a_2.c(info.f);
        request.version = com.alipay.security.mobile.module.commonutils.a_2.c(info.g);
        request.lastTime = com.alipay.security.mobile.module.commonutils.a_2.c(info.h);
        // A missing map is replaced with an empty one, so the request never carries a null
        // dataMap.
        request.dataMap = info.i == null ? new HashMap<String, String>() : info.i;

        DeviceDataReportResult result = b.a(request);
        c_2 reportResult = new c_2();
        if (result == null)
            return null;
        // Each field of the reply is copied one to one: apdid into a, token into b, and so on
        // through appListVer into i.
        reportResult.c = result.success;
        reportResult.d = result.resultCode;
        reportResult.a = result.apdid;
        reportResult.b = result.token;
        reportResult.e = result.currentTime;
        reportResult.f = result.version;
        reportResult.g = result.vkeySwitch;
        reportResult.h = result.bugTrackSwitch;
        reportResult.i = result.appListVer;

        return reportResult;
    }

    @Override
    public final boolean a(String token) {
        // Passes the token straight to b and returns its answer.
        return b.a(token);
    }

}
