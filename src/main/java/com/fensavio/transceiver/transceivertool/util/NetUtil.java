/*
 * Network facts and probes: the connection type, the IP families the interfaces hold, resolver
 * lookups, hex payload decoding and a UDP round-trip timer. getNetworkProtocol, getIPByLocalDns
 * and sendUDPClient log their exceptions and return what they had gathered, so callers get a
 * partial or fallback value rather than an exception.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fensavio.transceiver.TransceiverManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class NetUtil {

    /**
     * The network in use: wifi, ethernet, 2g, 3g, 4g, 5g, mobile (generation unknown) or none.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Wi-Fi and Ethernet are settled by type first; the subtype switch below then classes the
        // mobile generation.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "ethernet";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4g; any subtype not listed, such as an unknown one, gives
            // "mobile".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    public static boolean is5GConnected() {
        // With no app context the state is "none", so this returns false.
        return "5g".equals(getNetworkState(TransceiverManager.getInstance().getAppContext()));
    }

    /**
     * The IP families of the device's interfaces that are up, loopback and link-local aside:
     * v4, v6, v4v6, or "" for none.
     */
    public static String getNetworkProtocol() {
        boolean v4 = false, v6 = false;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // An interface holding only an fe80:: address therefore adds no v6.
                    if (address.isLinkLocalAddress()) {
                        continue;
                    }
                    v4 |= address instanceof Inet4Address;
                    v6 |= address instanceof Inet6Address;
                }
            }
        } catch (Exception e) {
            // If getNetworkInterfaces returns null, Collections.list throws and the result is "";
            // families found before any later failure are kept.
            LogUtil.e("ENQSDK", e.toString());
        }
        // Both families give "v4v6", only IPv6 gives "v6".
        return (v4 ? "v4" : "") + (v6 ? "v6" : "");
    }

    /**
     * The addresses the device's resolver gives for host, empty when it gives none.
     */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            // An IP literal comes back as itself without a lookup; a failed lookup leaves the list
            // empty.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e("ENQSDK", "resolve " + host + " failed:" + e.toString());
        }
        return ips;
    }

    /**
     * Reads hex digits two by two into bytes ("0a1B" gives 0x0a 0x1b); whitespace is skipped. Text
     * that is not whole hex pairs gives an empty array.
     */
    public static byte[] generateBytesFromString(String hex) {
        String digits = hex.replaceAll("\\s", "");
        // An odd length or a non-hex digit rejects the whole text: "abc" and "0g" both give an
        // empty array.
        if (digits.length() % 2 != 0 || !digits.matches("[0-9a-fA-F]*")) {
            return new byte[0];
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Pairs above 7f wrap negative in the cast: "ff" parses to 255 and is stored as -1.
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Sends content count times to ip:port, each time waiting up to timeout ms for a reply. Returns
     * one entry per packet: the round trip in ms (e.g. "0.412"), or "-1" when no reply came.
     */
    public static ArrayList<String> sendUDPClient(String ip, int port, int count, String content, int timeout) {
        ArrayList<String> rtts = new ArrayList<>();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // A timeout of 0 waits forever for each reply.
            socket.setSoTimeout(timeout);
            // Connecting makes receive accept only datagrams from ip:port.
            socket.connect(new InetSocketAddress(ip, port));
            byte[] buffer = new byte[65535];
            for (int i = 0; i < count; i++) {
                // Timing starts before send, so the round trip includes sending; 412000 ns becomes
                // "0.412".
                long start = System.nanoTime();
                try {
                    socket.send(new DatagramPacket(payload, payload.length));
                    socket.receive(new DatagramPacket(buffer, buffer.length));
                    // Any datagram from the peer counts as the reply; its content is not checked.
                    rtts.add(String.format(Locale.US, "%.3f", (System.nanoTime() - start) / 1e6));
                } catch (Exception e) {
                    // A lost packet adds "-1" and the loop goes on with the next one.
                    rtts.add("-1");
                }
            }
        } catch (Exception e) {
            LogUtil.e("ENQSDK", "udp failed:" + e.toString());
            // Pads the list to count entries when the socket could not be made or connected; with
            // count 5, a failure before the first send gives five "-1".
            while (rtts.size() < count) {
                rtts.add("-1");
            }
        }
        return rtts;
    }
}
