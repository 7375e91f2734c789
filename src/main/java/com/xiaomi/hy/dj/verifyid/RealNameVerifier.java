/*
 * Checks a user's real-name verification status in the background and either reports success to
 * the registered callbacks or opens MiVerifyActivity with a status page URL. startVerify adds a
 * listener to the shared static list and runs VerifyTask; onPostExecute then reads the server
 * reply on the UI thread. It updates the anti-addiction facade and notifies or clears every
 * listener in that list. launchStatusVerify and launchTokenVerify open the same activity directly
 * with a URL built from a caller-given code, and they also register into the same static list.
 */
package com.xiaomi.hy.dj.verifyid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.model.AntiStatusProvider;
import com.xiaomi.gamecenter.sdk.protocol.MessageRequestNewVerifyId;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.hy.dj.OnRealNameVerifyProcessListener;
import com.xiaomi.hy.dj.config.SDKConfig;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.model.ServiceToken;
import com.xiaomi.hy.dj.model.TokenManager;
import com.xiaomi.hy.dj.report.DebugSwitch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifier {
    private Activity activity;
    private String appId;
    private String actionType;
    /**
     * Filled in from the server reply in onPostExecute just before buildStatusUrl reads it, so it
     * stays 0 until a reply reaches the verify-page branch.
     */
    private int configId;
    /**
     * Set together with configId; when empty, buildStatusUrl leaves out the bgUrl parameter.
     */
    private String bgUrl;
    protected final static String STATIC_PAGE_URL = "https://static.g.mi.com/pages/realname/index.html?";
    protected final static String DEV_PAGE_URL = "http://dev.hyfe.game.node.g.mi.com/boi/realname/index.html?";
    /**
     * Runs the status request off the UI thread, then branches on the parsed reply in
     * onPostExecute, which runs back on the UI thread.
     */
    private class VerifyTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) { // 访问网络代码运行在后台线程
        	// Any exception below leaves this as an empty string, which onPostExecute treats as a
        	// failed request.
        	String verRst = "";
        	try {
        		// The user identity comes from the static VerifyConfig fields rather than the task
        		// parameters, which are ignored.
        		MessageRequestNewVerifyId verf = new MessageRequestNewVerifyId(activity,actionType,appId,VerifyConfig.uid,VerifyConfig.session,VerifyConfig.openId);
                verf.setDebug(SDKConfig.isDebug());
                verRst = verf.getVerifyStatus();	
                Log.e("verify result=====", verRst);
            } catch (Exception e1) {
                e1.printStackTrace();
        	}
        	return verRst;
        }

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	// Outcome code: -1 means an empty reply, -2 means a JSON error, -3 means no
        	// MessageVerifyId was built; other values come from the server.
        	int errcode = -1;
        	boolean adult = false;
        	MessageVerifyId msgVerfId = null;
            if (TextUtils.isEmpty(result)) {
                errcode = -1;
            } else {
            	try {
                	JSONObject obj = new JSONObject(result);
                	msgVerfId = new MessageVerifyId(obj);
                	errcode = msgVerfId.errorCode; 
                	adult = msgVerfId.adult;
	                Log.e("verify errcode=====", String.valueOf(errcode));
	                
                } catch (JSONException e) {
                	errcode = -2;
                    e.printStackTrace();
                }
            }            
            // An empty or unparsable reply always leaves msgVerfId null, so errcode ends at -3
            // here whatever -1 or -2 was set above. This also guarantees that msgVerfId is
            // non-null in the final else branch.
            if (null == msgVerfId){//解析失败
            	errcode = -3;
            }
            //关闭进度框
            if (getListeners() != null) {
                // Progress is closed for every listener before any branch runs, but the list
                // itself is only cleared in the success branches.
                for (OnRealNameVerifyProcessListener l : getListeners()) {
                    l.closeProgress();
                }
            }
            // Only the SLOGIN action updates the anti-addiction status provider and record; other
            // action types just notify listeners or open the page.
            boolean isSloginType = VerifyIdKeys.SLOGIN.equals(actionType);
            if (isSloginType) {
                //设置服务器返回的是否是访客模式信息。
                AntiSdkFacade.setStatusProvider(new AntiStatusProvider(appId, activity.getPackageName(), errcode == 404, true));
            }
            // Built for every reply, but only handed to AntiSdkFacade.setRecord in the SLOGIN
            // cases below.
            AntiCheatEvent event = new AntiCheatEvent(String.valueOf(VerifyConfig.uid),
                    String.valueOf(VerifyConfig.openId), VerifyConfig.session);
            // The adult flag is checked before errcode, so an adult reply takes this branch even
            // when its code is 407.
            if (adult) {
                if (isSloginType) {
                    event.setAdult(true);
                    AntiSdkFacade.setRecord(event);
                }
                AntiSdkFacade.reportForeground(activity.getPackageName());//设置为包名
                if (getListeners() != null) {
                    for (OnRealNameVerifyProcessListener l : getListeners()) {
                        l.onSuccess();
                    }
                    clearListeners();
                }
            }else if (errcode == 407) {
                if (isSloginType) {
                    event.setAdult(false);
                    AntiSdkFacade.setRecord(event);
                    AntiSdkFacade.reportForeground(activity.getPackageName());
                }
                if (getListeners() != null) {
                    for (OnRealNameVerifyProcessListener l : getListeners()) {
                        l.onSuccess();
                    }
                    clearListeners();
                }
            } else if (errcode == -2 || errcode == -1 || errcode == -3 || errcode == 406){ //按认证成功处理
                DebugSwitch.getInstance().report(2027);
                if (getListeners() != null) {
                    for (OnRealNameVerifyProcessListener l : getListeners()) {
                        l.onSuccess();
                    }
                    clearListeners();
                }
            } else { //需要进行认证
                // msgVerfId is non-null here because a null value would have set errcode to -3 and
                // taken the branch above.
                configId = msgVerfId.getConfId();
                bgUrl = msgVerfId.getBgUrl();
            	Bundle b = new Bundle();
            	// buildStatusUrl must run after configId and bgUrl are assigned above, because it
            	// reads both fields.
            	b.putString("_url", buildStatusUrl(errcode));
                b.putInt("_code", errcode);
            	b.putInt("_configId", configId);
            	b.putString("_bgUrl", bgUrl);
            	b.putString("_appId", appId);
            	b.putString("_pkgName", activity.getPackageName());

            	b.putString("_uId", VerifyConfig.uid);
            	b.putString("_session", VerifyConfig.session);
            	b.putString("_openId", VerifyConfig.openId);

                b.putString("_actionType", actionType);
            	// Listeners stay registered in this branch and are not notified here.
            	Intent intent =new Intent(activity, MiVerifyActivity.class);
            	intent.putExtra("_bundle_info", b);
            	intent.putExtra("from",  "verifyTask");
            	activity.startActivity(intent);
            }
        }
    }

    /**
     * Builds the status page query string from the instance fields and VerifyConfig, with the
     * debug flag choosing the page base.
     */
    @SuppressWarnings("deprecation")
    public String buildStatusUrl(int errcode) {
    	// Values other than bgUrl are appended without URL encoding.
    	StringBuffer buffer = new StringBuffer();

        buffer.append(SDKConfig.isDebug() ? DEV_PAGE_URL : STATIC_PAGE_URL);
        buffer.append("fuid=" + VerifyConfig.uid + "&");
        buffer.append("cid=" + Client.getChannel(activity) + "&");
        buffer.append("sid=" + VerifyConfig.session + "&");
        buffer.append("appid=" + appId + "&");
        buffer.append("status=" + errcode + "&");
        buffer.append("ua=" + Client.UA + "&");
        buffer.append("ver=SDK_VISITOR_DJPAY_3.4.1&");
        buffer.append("actionType=" + actionType + "&");
        buffer.append("configId=" + configId + "&");
        // With bgUrl "a b/c", URLEncoder gives "bgUrl=a+b%2Fc&". If UTF-8 were unsupported, the
        // parameter would just be skipped.
        if (!(TextUtils.isEmpty(bgUrl))) {
        	try {
				buffer.append("bgUrl=" + URLEncoder.encode(bgUrl, "UTF-8") + "&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}        	
        }
        // Always last, so the URL never ends with a trailing "&".
        buffer.append("pid=7010");
        return buffer.toString();
    }

    /**
     * Static, so callbacks from every RealNameVerifier and both launch methods share one list, and
     * one success clears all of them.
     */
    private static List<OnRealNameVerifyProcessListener> listeners = new ArrayList<OnRealNameVerifyProcessListener>();


    /**
     * @Description: 弹出状态查询框 
     */
    public static void launchStatusVerify(Context context, String actionType, int code, OnRealNameVerifyProcessListener listener) {
    	// Each early return reports onFailure without adding the listener, so a failed launch
    	// leaves the shared list unchanged.
    	Activity activity = AntiSdkFacade.getCurrentActivity();
    	if (activity == null) {
    		if (null != listener) {
        		listener.onFailure();
        	}    		
    		return;
    	}else if(TextUtils.isEmpty(VerifyConfig.uid)){
            if (null != listener) {
                listener.onFailure();
            }
            return;
        }
        AntiStatusProvider antiStatusProvider = AntiSdkFacade.getStatusProvider();
        if (antiStatusProvider == null) {
            if (null != listener) {
                listener.onFailure();
            }
            return;
        }
        // Registered only after all three checks pass, and before the page opens.
        listeners.add(listener);
        
    	// Unlike buildStatusUrl, configId is fixed at 0, the appid comes from the current status
    	// provider, and no bgUrl is sent.
    	StringBuffer buffer = new StringBuffer();
        
        buffer.append(SDKConfig.isDebug() ? DEV_PAGE_URL : STATIC_PAGE_URL);
        buffer.append("fuid=" + VerifyConfig.uid + "&");
        buffer.append("cid=" + Client.getChannel(context) + "&");
        buffer.append("sid=" + VerifyConfig.session + "&");
        buffer.append("configId=0&");
        buffer.append("appid=" + antiStatusProvider.getAppId() + "&");
        buffer.append("ua=" + Client.UA + "&");
        buffer.append("status=" + code + "&");
        buffer.append("ver=SDK_VISITOR_DJPAY_3.4.1&");
        buffer.append("actionType=" + actionType + "&");
        buffer.append("pid=7010");
        
    	Bundle b = new Bundle();
    	b.putString("_url", buffer.toString());
        b.putInt("_code", code);
        b.putBoolean("_visitorMode", false);
        b.putString("_actionType", actionType);
    	Intent intent = new Intent(activity, MiVerifyActivity.class);
    	intent.putExtra("_bundle_info", b);
    	activity.startActivity(intent);
    }

    /**
     * @Description: launch the status verify page by token
     */
    public static void launchTokenVerify(Context context, String appId, String uid, String actionType, int code, OnRealNameVerifyProcessListener listener) {
        // With no current activity this returns without calling the listener, unlike
        // launchStatusVerify.
        Activity activity = AntiSdkFacade.getCurrentActivity();
        if (activity == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();

        buffer.append(SDKConfig.isDebug() ? DEV_PAGE_URL : STATIC_PAGE_URL);

        // When no token is stored for uid, both fuid and sid are left out of the URL.
        ServiceToken token = TokenManager.getInstance().getToken(context, uid);
        if (null != token) {
            buffer.append("fuid=" + token.getFuid() + "&");
            buffer.append("sid=" + token.getSession() + "&");
        }
        buffer.append("cid=" + Client.getChannel(context) + "&");
        buffer.append("configId=0&");
        buffer.append("appid=" + appId + "&");
        buffer.append("ua=" + Client.UA + "&");
        buffer.append("status=" + code + "&");
        buffer.append("ver=SDK_VISITOR_DJPAY_3.4.1&");
        buffer.append("actionType=" + actionType + "&");
        buffer.append("pid=7010");

        Bundle b = new Bundle();
        b.putString("_url", buffer.toString());
        b.putInt("_code", code);
        b.putBoolean("_visitorMode", false);
        b.putString("_actionType", actionType);
        // Registered after the bundle is built but before the activity starts, so the listener is
        // in the list before the page can finish.
        listeners.add(listener);

        Intent intent = new Intent(activity, MiVerifyActivity.class);
        intent.putExtra("_bundle_info", b);
        activity.startActivity(intent);
    }

    /**
     * Only stores its arguments; no request is made until startVerify.
     */
    public RealNameVerifier(Activity activity, String appId, String actionType) {
        this.activity = activity;
        this.appId = appId;
        this.actionType = actionType;
    } 

    /**
     * 注册回调并在后台查询实名认证状态。
     * @param listener
     */
    public void startVerify(OnRealNameVerifyProcessListener listener) {
        // The listener must be added before execute, because onPostExecute notifies whatever is in
        // the shared list at that point.
        listeners.add(listener);
        new VerifyTask().execute();
    }

    public static List<OnRealNameVerifyProcessListener> getListeners() {
        return listeners;
    }

    /**
     * Clears the callbacks of every pending verification, not only this instance's.
     */
    public static void clearListeners() {
        RealNameVerifier.listeners.clear();
    }
}
