/*
 * Runs the launcher activity through its full startup under Robolectric from a plain main method,
 * then prints what a user and the SDK would observe. That covers the application class, whether
 * the activity resumed, the last permission request, any showing dialog and selected SDK log
 * lines. main hands the class to JUnitCore, so the single test gets the Robolectric runner and its
 * environment, and the exit status reports the outcome.
 */
package com.norvevan.game.contra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Starts the program as Android would (the application from the manifest, then the launcher
 * activity) and prints what it showed and did. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class ContraLauncher {

    public static void main(String[] args) {
        // JUnitCore honours the @RunWith annotation, so the test runs inside Robolectric's sandbox
        // even though it is started from main.
        Result result = JUnitCore.runClasses(ContraLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("start: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // Exit code 0 on success and 1 otherwise lets a build step treat a failed start as a
        // failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ContraReturn activity = Robolectric.buildActivity(ContraReturn.class).setup().get();
        // Idling the main looper runs work the activity posted during setup, such as a dialog
        // shown from a posted task, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("resumed activity: " + activity.getClass().getName()
                + " (resumed=" + activity.isResumed() + ")");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request and the dialog are optional, since a run with granted permissions or a valid
        // package may show neither, so each is printed only when present.
        if (request != null) {
            System.out.println("permission request " + request.requestCode + ": " + Arrays.toString(request.requestedPermissions));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTL")) {
            // Only the SDK's lifecycle-monitor lines and hook errors under the INTL tag are
            // printed; other log output is left out.
            if (item.msg.startsWith("add lifecycle monitor") || item.msg.contains("hook lifecycle error")) {
                System.out.println("SDK: " + item.msg);
            }
        }
    }
}
