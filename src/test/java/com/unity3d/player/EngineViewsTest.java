/*
 * Checks the engine-side views and helpers directly on Robolectric activities. It covers the
 * splash screen manager's static or video view and when it may stop, and the soft input dialog
 * reporting typed text, submission and cancel back to the player. It also covers the clipboard
 * helper posting text on the UI thread.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.pandora.clipboard.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine-facing views and helpers the project ships beside the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {

    @Test
    public void splashIsStaticOrVideoUntilDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without video the manager shows a static splash that can stop at any time, and Disable
        // drops the view.
        SplashScreenManager still = new SplashScreenManager(activity, false, SplashScreenManager.ScaleMode.Fit, 0);
        assertTrue(still.getView() instanceof StaticSplashScreen);
        assertTrue(still.getCanStopPainless());
        still.Disable();
        assertNull(still.getView());

        // The permissions-clicked flag is static and shared, so it is set false first; the video
        // splash may stop only once it is true, and after Disable.
        SplashScreenManager.SetPremissionsClicked(false);
        SplashScreenManager video = new SplashScreenManager(activity, true, SplashScreenManager.ScaleMode.Fill, 0xff000000);
        View view = video.getView();
        assertTrue(view instanceof VideoSplashScreen);
        assertFalse(video.getCanStopPainless());
        SplashScreenManager.SetPremissionsClicked(true);
        assertTrue(video.getCanStopPainless());
        video.Disable();
        // Disable hides the video view with GONE before dropping it, so a reference the caller
        // kept is left invisible.
        assertEquals(View.GONE, view.getVisibility());
        assertNull(video.getView());
        assertTrue(video.getCanStopPainless());
    }

    @Test
    public void softInputDialogReportsTypingDoneAndCancel() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer player = new UnityPlayer(activity);
        SoftInputDialog dialog = new SoftInputDialog(activity, player, "name", 0, true, false, false, false, "Your name");
        dialog.show();
        // The dialog's views are found by fixed numeric ids, the text field with one and the
        // submit button with the next.
        EditText text = (EditText) dialog.findViewById(1057292289);

        // Typing reports the raw text, spaces included, while the state stays 0; the button click
        // then trims it and sets the state to 1.
        text.setText("  Jane ");
        assertEquals("  Jane ", player.softInputText);
        assertEquals(0, player.softInputState);

        ((Button) dialog.findViewById(1057292290)).performClick();
        assertEquals("Jane", player.softInputText);
        assertEquals(1, player.softInputState);
        assertFalse(player.softInputCanceled);

        // Back after submission leaves the state at 1 and only sets the canceled flag.
        dialog.onBackPressed();
        assertEquals(1, player.softInputState);
        assertTrue(player.softInputCanceled);
    }

    @Test
    public void clipboardGetsTheTextOnTheUiThread() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(activity, UnityPlayer.currentActivity);

        // setText does its work on the UI thread, so the clipboard holds the text only after the
        // main looper is idled.
        utils.setText("https://example.com/invite");
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/invite", clipboard.getPrimaryClip().getItemAt(0).getText());
        // The clip is stored with the plain-text MIME type.
        assertTrue(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
    }
}
