/*
 * Holds process-wide SDK state and starts up the native core and the lifecycle dispatch.
 * initialize caches the activity, can load the native library, and sets the config project ID,
 * device info, display cutout and, when configured, local notifications. On its first call it also
 * creates the lifecycle manager, registers the built-in monitors and any configured observers, and
 * fires onCreate with the launching intent. Later activity callbacks go to that manager and are
 * ignored until it exists. The nested subclasses expose each feature API under the INTLSDK name.
 */
package com.fenvitix.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.SchemeLifeCycleObserver;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.compliance.INTLCompliance;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.dir.INTLDir;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.api.group.INTLGroup;
import com.fenvitix.api.lbs.INTLLBS;
import com.fenvitix.api.notice.INTLNotice;
import com.fenvitix.api.permission.INTLPermission;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.core.cutout.DisplayCutoutManager;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.dns.NetworkLifeCycleCallback;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.lifecycle.LifeCycleManager;
import com.fenvitix.core.lifecycle.LifeCycleNative;
import com.fenvitix.core.push.LocalNotificationManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.INTLModules;

public class INTLSDK {

    /**
     * Passed to System.loadLibrary, which on Android looks for libINTLCore.so.
     */
    private static String          SO_NAME     = "INTLCore";
    /**
     * Written by initialize and preLifeCycleMonitor. It is volatile so getActivity sees the latest
     * write from any thread.
     */
    private static volatile Activity mActivityCached;
    /**
     * Set only through setActivityCur. When non-null, getActivityCur prefers it over the cached
     * activity.
     */
    private static Activity        mActivityCur;
    private static DisplayCutoutManager mDisplayCutout;
    /**
     * Null until the first initialize. It doubles as the guard that keeps monitor registration and
     * onCreate dispatch to a single run.
     */
    private static volatile LifeCycleManager mLifeCycleManager;
    /**
     * Lets preLifeCycleMonitor skip config-listed observers once a pass has finished without an
     * exception.
     */
    private static boolean mIsPreRegisterLoaded = false;

    private final static String LABEL_LIFECYCLE = "LIFECYCLE";
    private static final String LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE = "ANDROID_LOCAL_NOTIFICATION_ENABLE";
    private static final String LABEL_LIFECYCLE_SCHEME                  = "LIFECYCLE_SCHEME_ENABEL";

    public static boolean initialize(Activity activity) {
        // Cached before anything else because NDKHelper, INTLLog and later getActivity callers
        // read it.
        mActivityCached = activity;
        NDKHelper.setActivity(mActivityCached);
        INTLLog.setActivity(mActivityCached);
        NDKHelper.setSOLoaded(false);

        // System.loadLibrary signals failure with UnsatisfiedLinkError, an Error, so it is caught
        // beside Exception.
        if (NDKHelper.loadSO()) {
            try {
                System.loadLibrary(SO_NAME);
                INTLLog.i(SO_NAME + ".so library is loaded");
            } catch (Exception | UnsatisfiedLinkError e) {
                INTLLog.e(SO_NAME + ".so loading failed.");
            }
        }

        // The project ID is the app's package name.
        INTLConfig.setProjectID(activity.getPackageName());
        DeviceInfoHolder.GetInstance().Initialize(activity);

        mDisplayCutout = Singleton.getSingleton(DisplayCutoutManager.class);
        mDisplayCutout.initialize(activity);
        // Local notifications are off unless the config turns them on.
        boolean enabled = INTLConfig.getConfig(LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE, false);
        INTLLog.i("localNotificationEnabled = " + enabled);
        if (enabled)
            Singleton.getSingleton(LocalNotificationManager.class).initialize(activity);

        // Later calls, for example from a new activity, still refresh the cached activity and the
        // display setup above. They do not re-register monitors or repeat onCreate.
        if (mLifeCycleManager == null) {
            mLifeCycleManager = Singleton.getSingleton(LifeCycleManager.class);
            /*内部预先添加所有需要的生命周期接口*/
            ILifeCycle lifeCycleNative = new LifeCycleNative();
            ILifeCycle networkLifeCycle = new NetworkLifeCycleCallback();
            // The two built-in monitors are added before any config-listed or scheme observer.
            mLifeCycleManager.addActivityLifeMonitor(lifeCycleNative);
            mLifeCycleManager.addActivityLifeMonitor(networkLifeCycle);
            /*
             * 通过初始化参数读取要预先加载的各个渠道的生命周期模块。
             */
            String moduleNamePrefix = INTLConfig.getConfig(LABEL_LIFECYCLE, "");
            // An empty config gives {""}, so one lookup of "com.fenvitix.LifeCycleObserver" is
            // still attempted.
            String[] preRegisterList = moduleNamePrefix.split(",");
            // Entries are used as they are, without trimming. With "A, B", the second lookup
            // becomes "com.fenvitix. BLifeCycleObserver".
            preLifeCycleMonitor(activity,preRegisterList);

            // Initialized after the config-listed observers are registered and before onCreate is
            // dispatched.
            mLifeCycleManager.initialize(activity);

            Intent intent = mActivityCached.getIntent();
            if(intent != null){
                intent.getExtras();
            }
            else {
                INTLLog.e("intent = mActivityCached.getIntent() is null");
            }

            //判断是否需要SchemeLifeCycleObserver
            if(INTLConfig.getConfig(LABEL_LIFECYCLE_SCHEME, false)){
                // Added after the manager's initialize call but before execOnCreate, so this
                // observer still receives onCreate.
                ILifeCycle lifeCycleScheme = new SchemeLifeCycleObserver();
                mLifeCycleManager.addActivityLifeMonitor(lifeCycleScheme);
            }

            // Passes the launching intent, which is null when getIntent returned null.
            mLifeCycleManager.execOnCreate(intent);

        }


        // Always returns true. A failed native load is only logged.
        return true;
    }

    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    /**
     * Falls back to the activity cached by initialize when no current activity has been set.
     */
    public static Activity getActivityCur() {
        if (mActivityCur != null)
            return mActivityCur;
        else
            return mActivityCached;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each forwarder does nothing before the first initialize has created the manager.
        if(mLifeCycleManager == null) return;
        mLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        if(mLifeCycleManager == null) return;
        mLifeCycleManager.execOnNewIntent(intent);
    }

    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if(mLifeCycleManager == null) return;
        mLifeCycleManager.execOnRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    /**
     * Class names follow "com.fenvitix." + module + "LifeCycleObserver", e.g. "Facebook" gives
     * com.fenvitix.FacebookLifeCycleObserver.
     */
    private static synchronized void preLifeCycleMonitor(Activity activity,String[] modules){
        // Overwrites the cached activity with the same value initialize already stored.
        mActivityCached = activity;
        // Runs at most once after a successful pass. For modules {"A","B"} where B throws, the
        // flag ends up false, so a later call would register A again.
        if(!mIsPreRegisterLoaded && modules != null && modules.length > 0){
            for (String moduleName : modules) {
                try {
                    //动态加载各个渠道的lifecycle监听
                    String className = "com.fenvitix." + moduleName + "LifeCycleObserver";
                    // A null result is logged and skipped, so a missing observer class does not
                    // stop the other modules.
                    ILifeCycle lifeCycle = INTLModules.getInstance().getChannelInstance( ILifeCycle.class, className);
                    if(lifeCycle != null){
                        mLifeCycleManager.addActivityLifeMonitor(lifeCycle);
                    }
                    else {
                        INTLLog.e("'" + className + "' hook lifecycle error, make sure there is such class !!!");
                    }
                    // Set even when the lookup returned null, because only an exception resets it.
                    mIsPreRegisterLoaded = true;
                } catch (Exception e) {
                    INTLLog.e("'" + moduleName + "' hook lifecycle error : " + e.getMessage());
                    mIsPreRegisterLoaded = false;
                }

            }
        }
    }

    /**
     * Returns the activity cached by initialize, never mActivityCur. Use getActivityCur for the
     * current one.
     */
    public static Activity getActivity() {
        return mActivityCached;
    }

    /**
     * Each empty subclass exposes its parent's API through INTLSDK, for example INTLSDK.Tools.
     */
    public static class Tools extends INTLTools {
    };

    public static class LBS extends INTLLBS {
    };

    public static class Config extends INTLConfig {
    };

    public static class Permissin extends INTLPermission {
    };

    public static class Deeplink extends INTLDeepLink {
    };

    public static class Auth extends INTLAuth {
    }

    public static class Analytics extends INTLAnalytics {
    };

    public static class Group extends INTLGroup {
    }

    public static class Friend extends INTLFriend {
    }

    public static class Compilance extends INTLCompliance {
    }

    public static class WebView extends INTLWebView {
    }

    public static class Update extends INTLUpdate {
    };

    public static class Notice extends INTLNotice {
    };

    public static class Customer extends INTLCustomer {
    };

    public static class Dir extends INTLDir {
    };

    public static class Push extends INTLPush {};

}
