package com.tencent.gcloud.tasksystem;

import android.content.Context;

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
     * stored by init.
     */
    public void start(String appId, String openID)
    {
        TransceiverManager.getInstance().init(appId, openID, mContext);
        TransceiverManager.getInstance().start();
    }
}
