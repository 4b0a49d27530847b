/*
 * Application subclass that sets up process-wide services at start and then serves as a shared
 * store reached through getInstance(). onCreate works in a fixed order: leak watching, crash
 * handling, EventBus registration, publishing the static instance, settings and third-party setup,
 * activity tracking and finally file logging. The store holds the device description and settings,
 * app name and version, several flags and a stack of BaseActivity objects that callers push and
 * pop. It also forwards integer commands to ScreenShotService and CommunicationService as intent
 * extras, and creates the location services when a LocationEvents with code 1 arrives.
 */
package com.beltatro.adas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.norvatra.utils.Cockroach;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.activity.BaseActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.bean.DeviceDesc;
import com.beltatro.adas.bean.DeviceSettingInfo;
import com.beltatro.adas.bean.LocationEvents;
import com.beltatro.adas.net.trafficPlay.model.TrafficRuleService;
import com.beltatro.adas.service.CommunicationService;
import com.beltatro.adas.service.LocationService;
import com.beltatro.adas.service.ScreenShotService;
import com.beltatro.adas.service.SystemLocationService;
import com.beltatro.adas.utils.AppCrashHandler;
import com.iflytek.cloud.SpeechUtility;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.util.Stack;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主application
 */
public class App extends MultiDexApplication {

    /**
     * Set in onCreate and null before that, so getInstance() returns null to any code that runs
     * earlier.
     */
    private static App instance;

    private String UUID;

    private String appName;

    private DeviceDesc deviceDesc;

    private DeviceSettingInfo deviceSettingInfo;

    private int appVersion;

    private String appVersionName;

    private boolean sdcardExist;

    private int searchMode;

    private boolean isAbnormalExitThread;

    private boolean isUpgrading;
    public static int firstGetPowerOnTrafficRule = 0;
    public static int firstMainService = 0;
    private RefWatcher refWatcher;
    public static int isGetTrafficRule = 0;
    public static int isGetFacilities = 0;
    public static int firstTrafficRuleService = 0;
    /**
     * Written by the lifecycle callbacks from initGlobeActivity and read through
     * getCurrentActivity.
     */
    private Activity app_activity = null;

    private LocationService locationService;
    private SystemLocationService systemLocationService;

    public Logger gLogger;
    /**
     * Static so other classes can reach the WeChat API built in registToWX; null until onCreate
     * has run.
     */
    public static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        refWatcher = setupLeakCanary(); //内存泄露监测
        AppCrashHandler.getInstance().init(this);   //异常捕获
        crashStop();//自动抓bug

        // Needed before any LocationEvents can reach getLocation; onTerminate unregisters it.
        EventBus.getDefault().register(this);//注册消息接收者

        // Assigned before initOther, which reads the instance through SpUtil and App.getInstance()
        // and would otherwise get null.
        instance = this;//唯一application

        initOther();    //初始化第三方参数

        initGlobeActivity();    //初始化获取当前Activity

        // A failure while setting up the log file is only logged, so start-up still finishes.
        try {
            configLog();//初始化log日志保存到本地
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

    }


    /**
     * 初始化内存泄露监测
     */
    private RefWatcher setupLeakCanary() {
        // In LeakCanary's own analysis process nothing is installed and the disabled watcher is
        // kept, so getRefWatcher still returns a non-null watcher there.
        if (LeakCanary.isInAnalyzerProcess(this)) return RefWatcher.DISABLED;
        return LeakCanary.install(this);
    }

    /**
     * 获取RefWatcher对象
     */
    public static RefWatcher getRefWatcher(Context context) {
        // The cast throws ClassCastException unless the application context is an App.
        App leakApplication = (App) context.getApplicationContext();
        return leakApplication.refWatcher;
    }


    /**
     * 捕获异常，抓bug
     */
    private void crashStop() {
        Cockroach.install(new Cockroach.ExceptionHandler() {
            @Override
            public void handlerException(final Thread thread, final Throwable throwable) {
                // Logging of the caught thread and throwable is posted to the main looper, so it
                // runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("Cockroach", thread + "\n" + throwable.toString());
                            throwable.printStackTrace();

                        } catch (Throwable e) {
                            LogUtil.e(e.toString());
                        }

                    }
                });

            }
        });
        Cockroach.uninstall();
    }

    /**
     * 定位信息接收者
     * @param locationEvents
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(LocationEvents locationEvents) {
        // Only code 1 creates the location services; every other code is ignored.
        if (locationEvents.getCode() == 1) {
            initLocation();
        }
    }


    /**
     * 初始化获取Activity当前被显示的Activity
     */
    private void initGlobeActivity() {
        // Create, start, resume and pause set app_activity; a stop comes after the next activity
        // has resumed, so it leaves app_activity, and a destroy clears it only for the one held.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                app_activity = activity;
                Log.e("onActivityCreated===", app_activity + "");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                app_activity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                app_activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                app_activity = activity;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (app_activity == activity) app_activity = null;
                Log.e("onActivityDestroyed===", activity + "");
            }
        });

    }

    /**
     * Null until the first activity has been created, and after the one held is destroyed.
     */
    public Activity getCurrentActivity() {
        return app_activity;
    }

    private void initLocation() {
        // Each further code-1 event repeats both calls and reassigns the fields with what
        // getInstance returns.
        locationService = LocationService.getInstance(App.getInstance());
        systemLocationService = SystemLocationService.getInstance(App.getInstance());
    }

    /**
     * 初始化第三方库
     */
    private void initOther() {
        deviceDesc = new DeviceDesc();
        deviceSettingInfo = new DeviceSettingInfo();
        // A name stored under key_root_path_name wins; TextUtils.isEmpty treats null and empty
        // alike, and in both cases the manifest label is used.
        appName = SpUtil.getString(instance, "key_root_path_name");
        PackageManager pm = getPackageManager();
        if (TextUtils.isEmpty(appName))
            appName = getApplicationInfo().loadLabel(pm).toString();
        // If the package lookup fails, appVersion stays 0 and appVersionName stays null.
        try {
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionCode;
            appVersionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        LogUtil.setIsDebug(true);


        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        registToWX();

        // Process-wide guard: TrafficRuleService is started only while this is 0, and it is set to
        // 1 right after.
        if (firstTrafficRuleService == 0) {
            Intent intent = new Intent(App.getInstance(), TrafficRuleService.class);
            App.getInstance().startService(intent);
            LogUtil.e("TrafficRuleService启动");
            firstTrafficRuleService = 1;
        }
    }

    private void registToWX() {
        //微信 appid
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
        // Android calls onTerminate only in emulated process environments. These services are set
        // only after a code-1 LocationEvents has run initLocation, so they are closed only then.
        if (locationService != null) locationService.onCloseLocationService();
        if (systemLocationService != null) systemLocationService.onCloseSystemLocationService();
    }

    public static App getInstance() {
        return instance;
    }

    public String getCameraDir() {
        // Camera type 2 maps to RMedia and every other value to FMedia; deviceSettingInfo is set
        // in initOther and has no setter here, so it is never null after onCreate.
        return deviceSettingInfo.getCameraType() == 2 ? "RMedia" : "FMedia";
    }


    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }

    public void setDeviceDesc(DeviceDesc deviceDesc) {
        // A null argument is ignored, so getDeviceDesc keeps returning the object from initOther
        // or from an earlier call.
        if (deviceDesc != null)
            this.deviceDesc = deviceDesc;
    }

    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * Created on the first pushActivity call; the pop, top and pop-all methods rely on it already
     * existing.
     */
    private Stack<BaseActivity> activityStack;

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    /**
     * Each call starts ScreenShotService with a new intent carrying cmd in the service_command
     * extra.
     */
    public void sendScreenCmdToService(int cmd) {
        Intent service = new Intent(this, ScreenShotService.class);
        service.putExtra("service_command", cmd);
        getApplicationContext().startService(service);
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public void sendCommandToService(int cmd) {
        sendCommandToService(cmd, null);
    }

    /**
     * connect_ip is added only for a non-empty ip, so after sendCommandToService(cmd) the service
     * finds no such extra.
     */
    public void sendCommandToService(int cmd, String ip) {
        Intent service = new Intent(getApplicationContext(), CommunicationService.class);
        service.putExtra("service_command", cmd);
        if (!TextUtils.isEmpty(ip))
            service.putExtra("connect_ip", ip);
        getApplicationContext().startService(service);
    }

    public void pushActivity(BaseActivity aty) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // Duplicates are kept: the same activity pushed twice is in the stack twice.
        activityStack.add(aty);
    }

    public void popActivity(BaseActivity aty) {
        // Stack.remove drops only the first matching entry, so a twice-pushed activity needs two
        // calls.
        activityStack.remove(aty);
    }

    public BaseActivity getTopActivity() {
        // Returns the most recently pushed entry still present; lastElement throws
        // NoSuchElementException on an empty stack.
        return activityStack.lastElement();
    }

    public void popAllActivity() {
        // Entries are finished but stay in the stack; they leave it only through popActivity.
        for (BaseActivity baseActivity : activityStack) {
            if (baseActivity != null)
                baseActivity.finish();
        }
    }

    //finish所有页面，只剩MainActivity
    public void popActivityOnlyMain() {
        for (BaseActivity baseActivity : activityStack) {
            if (baseActivity != null){
                // instanceof spares MainUi and any subclass of it; every other non-null entry is
                // finished.
                if (!(baseActivity instanceof MainUi))
                baseActivity.finish();
            }

        }
    }


    public boolean isAbnormalExitThread() {
        return isAbnormalExitThread;
    }

    public void setAbnormalExitThread(boolean abnormalExitThread) {
        isAbnormalExitThread = abnormalExitThread;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }


    /**
     * 配置日志信息
     **/
    public void configLog() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        // The log file is written at the root of external storage as AdasLogInfo.log.
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "AdasLogInfo.log");
        logConfigurator.setRootLevel(Level.DEBUG);
        // Root logging is DEBUG, while loggers under org.apache are raised to ERROR.
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.configure();
        // Public so other classes can write through this logger once configLog has run.
        gLogger = Logger.getLogger("DemoLog4jTest");
    }



}
