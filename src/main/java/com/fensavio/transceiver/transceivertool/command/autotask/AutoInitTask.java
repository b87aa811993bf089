/*
 * Turns the backend's task list into runnable tasks. executeTask posts the request built from
 * data, checks the reply code and hands each entry of data.tasks to createTask. Every task it
 * builds is cached as raw JSON in TaskCacheManager under its id and passed to
 * TransceiverManager.addTaskList; entries of an unknown type are skipped. The constructor seeds
 * the result map with every report key and execution fills them in, so a report sent after an
 * early failure still carries them all.
 */
package com.fensavio.transceiver.transceivertool.command.autotask;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.command.detectnet.HttpBoceTask;
import com.fensavio.transceiver.transceivertool.command.detectnet.TracertTask;
import com.fensavio.transceiver.transceivertool.command.syslog.SysLogTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.json.CustomPipeReq;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.TaskCacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The first task of every round: asks the backend (enq/querytask) for the tasks to run and queues
 * them behind itself. The reply is {"code":0,"errmsg":"","data":{"tasks":[{"taskid":1,
 * "name":"...","data":{"type":"httpboce",...}}]}}.
 */
public class AutoInitTask extends TNetCommandTask {

    /**
     * data is copied, so later changes to the caller's map do not reach this task. Keys still ""
     * at report time show how far the run got: if checkParamValid fails, executeTask never runs
     * and task_num and event_total_time stay empty.
     */
    public AutoInitTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.taskScene = taskScene;
        this.data = new HashMap<>(data);
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_type", name);
        result.put("task_num", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public boolean checkParamValid() {
        // Only a non-empty baseUrl is required; a null baseUrl throws here, which checkPramaResult
        // turns into a failed task.
        return TransceiverManager.getInstance().baseUrl.length() > 0;
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        TransceiverManager manager = TransceiverManager.getInstance();
        try {
            // 记录查询时间，限制查询频率
            manager.lastQueryTaskCloudTime = startTimeStamp;

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(3000);
            httpUtil.setmReadTimeout(3000);
            String response = httpUtil.post(String.format("https://%s/%s", manager.baseUrl, "enq/querytask"),
                    new CustomPipeReq(data).generatePostParam());
            // A null reply gives ERROR_HTTP_RESP_NULL, while a reply that is not JSON throws and
            // ends in ERROR_HTTP_RESP_INVALID through the catch.
            if (response == null) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return;
            }

            JSONObject reply = new JSONObject(response);
            // A missing or non-numeric code throws JSONException and ends in the same error code
            // as a non-zero one.
            if (reply.getInt("code") != 0) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                return;
            }
            JSONArray tasks = reply.getJSONObject("data").getJSONArray("tasks");
            int taskNum = 0;
            for (int i = 0; i < tasks.length(); i++) {
                // If an entry throws, for example one without taskid, tasks queued before it stay
                // queued, but this task fails and task_num stays empty.
                TNetCommandTask task = createTask(tasks.getJSONObject(i), taskScene);
                if (task == null) {
                    continue;
                }
                TaskCacheManager.getInstance().addTask(String.valueOf(task.taskID), tasks.getJSONObject(i).toString());
                manager.addTaskList(-1, task);
                taskNum++;
            }
            // Counts only the tasks that were built: three entries with one unknown type give "2".
            result.put("task_num", String.valueOf(taskNum));
            status = TaskStatus.DONE.getKey();
        } catch (JSONException e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            // Runs after the early returns too, so the time covers request and parsing whatever
            // the outcome.
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - startTimeStamp));
        }
    }

    /**
     * Builds the task that data.type names (httpboce, tracert or syslog); null for any other type.
     * JSON null values stay in data as null.
     */
    public static TNetCommandTask createTask(JSONObject taskObj, String taskScene) throws JSONException {
        long taskID = taskObj.getLong("taskid");
        JSONObject dataObj = taskObj.getJSONObject("data");
        HashMap<String, String> taskData = new HashMap<>();
        Iterator<String> it = dataObj.keys();
        while (it.hasNext()) {
            String key = it.next();
            taskData.put(key, dataObj.isNull(key) ? null : dataObj.getString(key));
        }
        // A missing type reads as "" and falls to the default branch; name falls back to the type
        // when absent.
        String type = dataObj.optString("type");
        String name = taskObj.optString("name", type);
        switch (type) {
            case "httpboce":
                return new HttpBoceTask(name, taskID, type, taskData, taskScene);
            case "tracert":
                return new TracertTask(name, taskID, type, taskData, taskScene);
            case "syslog":
                return new SysLogTask(name, taskID, type, taskData, taskScene);
            default:
                LogUtil.e("ENQSDK", "unknown task type:" + type);
                return null;
        }
    }
}
