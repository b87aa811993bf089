package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's MessageDialog: like ShareDialog, but starts Messenger's send
 * screen (ACTION_SEND), which needs the Messenger app.
 */
public class MessageDialog extends ShareDialog {
    public static final String ACTION_SEND = "com.facebook.messenger.SEND";
    public static final int REQUEST_CODE = 0xFB03;
    static final String MESSENGER_APP = "com.facebook.orca";

    public MessageDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected String requiredApp(ShareContent content) {
        return MESSENGER_APP;
    }

    @Override
    protected Intent createIntent(ShareContent content) {
        return contentIntent(ACTION_SEND, content);
    }
}
