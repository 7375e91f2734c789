/*
 * Build-time switches and an SDK tag; as interface constants they are inlined at compile time.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

/**
 * SdK中一些需要外发的常量
 * */
public interface SdkConstants {
	boolean ENABLE_DEBUG_LOG = false;  //是否打开日志
	boolean ENABLE_TEST_ENV	= false;  //是否启动测试环境
	boolean ENABLE_MOCK_PAY = false;
	String SDK_VERSION_TAG = "SDK_VISITOR_DJPAY_3.4.1";   //渠道标识和sdk版本
}
