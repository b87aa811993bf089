/*
 * Keeps the user out of the game until runtime permissions are granted, then launches the
 * configured game activity and finishes. Each resume runs one round: processPerms calls
 * requestPermsWithDialog, which may show a warning dialog, then autoRetryRequestPerm, which calls
 * requestPerms to raise the system prompt. The answer reaches onRequestPermissionsResult, which
 * reports through the stored mListener, and autoRetryRequestPerm loops on its result codes. Shared
 * state is the static set of platform permission names, the rationale cache kept in front of
 * preferences, and mListener for the pending prompt. Results travel as IMSDKResult codes: 1, 12
 * and 13.
 */
package com.tencent.imsdk.android.tools;

import android.Manifest;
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
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.tools.MetaDataUtils;
import com.fenvitix.tools.PreferencesUtils;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMSDKErrCode;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PermissionGrantActivity extends Activity {

  /**
   * Application meta-data, read with default true; when false, a retry goes straight back to the
   * system prompt, or re-shows the denied dialog, instead of showing the warning dialog again.
   */
  private static final String META_SHOW_WARNING_AGAIN = "IMSDK_SHOW_PERMISSION_WARNING_AGAIN";
  /**
   * Activity meta-data naming the class to start once permissions are granted;
   * DEFAULT_UNITY_CLASSNAME is used when it is absent.
   */
  private static final String META_GAME_ACTIVITY = "IMSDK_GAME_ACTIVITY_CLASSNAME";
  /**
   * Activity meta-data for the Settings button of the denied dialog and, below, of the grant
   * dialog; empty means no button, "detail" opens this app's details page, any other value opens
   * general Settings.
   */
  private static final String IMSDK_DENY_SETTINGS_TYPE =
      "IMSDK_DENY_SETTINGS_TYPE";
  private static final String IMSDK_GRANT_SETTINGS_TYPE =
      "IMSDK_GRANT_SETTINGS_TYPE";
  /**
   * Activity meta-data, default "true"; any other value, compared case-insensitively, hides the
   * exit button.
   */
  private static final String IMSDK_EXIT_BUTTON_ENABLE = "IMSDK_EXIT_BUTTON_ENABLE";

  /**
   * Optional string-array resource; when present, only the denied permissions among its entries
   * are requested instead of all manifest permissions.
   */
  private static final String PERMISSIONS_NEED_GRANTED_LABEL =
      "itop_permission_granted_list";
  private static final String PERMISSION_ALWAYS_DENIED_LABEL =
      "itop_always_denied_warning";
  /**
   * The resource names here are looked up by name at runtime; an id of 0 means the app does not
   * define one, and a missing grant warning skips the first dialog entirely.
   */
  private static final String PERMISSION_GRANT_LABEL = "itop_permission_grant_warning";
  private static final String PERMISSION_CONFIRM_TITLE_LABEL = "itop_permission_title";
  private static final String PERMISSION_CONFIRM_BUTTON_LABEL = "itop_permission_confirm";
  private static final String PERMISSION_CANCEL_BUTTON_LABEL = "itop_permission_cancel";
  private static final String PERMISSION_SETTINGS_BUTTON_LABEL = "itop_permission_settings";
  private static final String PERMISSION_DIALOG_STYLE_LABEL = "iTOPermissionTheme";
  private static final String DEF_TYPE_ARRAY = "array";
  private static final String DEF_TYPE_STYLE = "style";
  private static final String DEF_TYPE_STRING = "string";
  private static final String DEFAULT_UNITY_CLASSNAME =
      "com.unity3d.player.UnityPlayerNativeActivity";

  private Context mCtx;
  private Resources mRes;
  private String mPackageName;
  /**
   * Shared by every instance; stores, per permission name, that the system once asked for a
   * rationale.
   */
  private static final PreferencesUtils mPreferencesUtil = new PreferencesUtils();
  /**
   * Per-instance cache of the permissions the package requests, filled on first use.
   */
  private List<String> mPermsFromManifest = new ArrayList<>(1);
  /**
   * Process-wide cache in front of mPreferencesUtil; only a missing or false entry is read again
   * from preferences.
   */
  private static final HashMap<String, Boolean> mPermsStateMap = new HashMap<>();
  /**
   * Callback for the pending system prompt, set by requestPerms just before asking and read by
   * onRequestPermissionsResult; a newer request replaces it.
   */
  private IMSDKResultListener<IMSDKResult> mListener;
  /**
   * Set when a permission result arrives: the round that asked handles it, so the resume that
   * follows the system prompt starts no second round.
   */
  private boolean mResumedByPermsResult = false;
  /**
   * Every constant of the platform's Manifest.permission class, filled once by reflection;
   * getDeniedPermissions ignores names outside it, so custom permissions are never requested.
   */
  private static final Set<String> mPermissions = new HashSet<>(1);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IMSDKConfig.initialize(this);
    IMSDKErrCode.initialize(this);
    mCtx = getApplicationContext();
    mRes = getResources();
    mPackageName = getPackageName();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so a return from Settings rechecks the permissions; a return from the
    // system prompt is left to the round whose result it brought.
    if (mResumedByPermsResult) {
      mResumedByPermsResult = false;
      return;
    }
    processPerms();
  }

  private void processPerms() {
    int resId = mRes.getIdentifier(PERMISSIONS_NEED_GRANTED_LABEL, DEF_TYPE_ARRAY,
        mPackageName);
    // Null when the array resource is missing, which leaves requestPermsWithDialog with the
    // manifest permissions alone.
    String[] permsIds = resId != 0 ? getResources().getStringArray(resId) : null;

    requestPermsWithDialog(new IMSDKResultListener<IMSDKResult>() {
      @Override public void onResult(IMSDKResult imsdkResult) {
        try {
          // 1: success
          if (imsdkResult.imsdkRetCode == 1) {

            // Reuses the launch intent so its extras go along; SINGLE_TOP with CLEAR_TOP brings a
            // running instance of the game activity forward instead of stacking a new one.
            Intent i = getIntent();
            if (i == null) {
              i = new Intent();
            }

            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String unityActivityName = MetaDataUtils.readFromActivity(PermissionGrantActivity.this,
                META_GAME_ACTIVITY, DEFAULT_UNITY_CLASSNAME);
            i.setClassName(mCtx, unityActivityName);
            startActivity(i);
            // Finishing removes this activity from the back stack, so pressing back in the game
            // does not return here.
            finish();
          }
          // Logged for every result; codes other than 1 leave this activity in place.
          IMLogger.d("request permissions status : " + imsdkResult.toJSONString());
        } catch (JSONException e) {
          IMLogger.e(e.getMessage());
        }
      }
    }, permsIds);
  }

  /**
   * Starts one round. It reports success from finally when nothing is denied or the platform is
   * below M, and from catch on any exception; otherwise the result comes later through
   * autoRetryRequestPerm. Example: the manifest asks for CAMERA and RECORD_AUDIO, only CAMERA is
   * denied, and params is {RECORD_AUDIO}; no permission is left denied, so it reports success with
   * no prompt.
   */
  public void requestPermsWithDialog(
      final IMSDKResultListener<IMSDKResult> listener,
      final String... params) {

    // set when nothing has to be requested; reported as success on exit
    boolean noNeedToGrant = false;
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        IMLogger.d("current sdk version is "
            + Build.VERSION.SDK_INT
            + ", no need to grant permission");
        noNeedToGrant = true;
        return;
      }

      // The name set must be filled before getDeniedPermissions, or every permission would be
      // filtered out and seen as granted.
      if (mPermissions.isEmpty()) {
        initializePermissionsMap();
      }

      // The manifest check comes first, so when every manifest permission is granted, params is
      // never consulted.
      String[] perms = getDeniedPermissions(getManifestPermissions());
      if (0 == perms.length) {
        IMLogger.d("all permissions have granted");
        noNeedToGrant = true;
        return;
      }
      if (params != null && params.length != 0) {
        perms = getDeniedPermissions(params);
        if (0 >= perms.length) {
          noNeedToGrant = true;
          return;
        }
      }

      int tipId =
          mRes.getIdentifier(PERMISSION_GRANT_LABEL, DEF_TYPE_STRING, mPackageName);
      int confirmBtnId =
          mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING,
              mPackageName);

      // Without the warning text no dialog is built, and the retry loop runs with a null builder,
      // going straight to the system prompt each time.
      if (tipId == 0) {
        IMLogger.i("set 'permission_grant_warning' in res/string.xml will popup a warning dialog");
        autoRetryRequestPerm(perms, listener, null);
        return;
      }

      final String[] finalPerms = perms;
      final AlertDialog.Builder builder = createCustomDialog(IMSDK_GRANT_SETTINGS_TYPE);
      builder.setPositiveButton(confirmBtnId, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
          }
          autoRetryRequestPerm(finalPerms, listener, builder);
        }
      }).setMessage(tipId);
      // A dialog is not shown on an activity that is finishing or destroyed; the round then ends
      // without a result.
      if (!isFinishing() && !isDestroyed()) {
        builder.show();
      }
    } catch (Exception e) {
      IMLogger.e("Unknown error " + e.getMessage());
      listener.onResult(
          new IMSDKResult(1, 1));
    } finally {
      if (noNeedToGrant) {
        listener.onResult(
            new IMSDKResult(1, 1));
      }
    }
  }

  /**
   * Repeats system prompts until a result ends the loop. A 12 either prompts again at once or
   * re-shows the warning dialog, whose confirm button calls back here. A 13 opens the denied
   * dialog, whose confirm re-checks and reports success once nothing is denied. Any other code
   * goes to resultListener.
   */
  private void autoRetryRequestPerm(
      final String[] permissions,
      final IMSDKResultListener<IMSDKResult> resultListener,
      final AlertDialog.Builder builder) {
    requestPerms(new IMSDKResultListener<IMSDKResult>() {
      @Override
      public void onResult(final IMSDKResult r) {
        IMLogger.d("imsdk ret code = " + r.imsdkRetCode);
        // 12: permissions still need to be granted
        if (r.imsdkRetCode == 12) {
          if (
              builder == null || MetaDataUtils.readFromApplication(mCtx,
                  META_SHOW_WARNING_AGAIN, true)
                  == false) {
            // Passing this listener again applies the same retry logic to the next prompt's
            // result.
            requestPerms(this, permissions);
          } else {
            builder.show();
          }
        // 13: permissions can only be granted in Settings
        } else if (r.imsdkRetCode == 13) {
          showGoToGrantedDialog(new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              // The user may have granted the permissions in Settings before pressing confirm.
              if (getDeniedPermissions(permissions).length <= 0) {
                resultListener.onResult(
                    new IMSDKResult(1, 1));
              } else {
                if (
                    builder == null || MetaDataUtils.readFromApplication(mCtx,
                        META_SHOW_WARNING_AGAIN, true)
                        == false) {
                  // Re-shows the denied dialog with this same listener, so it keeps returning
                  // until the check passes.
                  showGoToGrantedDialog(this);
                  return;
                }

                int confirmBtnId =
                    mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL,
                        DEF_TYPE_STRING, mPackageName);
                // Replaces the warning dialog's confirm action: it re-checks grants first and
                // restarts the loop only if something is still denied.
                builder.setPositiveButton(confirmBtnId,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {

                        if (getDeniedPermissions(permissions).length <= 0) {
                          resultListener.onResult(
                              new IMSDKResult(1, 1));
                          return;
                        }

                        autoRetryRequestPerm(permissions, resultListener,
                            builder);
                      }
                    }).show();
              }
            }
          });
        } else {
          resultListener.onResult(r);
        }
      }
    }, permissions);
  }

  /**
   * The permission constants are static, so Field.get ignores the object passed to it; a field
   * that cannot be read adds null to the set.
   */
  private synchronized void initializePermissionsMap() {
    for (final Field field
        : Manifest.permission.class.getFields()) {
      String perm = null;
      try {
        perm = (String) field.get("");
      } catch (IllegalAccessException e) {
        IMLogger.e("could not access field " + e.getMessage());
      }

      mPermissions.add(perm);
    }
  }

  /**
   * Asks the system for the whole perms array, not only its denied part, when any entry is denied
   * and shouldShowRationale allows it. Below M, or with nothing denied, it reports success at
   * once, or only logs when listener is null. When shouldShowRationale returns false it has
   * already reported 13, so nothing more is sent.
   */
  public void requestPerms(final IMSDKResultListener<IMSDKResult> listener,
      String... perms) {
    if (mPermissions.isEmpty()) {
      initializePermissionsMap();
    }

    final String msg;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      msg = "current sdk version is "
          + Build.VERSION.SDK_INT
          + ", no need to grant permission";

      if (listener == null) {
        IMLogger.i(msg);
        return;
      }

      listener.onResult(new IMSDKResult(
          1, 1, msg));
      return;
    }

    String[] deniedPerms = getDeniedPermissions(perms);

    if (deniedPerms.length > 0) {
      if (shouldShowRationale(deniedPerms, listener)) {
        // add new request
        mListener = listener;
        ActivityCompat.requestPermissions(this, perms, 100001);
      }
      return;
    }

    msg = "current sdk version is "
        + Build.VERSION.SDK_INT
        + ", all permissions granted";
    if (listener == null) {
      IMLogger.i(msg);
      return;
    }

    listener.onResult(new IMSDKResult(
        1, 1, msg));
  }

  /**
   * Requests every permission the manifest lists.
   */
  public void requestPerms(
      final IMSDKResultListener<IMSDKResult> listener) {
    requestPerms(listener, getManifestPermissions());
  }

  /**
   * Builds, without showing, the dialog used by both the grant and the denied flows; callers add
   * the message and confirm button. typeLabel picks the meta-data key that sets up the Settings
   * button.
   */
  private AlertDialog.Builder createCustomDialog(String typeLabel) {
    int style = mRes.getIdentifier(
        PERMISSION_DIALOG_STYLE_LABEL, DEF_TYPE_STYLE, mPackageName);
    int titleId = mRes.getIdentifier(
        PERMISSION_CONFIRM_TITLE_LABEL, DEF_TYPE_STRING, mPackageName);
    int cancelBtnId = mRes.getIdentifier(
        PERMISSION_CANCEL_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
    int confirmBtnId = mRes.getIdentifier(
        PERMISSION_SETTINGS_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);

    // use the custom style only if it exists
    final AlertDialog.Builder builder =
        style == 0
            ? new AlertDialog.Builder(this)
            : new AlertDialog.Builder(this, style);

    // config title
    if (titleId != 0) builder.setTitle(titleId);
    // config go to granted button
    final String jumpSettingType = MetaDataUtils.readFromActivity(this, typeLabel, "");
    if (!EmptyUtils.isEmpty(jumpSettingType)) {
      builder.setNeutralButton(confirmBtnId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Returning from either Settings screen resumes this activity, and onResume then starts
          // a new round.
          if (jumpSettingType.toLowerCase().equals("detail")) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          } else {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
          }
        }
      });
    }
    // exit button, unless disabled in meta-data
    if (MetaDataUtils.readFromActivity(this, IMSDK_EXIT_BUTTON_ENABLE, "true").toLowerCase()
        .equals("true")) {
      builder.setNegativeButton(cancelBtnId, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The exit button ends the whole process, not just this activity.
          moveTaskToBack(true);
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(1);
        }
      });
    }
    // Back and outside taps cannot dismiss it, so the user must pick a button.
    builder.setCancelable(false);
    return builder;
  }

  /**
   * The caller supplies the confirm action; the Settings and exit buttons come from
   * createCustomDialog with the denied-flow meta-data key.
   */
  private void showGoToGrantedDialog(
      DialogInterface.OnClickListener listener) {

    int alwaysDeniedId = mRes.getIdentifier(PERMISSION_ALWAYS_DENIED_LABEL,
        DEF_TYPE_STRING, mPackageName);

    int confirmBtnId =
        mRes.getIdentifier(
            PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
    IMLogger.d(
        "alwaysDeniedId = " + alwaysDeniedId + ", confirmBtnId = " + confirmBtnId);
    createCustomDialog(IMSDK_DENY_SETTINGS_TYPE)
        .setPositiveButton(confirmBtnId, listener)
        .setMessage(alwaysDeniedId)
        .show();
  }

  /**
   * Returns false, after sending 13 to listener, when a permission once needed a rationale and now
   * does not; a null listener always allows the request. isNewRationaleExisted stays set for the
   * rest of the loop once any permission shows a rationale. Examples: one permission stored true
   * and now false sets only isOldRationaleExisted, giving 13. Stored false and now false sets
   * isRationaleHasChanged, giving true. With A stored true and now false, and B stored false and
   * now false, B sets isRationaleHasChanged, so the request goes ahead.
   */
  private synchronized boolean shouldShowRationale(
      String[] deniedPerms,
      IMSDKResultListener<IMSDKResult> listener) {
    if (listener == null) {
      return true;
    }
    boolean isOldRationaleExisted = false;
    boolean isNewRationaleExisted = false;
    boolean isRationaleHasChanged = false;
    for (String perm : deniedPerms) {

      boolean isPreviousRationaleState = false;
      if (mPermsStateMap.containsKey(perm)) {
        isPreviousRationaleState = mPermsStateMap.get(perm);
      }

      if (!isPreviousRationaleState) {
        isPreviousRationaleState = mPreferencesUtil.getBoolean(mCtx, perm, false);
        mPermsStateMap.put(perm, isPreviousRationaleState);
      }

      // Only true is ever written back here, so a stored rationale state is never cleared by this
      // method.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
        // store current state
        mPreferencesUtil.putBoolean(mCtx, perm, true);
        isNewRationaleExisted = true;
      }
      // Both checks compare against the running isNewRationaleExisted, not this permission's own
      // current state.
      if (isPreviousRationaleState && !isNewRationaleExisted) {
        isOldRationaleExisted = true;
      }
      if (isPreviousRationaleState == isNewRationaleExisted) {
        isRationaleHasChanged = true;
      }
      IMLogger.d(" isPreRationaleState " + isPreviousRationaleState
          + ", isCurRationaleState " + isNewRationaleExisted + " " + perm);
    }

    if (isOldRationaleExisted && !isRationaleHasChanged) {
      if (listener != null) {
        listener.onResult(new IMSDKResult(13,
            13,
            "check permissions by opening Settings"));
      }
      return false;
    }
    return true;
  }

  /**
   * Returns a new array on each call; a failed package lookup leaves the cache empty, so the next
   * call tries again, and an empty array means there is nothing to check.
   */
  private synchronized String[] getManifestPermissions() {
    if (mPermsFromManifest.isEmpty()) {
      PackageInfo info = null;
      try {
        IMLogger.d(mPackageName);
        info =
            mCtx.getPackageManager()
                .getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
      } catch (PackageManager.NameNotFoundException e) {
        IMLogger.e("A problem occurred when retrieving permissions", e);
      }
      if (info != null) {
        String[] ps = info.requestedPermissions;
        if (ps != null) {
          Collections.addAll(mPermsFromManifest, ps);
        }
      }
    }
    IMLogger.d("Manifest contained permission: "
        + Arrays.deepToString(mPermsFromManifest.toArray()));
    return mPermsFromManifest.toArray(new String[mPermsFromManifest.size()]);
  }

  /**
   * A permission counts as denied only if it is not granted and is named in mPermissions; input
   * order is kept, and empty input gives an empty array.
   */
  private String[] getDeniedPermissions(String... perms) {
    List<String> deniedPermissions = new ArrayList<>(1);
    for (String permission : perms) {
      if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
          != PackageManager.PERMISSION_GRANTED
          && mPermissions.contains(permission)) {
        deniedPermissions.add(permission);
      }
    }
    IMLogger.d("permission not granted : " + Arrays.deepToString(deniedPermissions.toArray()));
    return deniedPermissions.toArray(new String[deniedPermissions.size()]);
  }

  public boolean hasPermission(String... perms) {

    return hasPermission(Arrays.asList(perms));
  }

  /**
   * Each permission must be granted and, where it maps to an app-op, allowed by AppOps; an empty
   * list counts as granted.
   */
  public boolean hasPermission(List<String> perms) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    for (String perm : perms) {
      boolean isDenied =
          (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_DENIED);

      if (isDenied) {
        return false;
      }

      // permissionToOp returns null for a permission with no app-op, which skips the second check.
      String op = AppOpsManagerCompat.permissionToOp(perm);

      if (!EmptyUtils.isEmpty(op) && AppOpsManagerCompat.noteProxyOp(this, op, mPackageName)
          != AppOpsManagerCompat.MODE_ALLOWED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Acts only while mListener is set. A full grant reports 1; otherwise shouldShowRationale either
   * reports 13 itself or lets a 12 through, listing the still-denied names, which
   * autoRetryRequestPerm turns into another attempt.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    mResumedByPermsResult = true;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    if (mListener != null) {
      // An empty permissions array, which the platform delivers when the request is interrupted,
      // passes hasPermission and is reported as success.
      if (hasPermission(permissions)) {
        mListener.onResult(new IMSDKResult(1, 1));
        return;
      }

      if (shouldShowRationale(permissions, mListener)) {
        String[] deniedPermissions = getDeniedPermissions(permissions);

        mListener.onResult(new IMSDKResult(
            12,
            12,
            Arrays.deepToString(deniedPermissions)));
      }
    }
  }

}
