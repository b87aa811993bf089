/*
 * Sets up the game activity, which extends UnityPlayerActivity. When the class loads, it loads
 * native libraries. In onCreate it sets a splash permission flag, checks the OBB expansion file,
 * sets cutout and immersive display, asks for runtime permissions, and starts INTLSDK and the
 * GCloudAppLifecycle observers. Start, stop, restart, pause, resume and destroy each call the
 * superclass first, then GCloudAppLifecycle. Activity results and new intents also go to INTLSDK
 * and GCloudAppLifecycle, and permission results go to INTLSDK. The activity keeps itself in a
 * static context that getCurLocaleInfo reads, and keeps the latest received intent for
 * getCurIntent.
 */
package com.norvevan.game.contra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLSDK;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.SplashScreenManager;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ContraReturn extends UnityPlayerActivity {
    /**
     * Holds the last intent given to onActivityResult or onNewIntent. It is null until one
     * arrives, and onActivityResult stores whatever intent it receives, null included.
     */
    private Intent curIntent = null;

    static {
        Log.d("ContraReturn", "[jdoe]static block!");
        // Runs once when the class is loaded, before any instance exists. The three foundation
        // libraries load directly first. The four plugins then go through loadPluginByReflection,
        // which catches its own exceptions, so one failed plugin does not skip the rest.
        try {
            System.loadLibrary("INTLFoundation");
            System.loadLibrary("INTLCore");
            System.loadLibrary("INTLUnityAdapter");
            loadPluginByReflection("MinoMex");
            loadPluginByReflection("tersafe");
            loadPluginByReflection("gcloud");
            loadPluginByReflection("anogs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Request code sent with the permission request; onRequestPermissionsResult receives the same
     * value back.
     */
    private final int PermissionRequestCode = 100;
    /**
     * Set to the activity in onCreate after super.onCreate and never cleared in this class; null
     * before that point.
     */
    private static Context g_Context = null;

    /**
     * First calls PluginUtils.loadLibrary through reflection. If the class or method can't be
     * found, or the call throws, it prints the error and tries System.loadLibrary with the same
     * name; a failure there is only printed too.
     */
    public static void loadPluginByReflection(String libName) {
        try {
            Class<?> clazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method func = clazz.getDeclaredMethod("loadLibrary", new Class[]{String.class});
            func.invoke(clazz, new Object[]{libName});
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(libName);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static Context getContextInstance() {
        return g_Context;
    }

    public ContraReturn() {
        Log.i("com.example.shooterapp", " ShootGame()  end");
    }

    public Intent getCurIntent() {
        return curIntent;
    }

    /**
     * Hides the navigation and status bars with sticky immersive flags, so bars swiped into view
     * hide again on their own. The layout flags lay out content as if the bars were absent, so the
     * view doesn't shift when they appear.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        int uiOptions =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }

        // The splash flag and the stored preference are both set before super.onCreate, so they
        // are in place before the superclass's onCreate runs.
        SplashScreenManager.SetPremissionsClicked(true);
        this.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("Premissions_Clicked", true).apply();

        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate, so getCurLocaleInfo returns an empty string until
        // this line has run.
        g_Context = this;


        Log.i("contra_global", "check obb valid");
        // A failed check only shows a dialog; startup continues below either way.
        boolean valid = ObbChecker.CheckObbValid(this);
        if (!valid) {
            ShowObbFailDialog();
        }
        setLan();

        // From Android P on, lets the window extend into the display cutout on the screen's short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            Log.i("ShootGame", "Android P");
        }

        // Only sends the request; the answer arrives later in onRequestPermissionsResult, not
        // within onCreate.
        RequestDynamicPermissions();

        INTLSDK.initialize(this);
        // Both observers are registered by class name before onCreate is forwarded, so they are in
        // place for that first forwarded call.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }

    /**
     * Looks up a framework constructor by reflection and makes it accessible; any failure, such as
     * the class not existing, is only printed.
     */
    private void closeAndroidPDialog() {
        try {
            Class<?> packageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = packageClass.getDeclaredConstructor(new Class[] { String.class });
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Texts come from GetStringByKey, each with an English fallback. The negative button only
     * closes the dialog. The positive button ends the whole process with System.exit(0).
     */
    private void ShowObbFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String error_title = GetStringByKey("obb_error_title", "Error");
        String error_text = GetStringByKey("obb_error_text", "Package is broken, Please re-download from googleplay.");
        String error_cancel = GetStringByKey("obb_error_ok", "Ignore");
        String error_ok = GetStringByKey("obb_error_quit", "Quit");
        builder.setTitle(error_title);
        builder.setMessage(error_text);
        builder.setNegativeButton(error_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(error_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        builder.create().show();
    }

    /**
     * Looks up a string resource by name at runtime. It returns the default when no resource has
     * that name (identifier 0) or when the resource is empty. Example: with no obb_error_title
     * resource, the title falls back to "Error".
     */
    private String GetStringByKey(String strKey, String strDefaultValue) {
        Resources res = getResources();
        int resId = res.getIdentifier(strKey, "string", this.getPackageName());
        if (resId == 0) {
            return strDefaultValue;
        } else {
            String res_content = res.getString(resId);
            if (res_content.isEmpty()) {
                return strDefaultValue;
            } else {
                return res_content;
            }

        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The intent is stored first, so getCurIntent already returns it while the forwarded
        // callbacks run. Then the superclass, INTLSDK and GCloudAppLifecycle each get the same
        // arguments, in that order.
        Log.i("ActivityResult", Integer.toString(resultCode));
        curIntent = intent;
        super.onActivityResult(requestCode, resultCode, intent);
        INTLSDK.onActivityResult(requestCode, resultCode, intent);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Apart from the superclass, only INTLSDK receives permission results; GCloudAppLifecycle
        // is not notified here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        INTLSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the notch height as a decimal string, "0" when there is none. The first call also
     * starts the orientation listener that decides which cutout edge is measured.
     */
    public String GetNotchHeight(){
        return NotchScreen.NotchInScreenInfo(this);
    }

    protected void onNewIntent(Intent intent) {
        // Same order as onActivityResult: store the intent, then call the superclass, INTLSDK and
        // GCloudAppLifecycle.
        Log.i("com.example.shooterapp", "onNewIntent");
        curIntent = intent;
        super.onNewIntent(intent);
        INTLSDK.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the resource configuration after any change, such as a locale switch.
        setLan();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Flags are reapplied only when focus is gained; losing focus changes nothing.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Reads the current configuration and assigns it the locale it already has. It logs country
     * and language, then writes the configuration back through updateConfiguration with the
     * current display metrics.
     */
    private void setLan() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.locale = resources.getConfiguration().locale;
        Log.i("com.example.shooterapp", "setLan country " + configuration.locale.getCountry() + " lan "
                + configuration.locale.getLanguage());
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * Static so it can be called without an activity reference. It joins language and country with
     * a hyphen, e.g. "en-US", or "en-" when the country is empty. Before onCreate has set the
     * context, it logs the problem and returns an empty string.
     */
    public static String getCurLocaleInfo() {
        Context current_context = getContextInstance();
        String locale_info = "";
        if (current_context != null) {
            Resources resources = current_context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = resources.getConfiguration().locale;
            locale_info = configuration.locale.getLanguage() + "-" + configuration.locale.getCountry();
        } else {
            Log.i("com.example.shooterapp", "getCurLocaleInfo getContextInstance null error");
        }

        Log.i("com.example.shooterapp", "getCurLocaleInfo return " + locale_info);
        return locale_info;
    }

    /**
     * Returns at once if the activity or the list is null. Otherwise it keeps only non-null
     * permissions not yet granted, checked against the application context. If none remain, no
     * request is sent and no result callback follows.
     */
    private void RequestPermission(Activity activity, List<String> permissions, int requestcode) {
        if (activity == null || permissions == null) {
            return;
        }
        List<String> requestlist = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (permission != null && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission((activity).getApplicationContext(), permission)) {
                requestlist.add(permission);
            }
        }

        if (requestlist.size() > 0) {
            ActivityCompat.requestPermissions(activity, requestlist.toArray(new String[requestlist.size()]), requestcode);
        }
    }

    /**
     * Collects five permissions and passes them to RequestPermission under request code 100; any
     * already granted are dropped there.
     */
    private void RequestDynamicPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.BLUETOOTH);
        permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        this.RequestPermission(this, permissionList, PermissionRequestCode);
    }

    public ApplicationInfo getContraApplicationInfo() {
        return getApplicationInfo();
    }

    /**
     * Returns the first split APK path that contains part_name as a substring, otherwise the base
     * sourceDir. Splits are read only from Lollipop on and only when splitSourceDirs is non-null.
     * Example: part_name "arm64" matches ".../split_config.arm64_v8a.apk" and returns that path.
     */
    public String getContraSplitApkPath(String part_name) {
        ApplicationInfo info = getContraApplicationInfo();
        String result = info.sourceDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info.splitSourceDirs != null) {
            for (String srcpath : info.splitSourceDirs) {
                if (srcpath.contains(part_name)) {
                    return srcpath;
                }
            }

            return info.sourceDir;
        } else {
            return result;
        }
    }

}
