/*
 * Validates a custom-pipe local task, then posts its parameters over HTTPS on a new thread and
 * returns at once. The caller only gets the validation code. The request's real outcome goes to
 * the VmpCallback as a JSON object under "localTaskApi", and is also sent as a report through
 * ReportBase. Both classes read the TransceiverManager singleton for the base URL and the app
 * context.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.CustomPipeReq;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {

    @Override
    public int exceuteLocalTask(LocalTaskParam taskParam, final String uuid, final VmpCallback callback) {
        // A failed check returns its error code straight away, and no thread is started.
        int result = checkParam(taskParam.param);
        if (result != ErrorCode.SUCCESS.getKey()) {
            return result;
        }
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().baseUrl, "enq/custompipe");
        Runnable asyncTask = new AsyncTask(urlPath, taskParam, uuid, callback);
        // SUCCESS here only means the thread was started; the HTTP result arrives later through
        // the callback.
        new Thread(asyncTask).start();
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        // The context check comes first, so before init the error is ERROR_DATA_INIT_INVALID even
        // when cmdId is also missing.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("ENQSDK", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // cmdId must be present and at least two characters long: "7" fails, "12" passes.
        if (param.get("cmdId") != null && param.containsKey("cmdId")) {
            if (param.get("cmdId").length() >= 2) {
                return ErrorCode.SUCCESS.getKey();
            }
        }
        LogUtil.e("ENQSDK", "no cmdId");
        return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
    }


    /**
     * Captures everything the background request needs, so run() reads no fields of the outer
     * instance.
     */
    private static class AsyncTask implements Runnable {
        private String urlPath;
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;

        AsyncTask(String url, LocalTaskParam data, String uuid, VmpCallback callback) {
            this.urlPath = url;
            this.rawData = data;
            this.uuid = uuid;
            this.customPipeCallback = callback;
        }

        @Override
        public void run() {
            JSONObject jsonObject = new JSONObject();
            JSONObject localTaskApiObject = new JSONObject();
            // These defaults describe success; each failure path overwrites errorCode and msg.
            // response stays null unless the server answers.
            String response = null;
            String data = "";
            String msg = "";
            int errorCode = ErrorCode.SUCCESS.getKey();
            long startTime = System.currentTimeMillis();
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                String requestData = new CustomPipeReq(rawData.param).generatePostParam();
                // Returning here still runs the finally block, so the callback and report see
                // ERROR_PARAM_REQ_INVALID.
                if (requestData == null) {
                    LogUtil.e("ENQSDK", "generate requestData failed");
                    errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    msg = "generate requestData failed";
                    return;
                }
                HttpUtil httpUtil = new HttpUtil();
                // The connect timeout is 3000 ms and the read timeout is 1000 ms.
                httpUtil.setmConnectTimeout(3 * 1000);
                httpUtil.setmReadTimeout(1 * 1000);
                response = httpUtil.post(urlPath, requestData);
                if (response == null) {
                    msg = "no response from remote svr";
                    errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    LogUtil.i("ENQSDK", "response:null");
                    return;
                } else {
                    // data keeps the response for the report's executeResult and stays "" on every
                    // failure path.
                    data = response;
                    LogUtil.i("ENQSDK", String.format("response:%s", response));
                }

            } catch (Exception e) {
                // This catches any exception thrown while refreshing network info, building the
                // request or posting it.
                errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
            } finally {
                // the result is always delivered to the callback and reported, whatever path was taken
                try {
                    localTaskApiObject.put("code", errorCode);
                    localTaskApiObject.put("msg", msg);
                    localTaskApiObject.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApiObject.put("data", response);
                    localTaskApiObject.put("cmd", rawData.cmd);
                    jsonObject.put("localTaskApi", localTaskApiObject);
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(jsonObject.toString());
                    }

                    // The measured time also includes building and delivering the callback JSON,
                    // not just the HTTP call.
                    long costTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(errorCode));
                    reportData.put("executeTime", String.valueOf(costTime));
                    // Unlike the callback's "data", which gets the possibly null response, this
                    // always holds a string.
                    reportData.put("executeResult", data);
                    ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                } catch (Exception e) {
                    // A failure while building the JSON, notifying the callback or reporting is
                    // only logged. Any step after the one that threw is skipped.
                    LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

}
