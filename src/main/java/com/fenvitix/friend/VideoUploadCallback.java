package com.fenvitix.friend;

import com.facebook.GraphRequest;

/**
 * Marks the upload as a video through the super constructor; progress updates are received and
 * then dropped.
 */
class VideoUploadCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {

    public VideoUploadCallback(int method_id_, String base64) {
        super(true, method_id_, base64);
    }

    @Override
    public void onProgress(long current, long max) {
    }
}
