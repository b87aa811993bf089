/*
 * A MediaUploadCallback built with true as its first argument that also receives Graph request
 * progress and ignores it.
 */
package com.fenvitix.friend;

import com.facebook.GraphRequest;

class VideoUploadCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {

    public VideoUploadCallback(int methodId, String seqId) {
        super(true, methodId, seqId);
    }

    @Override
    public void onProgress(long current, long max) {
    }
}
