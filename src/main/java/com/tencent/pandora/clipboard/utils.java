/*
 * Copies a string to the system clipboard as plain text, doing the clipboard work on the current
 * Unity activity's UI thread.
 */
package com.tencent.pandora.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class utils {

    public static void setText(final String text){
        Activity activity = UnityPlayer.currentActivity;
        // The clipboard write is posted to the UI thread, so setText returns before the copy
        // happens; the label "text_data" only names the clip.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipData.Item item = new ClipData.Item(text);
                String mimeType = ClipDescription.MIMETYPE_TEXT_PLAIN;
                ClipData clipData = new ClipData(new ClipDescription("text_data", new String[] {mimeType}), item);
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(clipData);
            }
        });

    }
}
