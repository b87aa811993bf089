/*
 * Runs one traceroute measurement and records it as string fields in the inherited result map.
 * checkParamValid must run first: it checks the required keys, clamps the numeric inputs into the
 * param fields and writes the clamped values back into data, and executeTask reads only those
 * fields. executeTask resolves the host through the local DNS and keeps the first IPv4 and the
 * first IPv6 address. It then traces the chosen address, and under "all" with both families
 * present it queues a copy of itself for IPv6. doTraceCmd either calls the native tracer or pings
 * with a rising TTL, and it parses the ping text with parseIpFromPing and parseDelayFromPing.
 */
package com.fensavio.transceiver.transceivertool.command.detectnet;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.cpp.NativeManager;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;
import com.fensavio.transceiver.transceivertool.util.SensitiveInfoMaganer;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TracertTask extends TNetCommandTask {

    /**
     * The three markers are lowercase because both parsers lowercase the ping output before they
     * search it. The reply marker matches only the first echo, which fits the single-packet probe
     * sent for each hop.
     */
    static final String rMatchTtlIp = "icmp_seq=1 ttl=";
    static final String rMatchTtlExceed4 = "time to live exceeded";
    static final String rMatchTtlExceed6 = "time exceeded: hop limit";

    ///解析Domain过程中，如果发现同时存在IPV4和IPV6，会自动分裂成两个Task执行
    //因此，当分裂了之后，之前的任务再把Domain解析出来的IPV4作ping测试的时候，自己就不要搞这件事了，直接执行退出
    private boolean hasDevided = false;

    ///解析后的入参
    private String hostParam = "",v4v6Param = "",sensitiveInfoParam = "";
    private int maxHopsParam = 0,methodParam = 0,countParam = 0,sizeParam = 0;




    /**
     * The incoming map is copied into data, so the defaults that checkParamValid writes later
     * never change the caller's map. Every optional result key is given an empty string here, so
     * each report carries the full key set even when a step is skipped or fails.
     */
    public TracertTask(String event_type, long taskId, String type, HashMap<String, String> map, String taskScene) {
        this.name = event_type;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;
        this.data = new HashMap<String, String>();
        this.data.putAll(map);
        this.result = new HashMap<String, String>();

        //必带字段
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskId));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", event_type);

        //可选填字段，有值则填
        this.result.put("client_type", "");
        this.result.put("client_iptype", "");
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain", "");
        this.result.put("network_type", "");
        this.result.put("size", "");
        this.result.put("count", "");
        this.result.put("maxHops", "");
        this.result.put("method", "");
        this.result.put("trace_info", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
        try {
            ///获取运行中的所需参数
            result.put("size", data.get("size"));
            result.put("count", data.get("count"));
            result.put("method", data.get("method"));
            result.put("maxHops", data.get("maxHops"));
            result.put("domain", hostParam);
            result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            result.put("client_type",TransceiverManager.getInstance().netprottype);

            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

            ////Step1: 开始解析host
            long stepStartTimeStamp = System.currentTimeMillis();
            ArrayList<String> ipList = NetUtil.getIPByLocalDns(hostParam);
            // Only the local DNS lookup is timed here, in milliseconds, separately from the total
            // time set in the finally block.
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - stepStartTimeStamp));

            //如果Host有多个IP，只取第一个有效的IP（即V4和V6则只取第一个V4和第一个V6）
            String ipv4 = null;
            String ipv6 = null;
            // Only the first address of each family is kept. Later addresses are ignored, so a
            // host with three A records is traced only through the first one the resolver
            // returned.
            for (int i = 0; i < ipList.size(); i++) {
                if (InetAddress.getByName(ipList.get(i)) instanceof Inet6Address) {
                    if (ipv6 == null) {
                        ipv6 = ipList.get(i);
                    }
                } else if (InetAddress.getByName(ipList.get(i)) instanceof Inet4Address) {
                    if (ipv4 == null) {
                        ipv4 = ipList.get(i);
                    }
                }
            }
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", taskID, ipv4, ipv6, v4v6Param));


            ///Step2: 根据用户的要求，确定最终测哪个IP
            String taceInfo = "";
            // If the mode matches none of "all", "v6" and "v4", or the wanted family did not
            // resolve, no trace runs. The task still ends DONE, with an empty trace_info.
            if (v4v6Param.compareToIgnoreCase("all") == 0) {

                // In "all" mode this instance always traces IPv4 when it exists. IPv6 is traced
                // here only when there is no IPv4 address at all.
                if (ipv4!=null){
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");

                    taceInfo = doTraceCmd(ipv4, countParam,sizeParam,methodParam,maxHopsParam);
                }

                //如果只有V6，则直接做V6拨测
                if (ipv6 != null && !hasDevided) {
                    //如果有v6，则需要分裂一个新的测v6的任务出来
                    if (ipv4==null){
                        result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        result.put("server_addr", ipv6);
                        result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype", "6");

                        taceInfo = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                    }else{
                        // The split-off task copies data, which already holds the clamped values,
                        // and pins v4v6 to "v6". It runs only the v6 branch and cannot split
                        // again, while sharing this task's id, name and scene. This instance's
                        // result keeps only the IPv4 trace.
                        HashMap<String, String> newmsg = new HashMap<>(data);
                        newmsg.put("v4v6", "v6");
                        TransceiverManager.getInstance().addTaskList(-1, new TracertTask(name, taskID, "tracert", newmsg, taskScene));
                        LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "Taskid=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s", taskID, hostParam,ipv4, ipv6, v4v6Param));
                        // Setting the flag stops a second run of this same instance from queueing
                        // another IPv6 task.
                        hasDevided = true;
                    }
                }
            } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                if (ipv6 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    result.put("server_addr", ipv6);
                    result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype", "6");

                    taceInfo = doTraceCmd(ipv6, countParam,sizeParam,methodParam,maxHopsParam);
                }
            } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    taceInfo = doTraceCmd(ipv4, countParam,sizeParam,methodParam,maxHopsParam);
                }
            }
            result.put("trace_info", taceInfo);
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Any exception in the lookup, the address checks or the trace marks the whole task
            // failed. Fields already put into result stay in place.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "Taskid=%d Fail:%s", taskID, e.toString()));
        } finally {
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "Taskid=%d End! ", taskID));
            // The code and the total time are written in finally, so they are present on both
            // success and failure.
            result.put("event_code", String.valueOf(errorCode));
            long endTimeStamp = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(endTimeStamp - startTimeStamp));
        }

    }


    @Override
    public boolean checkParamValid() {
        //必填字段为:type;host

        if (this.data == null) {
            return false;
        }

        // Only type and a non-empty host are required. Every other parameter falls back to a
        // default, so after these two checks the method always returns true.
        if (!this.data.containsKey("type")) {
            return false;
        }
        if (!this.data.containsKey("host") || this.data.get("host") == null
                || this.data.get("host").length() < 1) {
            return false;
        } else {
            //取值host
            this.hostParam = this.data.get("host");
        }

        StringBuilder fixedParam = new StringBuilder();
        //取值maxHops
        try {
            // A missing key makes parseInt throw, so a missing value and an invalid one both take
            // the default. For example, maxHops "50" becomes 30, while "32" is kept.
            int maxHops = Integer.parseInt(this.data.get("maxHops"));
            if (maxHops > 32 || maxHops < 1) {
                this.data.put("maxHops", String.valueOf(30));
                // fixedParam lists each parameter that was replaced, with no separator between
                // entries. For example, a bad maxHops and a missing size give "maxHops:30size:16".
                fixedParam.append("maxHops:").append(30);
                this.maxHopsParam = 30;
            } else {
                this.maxHopsParam = maxHops;
            }
        } catch (Exception e) {
            this.data.put("maxHops", String.valueOf(30));
            fixedParam.append("maxHops:").append(30);
            this.maxHopsParam = 30;
        }

        //取值method
        try {
            int method = Integer.parseInt(this.data.get("method"));
            // The accepted method range is 1 to 9, but doTraceCmd treats only 6 (native trace) and
            // 1 (stop at the first silent hop) specially. Every other value behaves as the ping
            // trace that keeps going past silent hops.
            if (method > 9 || method < 1) {
                this.data.put("method", String.valueOf(1));
                fixedParam.append("method:").append(1);
                this.methodParam = 1;
            } else {
                this.methodParam = method;
            }
        } catch (Exception e) {
            this.data.put("method", String.valueOf(1));
            fixedParam.append("method:").append(1);
            this.methodParam = 1;
        }

        //取值count
        try {
            int c = Integer.parseInt(this.data.get("count"));
            if (c > 10 || c < 1) {
                this.data.put("count", String.valueOf(3));
                fixedParam.append("count:").append(3);
                this.countParam = 3;
            } else {
                this.countParam = c;
            }
        } catch (Exception e) {
            this.data.put("count", String.valueOf(3));
            fixedParam.append("count:").append(3);
            this.countParam = 3;
        }

        //取值size
        try {
            int s = Integer.parseInt(this.data.get("size"));
            if (s > 1500 || s < 1) {
                this.data.put("size", String.valueOf(16));
                fixedParam.append("size:").append(16);
                this.sizeParam = 16;
            } else {
                this.sizeParam = s;
            }
        } catch (Exception e) {
            this.data.put("size", String.valueOf(16));
            fixedParam.append("size:").append(16);
            this.sizeParam = 16;
        }

        //取值v4v6
        if (!this.data.containsKey("v4v6") || this.data.get("v4v6") == null) {
            // A v4v6 value that is present but unexpected is kept as it is. In that case
            // executeTask matches no branch and traces nothing.
            this.data.put("v4v6", "all");
        }
        this.v4v6Param = this.data.get("v4v6");

        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            // An empty string is stored so that executeTask can split the value without a null
            // check.
            data.put("sensitiveInfo", "");
        }
        this.sensitiveInfoParam = this.data.get("sensitiveInfo");

        //定值参数配置记录
        result.put("fixedParam", fixedParam.toString());
        return true;
    }

    ////doTraceCmd执行tracert命令
    private String doTraceCmd(String ip,int count,int packetSize,int methodTracert,int maxHops) {
        StringBuilder traceInfo = new StringBuilder();

        // Method 6 hands the whole trace to native code and appends its returned text unchanged.
        if (methodTracert == 6) {
            String hopInfo = NativeManager.getInstance().tracert(ip,new byte[packetSize],count,10,300,maxHops);
            traceInfo.append(hopInfo);
        } else {
            String curIp,ipToTtl;
            // The loop runs from TTL 1 up to maxHops, so maxHops = 30 probes at most 30 hops;
            // each hop sends a single 32-byte ping with the TTL set to the hop number.
            for (int i=1;i<=maxHops;i++) {

                String res = pingCmd(1,32,i, ip);
                // Output shorter than three characters means the ping process could not be run or
                // read. The hops collected so far are returned as a partial trace.
                if (res.length()<3){
                    LogUtil.i("ENQSDK","调用执行ping命令异常");
                    return traceInfo.toString();
                }else{
                    curIp = parseIpFromPing(res);
                    if (curIp==null||curIp.length()==0){
                        // A hop that gives no parsable address ends the trace under method 1.
                        // Other methods record it as "***" with delay "*" and move on to the next
                        // TTL.
                        if (methodTracert==1){
                            break;
                        }else{
                            curIp = "***";
                            ipToTtl = "*";
                        }
                    }else{
                        String resTtl = pingCmd(count,packetSize,30, curIp);
                        ipToTtl = parseDelayFromPing(resTtl);
                    }

                    traceInfo.append(String.format(Locale.getDefault(), "%d %s %s;", i, curIp, ipToTtl));
                    //当获取到移动终端发出的请求最终到达目的主机时，可以认为已经获取全部链路，无需继续运行下去。
                    if (curIp.compareToIgnoreCase(ip)==0) {
                        break;
                    }
                }
            }
        }

        return traceInfo.toString();
    }

    //pingCmd发起ping请求并获取其执行结果
    private String pingCmd(int conunt,int packetSize,int hops, String ip) {
        StringBuilder msg = new StringBuilder();

        Process process = null;
        LineNumberReader lnr = null;
        InputStreamReader inputStreamReader = null;

        ArrayList<String> cmd = new ArrayList<>();
        // Any colon in the address marks it as IPv6 and selects ping6. The flags set the count,
        // payload size, a 0.2 s interval, a 1 s deadline and the TTL or hop limit.
        cmd.add(ip.contains(":") ? "ping6" : "ping");
        cmd.add("-c");
        cmd.add(String.valueOf(conunt));
        cmd.add("-s");
        cmd.add(String.valueOf(packetSize));
        cmd.add("-i");
        cmd.add("0.2");
        cmd.add("-w");
        cmd.add("1");
        cmd.add("-t");
        cmd.add(String.valueOf(hops));
        cmd.add(ip);
        try {
            // Standard error is read to its end before standard output, so error text comes first
            // in the returned string. Exceptions are only printed, so a failed run returns
            // whatever was collected, possibly nothing.
            process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
            inputStreamReader = new InputStreamReader(process.getErrorStream());
            lnr = new LineNumberReader(inputStreamReader);
            String line;
            while ((line = lnr.readLine()) != null) {
                msg.append(line);
                msg.append("\n");
            }
            inputStreamReader = new InputStreamReader(process.getInputStream());
            lnr = new LineNumberReader(inputStreamReader);
            while ((line = lnr.readLine()) != null) {
                msg.append(line);
                msg.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
                if (lnr != null) {
                    lnr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg.toString();
    }

    //根据pingCmd的执行结果解析得到IP
    private String parseIpFromPing(String msg) {
        String PingMsgRes = "";
        if (msg != null && msg.length() > 0) {
            msg = msg.toLowerCase();
            try {
                if (msg.contains(rMatchTtlExceed4)) {
                    //该行数据为ipv4的格式
                    String[] msgs = msg.split(rMatchTtlExceed4)[0].split("\n");
                    if (msgs.length > 0) {
                        PingMsgRes = msgs[msgs.length - 1].split(":")[0].split(" ")[1];
                    }
                } else if (msg.contains(rMatchTtlExceed6)) {
                    //该行数据为ipv6的格式
                    String[] msgs = msg.split(rMatchTtlExceed6)[0].split("\n");
                    if (msgs.length > 0) {
                        // IPv6 addresses contain colons, so this branch does not cut at a colon
                        // and just takes the second token. For example, "from fe80::1 icmp_seq=1
                        // time exceeded: hop limit" yields "fe80::1".
                        PingMsgRes = msgs[msgs.length - 1].trim().split(" ")[1];
                    }
                } else if (msg.contains("time=") && msg.contains(rMatchTtlIp)) {
                    //目标到达
                    String[] msgs = msg.split(rMatchTtlIp)[0].split("\n");
                    if (msgs.length > 0) {
                        String[] brs = msgs[msgs.length - 1].trim().split(" ");
                        PingMsgRes = brs[brs.length - 1];
                        if (PingMsgRes.endsWith(":")) {
                            PingMsgRes = PingMsgRes.substring(0, PingMsgRes.length() - 1);
                        }
                    }
                }
            } catch (Exception e) {
                // Output in any other format, or too short to split, makes the parser return an
                // empty string rather than null.
                e.printStackTrace();
            }
        }
        return PingMsgRes;
    }

    //根据pingCmd的执行结果解析得到Delay
    private String parseDelayFromPing(String msg) {
        String PingMsgRes = "";
        if (msg != null && msg.length() > 0) {
            msg = msg.toLowerCase();
            try {
                for (String s : msg.split("\\n")) {
                    // Each reply line adds its time value, space-separated. For example,
                    // "time=1.23 ms" adds "1.23", and with no replies the result is empty.
                    if (s.contains("icmp_seq=") && s.contains("ttl=") && s.contains("time=")) {
                        PingMsgRes = String.format("%s %s", PingMsgRes, s.split("time=")[1].split(" ")[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return PingMsgRes.trim();
    }

}
