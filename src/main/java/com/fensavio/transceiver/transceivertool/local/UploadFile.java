/*
 * Runs an upload-file task in two stages. First it checks the parameters synchronously. A
 * background thread then posts the file's size and MD5 to a token endpoint, reads a storage host
 * and auth code from the JSON reply, zips the file into the app's external upload directory, PUTs
 * the zip to that host and deletes it. Every exit of the thread, success or failure, builds the
 * same localTaskApi JSON for the optional callback and the same key-value map for ReportBase. The
 * fields cosUrl and cosAccessCode are filled by parseResp and must be set before putFile runs. The
 * value returned to the caller only says whether the thread was started.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.CustomPipeReq;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local task whose entry point checks parameters on the calling thread and hands the slow work
 * (hashing, HTTP, zipping, upload) to a new thread, so the caller is not blocked by network or
 * disk time.
 */
public class UploadFile implements ILocalTask {
    /**
     * Returns the checkParam error code if validation fails, and then no thread is started.
     * Otherwise it returns SUCCESS at once, before any upload has happened; the real outcome
     * reaches the caller only through the callback and the report. The sessionId becomes the
     * task's uuid, which names the temporary zip file and is sent as taskUuid.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam task, String sessionId, VmpCallback callback) {
        // Validation must run before the thread starts, because run() reads the filename from the
        // param map without checking it again.
        int iRet = checkParam(task.param);
        if (iRet != ErrorCode.SUCCESS.getKey()) {
            return iRet;
        }

        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().baseUrl, "enq/getfiletoken");

        // Each call gets its own AsyncTask instance, so the per-run fields (resCode, cosUrl,
        // cosAccessCode) are not shared between concurrent uploads.
        Runnable runnable = new AsyncTask(urlPath, task, sessionId, callback);
        new Thread(runnable).start();

        // SUCCESS here means "started"; a later failure in the thread does not change this return
        // value.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Carries one upload from start to end on its own thread. Its result fields are written in
     * run() and parseResp() and read only by that same thread.
     */
    private static class AsyncTask implements Runnable {
        /**
         * Full token endpoint URL built by exceuteLocalTask.
         */
        private String          urlPath;
        /**
         * May be null; every notify call is guarded, and the TDM report is still sent without it.
         */
        private VmpCallback     customPipeCallback;
        /**
         * Source task; its param map supplies the filename and the base of the request, and its
         * type, cmd and name are copied into every report.
         */
        private LocalTaskParam  rawData;
        /**
         * Session id passed in by the caller; it is used in the zip name and reported as taskUuid.
         */
        private String          uuid;


        /**
         * Starts at SUCCESS and is overwritten only on a failure branch, so the final report shows
         * success when the PUT returned 200.
         */
        private int     resCode = ErrorCode.SUCCESS.getKey();
        /**
         * Auth code taken from the token reply's "authCodes" entry and passed to putFile.
         */
        private String  cosAccessCode;
        private String  cosUrl;


        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        /**
         * Performs each stage in order and stops at the first failure. Every branch fills the same
         * task JSON (code, msg, param, data, cmd) under the key "localTaskApi", notifies the
         * callback and sends a TDM report, and only then returns. Exceptions are caught and
         * reported as ERROR_TASK_FAIL_UNKNOWN. Errors are reported the same way and then rethrown.
         */
        @Override
        public void run() {
            /** 返回结果信息 */
            JSONObject report = new JSONObject();
            // Holds the fields of the localTaskApi entry; the outer report object wraps it under
            // that key.
            JSONObject task = new JSONObject();
            // Start of the measured run. Each report's executeTime is now minus this value, so a
            // start of 1000 and an end of 1350 give "350".
            long startTime = System.currentTimeMillis();
            String resMsg = "";

            // checkParam has already made sure this is non-null and at least two characters long.
            String filename = rawData.param.get("filename");

            try {
                // The file can disappear between validation and this thread running, so existence
                // is checked again here.
                if (!FileUtil.checkFileExsits(filename)) {
                    resMsg = "src file is not existed";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    // The report is built inside its own try, so a JSON or reporting failure is
                    // only logged and the method still returns instead of falling into the outer
                    // Exception handler.
                    try {
                        task.put("code", resCode);
                        task.put("msg", resMsg);
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        // Elapsed milliseconds up to the point where this failure was reported.
                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        // invokeCode and executeResult are always empty for this task; only
                        // executeCode carries the outcome.
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    // Returns before any request is sent, so the server never sees a missing file.
                    return;
                }

                // Copying the map lets filesize and md5 be added without changing rawData.param,
                // which is reported unchanged in every branch.
                HashMap<String, String> param = new HashMap<>(rawData.param);
                // File size as a decimal string; a 2048-byte file gives "2048".
                param.put("filesize", String.valueOf(FileUtil.getFileSize(filename)));
                // The MD5 is taken over the whole file read into a byte array, so the file is
                // fully loaded into memory once before the request is sent.
                param.put("md5", CosSigUtil.md5(FileUtil.file2ByteArray(filename)));
                // 重新获取一遍network信息
                TransceiverManager.getInstance().refreshNetworkInfo();
                // A null result means the request body could not be built; this is treated as an
                // invalid parameter, and nothing is sent.
                String sendData = new CustomPipeReq(param).generatePostParam();
                if (sendData == null) {
                    resMsg = "generate requestData failed";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    try {
                        task.put("code", resCode);
                        task.put("msg", resMsg);
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                LogUtil.i("ENQSDK", String.format("request remote server Data:%s", sendData));
                // Token request client: 3000 ms to connect and 1000 ms to read the reply.
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.setmConnectTimeout(3*1000);
                httpUtil.setmReadTimeout(1*1000);
                // A null response stands for no usable reply from the token server, and it is
                // reported as ERROR_HTTP_RESP_NULL.
                String response = httpUtil.post(urlPath, sendData);
                if (response == null) {
                    resMsg = "remote server response:null";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    try {
                        task.put("code", resCode);
                        task.put("msg", "no response from remote svr");
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                // 响应中含有上传凭证，不输出其内容
                LogUtil.i("ENQSDK", "remote server response received");
                // parseResp both validates the reply and fills cosAccessCode and cosUrl; both must
                // succeed before the zip and upload stages can use them.
                if (!parseResp(response)) {
                    resMsg = "remote server invalid response";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    try {
                        task.put("code", resCode);
                        task.put("msg", "invalid response");
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                // 创建可用的目录
                String dirPath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/upload");
                // The upload directory sits under the app's external files dir, in ENQSDK/upload;
                // if it cannot be created the run stops with ERROR_SYSTEM_NO_FILE.
                if (!FileUtil.createDirs(dirPath)) {
                    resMsg = "create dir failed";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    try {
                        task.put("code", resCode);
                        task.put("msg", resMsg);
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                // 压缩生成zip文件
                String zipPathTmp = String.format("%s/%s_%s.zip", dirPath, "uploadFile", uuid);
                // The zip name is uploadFile_<uuid>.zip. If a file with that name already exists,
                // the run stops instead of overwriting it, so reusing a session id whose zip was
                // left behind ends here with ERROR_SYSTEM_IO.
                if (FileUtil.checkFileExsits(zipPathTmp)) {
                    resMsg = "zipfile has been existed";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    try {
                        task.put("code", resCode);
                        task.put("msg", "create dir failed");
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                // Compresses the source file into the temporary zip; a false result stops the run
                // with ERROR_SYSTEM_IO.
                if (!FileUtil.compress(filename, zipPathTmp)) {
                    resMsg = "zipfile has been existed";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    try {
                        task.put("code", resCode);
                        task.put("msg", "create dir failed");
                        task.put("param", LocalTaskParam.generateJsonStr(rawData));
                        task.put("data", "");
                        task.put("cmd", rawData.cmd);
                        report.put("localTaskApi", task);
                        if (customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(report.toString());
                        }

                        long duration = System.currentTimeMillis() - startTime;
                        HashMap<String, String> reportData = new HashMap<>();
                        reportData.put("type", rawData.type);
                        reportData.put("cmd", rawData.cmd);
                        reportData.put("name", rawData.name);
                        reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                        reportData.put("taskUuid", uuid);
                        reportData.put("invokeCode", "");
                        reportData.put("executeCode", String.valueOf(resCode));
                        reportData.put("executeTime", String.valueOf(duration));
                        reportData.put("executeResult", "");
                        ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                    } catch (Exception ex) {
                        LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                // Upload client with 3000 ms for both connect and read. It PUTs the zip to the
                // storage URL using the auth code from the token reply.
                HttpUtil cosHttpUtil = new HttpUtil();
                cosHttpUtil.setmReadTimeout(3*1000);
                cosHttpUtil.setmConnectTimeout(3*1000);
                int httpCode = cosHttpUtil.putFile(cosUrl, cosAccessCode, zipPathTmp);
                // The temporary zip is deleted right after the PUT, whatever the status code. It
                // is not deleted when an exception is thrown before this line.
                FileUtil.deleteFile(zipPathTmp);

                // The status code is read in three cases: 0 means no response
                // (ERROR_HTTP_RESP_NULL), 200 means success with an empty msg, and any other code,
                // such as 403 or 500, is reported as ERROR_AUTH_COS.
                if (httpCode == 0) {
                    resMsg = "cosServer resp is null";
                    LogUtil.d("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                } else if (httpCode == 200) {
                    resMsg = "";
                    LogUtil.d("ENQSDK", "uplod file to cos, ok");
                } else {
                    resMsg = "cosServer response: auth fail";
                    LogUtil.e("ENQSDK", resMsg);
                    resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                }

                // The final report is sent for the success case and for both status-code failures,
                // using the resCode and resMsg chosen above.
                try {
                    task.put("code", resCode);
                    task.put("msg", resMsg);
                    task.put("param", LocalTaskParam.generateJsonStr(rawData));
                    task.put("data", "");
                    task.put("cmd", rawData.cmd);
                    report.put("localTaskApi", task);
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(report.toString());
                    }

                    long duration = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    reportData.put("executeTime", String.valueOf(duration));
                    reportData.put("executeResult", "");
                    ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                } catch (Exception ex) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
            }catch (Exception e) {
                // Any exception from hashing, network, zipping or the report code above ends here
                // and is reported with the exception's text as msg.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
                // This report is also wrapped in its own try, so a second failure while reporting
                // is only logged.
                try {
                    task.put("code", resCode);
                    task.put("msg", resMsg);
                    task.put("param", LocalTaskParam.generateJsonStr(rawData));
                    task.put("data", "");
                    task.put("cmd", rawData.cmd);
                    report.put("localTaskApi", task);
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(report.toString());
                    }

                    long duration = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    reportData.put("executeTime", String.valueOf(duration));
                    reportData.put("executeResult", "");
                    ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                } catch (Exception ex) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
            } catch (Error err) {
                // 严重错误时仍上报结果，再继续抛出
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                // An Error is reported with its text like an exception, but the handler then
                // rethrows it so the thread still ends abnormally.
                resMsg = err.toString();
                try {
                    task.put("code", resCode);
                    task.put("msg", resMsg);
                    task.put("param", LocalTaskParam.generateJsonStr(rawData));
                    task.put("data", "");
                    task.put("cmd", rawData.cmd);
                    report.put("localTaskApi", task);
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(report.toString());
                    }

                    long duration = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    reportData.put("executeTime", String.valueOf(duration));
                    reportData.put("executeResult", "");
                    ReportBase.getInstance().report2Tdm("localTaskApi", reportData);
                } catch (Exception ex) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
                // Rethrown only after the callback and TDM report have been attempted.
                throw err;
            }
        }

        private boolean parseResp(String jsonStr) {
            // run() has already rejected null replies; this guard keeps the method sound for any
            // other caller.
            if (jsonStr == null) {
                return false;
            }

            try {
                JSONObject response = new JSONObject(jsonStr);
                TaskConfig taskConfig = new TaskConfig();
                // TaskConfig requires "code", "errmsg" and "data" to be present; a missing key
                // makes parsing fail.
                if (!taskConfig.parseJson(response)) {
                    return false;
                }

                // Any non-zero server code, for example 1001, is treated as a rejected request.
                if (taskConfig.code != 0) {
                    return false;
                }

                // A key that is missing or null in "data" gives null here, because TaskConfig
                // skips JSON nulls.
                cosAccessCode = taskConfig.data.get("authCodes");
                cosUrl = taskConfig.data.get("cosHost");

                // Values shorter than two characters are rejected: "a" fails and "ab" passes.
                if (cosAccessCode == null || cosAccessCode.length() < 2 || cosUrl == null || cosUrl.length() < 2) {
                    return false;
                }

                cosUrl = String.format("https://%s", cosUrl);
            } catch (JSONException e) {
                // Malformed JSON gives false, which run() reports as ERROR_HTTP_RESP_INVALID.
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Checks are made in this order: the app context exists, a filename of at least two characters
     * is given, the path can be made canonical, and the canonical path contains the app's package
     * name. The first check that fails decides the error code.
     */
    @Override
    public int checkParam(HashMap<String,String> param) {
        // Without an app context there is no package name to compare against and no external files
        // dir for the zip, so the task cannot run.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("ENQSDK", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // A single-character or missing filename is refused before any file access.
        if (param.get("filename") == null || param.get("filename").length() < 2) {
            LogUtil.e("ENQSDK", "no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        String canonicalName;
        try {
            // The canonical form resolves "." and ".." segments, so the package-name test below
            // applies to the resolved path and not to the text as written.
            canonicalName = new File(param.get("filename")).getCanonicalPath();
        } catch (IOException e) {
            LogUtil.e("ENQSDK", "invalid filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // This is a substring test: a resolved path passes when the package name appears anywhere
        // in it, and otherwise the task fails with ERROR_PRIVATE_FILE.
        if (!canonicalName.contains(TransceiverManager.getInstance().getAppContext().getPackageName())) {
            LogUtil.e("ENQSDK", "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds the parsed token-server reply: a status code, an error message and the flat string
     * entries of its "data" object.
     */
    static class TaskConfig {
        int code;
        String message;
        /**
         * 参数下发key_value
         */
        HashMap<String, String> data;

        /**
         * A code of -1 marks "not parsed"; parseJson overwrites it, and parseResp accepts only 0.
         */
        TaskConfig() {
            code = -1;
            message = "";
            data = new HashMap<>();
        }

        /**
         * Reads code, errmsg and data. Each non-null entry of data is copied as a string, so
         * {"cosHost":"h","authCodes":"k","x":null} yields two entries. Any JSONException is logged
         * and returns false, and fields read before the failure keep their new values.
         */
        boolean parseJson(JSONObject response) {
            try {
                code = response.getInt("code");
                message = response.getString("errmsg");
                JSONObject dataObj = response.getJSONObject("data");
                Iterator<String> iterator = dataObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Null JSON values are skipped rather than stored, so a lookup of such a key
                    // in data returns null.
                    if (!dataObj.isNull(key)) {
                        data.put(key, dataObj.getString(key));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("ENQSDK", e.toString());
                return false;
            }
            return true;
        }
    }
}
