package com.fensavio.transceiver.transceivertool.cpp;

import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ICMP echo and trace through the system's ping (ping6 for an address with ':'). Delays are in
 * milliseconds with three decimals, "-1.000" for a probe that got no reply.
 */
public class NativeManager {
    /**
     * Takes the sequence number and delay from each reply line. For example, "icmp_seq=2 ...
     * time=0.031" gives echo 2 at 0.031 ms.
     */
    private static final Pattern SEQ_TIME = Pattern.compile("icmp_seq=(\\d+).*time=([0-9.]+)");
    /**
     * Matches the first "from <address>" in the output: the hop that answered, or the target
     * itself.
     */
    private static final Pattern FROM = Pattern.compile("(?i)from ([0-9a-f.:]+)");

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialisation
     * runs that only once.
     */
    private static class NativeManagerInstance {
        private static final NativeManager INSTANCE = new NativeManager();
    }

    public static NativeManager getInstance() {
        return NativeManagerInstance.INSTANCE;
    }

    private NativeManager() {
    }

    /**
     * Sends count echoes of payload's size, interval ms apart, each waiting up to timeout ms.
     * Returns one delay per echo in order, each followed by ';' (e.g. "0.031;-1.000;"), or null
     * when ping cannot run.
     */
    public String ping(String ip, byte[] payload, int count, int interval, int timeout) {
        // Only the payload's length is used, as the packet size. Its bytes are never sent.
        String out = runPing(ip, payload.length, count, interval, timeout, 0);
        if (out == null) {
            return null;
        }
        String[] delays = new String[count];
        // An echo whose reply line is missing keeps -1.000.
        Arrays.fill(delays, "-1.000");
        Matcher m = SEQ_TIME.matcher(out);
        while (m.find()) {
            int seq = Integer.parseInt(m.group(1));
            // Sequence numbers outside 1..count are ignored. A duplicate reply overwrites the
            // earlier delay.
            if (seq >= 1 && seq <= count) {
                // Locale.US keeps '.' as the decimal mark whatever the device locale is.
                delays[seq - 1] = String.format(Locale.US, "%.3f", Float.parseFloat(m.group(2)));
            }
        }
        StringBuilder res = new StringBuilder();
        for (String delay : delays) {
            res.append(delay).append(';');
        }
        return res.toString();
    }

    /**
     * Probes hop after hop with a growing TTL up to maxHops and stops at ip. Each hop is written as
     * "ttl address delays;" with the hop's count delays, or "ttl * *;" when no hop answered.
     */
    public String tracert(String ip, byte[] payload, int count, int interval, int timeout, int maxHops) {
        StringBuilder trace = new StringBuilder();
        for (int ttl = 1; ttl <= maxHops; ttl++) {
            // One echo per TTL serves only to learn which hop answers. Its delays are measured by
            // the ping call below.
            String out = runPing(ip, payload.length, 1, interval, timeout, ttl);
            if (out == null) {
                // If ping cannot start, the trace ends with the hops found so far.
                break;
            }
            Matcher m = FROM.matcher(out);
            if (!m.find()) {
                trace.append(String.format(Locale.US, "%d * *;", ttl));
                continue;
            }
            String hop = m.group(1);
            // The character class also takes ':', so the colon after the address in "From x: ..."
            // is caught and removed here.
            if (hop.endsWith(":")) {
                hop = hop.substring(0, hop.length() - 1);
            }
            // Each answering hop is pinged count more times, so a trace runs up to maxHops *
            // (count + 1) pings.
            String delays = ping(hop, payload, count, interval, timeout);
            trace.append(String.format(Locale.US, "%d %s %s;", ttl, hop,
                    delays == null ? "*" : delays.replace(';', ' ').trim()));
            // The loop stops only when the hop text equals ip. An ip that ping prints in another
            // form runs all maxHops.
            if (hop.equalsIgnoreCase(ip)) {
                break;
            }
        }
        return trace.toString();
    }

    /** Runs ping and returns its output, or null when it cannot be started. A ttl of 0 keeps the default. */
    private String runPing(String ip, int size, int count, int interval, int timeout, int ttl) {
        // Any text with ':' is taken as IPv6. Host names always go to ping.
        List<String> cmd = new ArrayList<>(Arrays.asList(ip.contains(":") ? "ping6" : "ping", "-n",
                "-c", String.valueOf(count), "-s", String.valueOf(size),
                "-i", String.format(Locale.US, "%.3f", interval / 1000f),
                "-W", String.format(Locale.US, "%.3f", timeout / 1000f)));
        if (ttl > 0) {
            cmd.add("-t");
            cmd.add(String.valueOf(ttl));
        }
        cmd.add(ip);
        Process process = null;
        try {
            // stderr is merged into stdout, so error text is read as well and the child cannot
            // block on a full error pipe.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            // The exit status is not checked, so a run with no replies still returns its output.
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            LogUtil.e("ENQSDK", "ping failed:" + e.toString());
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
