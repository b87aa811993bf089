package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's dialog base (share, Messenger and gaming dialogs). A dialog is a
 * Facebook screen started for a result under the dialog's request code, with its content as
 * extras; the screen answers RESULT_OK with the result's extras, EXTRA_ERROR on a failure, or
 * RESULT_CANCELED when the player backs out. The answer reaches the registered callback through
 * the CallbackManager the app hands the activity result to.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String EXTRA_ERROR = "error_message";

    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The screen showing this content. */
    protected abstract Intent createIntent(CONTENT content);

    /** The result the screen's RESULT_OK answer carries. */
    protected abstract RESULT parseResult(Intent data);

    /** The app the dialog needs for this content, or null when Facebook's web dialog serves it. */
    protected String requiredApp(CONTENT content) {
        return null;
    }

    public boolean canShow(CONTENT content) {
        if (content == null) {
            return false;
        }
        String app = requiredApp(content);
        if (app == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(app, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(createIntent(content), requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(parseResult(data == null ? new Intent() : data));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
