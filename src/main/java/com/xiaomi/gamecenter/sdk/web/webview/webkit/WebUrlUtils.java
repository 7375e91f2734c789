/*
 * Static checks that classify URL strings, plus a helper that pushes a message into the page's
 * JsBridge. Most checks are plain prefix or equality tests on the raw string, so they are
 * case-sensitive and throw on null. isMigcOlUrl and isTrustedHost are the exceptions and return
 * false for null. Only isTrustedHost parses the URL, comparing its host against a fixed list of
 * domains.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.wali.basetool.log.Logger;
import cn.com.wali.basetool.utils.Base64;

/**
 * web url的工具类
 * <p>
 * 目前提供以下功能
 * （1） 判决输入的url是否为http类型的url
 * 2) 判决输入的url是否为app内置支持的url
 * <p>
 * 内置app在webview支持的url跳转包含 migame, misubject, miaccount, mistartgame, micharge,
 * mihistory, migameinstall, migamecenter, mihttp, micategory, misubjectlist
 */
public class WebUrlUtils {

	public static final String SUPPORT_URL = "https://support.shop.example/page/index/v2?tag=cn&token=YOUR_SUPPORT_TOKEN&encry=none";
	public static final String METHOD_POST = "post";
	public static final String METHOD_GET = "get";


	private WebUrlUtils() {

	}

	/**
	 * 是否为http 类型的url
	 *
	 * @param url
	 * @return
	 */
	public static boolean isHttpUrl(String url) {
		// A prefix test only: it matches "http" and "https" alike, and any string starting with
		// those letters, such as "httpx:"; null throws.
		return url.startsWith("http");
	}

	/**
	 * 是否为游戏中心支持的url *
	 *
	 * @param url
	 * @return
	 */
	public static boolean isAppSchemeUrl(String url) {
		return url.startsWith("migame://")
				|| url.startsWith("misubject://")
				|| url.startsWith("miaccount://")
				|| url.startsWith("mistartgame://")
				|| url.startsWith("micharge://")
				|| url.startsWith("mihistory://")
				|| url.startsWith("migameinstall://")
				|| url.startsWith("migamecenter://") && !url.startsWith(JsMessageHandler.SET_RESULT_PREFIX)
				|| url.startsWith("mihttp://")
				|| url.startsWith("micategory://")
				|| url.startsWith("misubjectlist://") || !isHttpUrl(url);
	}

    /**
	 * 是否为包含 /migc-ol/ 路径的url
	 * 
	 * @param url
	 * @return
	 */
    public static boolean isMigcOlUrl(String url) {
        return (url != null && url.indexOf("/migc-ol/") != -1);
    }

	private static final String[] LOTTERY_URL_PREFIXES = {
			"http://m.500.com/info/kaijiang/ssc/",};

	/**
	 * Returns false on the first matching prefix; with no prefix match, or an empty array, it
	 * returns true.
	 */
	public static boolean isNotLotteryUrl(String url) {
		if (LOTTERY_URL_PREFIXES.length > 0) {
			for (String prefix : LOTTERY_URL_PREFIXES) {
				if (url.startsWith(prefix)) {
					return false;
				}
			}
		}
		return true;
	}

	private static final String[] SUPPORT_URL_PREFIXES = {
			WebUrlUtils.SUPPORT_URL
	};

	public static boolean isNotSupportUrl(String url) {
		if (SUPPORT_URL_PREFIXES.length > 0) {
			for (String prefix : SUPPORT_URL_PREFIXES) {
				if (url.startsWith(prefix)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compared with TextUtils.equals, an exact and case-sensitive match rather than a prefix test.
	 * Only the bare string "mistsore" gives false, and null gives true.
	 */
	private static final String[] STORE_SCHEMES = {"mistsore",};
	public static boolean isNotStoreUrl(String url) {
		boolean b = true;
		for (String scheme : STORE_SCHEMES) {
			if (TextUtils.equals(scheme,url)) {
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * The message bytes (platform default charset) are Base64-encoded and passed inside single
	 * quotes to JsBridge._handleMessageFromClient. This mirrors the Base64 decoding in
	 * JsMessageHandler's MSG_CALL_METHODS path. A null webView does nothing, and errors including
	 * OutOfMemoryError are caught and printed.
	 */
	public static void loadJsMessage(WebView webView, String message) {
		if (webView != null) {
			try {
				if (Logger.DEBUG) {
					Logger.debug("load " + "javascript string:" + message);
				}
				StringBuilder builder = new StringBuilder();
				builder.append("javascript:JsBridge._handleMessageFromClient('");
				builder.append(Base64.encode(message.getBytes()));
				builder.append("');");
				webView.loadUrl(builder.toString());
				if (Logger.DEBUG) {
					Logger.error("load " + "javascript url:" + builder.toString());
				}
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the URL parses to a non-empty host that equals one of the two bare domains or
	 * ends with one of the dot-prefixed suffixes. The leading dot means host "xshop.example" does
	 * not match ".shop.example". Null, blank or host-less input, and any parsing exception, give
	 * false.
	 */
	public static boolean isTrustedHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Trimming first means padded input is judged by its content, and whitespace-only input is
		// rejected by the second check.
		url = url.trim();
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (TextUtils.isEmpty(host)) {
				return false;
			}

			if (Logger.DEBUG) {
				Logger.error("webkit host=" + host);
			}

			if (host.endsWith(".shop.example") || host.endsWith(".vendor.example") || host.endsWith(".games.example") || host.endsWith(".vendor-net.example")
					|| host.endsWith(".reader.example") || host.endsWith(".os.example")
					|| host.endsWith(".pay.example") || host.endsWith(".readerbox.example") || TextUtils.equals(host, "shop.example") || TextUtils.equals(host, "vendor.example")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
