/*
 * Provides one process-wide object that a game uses to start the SDK, run its anti-addiction and
 * real-name checks, and launch payments. The static init builds that object once. Its constructor
 * stores the flags in ExtraConfig, sets up logging, device IDs and reporting, and starts the
 * service helper alongside a three-second timer; the first of these to reach initLatter does the
 * late init, and a flag makes later calls return at once. onMainActivityCreate then either starts
 * the anonymous session chain (init, requestSession, getSession, SessionFetcher) or only requests
 * the init notice. Payments check the network and uid, then hand AppInfo and Purchase to
 * HyDjActivity in a Bundle.
 */
package com.xiaomi.hy.dj;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.com.wali.basetool.WaliPreference;
import cn.com.wali.basetool.exception.EInvalidException;
import cn.com.wali.basetool.log.Logger;

import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.debug.MiLinkLog;
import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.utils.ZSIMInfo;
import com.xiaomi.gamecenter.sdk.GeneralStatInfo;
import com.xiaomi.gamecenter.sdk.IGameCenterSDK;
import com.xiaomi.gamecenter.sdk.anti.AntiStateNotifier;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCallback;
import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.ui.AntiAlertLauncher;
import com.xiaomi.gamecenter.sdk.anti.ui.MiFloatHelper;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.SdkJarInfo;
import com.xiaomi.gamecenter.sdk.notice.NoticeManager;
import com.xiaomi.gamecenter.sdk.notice.RequestListener;
import com.xiaomi.gamecenter.sdk.protocol.result.NoticeConfig;
import com.xiaomi.gamecenter.sdk.report.ReportData;
import com.xiaomi.gamecenter.sdk.ui.mifloat.message.MiFloatMessageManager;
import com.xiaomi.gamecenter.sdk.ui.notice.dialog.DialogUtils;
import com.xiaomi.gamecenter.sdk.ui.notice.listener.OnNoticeReportListener;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.gamecenter.sdk.utils.DUtils;
import com.xiaomi.gamecenter.sdk.utils.MiUtils;
import com.xiaomi.gamecenter.sdk.utils.PermissionUtils;
import com.xiaomi.gamecenter.sdk.utils.SdkServiceInfoHelper;
import com.xiaomi.gamecenter.sdk.utils.ToastUtil;
import com.xiaomi.gamecenter.sdk.utils.VisitorID;
import com.xiaomi.gamecenter.sdk.web.webview.webkit.SdkConstants;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.config.SDKConfig;
import com.xiaomi.hy.dj.report.DebugSwitch;
import com.xiaomi.hy.dj.stat.StatInitializer;
import com.xiaomi.hy.dj.callback.InitRequester;
import com.xiaomi.hy.dj.callback.StringCallback;
import com.xiaomi.hy.dj.util.AppInstallChecker;
import com.xiaomi.hy.dj.util.DeviceInfoHelper;
import com.xiaomi.hy.dj.util.LoginRealNameVerifier;
import com.xiaomi.hy.dj.util.NetworkUtils;
import com.xiaomi.hy.dj.util.SdkEnvChecker;
import com.xiaomi.hy.dj.util.SessionFetcher;
import com.xiaomi.hy.dj.util.TokenFileStore;
import com.xiaomi.hy.dj.model.AppInfo;
import com.xiaomi.hy.dj.model.CallModel;
import com.xiaomi.hy.dj.model.PayType;
import com.xiaomi.hy.dj.model.TokenManager;
import com.xiaomi.hy.dj.purchase.Purchase;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;
import com.xiaomi.hy.dj.verifyid.VerifyIdKeys;

import java.io.File;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.NoticeConfigProtos;

public class HyDJ {
    private static final String TAG = "MiDJSdk.HyDJ";

    /**
     * Set by the first init call and read by getInstance; later init calls leave it untouched.
     */
    private static volatile HyDJ mInstance = null;
    // milinkAppId
    public static final int MILINK_APPID = 20002;

    private String mAppid;
    private String mAppkey;
    private Context mApplicationContext;
    public Application application;
    /**
     * Built by the first init from the app id and key for the anti-addiction side; null until init
     * has run.
     */
    public static MiAppEntry appEntry;

    /**
     * Assigned right after the instance is built and called from initLatter when late init
     * finishes; initLatter skips it when null.
     */
    private InitCallback mInitCallback;
    /**
     * Main-thread handler: the session delay, the init timeout and the service-helper callbacks
     * are all posted here, so getSession's fetch and initLatter run on the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Requested when the main activity starts and before each payment; the constructor separately
     * needs both storage permissions already granted before it seeds the anti-addiction callback.
     */
    private static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Becomes true only at the end of initLatter; the timeout runnable and initLatter both test
     * it, so the late init body runs to completion once.
     */
    private boolean mInitComplete = false;

    /**
     * Read only inside the constructor, so it must be set before init; when true (the default) the
     * manifest, signature and permissions are checked.
     */
    private static boolean mCheckAppElements = true;

    /**
     * Read only inside the constructor; when true (the default) and anti-addiction is enabled,
     * init must be called from the Application's onCreate.
     */
    private static boolean sCheckApplicationTrace = true;

    private int mMilinkAppid;

    public static void setCheckAppElements(boolean checkAppElements) {
        HyDJ.mCheckAppElements = checkAppElements;
    }

    public static void setCheckApplicationTrace(boolean enable) {
        HyDJ.sCheckApplicationTrace = enable;
    }

    /**
     * Only the first call creates the instance; later calls, even with other ids or another
     * callback, do nothing. When init runs on the main thread, the callback is assigned before any
     * posted initLatter can run, because those runnables wait for the current main-thread message
     * to finish.
     */
    public static void init(Application application, String appid, String appkey, InitCallback initCallback, boolean verifyRealName, boolean afterPayName, boolean anonymousLogin, int milinkAppid) {
        SdkLogger.info(TAG, "init start.");
        if (null == mInstance) {
            NetworkUtils.init(application);
            mInstance = new HyDJ(application, appid, appkey, verifyRealName, afterPayName, anonymousLogin, milinkAppid);
            mInstance.mInitCallback = initCallback;
            // 防沉迷初始化
            MiAppInfo miAppInfo = new MiAppInfo();
            miAppInfo.setAppId(appid);
            miAppInfo.setAppKey(appkey);
            appEntry = new MiAppEntry(miAppInfo);
            // Anti-addiction state changes are registered with the application and the SDK version
            // tag once the instance exists.
            AntiSdkFacade.registerListener(application, SdkConstants.SDK_VERSION_TAG, new AntiStateNotifier(application));
        }
    }

    /**
     * Shortcut that turns on real-name verification, after-pay naming and anonymous login, and
     * uses the default MILINK_APPID.
     */
    public static void init(Application application, String appid, String appkey, InitCallback initCallback) {
        init(application, appid, appkey, initCallback, true, true, true, MILINK_APPID);
    }

    private void realNameVerify(Activity context, OnRealNameVerifyProcessListener listener) {
        realNameVerify(context, false, listener);
    }

    /**
     * showErr selects 404 in place of 405 as the toast id handed to launchStatusVerify.
     */
    private void realNameVerify(Activity context, boolean showErr, OnRealNameVerifyProcessListener listener) {
        int toastId = 405;
        if (showErr) {
            toastId = 404;
        }
        RealNameVerifier.launchStatusVerify(context, VerifyIdKeys.CP, toastId, listener);
    }

    /**
     * Never creates the instance lazily, because the constructor needs the Application and keys;
     * throws IllegalStateException until init has run.
     */
    public static HyDJ getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("please HyDJ.init() in application before use this method");
        }
        return mInstance;
    }

    /**
     * Kept only for retrieval through the getter; nothing in this class calls it.
     */
    private static CustomAntiActionListener customAntiActionListener = null;

    public static CustomAntiActionListener getCustomAntiActionListener() {
        return customAntiActionListener;
    }

    /**
     * 设置防沉迷提醒回调
     *
     * @param actionlistener
     */
    public static void setAntiActionListener(CustomAntiActionListener actionlistener) {
        customAntiActionListener = actionlistener;
    }

    /**
     * Flips the switch that the constructor, goBackground and goForeground read; to affect the
     * call-site check in the constructor, it must be set before init.
     */
    public static void setAntiMode(boolean enabled) {
        AntiSdkFacade.setAntiEnabled(enabled);
    }

    /**
     * 游戏切到后台时通知防沉迷
     */
    public static void goBackground() {
        // While anti-addiction is enabled, going to the background or foreground does nothing
        // here.
        if (AntiSdkFacade.isAntiEnabled()) {
            return;
        }
        // Reached only with anti-addiction off; false is passed straight to stopReport.
        AntiSdkFacade.stopReport(false);
    }

    /**
     * 游戏切到前台时通知防沉迷
     */
    public static void goForeground() {
        if (AntiSdkFacade.isAntiEnabled()) {
            return;
        }
        // Needs init to have run, since getInstance throws otherwise; reports the app's package
        // name.
        AntiSdkFacade.reportForeground(HyDJ.getInstance().application.getPackageName());
    }

    /**
     * 放在mainactivity的oncreate方法里面
     */
    public void onMainActivityCreate(Activity activity) {
        SdkLogger.info(TAG, "onMainActivityCreate : " + activity);
        // Permissions are requested first; the anti-addiction layer then receives this activity,
        // which onMainActivityDestory clears again.
        PermissionUtils.checkAndRequestPermission(activity, PERMISSIONS);
        AntiSdkFacade.setCurrentActivity(activity);
        // With anonymous login the whole session chain starts here and ends in getSession after a
        // 200 ms delay; any throwable from showing the floating message view is swallowed so it
        // cannot abort startup.
        if (ExtraConfig.isAnonymousLogin()) {
            // 匿名登录在mainactivity的oncreate时发起init
            init(activity);
            try {
                MiFloatMessageManager.getInstance().show(activity);
            } catch (Throwable ignore) {
            }
        } else {
            // 非匿名登录只检查init notice
            checkInitNotice(activity);
        }
    }

    /**
     * Waits 200 ms on the main thread, then fetches a session. onComplete either requests the init
     * notice directly or first runs login real-name verification. onAntiAddicton handles visitor
     * codes. onError logs and still requests the notice, so a failed fetch does not block startup.
     */
    private void getSession(Activity context) {
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionFetcher.getInstance().fetchSession(context, mAppid, mAppkey, new SessionFetcher.SessionCallback() {
                    @Override
                    public void onComplete(final String uid, final String session, String errorDesc) {
                        // Without real-name verification the chain ends by requesting the init
                        // notice.
                        if (!ExtraConfig.isVerifyRealName()) {
                            checkInitNotice(context);
                        } else {
                            // 实名认证
                            OnRealNameVerifyProcessListener listener = new OnRealNameVerifyProcessListener() {
                                // A failed login real-name check resets the anti-addiction state
                                // and exits the process with status 0.
                                @Override
                                public void onFailure() {
                                    SdkLogger.debug(TAG, "real name verify fail.");
                                    AntiSdkFacade.reset();
                                    System.exit(0);
                                }

                                @Override
                                public void onSuccess() {
                                    SdkLogger.debug(TAG, "real name verify success.");
                                    checkInitNotice(context);
                                }

                                @Override
                                public void closeProgress() {
                                    SdkLogger.debug(TAG, "close progress");
                                }
                            };
                            // Uses the uid and session just returned; only onSuccess goes on to
                            // the init notice.
                            LoginRealNameVerifier.startVerify(VerifyIdKeys.SLOGIN, mAppid, uid, session, listener);
                        }
                    }

                    @Override
                    public void onAntiAddicton(final int result, final String visitorId, String token) {
                        // Code 8003 sends the visitor to token real-name verification. On success
                        // getSession is called again, which fetches a fresh session and comes back
                        // here if the fetch reports 8003 again.
                        if (result == 8003) {
                            // 游客实名认证
                            DebugSwitch.getInstance().report(2058);
                            // 404 is passed as the toast id, the same value realNameVerify uses
                            // when showErr is true.
                            RealNameVerifier.launchTokenVerify(context,
                                    mAppid,
                                    token,
                                    VerifyIdKeys.VISITOR_REAL_NAME,
                                    404,
                                    new OnRealNameVerifyProcessListener() {
                                        @Override
                                        public void onSuccess() {
                                            getSession(context);
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A rejected visitor verification resets the
                                            // anti-addiction state and kills this process by its
                                            // own pid.
                                            AntiSdkFacade.reset();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }

                                        @Override
                                        public void closeProgress() {
                                        }
                                    });
                        } else {
                            // 弹防沉迷框
                            DebugSwitch.getInstance().report(2057);
                            // Any other code shows the anti-addiction alert; the launcher receives
                            // this activity as its context only if it has none yet, so an earlier
                            // context stays in place.
                            if (!AntiAlertLauncher.getInstance().hasContext()) {
                                AntiAlertLauncher.getInstance().setContext(context);
                            }
                            String text = "请您休息一下，注意保护眼睛哦";
                            String alertUrl = AntiConfig.ALERT_URL;
                            int buttonType = 2;
                            int resId = ResourceUtil.getDrawableId(context, "anti_addiction_milk");
                            // Code 8004 swaps in different text and the tree drawable; every other
                            // code keeps the default text and the milk drawable.
                            if (result == 8004) {
                                text = "好好休息,才能健康成长哦";
                                resId = ResourceUtil.getDrawableId(context, "anti_addiction_tree");
                            }
                            AntiAlertLauncher.getInstance().showAntiAlert(
                                    context.getPackageName(),
                                    resId,
                                    text,
                                    visitorId,
                                    alertUrl,
                                    buttonType,
                                    false);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        SdkLogger.logError(message);
                        checkInitNotice(context);
                    }
                });
            }
        }, 200);
    }

    /**
     * 放在mainactivity的ondestory方法里面
     */
    public void onMainActivityDestory(Activity activity) {
        // Clears the activity set in onMainActivityCreate and releases the floating message view;
        // any throwable is logged so teardown carries on.
        try {
            AntiSdkFacade.setCurrentActivity(null);
            MiFloatMessageManager.getInstance().release(activity);
        } catch (Throwable e) {
            SdkLogger.error(TAG, "onActivityDestory error", e);
        }
    }

    /**
     * Releases what SdkServiceInfoHelper.init set up in the constructor.
     */
    public void onTerminate(Application application) {
        SdkServiceInfoHelper.getInstance().release(application);
    }

    /**
     * Runs synchronously inside the first init. The call-site check comes first, so it throws
     * before ExtraConfig or any helper is touched; the flags go into ExtraConfig before anything
     * reads them; and the timeout is armed before the service helper starts, so late init still
     * happens if the helper never answers.
     */
    private HyDJ(final Application application, String appid, String appkey, boolean verifyRealName, boolean afterPayName, boolean anonymousLogin, int milinkAppid) {
        mAppid = appid;
        mAppkey = appkey;
        this.application = application;
        mApplicationContext = application.getApplicationContext();
        mMilinkAppid = milinkAppid;
        // The call-site check runs only when the trace switch is on and anti-addiction is on. In
        // every other case init may be called from anywhere.
        if (sCheckApplicationTrace && AntiSdkFacade.isAntiEnabled()) {
            checkStackTrace(mApplicationContext);
        }

        ExtraConfig.setAnonymousLogin(anonymousLogin);
        ExtraConfig.setVerifyRealName(verifyRealName);
        ExtraConfig.setAfterPayName(afterPayName);
        // Printing stays on if it was already on or if DUtils.hasDcfg reports true for the
        // application.
        SDKConfig.setPrintlog(DUtils.hasDcfg(application) || SDKConfig.isPrintlog());

        SdkLogger.error("MiDJSdk", "Appid : " + mAppid + ", package name : " + application.getPackageName());
        if (mCheckAppElements) {
            SdkEnvChecker.checkManifest(application);
            SdkEnvChecker.checkSignature(application);
            SdkEnvChecker.checkPermissions(application);
        }
        // Carries only the SDK version tag and goes to the service helper below.
        SdkJarInfo jar = new SdkJarInfo();
        jar.setSdkVersion(SdkConstants.SDK_VERSION_TAG);
        VisitorID.init(application);
        Client.init(application);

        // 初始化anti的信息
        if (PermissionUtils.hasPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.hasPermission(application, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The anti-addiction callback is seeded here only when both storage permissions are
            // granted; otherwise init(Activity) sets it first. A missing SHA-1 IMEI becomes an
            // empty string.
            String visitorId = VisitorID.getInstance().getID(true);
            String imei = null;
            if (!TextUtils.isEmpty(Client.IMEI_SHA1)) {
                imei = Client.IMEI_SHA1;
            } else {
                imei = "";
            }
            String deviceAgent = MiUtils.get_device_agent_();
            AntiSdkFacade.setCallback(new AntiCallback(imei, Client.IMSI, Client.OAID, visitorId, deviceAgent));
        }

        // DebugSwitch and InitRequester are set up here, before initLatter and init(Activity) use
        // them.
        DebugSwitch.init(application, mAppid);

        InitRequester.init(application);

        // The link layer starts only when ExtraConfig.isMilink is true; checkInitNotice tests the
        // same flag.
        if (ExtraConfig.isMilink()) {
            milinkInit(application);
        }
        // Cleared before the 3000 ms fallback is armed: if the service helper has not triggered
        // initLatter by then, the timer runs it on the main thread.
        mInitComplete = false;
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mInitComplete) {
                    initLatter(HyDJ.this.application);
                    SdkLogger.debug(TAG, "Init latter while SdkService timeout.");
                }
            }
        }, 3 * 1000);

        // Both onAchieved and onSkipped post initLatter to the main thread, so late init runs
        // whether the service is reached or skipped; onDisconnected does nothing.
        SdkServiceInfoHelper
                .getInstance()
                .init(application,
                        jar,
                        new SdkServiceInfoHelper.IServiceConnectCallback() {

                            @Override
                            public void onAchieved() {
                                SdkLogger.debug(TAG, "Init latter while SdkService onAchieved.");
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initLatter(application);
                                    }
                                });
                            }

                            @Override
                            public void onSkipped(String info) {
                                SdkLogger.debug(TAG, "Init latter while SdkService onSkipped.");
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initLatter(application);
                                    }
                                });
                            }

                            @Override
                            public void onDisconnected() {
                            }
                        });

        // Stat setup runs last, after the service-helper call has been started.
        StatInitializer.init(application);
    }

    /**
     * 检查初始化是否在Application的onCreate方法中调用
     */
    private static void checkStackTrace(Context context) {
        // An empty Application class name, or one that cannot be loaded, lets the check pass
        // without looking at the stack.
        String applicationName = "";
        try {
            applicationName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.className;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (TextUtils.isEmpty(applicationName)) {
            return;
        }

        Class<?> applicationClass = null;
        try {
            applicationClass = Class.forName(applicationName);
        } catch (ClassNotFoundException e1) {
            return;
        }

        boolean inOnCreate = false;
        StackTraceElement[] stacks = Thread.currentThread()
                .getStackTrace();
        if (stacks != null && stacks.length > 0) {
            // 调用栈中的onCreate属于Application类或其父类即可
            for (final StackTraceElement element : stacks) {
                // Only frames named onCreate count, and a frame of the exact Application class
                // matches at once.
                final String methodName = element.getMethodName();
                if (!TextUtils.equals("onCreate", methodName)) {
                    continue;
                }
                final String className = element.getClassName();
                if (TextUtils.equals(applicationName, className)) {
                    inOnCreate = true;
                    break;
                }
                Class<?> originClass = null;
                try {
                    originClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                // A frame from a superclass also counts. For example, if MyApp extends BaseApp and
                // BaseApp.onCreate calls init, BaseApp is assignable from MyApp and the check
                // passes. Frame classes that cannot be loaded are skipped.
                if (originClass.isAssignableFrom(applicationClass)) {
                    inOnCreate = true;
                    break;
                }
            }

            // Throws only when a non-empty stack was obtained and no frame matched.
            if (!inOnCreate) {
                throw new IllegalStateException("因防沉迷功能需要，初始化必须在Application的onCreate方法中!!!");
            }
        }
    }

    /**
     * 初始化milink
     */
    private void milinkInit(Context context) {
        // Global.init receives the client info from getMilinkAppInfo; with logging on, the file
        // tracer level is raised as well.
        Global.init(context, getMilinkAppInfo());
        if (SDKConfig.isPrintlog()) {
            MiLinkLog.getInstance().setFileTracerLevel(63);
        }
    }

    /**
     * Collects identifiers, falling back from the stat info to direct lookups when a value is
     * empty (IMSI from the SIM, visitor id from VisitorID). It then refreshes the anti-addiction
     * callback and requests an init session. Both success and error continue to getSession, so
     * startup proceeds even if the request fails.
     */
    private void init(final Activity context) {
        String imsi = GeneralStatInfo.getImsi();
        try {
            // Lookup errors are logged and leave the IMSI as it was; the request is still sent.
            if (TextUtils.isEmpty(imsi)) {
                imsi = ZSIMInfo.getIMSI(mApplicationContext);
            }
        } catch (Exception e) {
            SdkLogger.printThrowable(e);
        }

        String visitorId = GeneralStatInfo.getUnionId();
        if (TextUtils.isEmpty(visitorId)) {
            visitorId = VisitorID.getInstance().getID(true);
        }

        String token = TokenFileStore.readToken(mApplicationContext);

        String rom = DeviceInfoHelper.getDeviceInfo(mApplicationContext);

        String imei = null;
        if (!TextUtils.isEmpty(Client.IMEI_SHA1)) {
            imei = Client.IMEI_SHA1;
        } else {
            imei = "";
        }
        String deviceId = GeneralStatInfo.getImeiMd5();

        String deviceAgent = MiUtils.get_device_agent_();

        // Replaces any callback the constructor set, now with the visitor id that may come from
        // the stat info.
        AntiSdkFacade.setCallback(new AntiCallback(imei, Client.IMSI, Client.OAID, visitorId, deviceAgent));

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // On success a one-off bind to the service package tells it the anti-addiction
                // setting for this package, then unbinds. getSession is called right after
                // bindService, without waiting for the connection.
                Intent intent = new Intent("com.xiaomi.gamecenter.sdk.service");
                intent.setPackage("com.xiaomi.gamecenter.sdk.service");
                ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        IGameCenterSDK sdk = IGameCenterSDK.Stub.asInterface(service);
                        if (sdk != null) {
                            try {
                                SdkLogger.logError("disable service anti " + AntiConfig.DISABLE_ANTI);
                                // The service version code is looked up only when not already
                                // cached. Above 6010100 the service gets the negated DISABLE_ANTI
                                // flag; older services are called only when DISABLE_ANTI is true,
                                // and then always with false.
                                if (MiAppInfo.sServiceVerCode <= 0)
                                    MiAppInfo.sServiceVerCode = MiFloatHelper.getServiceVersionCode(mApplicationContext);
                                if (MiAppInfo.sServiceVerCode > 6010100) {
                                    sdk.disableAnti(mApplicationContext.getPackageName(), !AntiConfig.DISABLE_ANTI);
                                } else if (AntiConfig.DISABLE_ANTI) {
                                    sdk.disableAnti(mApplicationContext.getPackageName(), false);
                                }
                            } catch (RemoteException e1) {
                                SdkLogger.logError("disable anti error");
                            }
                        }
                        // Bound for this one call, so each session fetch's binding is released.
                        mApplicationContext.getApplicationContext().unbindService(this);
                    }
                };
                mApplicationContext.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
                getSession(context);
            }

            @Override
            public void onError(String response) {
                getSession(context);
            }
        };
        InitRequester.requestSession(
                mApplicationContext,
                mAppid,
                mAppkey,
                mApplicationContext.getPackageName(),
                visitorId,
                token,
                imei,
                imsi,
                SdkConstants.SDK_VERSION_TAG,
                deviceAgent,
                token,
                deviceId,
                rom,
                stringCallback);
    }

    /**
     * Synchronized and guarded by mInitComplete, so the timer and the service callbacks cannot
     * both run it in full. It sets up stat info with the jar version (defaulting to the SDK tag),
     * flushes and reports debug data, starts optional data reporting and the midjsdk.cfg
     * preference file, tells the game init is done, then starts the notice manager.
     */
    private synchronized void initLatter(Context application) {
        if (mInitComplete) {
            return;
        }

        String sdkjarVer = DUtils.getProperty(application, "SDK_JAR_VERSION", SdkConstants.SDK_VERSION_TAG);
        GeneralStatInfo.init(application, mAppid, NoticeConfigProtos.SdkType.OFFLINE.getNumber(), sdkjarVer);

        DebugSwitch.getInstance().flush();
        DebugSwitch.getInstance().report(2020);
        if (ExtraConfig.isDataReport()) {
            ReportData.init((Application) mApplicationContext);
        }

        try {
            // A failed preference setup is only printed; init still completes.
            WaliPreference.Init(application, new File(application.getFilesDir(), "midjsdk.cfg"));
        } catch (EInvalidException e1) {
            e1.printStackTrace();
        }

        // The game's callback fires before NoticeManager and the service info refresh run, and
        // before the flag is set.
        if (null != mInitCallback) {
            mInitCallback.onInitCompleted();
        }

        SdkLogger.debug(TAG, SDKConfig.configToString());

        NoticeManager.getInstance().init(application, mReportListener);
        MiFloatHelper.refreshServiceInfo();

        // Set last: if anything above throws, the flag stays false and a later trigger runs the
        // body again.
        mInitComplete = true;
    }

    /**
     * Maps each notice UI event to report ids by the notice type from DialogUtils: types 0, 1 and
     * 2 select ids in the 200s, 210s and 220s, and a negative type sends nothing to DebugSwitch.
     * Every report carries the noticeIndex from the latest checkInitNotice.
     */
    private OnNoticeReportListener mReportListener = new OnNoticeReportListener() {

        @Override
        public void onShow(NoticeConfig config) {
            ReportData.startEvent();
            int type = DialogUtils.getNoticeType(config);
            int id = -1;
            String param = null;
            // For example, type 2 gives id 220 and parameter notice_scheme; a non-negative type
            // other than 0, 1 or 2 keeps id -1 and a null parameter.
            if (type > -1) {
                if (type == 0) {
                    id = 200;
                    param = "notice_text";
                } else if (type == 2) {
                    id = 220;
                    param = "notice_scheme";
                } else if (type == 1) {
                    id = 210;
                    param = "notice_image";
                }
                ReportData.createNoticeViewData("init_notice_view", config.getNoticeId(), null, param);
                DebugSwitch.getInstance().reportNotice(noticeIndex, ReportType.MESS, id, config.getNoticeId(), null);
            }
        }

        @Override
        public void onClick(NoticeConfig config) {
            ReportData.createNoticeClickData("init_notice_view", config.getNoticeId(), "notice_skip_btn");
            int type = DialogUtils.getNoticeType(config);
            int id = -1;
            if (type > -1) {
                if (type == 2) {
                    id = 223;
                } else if (type == 1) {
                    id = 213;
                }
                DebugSwitch.getInstance().reportNotice(noticeIndex, ReportType.MESS, id, config.getNoticeId(), null);
            }
        }

        @Override
        public void onClose(NoticeConfig config, boolean rememberChoice) {
            // rememberChoice selects the click label here and sends "2" instead of "1" as the
            // extra value to DebugSwitch.
            if (rememberChoice) {
                ReportData.createNoticeClickData("init_notice_view", config.getNoticeId(), "notice_close_not_remind");
            } else {
                ReportData.createNoticeClickData("init_notice_view", config.getNoticeId(), "notice_close_remind");
            }
            int type = DialogUtils.getNoticeType(config);
            int id = -1;
            if (type > -1) {
                if (type == 0) {
                    id = 201;
                } else if (type == 2) {
                    id = 221;
                } else if (type == 1) {
                    id = 211;
                }
                DebugSwitch.getInstance().reportNotice(noticeIndex, ReportType.MESS, id, config.getNoticeId(),
                        rememberChoice ? "2" : "1");
            }
        }

        @Override
        public void onBack(NoticeConfig config, boolean rememberChoice) {
            // Same rule as onClose, but recorded as a back event with ids 202, 212 and 222.
            if (rememberChoice) {
                ReportData.createNoticeBackData("init_notice_view", config.getNoticeId(), "notice_close_not_remind");
            } else {
                ReportData.createNoticeBackData("init_notice_view", config.getNoticeId(), "notice_close_remind");
            }
            int type = DialogUtils.getNoticeType(config);
            int id = -1;
            if (type > -1) {
                if (type == 0) {
                    id = 202;
                } else if (type == 2) {
                    id = 222;
                } else if (type == 1) {
                    id = 212;
                }
                DebugSwitch.getInstance().reportNotice(noticeIndex, ReportType.MESS, id, config.getNoticeId(),
                        rememberChoice ? "2" : "1");
            }
        }

        @Override
        public void onBackupClick(NoticeConfig config) {
            // Records a view of the back-url dialog rather than a click, with ids 214 or 224 for
            // DebugSwitch.
            ReportData.createNoticeViewData("backurl_dialog_view", config.getNoticeId(), null, null);
            int type = DialogUtils.getNoticeType(config);
            int id = -1;
            if (type > -1) {
                if (type == 2) {
                    id = 224;
                } else if (type == 1) {
                    id = 214;
                }
                DebugSwitch.getInstance().reportNotice(noticeIndex, ReportType.MESS, id, config.getNoticeId(), null);
            }
        }

    };

    /**
     * Timestamp string set by each checkInitNotice call; null until the first call, and shared by
     * all reports from mReportListener.
     */
    private String noticeIndex = null;

    private static final String TOAST_PLEASE_CHECK_NETWORK = "请检查网络";
    private static final String TOAST_UID_IS_NULL = "uid为空，支付前请先登录";
    private static final String TOAST_ASSIGIN_PAYMENT_ERROR = "支付方式错误";
    private static final String TOAST_NO_ALIPAY_INSTALL = "未安装支付宝客户端";

    /**
     * Does nothing unless the link layer is on. Each call stamps a new noticeIndex and asks
     * NoticeManager for the init config; the outcome is only logged, and any dialogs report
     * through mReportListener, which initLatter registered.
     */
    private void checkInitNotice(Context context) {
        if (!ExtraConfig.isMilink()) {
            return;
        }
        noticeIndex = String.valueOf(System.currentTimeMillis());
        NoticeManager.getInstance().requestInitConfig(context, new RequestListener() {

            @Override
            public void onSuccess() {
                SdkLogger.info(TAG, "request notice success");
            }

            @Override
            public void onError(String msg) {
                SdkLogger.info(TAG, "request notice error: " + msg);
            }
        });
    }

    /**
     * Returns at once if the hashed IMEI is already known or phone-state permission is still
     * missing. Otherwise it re-inits Client and the stat info and, for anonymous login, fetches a
     * session whose results are ignored apart from logging errors. Any throwable is swallowed.
     */
    private void retryInitAfterPermission() {
        try {
            String imeiMd5 = GeneralStatInfo.getImeiMd5();
            if (!TextUtils.isEmpty(imeiMd5)) {
                return;
            }
            if (!PermissionUtils.hasPermission(application, Manifest.permission.READ_PHONE_STATE)) {
                return;
            }
            Client.init(application);
            GeneralStatInfo.init(application, mAppid, NoticeConfigProtos.SdkType.OFFLINE.getNumber(), SdkConstants.SDK_VERSION_TAG);
            if (ExtraConfig.isAnonymousLogin()) {
                SessionFetcher.getInstance().fetchSession(application, mAppid, mAppkey, new SessionFetcher.SessionCallback() {

                    @Override
                    public void onComplete(String uid, String session, String errorDesc) {
                    }

                    @Override
                    public void onAntiAddicton(final int result, final String visitorId, String token) {
                    }

                    @Override
                    public void onError(String message) {
                        SdkLogger.logError(message);
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 初始化milink信息
     */
    public ClientAppInfo getMilinkAppInfo() {
        ClientAppInfo.Builder builder;
        int appId = MILINK_APPID;
        // Zero or a negative id falls back to MILINK_APPID.
        if (mMilinkAppid > 0) {
            appId = mMilinkAppid;
        }
        builder = new ClientAppInfo.Builder(appId);
        builder.setAppName("misdk");
        builder.setPackageName(application.getPackageName());
        // The TEST channel is chosen when SDKConfig.isMilinkTest is set or DUtils finds
        // MILINK_TEST equal to TRUE; anything else is RELEASE.
        if (SDKConfig.isMilinkTest || DUtils.is(application, "MILINK_TEST", "TRUE")) {
            SdkLogger.info(TAG, "milink TEST");
            builder.setReleaseChannel("TEST");
        } else {
            SdkLogger.info(TAG, "milink RELEASE");
            builder.setReleaseChannel("RELEASE");
        }
        builder.setVersionName(SdkConstants.SDK_VERSION_TAG);
        builder.setVersionCode(BuildConfig.VERSION_CODE);

        builder.setLinkMode(1);

        return builder.build();
    }

    /**
     * Checks the network first. Anonymous mode clears the uid; otherwise an empty uid stops the
     * payment with a toast. The callback stays in this process through CallModel, and only its
     * numeric id travels in AppInfo, together with the pay type value. HyDjActivity gets AppInfo
     * and Purchase under _appinfo and _purchase inside _bundle.
     */
    private void basePay(final Activity context, Purchase purchase, final PayResultCallback payResultCallback, PayType payType) {
        //判断网络状态
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, TOAST_PLEASE_CHECK_NETWORK);
            return;
        }
        if (ExtraConfig.isAnonymousLogin()) {
            purchase.setUid(null);
        } else {
            if (TextUtils.isEmpty(purchase.getUid())) {
                ToastUtil.showToast(context, TOAST_UID_IS_NULL);
                return;
            }
        }

        // Permissions are requested but not awaited; the payment starts either way.
        PermissionUtils.checkAndRequestPermission(context, PERMISSIONS);

        try {
            Intent intent = new Intent(context, HyDjActivity.class);
            AppInfo appinfo = new AppInfo();
            appinfo.setAppid(mAppid);
            appinfo.setAppkey(mAppkey);
            long callId = CallModel.add(payResultCallback);
            appinfo.setCallId(callId);
            appinfo.setPayType(payType.getValue());
            Bundle paramBundle = new Bundle();
            paramBundle.putSerializable("_appinfo", appinfo);
            paramBundle.putSerializable("_purchase", purchase);
            intent.putExtra("_bundle", paramBundle);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures to start the activity are only logged, so the callback already stored in
            // CallModel gets no result from here.
            Logger.error(TAG, "wxPay error", e);
        }
    }

    public void wxPay(final Activity context, Purchase purchase, final PayResultCallback payResultCallback) {
        basePay(context, purchase, payResultCallback, PayType.WXWAP);
    }

    public void aliPay(final Activity context, Purchase purchase, final PayResultCallback payResultCallback) {
        // An empty assigned payment passes, and so does ALIPAY; ALICONTRACT also needs
        // AppInstallChecker.isInstalled to return true; any other value shows an error toast and
        // stops.
        if (!TextUtils.isEmpty(purchase.getAssignPayment())) {
            if (TextUtils.equals("ALICONTRACT", purchase.getAssignPayment())) {
                if (!AppInstallChecker.isInstalled(context)) {
                    ToastUtil.showToast(context, TOAST_NO_ALIPAY_INSTALL);
                    return;
                }
            } else if (!TextUtils.equals("ALIPAY", purchase.getAssignPayment())) {
                ToastUtil.showToast(context, TOAST_ASSIGIN_PAYMENT_ERROR);
                return;
            }
        }

        basePay(context, purchase, payResultCallback, PayType.ALI);
    }

    public void qqPay(final Activity context, Purchase purchase, final PayResultCallback payResultCallback) {
        basePay(context, purchase, payResultCallback, PayType.QQWAP);
    }

    public void payEco(final Activity context, Purchase purchase, final PayResultCallback payResultCallback) {
        basePay(context, purchase, payResultCallback, PayType.PAYECO);
    }

    public void szfPay(final Activity context, Purchase purchase, final PayResultCallback payResultCallback) {
        basePay(context, purchase, payResultCallback, PayType.SZFPAY);
    }

    /**
     * Builds a token JSON with the uid passed as both of the first two arguments plus the session,
     * then saves it to a file keyed by the uid; errors are logged, not thrown.
     */
    public void updateUidSession(Context context, String uid, String session) {
        try {
            JSONObject jsonObject = TokenManager.generateTokenJson(uid, uid, session);
            TokenManager.getInstance().save2File(context, jsonObject.toString(), uid);
        } catch (Exception e) {
            SdkLogger.printThrowable(e);
        }
    }

}
