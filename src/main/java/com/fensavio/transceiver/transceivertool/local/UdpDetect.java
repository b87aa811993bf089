/*
 * Runs a UDP latency probe as a local task and reports the result both to a callback and through
 * ReportBase. checkParam validates the caller's map and stores host, port, count, timeout and
 * content in instance fields. exceuteLocalTask runs that check first, then starts a worker thread
 * whose AsyncTask reads those same fields when it runs, so the fields must still hold this call's
 * values at that point. The worker resolves the host, sends packets through NetUtil.sendUDPClient,
 * turns the per-packet round-trip strings into min, max, average and loss figures, and always
 * delivers a JSON result from its finally block.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask {

    /**
     * Probe settings shared between checkParam and the worker thread. timeout keeps its current
     * value when the given one is out of range or missing; count becomes 1 when absent.
     */
    String host ;
    int port = 80;
    int count = 3;
    int timeout = 200;
    String content = "123";

    //param check

    @Override
    public int exceuteLocalTask(LocalTaskParam data, String uuid, VmpCallback officialCallback){
        // A failed check returns its error code directly, with no thread started and no callback.
        int ret = checkParam(data.param);
        if(ret != ErrorCode.SUCCESS.getKey()){
            return ret;
        }

        // SUCCESS here only means the probe was started; the measured result arrives later through
        // the callback.
        AsyncTask task = new AsyncTask(data,uuid,officialCallback);
        Thread thread = new Thread(task);
        thread.start();
        return ErrorCode.SUCCESS.getKey();

    }


    @Override
    public int checkParam(HashMap<String, String> map){

        // TransceiverManager must be initialised with an app context before any task is accepted.
        if(TransceiverManager.getInstance().getAppContext() == null){
            LogUtil.e("ENQSDK","please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // Any host shorter than 4 characters is rejected.
        if(map.get("host") == null || map.get("host").length() < 4){
            LogUtil.e("ENQSDK","invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            host = map.get("host");
        }

        try {
            // Port is required: a missing value makes parseInt throw, which the catch turns into
            // an invalid-parameter error. Accepted range is 1 to 65535.
            int thisPort = Integer.parseInt(map.get("port"));
            if(thisPort > 65535 || thisPort < 1) {
                LogUtil.e("ENQSDK", "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            port = thisPort;
        } catch (Exception e){
            LogUtil.e("ENQSDK","invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing count is written back into the caller's map as "1", so the map is changed
            // by this check.
            if(!map.containsKey("count")){
                map.put("count","1");
            }
            int thisCount = Integer.parseInt(map.get("count"));
            // Accepted count range is 1 to 200, which also keeps count non-zero for the loss
            // division in the worker.
            if(thisCount > 200 || thisCount < 1) {
                LogUtil.e("ENQSDK", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            count = thisCount;
        } catch (Exception e){
            LogUtil.e("ENQSDK","invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try{
            // Timeout is optional and never fails the check. Only values from 2 to 1499 are taken;
            // anything else, including a parse error, leaves the current value unchanged (200 by
            // default).
            int thisTimeout = Integer.parseInt(map.get("timeout"));
            if(thisTimeout < 1500 && thisTimeout > 1){
                timeout = thisTimeout;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Content must be 2 to 60000 characters long.
        if(map.get("content") == null || map.get("content").length() < 2 || map.get("content").length() > 60000){
            LogUtil.e("ENQSDK","invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            content = map.get("content");
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Worker that performs one probe. resCode stays SUCCESS unless a failure path sets it, and
     * targetIp is written by the DNS helper thread.
     */
    private class AsyncTask implements Runnable{

        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customCallback;
        private int resCode = ErrorCode.SUCCESS.getKey();
        private InetAddress targetIp;


        AsyncTask(LocalTaskParam data, String uuid, VmpCallback callback){
            this.rawData = data;
            this.uuid = uuid;
            this.customCallback = callback;
        }
        @Override
        public void run() {

            JSONObject retJson = new JSONObject();
            JSONObject subJson = new JSONObject();
            String info = "";
            String msg = "";
            // Stays empty on the DNS and exception paths, so those results carry an empty data
            // object.
            JSONObject data = new JSONObject();

            long start = System.currentTimeMillis();

            try {

                //1. try to resolve name
                TransceiverManager.getInstance().refreshNetworkInfo();
                //check and resolve host name
                Thread dnsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                dnsThread.start();
                // Waits a fixed 2000 ms whatever the lookup time, so every run costs at least two
                // seconds. A lookup still running or one that failed both give a DNS error.
                Thread.sleep(2000);
                if(dnsThread.isAlive() || targetIp == null){
                    //return parse host failed
                    LogUtil.e("ENQSDK","parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    msg = "detect failed response:null";
                    // Returning inside try still runs the finally block, so the callback and
                    // report happen on this path too.
                    return;
                }

                //2. detect
                ArrayList<String> detectRes = NetUtil.sendUDPClient(targetIp.getHostAddress(),port,count,content,timeout);
                float min = 0;
                float max = 0;
                float avg = 0;
                int loss = 0;
                float sum = 0;
                int getPack = 0;
                for(String entry : detectRes){
                    // Empty or "-1" entries count as lost packets and are copied into info
                    // unchanged.
                    if(entry.length() < 1 || entry.compareToIgnoreCase("-1") == 0){
                        info = String.format("%s%s ",info,entry);
                    } else {
                        // A non-numeric entry throws here and the whole run ends as an unknown
                        // failure.
                        float rtt = Float.parseFloat(entry);
                        info= String.format("%s%.3f ",info,rtt);
                        getPack++;
                        // The first reply sets the minimum, so a measured rtt of exactly 0 holds
                        // as the minimum too.
                        if(min > rtt || getPack == 1){
                            min = rtt;
                        }
                        if(max < rtt){
                            max = rtt;
                        }
                        sum += rtt;
                    }
                }
                //get avg
                if(getPack != 0){
                    // Average over received packets only. For example, replies of 12.345 and 8.000
                    // give 20.345 / 2 = 10.1725.
                    avg = sum / getPack;
                }
                if(count != 0){
                    // Integer percentage, truncated. For example, count 3 with 2 replies gives (3
                    // - 2) * 100 / 3 = 33.
                    loss = (count - getPack) * 100 / count;
                }
                // Pads lost-packet markers to match the three-decimal format, e.g. "12.345 -1
                // 8.000" becomes "12.345 -1.000 8.000".
                info = info.trim().replaceAll("-1","-1.000");
                data.put("ip",targetIp.getHostAddress());
                data.put("raw_info",info);
                data.put("min_rtt",String.valueOf(min));
                data.put("max_rtt",String.valueOf(max));
                data.put("avg_rtt",String.valueOf(avg));
                data.put("pkg_loss_rate",String.valueOf(loss));
                data.put("send_pkg",String.valueOf(count));
                data.put("rece_pkg",String.valueOf(getPack));


                LogUtil.i("ENQSDK",String.format("remote server response:%s",detectRes));


            } catch (Exception e){
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e("ENQSDK",String.format("Exception:%s",e.toString()));
            } finally {

                // Builds the result on every path as {"localTaskApi":{code,msg,param,data,cmd}}.
                try {
                    //3.get result
                    subJson.put("code",resCode);
                    subJson.put("msg",msg);
                    subJson.put("param", LocalTaskParam.generateJsonStr(rawData));
                    subJson.put("data",data);
                    subJson.put("cmd",rawData.cmd);

                    retJson.put("localTaskApi",subJson);

                    //4. callback result
                    if(customCallback != null) {
                        // With no callback the result is only reported, not delivered.
                        customCallback.notifySystemInfo(retJson.toString());
                    }
                    //5. log result
                    long cost = System.currentTimeMillis() - start;
                    // executeTime covers the whole run, including the fixed DNS wait.
                    HashMap<String,String> params = new HashMap<>();
                    params.put("type",rawData.type);
                    params.put("cmd",rawData.cmd);
                    params.put("name",rawData.name);
                    params.put("param",LocalTaskParam.generateJsonStr(rawData));
                    params.put("taskUuid",uuid);
                    params.put("invokeCode","");
                    params.put("executeCode",String.valueOf(resCode));
                    params.put("executeTime",String.valueOf(cost));
                    params.put("executeResult",data.toString());
                    ReportBase.getInstance().report2Tdm("localTaskApi",params);

                    //어윈更人털보
                    //启店녘젯땍닸뇨log朞刻
                } catch (Exception e){
                    // Errors while building, delivering or reporting the result are only logged,
                    // so the caller may get no callback.
                    LogUtil.e("ENQSDK",String.format("Exception:%s",e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
