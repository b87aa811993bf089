// Stand-in for the Adjust SDK's OnDeeplinkResponseListener: told a deferred deep link, answers
// whether Adjust opens it.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
