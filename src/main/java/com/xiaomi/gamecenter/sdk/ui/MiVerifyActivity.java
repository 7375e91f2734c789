/*
 * Hosts the real-name verification web page in a dimmed full-screen activity and turns its outcome
 * into listener calls and reports. onCreate reads the launch bundle, keeps its action type and
 * hands the same bundle to the web fragment. The fragment's success or failure callback notifies
 * and clears every registered RealNameVerifier listener, then finishes the activity. On success a
 * background thread also asks the server for the verify status and, by the adult flag and error
 * code, may record an anti-cheat event and start foreground reporting. The action type also
 * decides whether the back key is ignored or passed on to the fragment.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.protocol.MessageRequestNewVerifyId;
import com.xiaomi.gamecenter.sdk.web.VerifyIDWebFragment;
import com.xiaomi.gamecenter.sdk.web.VerifyResultCallback;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.OnRealNameVerifyProcessListener;
import com.xiaomi.hy.dj.config.SDKConfig;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.report.DebugSwitch;
import com.xiaomi.hy.dj.verifyid.MessageVerifyId;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;
import com.xiaomi.hy.dj.verifyid.VerifyIdKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MiVerifyActivity extends Activity {

    /**
     * Created in onCreate; onBackPressed passes back presses to this fragment's key listener.
     */
    private VerifyIDWebFragment webFragment;
    /**
     * Launch action type taken from the bundle; it is sent with the status request and compared in
     * onBackPressed.
     */
    private String actionType;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The _bundle_info extra must be present, since getString is called on the result without
        // a null check.
        Bundle bundle = getIntent().getBundleExtra("_bundle_info");
        actionType = bundle.getString("_actionType");

        // Grey layer at 60% opacity; the fragment is added to android.R.id.content on top of it.
        FrameLayout main = new FrameLayout(this);
        main.setBackgroundColor(Color.DKGRAY);
        main.setAlpha(0.6f);
        setContentView(main);
        webFragment = new VerifyIDWebFragment();
        webFragment.setArguments(bundle);
        webFragment.setVerifyCallback(new VerifyResultCallback() {
            @Override
            public void onVerifySuccess() {
                //在线校验
                verifyAndReport();
                // verifyAndReport only starts a thread, so listeners are told and the activity
                // finishes without waiting for the status request.
                DebugSwitch.getInstance().report(2027);
                if(RealNameVerifier.getListeners() != null){
                    for(OnRealNameVerifyProcessListener item : RealNameVerifier.getListeners()){
                        item.onSuccess();
                    }
                    // Clearing after the loop means the same listeners are not called again by a
                    // later verification.
                    RealNameVerifier.clearListeners();
                }
                MiVerifyActivity.this.finish();
            }
            @Override
            public void onVerifyFailure() {
                DebugSwitch.getInstance().report(2028);
                if(RealNameVerifier.getListeners() != null){
                    for(OnRealNameVerifyProcessListener item : RealNameVerifier.getListeners()){
                        item.onFailure();
                    }
                    RealNameVerifier.clearListeners();
                }
                MiVerifyActivity.this.finish();
            }
        });
        // commitAllowingStateLoss lets the add go through even after the activity state was saved,
        // at the cost of the transaction not being restored.
        getFragmentManager().beginTransaction().add(android.R.id.content,webFragment,"VerifyWebView").commitAllowingStateLoss();
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed is never called, so back never closes this activity by itself; when
    	// actionType equals VISITOR_NO_TIME_LEFT the key is dropped entirely.
    	if(TextUtils.equals(VerifyIdKeys.VISITOR_NO_TIME_LEFT, actionType)){
    		//do nothing
    	}else{
    		if(null != webFragment.getOnKeyListener()) {
                // A synthetic ACTION_UP back event goes to the fragment's key listener, so the
                // fragment decides what back does.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                webFragment.getOnKeyListener().onKey(webFragment.getView(), KeyEvent.KEYCODE_BACK, event);
            }
    	}
    }
    


    private void verifyAndReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread because getVerifyStatus returns the response text
                // directly.
                MessageRequestNewVerifyId request = new MessageRequestNewVerifyId(
                		MiVerifyActivity.this,actionType,
                        HyDJ.appEntry.getNewAppId(), VerifyConfig.uid, VerifyConfig.session, VerifyConfig.openId);
                request.setDebug(SDKConfig.isDebug());
                String statusJson = request.getVerifyStatus();
                // Negative codes are set here, not by the server: -2 marks a JSONException and -3
                // any case where no MessageVerifyId was built.
                int errorCode = -1;
                boolean adult = false;
                MessageVerifyId msg = null;
                if (!TextUtils.isEmpty(statusJson)) {
                    try {
                        JSONObject json = new JSONObject(statusJson);
                        msg = new MessageVerifyId(json);
                        errorCode = msg.getErrorCode();
                        adult = msg.isAdult();
                        Log.e("verify errcode=====", String.valueOf(errorCode));
                    } catch (JSONException e) {
                        errorCode = -2;
                        e.printStackTrace();
                    }
                } else {
                    errorCode = -1;
                }
                // Overrides both earlier codes whenever msg is null, so an empty response ends as
                // -3 rather than -1, as does a JSONException thrown before msg is assigned.
                if(null == msg){
                    errorCode = -3;
                }
                // The event carries the uid, openId and session held in VerifyConfig when this
                // thread runs.
                AntiCheatEvent event = new AntiCheatEvent(String.valueOf(VerifyConfig.uid),String.valueOf(VerifyConfig.openId),VerifyConfig.session);
                // Only an adult result or error 407 submits an anti-cheat event and starts
                // checking. Every other code only reports, or does nothing.
                if (adult) {
                    // adult is tested first, so an adult result takes this branch whatever its
                    // error code.
                    DebugSwitch.getInstance().report(2027);
                    event.setAdult(true);
                    AntiSdkFacade.setRecord(event);
                    AntiSdkFacade.reportForeground(MiVerifyActivity.this.getPackageName());
                } else if (errorCode == 407) {
                    DebugSwitch.getInstance().report(2027);
                    event.setAdult(false);
                    AntiSdkFacade.setRecord(event);
                    AntiSdkFacade.reportForeground(MiVerifyActivity.this.getPackageName());
                } else if (errorCode == -2 //解析报错不走防沉迷
                        || errorCode == -1//没校验到不走防沉迷
                        || errorCode == -3//json转换错 没有校验结果
                        || errorCode == 406) {//406不需要做防沉迷验证
                    DebugSwitch.getInstance().report(2027);
                }
            }
        }).start();
    }
}
