/*
 * Runs an ICMP ping task. checkParam validates the parameter map and stores host, count, size,
 * timeout and interval into this object's fields. exceuteLocalTask then starts an AsyncTask thread
 * that reads those fields when it runs, so calling checkParam again on the same instance can
 * change what a running task uses. The task resolves the host, calls the native ping, and turns
 * the returned round-trip times into min, max, average and loss figures. Its finally block sends a
 * JSON result to the callback and a report, whether or not the earlier steps failed.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.cpp.NativeManager;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * When checkParam succeeds, count and size are always replaced (a missing count becomes 1 and a
 * missing size becomes 16). Timeout and interval keep these defaults when they are absent or out
 * of range.
 */
public class IcmpDetect implements ILocalTask{
    String host = "";
    int count = 3;
    int size = 32;
    int timeout = 1000;
    int interval = 10;

    @Override
    public int exceuteLocalTask(LocalTaskParam raw, String uuid, VmpCallback callback) {
        // The worker thread starts only after validation passes; otherwise the error code goes
        // straight back to the caller.
        int param_correct = checkParam(raw.param);
        if(param_correct != ErrorCode.SUCCESS.getKey()){
            return param_correct;
        }

        // SUCCESS here only means the task was started; the ping result arrives later through the
        // callback.
        AsyncTask task = new AsyncTask(raw, uuid, callback);
        new Thread(task).start();
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> params) {
        // The manager must have an application context before any task runs.
        if(TransceiverManager.getInstance().getAppContext() == null){
            LogUtil.e("ENQSDK", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if(null == params){
            LogUtil.e("ENQSDK", "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        //1, host
        if(params.get("host")==null || params.get("host").length() < 4){
            LogUtil.e("ENQSDK", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // The only check on the host is a length of at least four characters, so "1.1" is
        // rejected; an unresolvable name is caught later, in the worker.
        this.host = params.get("host");

        //2, check param count
        try{
            // A missing count is written back into the caller's map as "1", so raw.param is
            // changed as a side effect.
            if(!params.containsKey("count")){
                params.put("count", "1");
            }
            // A non-numeric value throws NumberFormatException, which the catch below reports as
            // an invalid count.
            int count = Integer.parseInt(params.get("count"));
            if(count > 200 || count < 1){
                LogUtil.e("ENQSDK", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            this.count = count;
        }catch (Exception e){
            LogUtil.e("ENQSDK", "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //3, check param size
        try{
            if(!params.containsKey("size")){
                params.put("size", String.valueOf(16));
            }
            int size = Integer.parseInt(params.get("size"));
            // The payload size must be from 16 to 1472 bytes.
            if(size > 1472 || size < 16){
                LogUtil.e("ENQSDK", "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            this.size = size;
        }catch (Exception e){
            LogUtil.e("ENQSDK", "invalid size");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //4, time out
        try{
            // A missing timeout makes parseInt(null) throw, and the catch keeps the default of
            // 1000. Values outside the open range 1 to 1000 (for example 5000) are ignored without
            // an error.
            int timeout = Integer.parseInt(params.get("timeout"));
            //最大超时时间1秒
            if(timeout < 1000 && timeout > 1){
                this.timeout = timeout;
            }
        }catch (Exception e){
            //使用默认值
            e.printStackTrace();
        }
        //5, interval
        try{
            // Interval follows the same rule: it is accepted only strictly between 1 and 1500, and
            // otherwise stays at 10.
            int interval = Integer.parseInt(params.get("interval"));
            //最大探测间隔1.5秒
            if(interval < 1500 && interval > 1){
                this.interval = interval;
            }
        }catch (Exception e){
            //使用默认值
            e.printStackTrace();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    private class AsyncTask implements Runnable{
        private InetAddress targetIp;
        /**
         * resCode starts as SUCCESS, and each failure path overwrites it before the finally block
         * reports it.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        private String uuid;
        private LocalTaskParam rawData;
        private VmpCallback customCallback;
        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback callback){
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = callback;
        }

        @Override
        public void run() {
            long start_time = System.currentTimeMillis();
            JSONObject json_start = new JSONObject();
            JSONObject json_data = new JSONObject();
            JSONObject json_local_api = new JSONObject();

            String errMsg = "";
            try{
                //检查当前网络环境
                TransceiverManager.getInstance().refreshNetworkInfo();
                // Name resolution runs on its own thread so that a blocking lookup cannot hold
                // this task for longer than the wait below.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();

                // The task always waits the full two seconds, even when resolution finishes
                // sooner. It then treats a lookup that is still running, or one that ended with no
                // address, as a DNS failure.
                Thread.sleep(2 * 1000);
                if (t.isAlive() || null == targetIp) {
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    LogUtil.e("ENQSDK", "parse host timeout or failed");
                    errMsg = "detect failed response:null";
                    // Returning here still runs the finally block, which reports the error with an
                    // empty data object.
                    return;
                }

                byte[] byData = new byte[size];
                // The result is read as ";"-separated round-trip times, and an entry of "-1.000"
                // counts as a lost packet.
                String result = NativeManager.getInstance().ping(targetIp.getHostAddress(), byData, count, interval, timeout);

                if (result == null) {
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    //svr响应为空
                    LogUtil.e("ENQSDK", "detect failed response:null");
                    errMsg = "detect failed response:null";
                    return;
                }

                float min_rtt = 0.0f;
                float max_rtt = 0.0f;
                float sum_rtt = 0.0f;
                int sum_rece = 0;
                float aver_rtt = 0.0f;
                int pkg_loss_rate = 0;

                // For example, with count 3 the result "12.5;-1.000;8.0;" splits into three
                // tokens, since split drops the trailing empty one. That gives 2 received, min
                // 8.0, max 12.5, avg 10.25, and a loss of (1*100)/3 = 33 by integer division.
                String[] sepdata = result.split(";");
                for (String sd: sepdata) {
                    if(sd.length() < 1) continue;
                    if(sd.compareToIgnoreCase("-1.000") == 0) continue;
                    float rtt = Float.parseFloat(sd);
                    sum_rece += 1;
                    // A min_rtt of zero means no sample has been seen yet, so a real 0.0 reading
                    // is replaced by the next sample.
                    if(min_rtt > rtt || min_rtt == 0.0f) min_rtt = rtt;
                    if(max_rtt < rtt) max_rtt = rtt;
                    sum_rtt += rtt;
                }

                if(sum_rece != 0){
                    aver_rtt = sum_rtt / sum_rece;
                }
                // After validation, count is at least 1, so this division cannot fail.
                if(count != 0){
                    pkg_loss_rate = ((count - sum_rece)*100) / count;
                }

                json_data.put("ip", targetIp.getHostAddress());
                // raw_info keeps the native output with the separators replaced by spaces.
                json_data.put("raw_info", result.replaceAll(";"," ").trim());
                json_data.put("min_rtt", String.valueOf(min_rtt));
                json_data.put("max_rtt", String.valueOf(max_rtt));
                json_data.put("avg_rtt", String.valueOf(aver_rtt));
                json_data.put("pkg_loss_rate", String.valueOf((float)pkg_loss_rate));
                json_data.put("send_pkg", String.valueOf(count));
                json_data.put("rece_pkg", String.valueOf(sum_rece));

                LogUtil.i("ENQSDK", String.format("remote server response:%s", result));

            } catch (Exception e) {
                // Any exception here, including Float.parseFloat meeting an unexpected token, is
                // reported as an unknown failure with the exception text as the message.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exceptin:%s\n", e.toString()));
            } finally {
                try{
                    // The callback receives {"localTaskApi": {code, msg, param, data, cmd}}.
                    json_local_api.put("code", resCode);
                    json_local_api.put("msg", errMsg);
                    json_local_api.put("param", LocalTaskParam.generateJsonStr(rawData));
                    json_local_api.put("data", json_data);
                    json_local_api.put("cmd", rawData.cmd);
                    json_start.put("localTaskApi", json_local_api);
                    if(null != customCallback)
                        customCallback.notifySystemInfo(json_start.toString());
                    // executeTime covers the whole run, including the fixed two-second resolution
                    // wait.
                    long end_time = System.currentTimeMillis();
                    HashMap<String, String> reportInfo = new HashMap<>();
                    reportInfo.put("type", rawData.type);
                    reportInfo.put("cmd", rawData.cmd);
                    reportInfo.put("name", rawData.name);
                    reportInfo.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportInfo.put("taskUuid", uuid);
                    reportInfo.put("invokeCode", "");
                    reportInfo.put("executeCode", String.valueOf(resCode));
                    reportInfo.put("executeTime", String.valueOf(end_time - start_time));
                    reportInfo.put("executeResult", json_data.toString());
                    ReportBase.getInstance().report2Tdm("localTaskApi", reportInfo);
                }catch (Exception e){
                    // Failures while building or sending the result are only logged, because
                    // nothing is left to return them to.
                    LogUtil.e("ENQSDK", String.format("Exceptin:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

}
