// Stand-in for Tencent IMSDK's result object (com.tencent.imsdk.android.api.IMSDKResult), written
// from the project's callers: a return code, the third-party code and an optional message.
package com.tencent.imsdk.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKResult {
    public int imsdkRetCode;
    public int thirdRetCode;
    public String thirdRetMsg;

    public IMSDKResult(int imsdkRetCode, int thirdRetCode) {
        this.imsdkRetCode = imsdkRetCode;
        this.thirdRetCode = thirdRetCode;
    }

    public IMSDKResult(int imsdkRetCode, int thirdRetCode, String thirdRetMsg) {
        this(imsdkRetCode, thirdRetCode);
        this.thirdRetMsg = thirdRetMsg;
    }

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imsdkRetCode", imsdkRetCode);
        json.put("thirdRetCode", thirdRetCode);
        json.put("thirdRetMsg", thirdRetMsg);
        return json.toString();
    }
}
