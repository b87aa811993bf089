// Stand-in for the MNA SDK's MNAManager (found by reflection): GetIpGroupDelays measures, on its
// own thread, the UDP round trip to each "host:port" of the comma-separated group: the given number
// of packets, the given interval (ms) apart, each waiting for its echo at most the time-out (ms).
// The observer is told, with the tag, {"tag":..,"delays":[{"addr":..,"sent":n,"lost":n,"rtt":ms}]}
// (rtt is the mean of the echoed packets, -1 when none came back). Nothing is measured before
// MNAPlatform.MNAInit.
package com.cmocmna.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MNAManager {
    private static volatile IpGroupDelaysObserver observer;

    public static void SetIpGroupDelaysObserver(IpGroupDelaysObserver delaysObserver) {
        observer = delaysObserver;
    }

    public static void GetIpGroupDelays(final String tag, final String ipGroup, final int packets,
                                        final int intervalMs, final int timeoutMs) {
        if (!MNAPlatform.initialized) {
            System.out.println("[MNA] GetIpGroupDelays before MNAInit");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray delays = new JSONArray();
                try {
                    for (String addr : ipGroup.split(",")) {
                        delays.put(measure(addr.trim(), intervalMs, packets, timeoutMs));
                    }
                    IpGroupDelaysObserver target = observer;
                    if (target != null) {
                        target.OnGetIpGroupDelaysNotify(tag, new JSONObject().put("tag", tag).put("delays", delays).toString());
                    }
                } catch (JSONException e) {
                    System.out.println("[MNA] " + e);
                }
            }
        }, "MNAManager").start();
    }

    private static JSONObject measure(String addr, int intervalMs, int packets, int timeoutMs) throws JSONException {
        int lost = packets;
        long total = 0;
        int colon = addr.lastIndexOf(':');
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))));
            socket.setSoTimeout(Math.max(1, timeoutMs));
            byte[] reply = new byte[64];
            for (int seq = 0; seq < packets; seq++) {
                byte[] data = ("mna " + seq).getBytes(StandardCharsets.UTF_8);
                long start = System.nanoTime();
                socket.send(new DatagramPacket(data, data.length));
                try {
                    DatagramPacket echo = new DatagramPacket(reply, reply.length);
                    socket.receive(echo);
                    if (new String(reply, 0, echo.getLength(), StandardCharsets.UTF_8).equals("mna " + seq)) {
                        total += System.nanoTime() - start;
                        lost--;
                    }
                } catch (java.io.IOException e) {
                    // no echo in time, or the port is closed: the packet is lost
                }
                Thread.sleep(intervalMs);
            }
        } catch (Exception e) {
            System.out.println("[MNA] " + addr + ": " + e);
        }
        int got = packets - lost;
        return new JSONObject().put("addr", addr).put("sent", packets).put("lost", lost)
                .put("rtt", got == 0 ? -1 : total / got / 1000000.0);
    }
}
