/*
 * Keeps the app on a launch screen until its runtime permissions are granted, then hands over to
 * the main game activity. Each resume runs processPermission, which passes an optional resource
 * list to requestPermsWithDialog. That method either shows a warning dialog or drives
 * autoRetryRequestPerm and requestPerms, whose outcomes come back through
 * onRequestPermissionsResult to the stored mListener as codes 0, 12 or 13. A code 0 result sets
 * isPermissionProcessDone, and jumpToMainActivity leaves only once that flag and window focus are
 * both true. Shown dialogs sit in one queue, so only one stays on screen, and rationale flags
 * persist in preferences across launches.
 */
package com.fenvitix.tools.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLResultCallback;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.MetaDataUtils;
import com.fenvitix.tools.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PermissionGrantActivity extends Activity {
    /**
     * Activity class started when this activity's meta-data has no value under META_GAME_ACTIVITY.
     */
    private static final String DEFAULT_UNITY_CLASSNAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String META_GAME_ACTIVITY =
            "INTLSDK_GAME_ACTIVITY_CLASSNAME";

    /**
     * Application meta-data flag read with default true after a code 12 result but default false
     * inside the always-denied dialog, so leaving it out has opposite effects in those two places.
     */
    private static final String META_SHOW_WARNING_AGAIN =
            "INTLSDK_SHOW_PERMISSION_WARNING_AGAIN";
    /**
     * Read as a string with default "true"; only a case-insensitive "true" adds the exit button to
     * dialogs.
     */
    private static final String INTLSDK_EXIT_BUTTON_ENABLE =
            "INTLSDK_EXIT_BUTTON_ENABLE";

    /**
     * Activity meta-data key for the grant warning dialog's settings button; a non-empty value
     * adds the button, "detail" in any case opens this app's details page and any other value
     * opens the general settings screen.
     */
    private static final String INTLSDK_GRANT_SETTINGS_TYPE =
            "INTLSDK_GRANT_SETTINGS_TYPE";

    /**
     * Same rule as INTLSDK_GRANT_SETTINGS_TYPE, but for the always-denied dialog.
     */
    private static final String INTLSDK_DENY_SETTINGS_TYPE =
            "INTLSDK_DENY_SETTINGS_TYPE";

    /**
     * Resource names looked up at runtime in this package with getIdentifier; a missing resource
     * gives id 0, which each caller checks or passes on.
     */
    private static final String PERMISSIONS_NEED_GRANTED_LABEL = "intl_permission_granted_list";
    private static final String PERMISSION_GRANT_LABEL = "intl_permission_grant_warning";
    private static final String PERMISSION_CONFIRM_TITLE_LABEL = "intl_permission_title";
    private static final String PERMISSION_ALWAYS_DENIED_LABEL = "intl_always_denied_warning";

    private static final String PERMISSION_CANCEL_BUTTON_LABEL = "intl_permission_cancel";
    private static final String PERMISSION_CONFIRM_BUTTON_LABEL = "intl_permission_confirm";
    private static final String PERMISSION_SETTINGS_BUTTON_LABEL = "intl_permission_settings";

    private static final String PERMISSION_DIALOG_STYLE_LABEL = "INTLPermissionTheme";

    private static final String DEF_TYPE_STRING = "string";
    private static final String DEF_TYPE_STYLE = "style";
    private static final String DEF_TYPE_ARRAY = "array";

    private String mPackageName;

    private Context mCtx;

    private Resources mRes;

    /**
     * Dialogs currently shown; showOneDialog empties it before showing a new one, so at most one
     * tracked dialog is visible.
     */
    private Queue<AlertDialog> mShowedDialogs;
    /**
     * Static helper storing, per permission name, whether the system has ever asked to show a
     * rationale for it.
     */
    private static final PreferencesUtils mPreferencesUtil = new PreferencesUtils();

    // Last known rationale state of each permission, backed by preferences
    private static final HashMap<String, Boolean> mPermsStateMap = new HashMap<>();

    /**
     * Names of all public Manifest.permission constants, filled lazily once per process;
     * getDeniedPermissions drops any name not in it, so custom permissions are never reported as
     * denied.
     */
    private static final Set<String> mPermissions = new HashSet<>(1);
    /**
     * Cache of the permissions the manifest requests, filled on the first getManifestPermissions
     * call of this instance.
     */
    private List<String> mPermsFromManifest = new ArrayList<>(1);

    /**
     * Set only by a code 0 result in processPermission; together with isWindowHasFocus it gates
     * jumpToMainActivity.
     */
    private boolean isPermissionProcessDone = false;
    private boolean isWindowHasFocus = false;

    /**
     * Callback of the latest requestPerms call; onRequestPermissionsResult reports to it, so a
     * newer request takes over any pending result.
     */
    private INTLResultCallback<INTLResult> mListener;
    /**
     * Set when a permission result arrives: the round that asked handles it, so the resume that
     * follows the system prompt starts no second round.
     */
    private boolean mResumedByPermsResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK setup and the context, resources and package name come first, because onResume
        // follows onCreate and every resource and meta-data lookup uses them.
        INTLSDK.initialize(this);

        mCtx = getApplicationContext();
        mRes = getResources();
        mPackageName = getPackageName();
        mShowedDialogs = new ArrayDeque<>();
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so returning from Settings checks the permissions again; a
        // return from the system prompt is left to the round whose result it brought.
        super.onResume();
        if (mResumedByPermsResult) {
            mResumedByPermsResult = false;
            return;
        }
        processPermission();
    }

    /**
     * Re-creates the queue if needed and ignores a null dialog.
     */
    private void recordShownDialog(AlertDialog dialog) {
        if (mShowedDialogs == null) {
            mShowedDialogs = new ArrayDeque<>();
        }
        if (dialog != null) {
            mShowedDialogs.add(dialog);
        }
    }

    /**
     * Dismisses and removes queued dialogs in order until the queue is empty.
     */
    private void dismissPreShownDialogs() {
        if (mShowedDialogs != null) {
            AlertDialog showedDialog = mShowedDialogs.poll();
            while (showedDialog != null) {
                // An exception from one dismiss is swallowed so the remaining dialogs are still
                // dismissed.
                try {
                    showedDialog.dismiss();
                } catch (Exception e) {
                }
                showedDialog = mShowedDialogs.poll();
            }
        }
    }

    /**
     * Shows the builder's dialog after dismissing earlier ones, centres it by changing the
     * window's gravity, and records it so the next call can dismiss it.
     */
    private void showOneDialog(AlertDialog.Builder builder) {
        dismissPreShownDialogs();
        AlertDialog showDialog = builder.show();
        Window window = showDialog.getWindow();
        WindowManager wm = this.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        recordShownDialog(showDialog);
    }

    private void processPermission() {
        String[] permissionsToGrant = null;
        // An id of 0 leaves the list null, so the round checks only the manifest permissions.
        int permissionsId = mRes.getIdentifier(
                PERMISSIONS_NEED_GRANTED_LABEL,
                DEF_TYPE_ARRAY,
                mPackageName);
        if (permissionsId != 0) {
             permissionsToGrant = getResources().getStringArray(permissionsId);
        }

        requestPermsWithDialog(new INTLResultCallback<INTLResult>() {
            @Override
            public void onResult(INTLResult ret) {
                try {
                    // Non-zero codes reaching here are only logged, leaving this screen in place
                    // until the next resume starts another round.
                    if (ret.ret_code_ == 0) {
                        isPermissionProcessDone = true;
                        jumpToMainActivity();
                    }
                    INTLLog.d("request permissions status : " + ret.toString());
                } catch (Exception e) {
                    INTLLog.e(e.getMessage());
                }
            }
        }, permissionsToGrant);
    }

    /*
     * request permission with dialog way, please modify dialog style in your local xml file
     */
    public void requestPermsWithDialog(final INTLResultCallback<INTLResult> listener, final String... permissions) {
        // Set on every path that ends the round at once: all granted, pre-M devices, or an
        // exception. The finally block then reports code 0.
        boolean isPermissionCallbackReturned = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (mPermissions.isEmpty()) {
                    initializePermissionsMap();
                }
                String[] deniedPerms = getDeniedPermissions(getManifestPermissions());
                // Nothing denied in the manifest ends the round as success before the given list
                // is even checked.
                if (deniedPerms.length == 0) {
                    INTLLog.d("all permissions have granted");
                    isPermissionCallbackReturned = true;
                    return;
                }

                // A non-empty list narrows the round to its own denied entries. For example, if
                // the manifest's CAMERA and RECORD_AUDIO are denied but the list holds only
                // CAMERA, only CAMERA is asked for. An empty result counts as success.
                if (permissions != null && permissions.length != 0) {
                    deniedPerms = getDeniedPermissions(permissions);
                    if (deniedPerms.length <= 0) {
                        isPermissionCallbackReturned = true;
                        return;
                    }
                }

                int grantMessageId = mRes.getIdentifier(
                        PERMISSION_GRANT_LABEL,
                        DEF_TYPE_STRING,
                        mPackageName);
                int confirmBtnId = mRes.getIdentifier(
                    PERMISSION_CONFIRM_BUTTON_LABEL,
                    DEF_TYPE_STRING,
                    mPackageName);

                // Without the warning string the permissions are requested at once, with a null
                // builder, so retries never show a warning.
                if (grantMessageId == 0) {
                    INTLLog.i("set 'permission_grant_warning' in res/string.xml will popup a warning dialog");
                    autoRetryRequestPerm(deniedPerms, listener, null);
                } else {
                    // The builder is kept so a retry after code 12 can show the same warning
                    // again.
                    final AlertDialog.Builder builder = createCustomDialog(INTLSDK_GRANT_SETTINGS_TYPE);
                    final String[] deniedPermissions = deniedPerms;
                    builder.setPositiveButton(confirmBtnId, new DialogInterface.OnClickListener() {
                                @TargetApi(android.os.Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        autoRetryRequestPerm(deniedPermissions, listener, builder);
                                    }
                                }
                            })
                            .setMessage(grantMessageId);
                    // On a finishing or destroyed activity no dialog is shown and no result is
                    // reported for this round.
                    if (!isFinishing() && !isDestroyed()) {
                        showOneDialog(builder);
                    }
                }
            }
            else {
                String info = "current sdk version is " + android.os.Build.VERSION.SDK_INT + ", no need to grant permission";
                isPermissionCallbackReturned = true;
                INTLLog.d(info);
            }
        } catch (Exception e) {
            INTLLog.e("Unknown error " + e.getMessage());
            isPermissionCallbackReturned = true;
        } finally {
            if (isPermissionCallbackReturned) {
                listener.onResult(new INTLResult(0, 0, ""));
            }
        }
    }

    /**
     * Requests the denied permissions and reacts to the outcome. Code 12 retries, code 13 steers
     * the user toward Settings, and any other code goes to listener. requestCallback is passed
     * into the direct retry, so one round can loop until the permissions are granted or settled.
     */
    private void autoRetryRequestPerm(final String[] deniedPermissions,
                                      final INTLResultCallback<INTLResult> listener,
                                      final AlertDialog.Builder builder) {
        final INTLResultCallback<INTLResult> requestCallback = new INTLResultCallback<INTLResult>() {
            @Override
            public void onResult(INTLResult ret) {
                INTLLog.d("INTLSDK ret code = " + ret.ret_code_);

                // Code 12 means the permissions are still denied but can be asked for again.
                // Either the warning is shown again (meta-data default on) or the same denied
                // permissions are requested directly.
                if (ret.ret_code_ == 12) {
                    if (builder != null && MetaDataUtils.readFromApplication(mCtx,
                            META_SHOW_WARNING_AGAIN, true)) {
                        showOneDialog(builder);
                    } else {
                        requestPerms(this, deniedPermissions);
                    }

                } else if (ret.ret_code_ == 13) {
                    // Code 13 comes from shouldShowRationale before any prompt. Permissions are
                    // checked again first, since they may have been granted in the meantime; in
                    // that case success is reported.
                    String[] curDeniedPerms = getDeniedPermissions(deniedPermissions);
                    if (curDeniedPerms.length <= 0) {
                        listener.onResult(new INTLResult(0, 0, ""));
                        return;
                    } else {
                        showGoToGrantedDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked again on click, because the user may have granted them
                                // in Settings while the dialog was up.
                                String[] curDeniedPerms = getDeniedPermissions(deniedPermissions);
                                if (curDeniedPerms.length <= 0) {
                                    listener.onResult(new INTLResult(0, 0, ""));
                                    return;
                                } else if (builder != null && MetaDataUtils.readFromApplication(mCtx,
                                        META_SHOW_WARNING_AGAIN, false)) {

                                    int confirmBtnId = mRes.getIdentifier(
                                            PERMISSION_CONFIRM_BUTTON_LABEL,
                                            DEF_TYPE_STRING,
                                            mPackageName);
                                    // The positive button is replaced so a click checks the
                                    // permissions first and starts a new retry cycle only if some
                                    // are still denied.
                                    builder.setPositiveButton(confirmBtnId, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String[] curDeniedPerms = getDeniedPermissions(deniedPermissions);
                                            if (curDeniedPerms.length <= 0) {
                                                listener.onResult(new INTLResult(0, 0, ""));
                                            } else {
                                                autoRetryRequestPerm(deniedPermissions, listener, builder);
                                            }
                                        }
                                    });

                                    showOneDialog(builder);

                                } else {
                                    showGoToGrantedDialog(this);
                                }
                            }
                        });
                    }
                } else {
                    listener.onResult(ret);
                }
            }
        };

        requestPerms(requestCallback, deniedPermissions);
    }

    private void initializePermissionsMap() {
        // The fields are static, so the argument passed to get is ignored; a failed read adds null
        // to the set.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            String name = null;
            try {
                name = (String) field.get("");
            } catch (IllegalAccessException e) {
                INTLLog.e("could not access field " + e.getMessage());
            }
            mPermissions.add(name);
        }
    }

    /**
     * Request permissions which are not granted yet immediately, Calling this method
     * only when the permission you asked had not been granted by the user yet.
     *
     * @param listener receive permission request result
     * @param permissions permission names need to be checked
     */
    public void requestPerms(final INTLResultCallback<INTLResult> listener, String... permissions) {
        // Filled first because getDeniedPermissions filters against it; an empty set would report
        // nothing as denied.
        if (mPermissions.isEmpty()) {
            initializePermissionsMap();
        }

        // Before Android M, permissions are granted at install, so success is reported at once, or
        // only logged when listener is null.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            String info = "current sdk version is " + android.os.Build.VERSION.SDK_INT + ", no need to grant permission";
            if (listener == null) {
                INTLLog.i(info);
            } else {
                listener.onResult(new INTLResult(0, 0, info));
            }
            return;
        }

        String[] deniedPermissions = getDeniedPermissions(permissions);
        if (deniedPermissions.length <= 0) {
            String info = "current sdk version is " + android.os.Build.VERSION.SDK_INT + ", all permissions granted";
            if (listener == null) {
                INTLLog.i(info);
            } else {
                listener.onResult(new INTLResult(0, 0, info));
            }
            return;
        }

        // shouldShowRationale may report code 13 itself and stop the request here; with a null
        // listener it always lets the request go on.
        if (!shouldShowRationale(deniedPermissions, listener)) {
            return;
        }

        // Stored before the request so onRequestPermissionsResult can reach this caller.
        this.mListener = listener;

        // The request code is not compared in onRequestPermissionsResult, so any permission result
        // goes to mListener.
        ActivityCompat.requestPermissions(
                this,
                permissions,
                100001);

    }

    /**
     * Checks and requests every permission the manifest declares.
     */
    public void requestPerms(INTLResultCallback<INTLResult> listener) {
        String[] permissions = getManifestPermissions();
        requestPerms(listener, permissions);
    }

    /**
     * Builds the shared dialog shell: optional theme and title, optional settings and exit
     * buttons, and not cancelable. Callers add the message and the positive button.
     */
    private AlertDialog.Builder createCustomDialog(String typeName) {
        int styleRes =
                mRes.getIdentifier(
                        PERMISSION_DIALOG_STYLE_LABEL,
                        DEF_TYPE_STYLE,
                        mPackageName);
        int titleResId = mRes.getIdentifier(PERMISSION_CONFIRM_TITLE_LABEL,
                DEF_TYPE_STRING,
                mPackageName);
        int cancelBtnId = mRes.getIdentifier(PERMISSION_CANCEL_BUTTON_LABEL,
                DEF_TYPE_STRING,
                mPackageName);
        int gotoSettingId = mRes.getIdentifier(PERMISSION_SETTINGS_BUTTON_LABEL,
                DEF_TYPE_STRING,
                mPackageName);

        final AlertDialog.Builder builder;

        if (styleRes == 0) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, styleRes);
        }

        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }

        // An empty or missing value for typeName in this activity's meta-data means no settings
        // button.
        final String jumpSettingType = MetaDataUtils.readFromActivity(this, typeName, "");
        if (!EmptyUtils.isEmpty(jumpSettingType)) {
            builder.setNeutralButton(gotoSettingId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (jumpSettingType.toLowerCase().equals("detail")) { // 跳转指定应用
                        // Open dialogs are dismissed before leaving, and coming back triggers
                        // onResume, which runs a fresh round.
                        dismissPreShownDialogs();

                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)); // 根据包名跳转到系统自带的应用程序信息界面
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else { // 跳转到系统设置界面
                        startActivityForResult(
                                new Intent(android.provider.Settings.ACTION_SETTINGS),
                                0);
                    }
                }
            });
        }

        String exitEnable = MetaDataUtils.readFromApplication(
                this,
                INTLSDK_EXIT_BUTTON_ENABLE,
                "true");

        // Exit sends the task to the back and then ends the process; any other value removes the
        // button.
        if (exitEnable.toLowerCase().equals("true")) {
            builder.setNegativeButton(cancelBtnId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
        }

        // With cancel turned off, back presses and outside touches do nothing, so the dialog ends
        // only through a button.
        builder.setCancelable(false);

        return builder;
    }

    private void showGoToGrantedDialog(DialogInterface.OnClickListener listener) {
        // Shows the always-denied message with listener on the positive button, using the deny
        // settings type for the settings button. The ids are logged, and an id of 0 marks a
        // missing string.
        int alwaysDeniedId = mRes.getIdentifier(
                PERMISSION_ALWAYS_DENIED_LABEL,
                DEF_TYPE_STRING,
                mPackageName);

        int confirmBtnId = mRes.getIdentifier(
                PERMISSION_CONFIRM_BUTTON_LABEL,
                DEF_TYPE_STRING,
                mPackageName);

        INTLLog.d("alwaysDeniedId = " + alwaysDeniedId + ", confirmBtnId = " + confirmBtnId);

        AlertDialog.Builder builder = createCustomDialog(INTLSDK_DENY_SETTINGS_TYPE);
        builder.setPositiveButton(confirmBtnId, listener)
                .setMessage(alwaysDeniedId);

        showOneDialog(builder);

    }

    /**
     * Compares each permission's remembered rationale flag with the current one to detect
     * permanent denial. Previously true and now false sets diffExist, as happens after the user
     * picks never ask again. An unchanged flag sets intersectionExist. Only when some flag dropped
     * and none stayed the same does it report code 13 and return false. For example, CAMERA true
     * to false with LOCATION false to false returns true; CAMERA alone returns false.
     */
    private boolean shouldShowRationale(String[] permissions, INTLResultCallback<INTLResult> listener) {
        if (listener == null) {
            return true;
        }

        // Reset for each permission, like the previous state, so each is compared on its own.
        boolean isCurRationaleState = false;
        boolean intersectionExist = false;
        boolean diffExist = false;
        boolean isPreRationaleState;

        for (String p : permissions) {
            isPreRationaleState = false;
            isCurRationaleState = false;
            // The in-memory map answers first; a false or missing entry is read again from
            // preferences, so a true stored in an earlier launch is found.
            if (mPermsStateMap.containsKey(p)) {
                isPreRationaleState = mPermsStateMap.get(p);
            }

            if (!isPreRationaleState) {
                isPreRationaleState = mPreferencesUtil.getBoolean(mCtx, p, false);
                mPermsStateMap.put(p, isPreRationaleState);
            }

            // The stored flag is only ever written as true here, so it records that a rationale
            // was requested at least once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                mPreferencesUtil.putBoolean(mCtx, p, true);
                isCurRationaleState = true;
            }

            if (isPreRationaleState && !isCurRationaleState) {
                diffExist = true;
            }

            if (isPreRationaleState == isCurRationaleState) {
                intersectionExist = true;
            }

            INTLLog.d(" isPreRationaleState " + isPreRationaleState + ", isCurRationaleState " + isCurRationaleState + " " + p);
        }

        if (diffExist && !intersectionExist) {
            if (listener != null) {
                listener.onResult(new INTLResult(13, 13, "check permissions by opening Settings"));
            }
            return false;
        }

        return true;

    }

    /**
     * Loads the manifest's requested permissions on the first call. If the lookup fails or none
     * are declared, the list stays empty and is loaded again on the next call.
     */
    private String[] getManifestPermissions() {
        if (mPermsFromManifest.isEmpty()) {
            PackageInfo packageInfo = null;
            try {
                INTLLog.d(mPackageName);
                packageInfo = mCtx.getPackageManager()
                        .getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.e("A problem occurred when retrieving permissions" + e.getStackTrace().toString());
            }
            if (packageInfo != null) {
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    Collections.addAll(mPermsFromManifest, permissions);
                }
            }
        }
        INTLLog.d("Manifest contained permission: " + Arrays.deepToString(mPermsFromManifest.toArray()));
        String[] array = new String[mPermsFromManifest.size()];
        return mPermsFromManifest.toArray(array);
    }

    /**
     * Keeps, in input order, permissions that are not granted and are known Manifest.permission
     * names. A list holding only denied custom permissions yields an empty array and so counts as
     * all granted.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    private String[] getDeniedPermissions(String... permissions) {
        List<String> deniedPermissions = new ArrayList<>(1);
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                if (mPermissions.contains(perm)) {
                    deniedPermissions.add(perm);
                }
            }
        }
        INTLLog.d("permission not granted : " + Arrays.deepToString(deniedPermissions.toArray()));
        String[] array = new String[deniedPermissions.size()];
        return deniedPermissions.toArray(array);
    }

    /**
     * True on pre-M devices. Otherwise a permission must be granted and, if it maps to an app-op,
     * that op must be allowed for this package. An empty list gives true.
     */
    public boolean hasPermission(String... permissions) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : Arrays.asList(permissions)) {
            // Permission haven't be granted
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            // Couldn't find specified permission database at this device, it's OK
            String permOp = AppOpsManagerCompat.permissionToOp(permission);
            if (!EmptyUtils.isEmpty(permOp)) {
                if (AppOpsManagerCompat.noteProxyOp(this, permOp, mPackageName) != AppOpsManagerCompat.MODE_ALLOWED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets the flag first so the resume that follows the prompt is skipped. If all are granted the
     * result is code 0; otherwise shouldShowRationale either reports code 13 itself or lets this
     * report code 12 with the names still denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mResumedByPermsResult = true;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }

        if (mListener == null) {
            return;
        }

        if (hasPermission(permissions)) {
            mListener.onResult(new INTLResult(0, 0, ""));
        } else if (shouldShowRationale(permissions, mListener)) {
            String[] curDeniedPerms = getDeniedPermissions(permissions);
            mListener.onResult(new INTLResult(12, 12, Arrays.deepToString(curDeniedPerms)));
        }

        INTLLog.e("，"+  hasPermission(permissions));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus may arrive after the result, so the hand-off is tried here too; losing focus
        // blocks it.
        isWindowHasFocus = hasFocus;

        jumpToMainActivity();
    }

    /**
     * Reuses the launch intent with CLEAR_TOP and SINGLE_TOP, so an existing instance of the
     * target is brought forward instead of stacked. It then finishes this activity, so back does
     * not return here. The target class comes from this activity's meta-data.
     */
    private void jumpToMainActivity() {
        if (!isWindowHasFocus || !isPermissionProcessDone) {
            return;
        }

        try {
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String mainActivity = MetaDataUtils.readFromActivity(this, META_GAME_ACTIVITY, DEFAULT_UNITY_CLASSNAME);
            intent.setClassName(mCtx, mainActivity);
            startActivity(intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
