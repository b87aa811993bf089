/*
 * Fetches the Firebase Analytics app instance ID and reports it asynchronously. The method itself
 * returns null at once, and a single result object is filled in later by the completion or failure
 * listener, then passed on under 1301 with the sequence ID.
 */
package com.fenvitix.extend;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FirebaseExtend {

    public FirebaseExtend(String seqID) {
        INTLLog.i("[ " + seqID + "] Firebase Extend initialize");
    }

    public String getInstanceIDAsync(String unUsed, String seqID) {
        // The result starts with return code 0 and is shared by both listeners below, so the
        // success path only has to add the ID.
        INTLExtendResult ret = new INTLExtendResult(INTLMethodID.INTL_METHOD_ID_EXTEND_INVOKE, 0, "Firebase", "getInstanceIDAsync");
        // With no activity there is no context for the analytics instance, so code 3 is passed on
        // right away and no task is started.
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("getInstanceIDAsync error, INTLSDK.getActivity() is null");
            ret.ret_code_ = 3;
            IT.onPluginRetCallback(1301, ret, seqID);
            return null;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        Task<String> instanceIdResult = firebaseAnalytics.getAppInstanceId();
        instanceIdResult.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task has no result; the failure listener answers it.
                if (!task.isSuccessful()) {
                    return;
                }
                INTLLog.i("[ " + seqID + "] INTLFirebase getInstanceID is: " + task.getResult());
                // The instance ID goes into the message field while the code stays 0.
                ret.ret_msg_ = task.getResult();
                IT.onPluginRetCallback(1301, ret, seqID);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure the result carries return code 3 and the failure's message.
                ret.ret_code_ = 3;
                ret.third_msg_ = e.getMessage();
                IT.onPluginRetCallback(1301, ret, seqID);
            }
        });
        return null;
    }
}
