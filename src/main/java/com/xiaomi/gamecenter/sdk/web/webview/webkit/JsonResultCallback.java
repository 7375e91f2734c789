/*
 * Single-method callback that receives a response as a JSONObject.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

import org.json.JSONObject;

/**
 * js回调
 */
public interface JsonResultCallback {

	void onJsonResult(JSONObject rspJson);
}
