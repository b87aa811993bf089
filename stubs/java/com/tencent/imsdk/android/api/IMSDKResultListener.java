// Stand-in for Tencent IMSDK's result listener (com.tencent.imsdk.android.api.IMSDKResultListener),
// the callback the project's permission gate implements.
package com.tencent.imsdk.android.api;

public interface IMSDKResultListener<T> {
    void onResult(T result);
}
