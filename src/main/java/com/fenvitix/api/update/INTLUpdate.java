package com.fenvitix.api.update;

/**
 * Update API answered by the native core, which runs the download tasks and reports their
 * progress to the observer it keeps.
 */
public class INTLUpdate {
    /**
     * The number of download tasks the core is running now.
     */
    public static native int getDownloadingTaskCount();

    /**
     * Sets the observer that receives the background download's progress; null removes it.
     */
    public static native void setUpdateObserverForBackgroundDownload(INTLUpdateObserver observer);
}
