package com.facebook.gamingservices;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvitix.stub.SdkCalls;

/**
 * Stand-in for the Facebook SDK's GamingImageUploader: in place of the Graph upload to the
 * player's media library, keeps the image (caption, size, whether the media dialog is to follow;
 * see com.fenvitix.stub.SdkCalls) and answers the callback with a response without error.
 */
public class GamingImageUploader {
    private final Context context;

    public GamingImageUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Bitmap image, boolean shouldLaunchMediaDialog,
            GraphRequest.Callback callback) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        SdkCalls.keep("GamingImageUploader.uploadToMediaLibrary", caption, image.getWidth() + "x" + image.getHeight(),
                shouldLaunchMediaDialog);
        callback.onCompleted(new GraphResponse(null));
    }
}
