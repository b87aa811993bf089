// Stand-in for the MNA SDK's IpGroupDelaysObserver: told the delays that MNAManager.GetIpGroupDelays
// measured, as JSON (see MNAManager).
package com.cmocmna.sdk;

public interface IpGroupDelaysObserver {
    void OnGetIpGroupDelaysNotify(String tag, String delaysJson);
}
