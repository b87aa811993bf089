package com.tencent.gcloud.tasksystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fensavio.transceiver.TransceiverManager;

public class TaskSystem
{
    private Context mContext = null;

    public static TaskSystem Instance = new TaskSystem();
    public void init(Context context)
    {
        // Only the context is kept here; start reads it, so init must be called before start or
        // null is handed on.
        this.mContext = context;
    }

    /**
     * Initializes and then starts the transceiver singleton, in that order, with the context
     * stored by init. The player is known by openID; the backend's address is the app's
     * TASKSYSTEM_CLOUD_ADDR meta-data, and the transceiver names the app by its package.
     */
    public void start(String appId, String openID)
    {
        TransceiverManager.getInstance().init(openID, getCloudAddr(), mContext);
        TransceiverManager.getInstance().start();
    }

    private String getCloudAddr()
    {
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("TASKSYSTEM_CLOUD_ADDR");
        } catch (Exception e) {
            return null;
        }
    }
}
