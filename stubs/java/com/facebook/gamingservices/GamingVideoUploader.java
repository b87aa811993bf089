package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvitix.stub.SdkCalls;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Facebook SDK's GamingVideoUploader: in place of the Graph upload to the
 * player's media library, reads the video file (FileNotFoundException when it can't be opened),
 * keeps caption, path and size (see com.fenvitix.stub.SdkCalls), reports the bytes read as
 * progress and answers the callback with a response without error.
 */
public class GamingVideoUploader {
    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, boolean shouldLaunchMediaDialog,
            GraphRequest.OnProgressCallback callback) throws FileNotFoundException {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        long size = 0;
        try (InputStream in = context.getContentResolver().openInputStream(videoUri)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                size += read;
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(videoUri + " can't be read: " + e.getMessage());
        }
        SdkCalls.keep("GamingVideoUploader.uploadToMediaLibrary", caption, videoUri.getPath(), size, shouldLaunchMediaDialog);
        callback.onProgress(size, size);
        callback.onCompleted(new GraphResponse(null));
    }
}
