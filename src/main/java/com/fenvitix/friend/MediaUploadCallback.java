/*
 * Handles the completion of a Facebook Graph media upload request and turns the response into a
 * result passed on under 201 with the stored method ID and sequence ID.
 */
package com.fenvitix.friend;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

class MediaUploadCallback implements GraphRequest.Callback{
    private boolean isVideo;
    protected int methodId;
    protected String seqId;
    public MediaUploadCallback(boolean isVideo, int methodId, String seqId){
        this.isVideo = isVideo;
        this.methodId = methodId;
        this.seqId = seqId;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // A null response gives code -1, a response with an error gives 9999 with the Graph error
        // code as the third value, and any other response gives code 0.
        if (response == null) {
            INTLLog.w("[" + seqId + "]upload media failed with null response");
            IT.onPluginRetCallback(201, new INTLResult(methodId, -1, -1,"upload media failed with null response"), seqId);
        }
        else if(response.getError() != null){
            INTLLog.w("[" + seqId + "]upload media failed : " + response.getError());
            IT.onPluginRetCallback(201, new INTLResult(methodId, 9999, response.getError().getErrorCode(),"upload media failed : " + response.getError()), seqId);
        }
        else {
            INTLLog.i("[" + seqId + "]upload media complete");
            IT.onPluginRetCallback(201, new INTLResult(methodId, 0,0,""), seqId);
        }
    }
}
