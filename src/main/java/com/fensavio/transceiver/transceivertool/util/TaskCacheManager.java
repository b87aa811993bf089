/*
 * Singleton over a private SharedPreferences file that maps each task id to its JSON. addTask
 * writes an entry and delTask removes it. init rebuilds each stored entry with
 * AutoInitTask.createTask and queues it on TransceiverManager. Every method is synchronized and
 * does nothing while TransceiverManager has no app context.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.command.autotask.AutoInitTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps each queued cloud task in the app's preferences until the task thread has run and
 * reported it, so tasks left over when the app stopped are queued again at the next init.
 */
public class TaskCacheManager {
    private static final String PREFS = "ENQSDK_task_cache";

    private static class TaskCacheManagerInstance {
        private static final TaskCacheManager INSTANCE = new TaskCacheManager();
    }

    public static TaskCacheManager getInstance() {
        return TaskCacheManagerInstance.INSTANCE;
    }

    private TaskCacheManager() {
    }

    private SharedPreferences prefs() {
        Context context = TransceiverManager.getInstance().getAppContext();
        // Null when no app context is set; every caller then skips its work.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Queues the tasks that are still in the cache.
     */
    public synchronized void init() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                TNetCommandTask task = AutoInitTask.createTask(new JSONObject(String.valueOf(entry.getValue())),
                        TransceiverManager.getInstance().scene);
                if (task != null) {
                    TransceiverManager.getInstance().addTaskList(-1, task);
                    // A rebuilt task stays in the cache; only entries that fail below reach
                    // delTask.
                    continue;
                }
            } catch (Exception e) {
                LogUtil.e("ENQSDK", "cached task " + entry.getKey() + " is invalid:" + e.toString());
            }
            // Reached when parsing throws or createTask returns null, so a bad entry is dropped
            // instead of failing again at every init.
            delTask(entry.getKey());
        }
    }

    public synchronized void addTask(String taskId, String taskJson) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply() writes to disk asynchronously; adding the same id again replaces its JSON.
            prefs.edit().putString(taskId, taskJson).apply();
        }
    }

    public synchronized void delTask(String taskId) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(taskId).apply();
        }
    }
}
