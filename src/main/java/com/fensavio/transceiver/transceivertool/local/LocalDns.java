/*
 * Runs a DNS probe on a background thread and hands the outcome to the caller only through a
 * callback and a report, never through a return value. exceuteLocalTask first checks that
 * TransceiverManager has an app context, then starts one new thread for the call and returns
 * SUCCESS at once. The worker resolves a hostname built from the task uuid and waits five seconds.
 * It then asks the configured server over HTTPS about that hostname, sent Base64-encoded. Whether
 * this ends normally, with an Exception or with another Throwable, it builds the same JSON for the
 * callback and the same map for ReportBase; only code, msg and data differ.
 */
package com.fensavio.transceiver.transceivertool.local;

import android.util.Base64;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LocalDns implements ILocalTask{
    /**
     * One instance per started thread, so resCode begins at SUCCESS on every run and is not shared
     * between tasks.
     */
    private static class AsyncTask implements Runnable{
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        /**
         * Only overwritten for a null HTTP body or a thrown Exception or Throwable; whatever value
         * it holds ends up as "code" and "executeCode".
         */
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(LocalTaskParam param,String uuid,VmpCallback customPipeCallback){
            this.rawData = param;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }
        @Override
        public void run() {
            JSONObject systemInfo = new JSONObject();
            JSONObject netInfo = new JSONObject();
            String result = "";
            String errorMsg = "";
            // Taken before the network refresh, so executeTime covers the refresh, the DNS lookup,
            // the five-second wait and the HTTP call.
            long timeBegin = System.currentTimeMillis();
            try{
                TransceiverManager.getInstance().refreshNetworkInfo();
                // The uuid becomes the leftmost label, so every task queries a distinct name; for
                // example, uuid "abc" gives "abc." followed by the fixed suffix.
                String hostname = String.format("%s.tgpa.imtmp.net",uuid);
                // The returned address is not used. A failed lookup throws UnknownHostException,
                // so the Exception path reports ERROR_TASK_FAIL_UNKNOWN and no HTTP request is
                // made.
                InetAddress.getByName(hostname);
                // An InterruptedException here also goes to the Exception path, with result still
                // empty.
                Thread.sleep(5000);
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.setmConnectTimeout(3000);
                httpUtil.setmReadTimeout(3000);
                // NO_WRAP keeps the encoded hostname on one line so no newline enters the query
                // string. Both timeouts are 3000 ms, so a silent server fails within a few
                // seconds.
                result = httpUtil.get(String.format(Locale.getDefault(),
                        "https://%s/%s?domain=%s",TransceiverManager.getInstance().baseUrl,"enq/probe_redis", Base64.encodeToString(hostname.getBytes(),Base64.NO_WRAP)));
                // A null body is turned into "" so "data" and "executeResult" are never null. The
                // task still reports, with ERROR_HTTP_RESP_NULL.
                if (null == result) {
                    result = "";
                    LogUtil.e("ENQSDK","remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    errorMsg = "no response from remote svr";
                } else {
                    LogUtil.i("ENQSDK",String.format("remote server response:%s",result));
                }

                // Failures while building the JSON or reporting are only logged here. They do not
                // reach the outer catch, so no second report is sent.
                try {
                    // The callback receives the whole object with netInfo nested under
                    // "localTaskApi", not netInfo alone.
                    netInfo.put("code", resCode);
                    netInfo.put("msg", errorMsg);
                    netInfo.put("param", LocalTaskParam.generateJsonStr(rawData));
                    netInfo.put("data", result);
                    netInfo.put("cmd", rawData.cmd);
                    systemInfo.put("localTaskApi", netInfo);

                    // The callback is optional; the report below is sent whether or not it exists.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(systemInfo.toString());
                    }

                    long timeEnd = System.currentTimeMillis();

                    // Mirrors the JSON fields and adds the uuid and elapsed milliseconds.
                    // invokeCode is always empty, and executeCode is resCode as a decimal string.
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("type", rawData.type);
                    paramMap.put("cmd", rawData.cmd);
                    paramMap.put("name", rawData.name);
                    paramMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    paramMap.put("taskUuid", uuid);
                    paramMap.put("invokeCode", "");
                    paramMap.put("executeCode", String.valueOf(resCode));
                    paramMap.put("executeTime", String.valueOf(timeEnd - timeBegin));
                    paramMap.put("executeResult",result);
                    ReportBase.getInstance().report2Tdm("localTaskApi", paramMap);
                } catch (Exception e) {
                    LogUtil.e("ENQSDK",String.format("Exception:%s",e.toString()));
                    e.printStackTrace();
                }
            }catch (Exception e){
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errorMsg = e.toString();
                LogUtil.e("ENQSDK",String.format("Exception:%s", e.toString()));
                try {
                    netInfo.put("code", resCode);
                    netInfo.put("msg", errorMsg);
                    netInfo.put("param", LocalTaskParam.generateJsonStr(rawData));
                    netInfo.put("data", result);
                    netInfo.put("cmd", rawData.cmd);
                    systemInfo.put("localTaskApi", netInfo);

                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(systemInfo.toString());
                    }

                    long timeEnd = System.currentTimeMillis();

                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("type", rawData.type);
                    paramMap.put("cmd", rawData.cmd);
                    paramMap.put("name", rawData.name);
                    paramMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    paramMap.put("taskUuid", uuid);
                    paramMap.put("invokeCode", "");
                    paramMap.put("executeCode", String.valueOf(resCode));
                    paramMap.put("executeTime", String.valueOf(timeEnd - timeBegin));
                    paramMap.put("executeResult", result);
                    ReportBase.getInstance().report2Tdm("localTaskApi", paramMap);
                } catch (Exception err) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", err.toString()));
                    err.printStackTrace();
                }
            }catch (Throwable e){
                // report what is known so far, then let the error propagate
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errorMsg = e.toString();
                try {
                    netInfo.put("code", resCode);
                    netInfo.put("msg", errorMsg);
                    netInfo.put("param", LocalTaskParam.generateJsonStr(rawData));
                    netInfo.put("data", result);
                    netInfo.put("cmd", rawData.cmd);
                    systemInfo.put("localTaskApi", netInfo);

                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(systemInfo.toString());
                    }

                    long timeEnd = System.currentTimeMillis();

                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("type", rawData.type);
                    paramMap.put("cmd", rawData.cmd);
                    paramMap.put("name", rawData.name);
                    paramMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    paramMap.put("taskUuid", uuid);
                    paramMap.put("invokeCode", "");
                    paramMap.put("executeCode", String.valueOf(resCode));
                    paramMap.put("executeTime", String.valueOf(timeEnd - timeBegin));
                    paramMap.put("executeResult", result);
                    ReportBase.getInstance().report2Tdm("localTaskApi", paramMap);
                } catch (Exception err) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", err.toString()));
                    err.printStackTrace();
                }
                // Rethrown after reporting, so the thread ends with the Error.
                throw e;
            }
        }
    }
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback customPipeCallback) {
        // param must be non-null because its map is read here. The map itself is never inspected,
        // so a null map still passes.
        int checkRet = checkParam(param.param);
        if (checkRet != ErrorCode.SUCCESS.getKey()){
            return checkRet;
        }
        AsyncTask detectTask = new AsyncTask(param,uuid,customPipeCallback);
        Thread detectThread = new Thread(detectTask);
        detectThread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> paramMap) {
        if (null == TransceiverManager.getInstance().getAppContext()){
            LogUtil.e("ENQSDK","please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }
}
