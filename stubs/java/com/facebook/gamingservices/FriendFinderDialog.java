/*
 * Starts one fixed intent action, whereas Facebook's dialog opens its friend finder page instead.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;

/**
 * Stand-in for the Facebook SDK's FriendFinderDialog: starts Facebook's friend finder screen
 * (ACTION_FRIEND_FINDER); its RESULT_OK carries nothing.
 */
public class FriendFinderDialog extends FacebookDialogBase<Void, FriendFinderDialog.Result> {
    public static final String ACTION_FRIEND_FINDER = "com.facebook.gaming.FRIEND_FINDER";
    public static final int REQUEST_CODE = 0xFB05;

    public FriendFinderDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public void show() {
        show(null);
    }

    @Override
    protected Intent createIntent(Void content) {
        return new Intent(ACTION_FRIEND_FINDER);
    }

    @Override
    protected Result parseResult(Intent data) {
        return new Result();
    }

    public static final class Result {
    }
}
