/*
 * Keeps a single monitor that measures round-trip times to a list of targets and pushes the latest
 * value per target to a callback once per period. start parses the parameters through init, then
 * starts one monitor thread, which starts one DetectRtt thread per target. Each probe writes
 * samples into dateInfoMap under the target's string, and the monitor reads them back in list
 * order. Targets without a port use the native ping; targets with a port time a UDP send and
 * receive. stop clears the volatile isRunning flag, which ends every loop, and a later start waits
 * for the old threads before rewriting the shared settings.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.cpp.NativeManager;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NetLatencyMonitor {
    private static final String tag = "ENQSDK";
    /**
     * Period in ms. It sets both the monitor's report interval and each probe's pacing; init
     * replaces values under 100 with 1000.
     */
    private int mFreq = 1000;
    /**
     * Entries stay exactly as given, "host" or "host:port", and their order fixes the positions in
     * the array sent to the callback.
     */
    private List<String> mIpList = new ArrayList<>();
    private Thread monitorThread;
    private boolean hasInit = false;
    /**
     * Volatile because stop() writes it from the caller's thread while the monitor and probe
     * threads read it.
     */
    private volatile boolean isRunning = false;
    /**
     * Used as both the native ping timeout and the UDP receive timeout.
     */
    private int mTimeout = 300;
    /**
     * The payload sent by every probe, whether by ping or by UDP.
     */
    private byte[] contentBytes;
    private VmpCallback mCallback;

    /**
     * The monitor thread inserts and reads entries while probe threads update them.
     */
    private ConcurrentHashMap<String, ReportData> dateInfoMap = new ConcurrentHashMap<>();

    /**
     * The holder class is initialised on the first getInstance call, which creates INSTANCE lazily
     * and once.
     */
    private static class NetLatencyMonitorInstance {
        private final static NetLatencyMonitor INSTANCE = new NetLatencyMonitor();
    }

    public static NetLatencyMonitor getInstance() {
        return NetLatencyMonitorInstance.INSTANCE;
    }

    private NetLatencyMonitor() {
    }

    /**
     * param parameter:
     * content：实际发送的内容，若存在，则使用它。（若content无*#9527#前缀，则它的内容将以string的形式按bytes发送）
     * freq :事件循环(ms)
     * size ：发包大小
     * ipList：ip;ip;ip(可带端口)
     */
    private int init(LocalTaskParam localTaskParam, VmpCallback callback) {
        if (isRunning) {
            LogUtil.e(tag, "please stop monitor");
            return 1;
        }

        try {
            // A missing key makes parseInt(null) throw, which returns 1. For example, freq "50"
            // becomes 1000 and size "2000" becomes 32.
            int freq = Integer.parseInt(localTaskParam.param.get("freq"));
            int size = Integer.parseInt(localTaskParam.param.get("size"));
            if (freq < 100) {
                freq = 1000;
            }
            if (size < 16 || size > 1400) {
                size = 32;
            }
            mFreq = freq;
            // The default payload is size zero bytes; a content entry below replaces it with a
            // buffer of its own length.
            contentBytes = new byte[size];

        } catch (Exception e) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }

        // Reaching this check means mFreq and contentBytes were already replaced, even if the call
        // then returns 1.
        if (!localTaskParam.param.containsKey("ipList")) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }
        if (localTaskParam.param.containsKey("content")) {
            //特殊前缀，若存在，则直接用string有效部分的bytes发送
            if (localTaskParam.param.get("content").startsWith("*#9527#") && localTaskParam.param.get("content").length() > 7) {
                contentBytes = NetUtil.generateBytesFromString(localTaskParam.param.get("content").substring(7));
            } else {
                // Encoded with the platform default charset.
                contentBytes = localTaskParam.param.get("content").getBytes();
            }
        }
        // split drops trailing empty strings, and an inner empty entry such as in "a;;b" is
        // removed by the length filter below.
        String[] ips = localTaskParam.param.get("ipList").split(";");
        // the targets of an earlier start are dropped
        mIpList.clear();
        for (String item : ips) {
            // Entries shorter than seven characters (the shortest IPv4 address, e.g. 8.8.8.8) are
            // skipped, and the surviving entries are used verbatim as map keys.
            if (item.length() >= 7) {
                mIpList.add(item);
            }

        }
        // mIpList has already been replaced when this returns -1.
        if (null == callback) {
            LogUtil.e(tag, "callback is null ");
            return -1;
        }

        mCallback = callback;



        hasInit = true;
        return 0;
    }

    /**
     * Calling it while running gets 1 from init. It also returns 1 if interrupted while waiting
     * for the old worker, and 0 on success.
     */
    public int start(LocalTaskParam localTaskParam, VmpCallback callback) {
        // A worker that stop() ended may still be in its last period; it and its probes are waited
        // for before init overwrites the shared settings, so a new worker always starts and no old
        // probe sees the flag set again.
        if (!isRunning && null != monitorThread && monitorThread.isAlive()) {
            try {
                monitorThread.join();
            } catch (InterruptedException e) {
                return 1;
            }
        }
        int ret = init(localTaskParam, callback);
        if (ret != 0) {
            return ret;
        }
        // After the join above, the thread is null or dead, so a successful start always creates a
        // new worker here.
        if (null == monitorThread || !monitorThread.isAlive()) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Thread> probes = new ArrayList<>();
                    for (int i = 0; i < mIpList.size(); i++) {
                        String host = mIpList.get(i).split(":")[0];
                        String port = "";
                        if (mIpList.get(i).split(":").length > 1) {
                            port = mIpList.get(i).split(":")[1];
                        }
                        // Inserted before the probe starts so that its first refresh finds the
                        // entry. The key is the raw list entry, the same string that DetectRtt
                        // rebuilds as mapIndex.
                        dateInfoMap.put(mIpList.get(i), new ReportData(host));
                        Thread detectRtt = new Thread(new DetectRtt(host, port));
                        detectRtt.start();
                        probes.add(detectRtt);
                    }

                    // Sized once, because init cannot change mIpList while isRunning is true.
                    long[] rtts = new long[mIpList.size()];
                    //其实，这样，会出现使用先前rtt而非-1的，上限个周期才会重置的问题

                    while (isRunning) {
                        try {
                            // Sleeps first, so the first report arrives one period after start; a
                            // report reads like "[12, -1, 30]".
                            Thread.sleep(mFreq);
                            for (int i = 0; i < mIpList.size(); i++) {
                                rtts[i] = dateInfoMap.get(mIpList.get(i)).getRtt();
                            }

                            if (mCallback != null) {
                                mCallback.notifySystemInfo(Arrays.toString(rtts));
                            }
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                        }
                    }

                    // the probes end with the flag too; a restart waits for them through this thread
                    for (Thread probe : probes) {
                        try {
                            probe.join();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            });
            // Set before start so the worker and its probes see true on their first check.
            isRunning = true;
            monitorThread.start();
        }
        return 0;
    }

    public int stop() {
        // Only clears the flag and interrupts no sleep. Threads exit at their next check, up to a
        // period plus a timeout later.
        isRunning = false;
        return 0;
    }

    /**
     * One per target. dataTime starts at 0, so getRtt returns -1 until the probe's first refresh.
     */
    private class ReportData {
        private String ip;
        private long dataTime;
        private long rtt;

        public ReportData(String ip) {
            this.ip = ip;
        }

        /**
         * Failures are stored as -1 with a fresh timestamp, so they read as -1 immediately rather
         * than after the sample ages out.
         */
        public void refreshRttInfo(long rrt) {
            this.dataTime = System.currentTimeMillis();
            this.rtt = rrt;
        }

        public long getRtt() {
            // A sample counts as valid for one period, at least 1000 ms. With mFreq 2000, a sample
            // taken at t=0 reads -1 from t=2001 until the next probe.
            if ((dataTime + Math.max(1000, mFreq)) >= System.currentTimeMillis()) {
                return rtt;
            } else {
                return -1;
            }
        }
    }

    /**
     * One thread per target. It resolves the host once, then samples once per period until the
     * flag clears.
     */
    private class DetectRtt implements Runnable {
        private String host = "";
        private String port = "";
        private String mapIndex = "";
        private String ip = "";

        public DetectRtt(String host, String port) {
            this.host = host;
            this.port = port;
            // same key as the ipList entry: entries without a port are stored by host alone
            this.mapIndex = (null == port || port.isEmpty()) ? host : String.format("%s:%s", host, port);
        }


        @Override
        public void run() {
            try {
                // Resolution failure throws to the outer catch, so the thread ends and its entry
                // keeps reading -1.
                InetAddress inetAddress = InetAddress.getByName(host);
                ip = inetAddress.getHostAddress();
                long startTime = 0;
                long endTime = 0;
                // An empty or one-character port uses ping, so "host:7" is pinged rather than
                // probed over UDP.
                if (null == port || port.length() <= 1) {
                    String ret = "";
                    while (isRunning) {
                        startTime = System.currentTimeMillis();
                        // Failure comes back as null, an empty string or "-1.000".
                        ret = NativeManager.getInstance().ping(ip, contentBytes, 1, 50, mTimeout);

                        if (null != ret && ret.length() >= 1 && ret.compareToIgnoreCase("-1.000") != 0) {
                            try {
                                // For example, "23.456;" becomes "23.456", fields[0] is "23" and
                                // the sample is 23 ms; any parse error stores -1.
                                String result = ret.replaceAll(";", "");
                                String[] fields = result.split("\\.");
                                dateInfoMap.get(mapIndex).refreshRttInfo(Long.parseLong(fields[0]));
                            } catch (Exception e) {
                                dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                            }
                        } else {
                            dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                        }
                        endTime = System.currentTimeMillis();
                        // Sleeps for the rest of the period. With mFreq 1000 and a ping taking 300
                        // ms it sleeps 700; at 999 ms or more it does not sleep.
                        long subTime = mFreq - (endTime - startTime);
                        if (subTime > 1) {
                            Thread.sleep(subTime);
                        }

                    }
                } else {
                    // A port that is not numeric throws here, and the probe thread ends through
                    // the outer catch.
                    InetSocketAddress serverIpPort = new InetSocketAddress(ip, Integer.parseInt(port));
                    byte[] data = new byte[1024];

                    if (contentBytes.length == 0) {
                        LogUtil.e(tag, "contentBytes generate error");
                    }
                    // Both packets are built once and reused. Only the arrival of a reply is
                    // timed; its content is not checked.
                    DatagramPacket dp = new DatagramPacket(contentBytes, contentBytes.length);
                    DatagramPacket dpRecevie = new DatagramPacket(data, data.length);

                    while (isRunning) {

                        // A new socket per round gets a fresh local port and is closed in finally.
                        // With no reply within mTimeout, receive throws, no sample is stored, and
                        // the old one ages out to -1.
                        DatagramSocket ds = new DatagramSocket();
                        ds.setSoTimeout(mTimeout);
                        try {
                            startTime = System.currentTimeMillis();
                            if (!ds.isConnected()) {
                                ds.connect(serverIpPort);
                            }
                            ds.send(dp);
                            ds.receive(dpRecevie);
                            endTime = System.currentTimeMillis();
                            dateInfoMap.get(mapIndex).refreshRttInfo(endTime - startTime);
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                            // Keeps the pacing right after a failure. For example, a 300 ms
                            // timeout with mFreq 1000 is followed by about a 700 ms sleep.
                            endTime = System.currentTimeMillis();
                        } finally {
                            ds.close();
                        }
                        long subTime = mFreq - (endTime - startTime);
                        if (subTime > 1) {
                            Thread.sleep(subTime);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(tag, "Exception:" + e.toString());
            }

        }
    }
}
