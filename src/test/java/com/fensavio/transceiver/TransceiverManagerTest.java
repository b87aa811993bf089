/*
 * Each test resets the process-wide TransceiverManager, starts it through the task system with its
 * own openid, and then watches it in three ways: its public fields and switches, the events
 * recorded by MinoMex, and the JSON answers its local command API pushes into a queue through one
 * callback. setUp puts every instance field of a newly built manager onto the singleton, so
 * switches, openid and collections don't carry over between tests; tearDown stops the manager and
 * restores the default locale. The helpers poll instead of sleeping a fixed time: start waits
 * about five seconds for the task switch, event about thirty seconds for a matching event, and
 * reply twenty seconds for one answer.
 */
package com.fensavio.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fensavio.backend.DiagnosticsBackend;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.minomex.tdm.MinoMex;
import com.tencent.gcloud.tasksystem.TaskSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

/** The network diagnostics as the engine drives them, against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {
    private Application app;
    private DiagnosticsBackend backend;
    /**
     * Every answer sent to callback, in arrival order; reply and awaitDelays both take from it, so
     * an answer left over from one step can be read by a later one.
     */
    private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final VmpCallback callback = replies::add;
    /**
     * Taken before any test changes it, so tearDown can undo the switch to the German locale in
     * the location test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started for each test; its port shows up as the manager's baseUrl, as the start test
        // checks.
        backend = DiagnosticsBackend.start(app);
        // the manager is one per process: every test starts from a new one
        Constructor<TransceiverManager> constructor = TransceiverManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        TransceiverManager fresh = constructor.newInstance();
        // Only instance fields are copied, so the static slot keeps the same object and every
        // getInstance caller sees the reset values.
        for (Field field : TransceiverManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // Object fields take the fresh instance's references, so collections and config
                // objects are new ones rather than emptied old ones.
                field.set(manager(), field.get(fresh));
            }
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that already stopped the manager themselves.
        manager().stop();
        Locale.setDefault(locale);
    }

    private static TransceiverManager manager() {
        return TransceiverManager.getInstance();
    }

    /** Starts as the engine does, and waits for the cloud switches. */
    private void start(String openid) throws InterruptedException {
        // The same init and start calls the engine makes; the openid given here becomes
        // manager().openid.
        TaskSystem.Instance.init(app);
        TaskSystem.Instance.start("1047899", openid);
        // Up to 100 tries 50 ms apart; if the switch never turns on, the loop just ends without
        // failing, which the cached-switches-off test needs.
        for (int i = 0; i < 100 && !manager().getControlConfig().getTaskAvailable(); i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for the TDM event with that name whose fields hold the given key/value pairs. */
    private static Map<String, String> event(String name, String... keyValues) throws InterruptedException {
        // Scans all recorded events on each of up to 300 passes 100 ms apart; keyValues alternate
        // key and value, e.g. ("taskid", "101") needs data.get("taskid") to equal "101".
        for (int i = 0; i < 300; i++) {
            for (MinoMex.Event event : MinoMex.getInstance().getEvents()) {
                boolean match = event.name.equals(name);
                for (int k = 0; match && k < keyValues.length; k += 2) {
                    // Comparing expected.equals(actual) lets a missing key, which gives null,
                    // simply fail the match; an empty expected value matches only a field that is
                    // present and empty.
                    match = keyValues[k + 1].equals(event.data.get(keyValues[k]));
                }
                if (match) {
                    // The first match in the order getEvents gives is returned, so of two matching
                    // events only that one is seen.
                    return event.data;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no event " + name);
    }

    /** Runs a local command and returns the "localTaskApi" object of its answer. */
    private JSONObject local(String json) throws Exception {
        // The callback overload, so the answer arrives in replies.
        manager().localTaskApi(json, callback);
        return reply();
    }

    private JSONObject reply() throws Exception {
        String reply = replies.poll(20, TimeUnit.SECONDS);
        assertNotNull(reply);
        Object api = new JSONObject(reply).get("localTaskApi");
        // The localTaskApi member can be a nested object or a string holding JSON; both come back
        // as a JSONObject.
        return api instanceof JSONObject ? (JSONObject) api : new JSONObject((String) api);
    }

    private static String localTask(String cmd, String param) {
        // cmd is put inside quotes but param is pasted in raw, so param must already be JSON, such
        // as {} or an object.
        return "{\"type\":\"localTask\",\"cmd\":\"" + cmd + "\",\"name\":\"t\",\"param\":" + param + "}";
    }

    private String cloudAddr() throws Exception {
        // TASKSYSTEM_CLOUD_ADDR from the app's manifest meta-data, the address the xid init is
        // given.
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("TASKSYSTEM_CLOUD_ADDR");
    }

    @Test
    public void startFetchesTheSwitchesAndRunsTheTaskThread() throws Exception {
        start("start_player");
        assertTrue(manager().getControlConfig().getLocalMonitorAvailable());
        assertEquals("start_player", manager().openid);
        // The switches came from the loopback backend, so baseUrl names its port.
        assertEquals("localhost:" + backend.getPort(), manager().baseUrl);

        Map<String, String> init = event("ENQ_sdk", "open_id", "start_player");
        // The init report: no error and no tasks for this openid, sent from the main_ui scene; a
        // positive query time below shows the cloud task query ran.
        assertEquals("0", init.get("event_code"));
        assertEquals("0", init.get("task_num"));
        assertEquals("main_ui", init.get("executeScene"));
        assertTrue(manager().lastQueryTaskCloudTime > 0);
    }

    @Test
    public void cachedSwitchesOffCloseTasksAndLocalCommands() throws Exception {
        // A switch file with every flag 0, written before start, which the manager takes in place
        // of live switches.
        File cache = new File(FileUtil.getExFileDir(app), "TGPA/.tgpacloud");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), "{\"code\":0,\"task\":0,\"localTask\":0,\"localMonitor\":0,\"station\":0,\"location\":0}"
                .getBytes(StandardCharsets.UTF_8));
        start("off_player");
        // With the switches off a second start fails with -1, and both command kinds below answer
        // with the function-closed code.
        assertEquals(-1, manager().start());

        int closed = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        assertEquals(closed, local(localTask("ping", "{\"host\":\"127.0.0.1\"}")).getInt("code"));
        assertEquals(closed, local("{\"type\":\"localMonitor\",\"cmd\":\"icmp\",\"action\":\"start\"}").getInt("code"));
    }

    @Test
    public void cloudTasksRunAndReportTheirResults() throws Exception {
        // Permission and a last GPS fix are set before start, since the HTTP probe report carries
        // a location field.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.25);
        location.setLongitude(103.75);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // a decimal comma of the player's locale stays out of the location's fields
        Locale.setDefault(Locale.GERMANY);
        start("tasks_player");

        // a null headInfo sends no headers; the range comes back with the md5 it was sent with
        Map<String, String> boce = event("ENQ_httpboce", "taskid", "101");
        assertEquals("0", boce.get("event_code"));
        assertEquals("206", boce.get("dst_httpcode"));
        assertEquals(boce.get("src_md5"), boce.get("dst_md5"));
        // Longitude, then latitude, then a third value, each with six decimals and a dot even
        // under the German locale: 103.75 becomes 103.750000.
        assertEquals("gps:103.750000,1.250000,0.000000", boce.get("location"));

        // maxHops 1 still probes one hop, which is the target itself
        Map<String, String> trace = event("ENQ_tracert", "taskid", "102");
        assertEquals("0", trace.get("event_code"));
        // The trace text starts with the hop number and its address; the message argument shows
        // the whole trace when the check fails.
        assertTrue(trace.get("trace_info"), trace.get("trace_info").startsWith("1 127.0.0.1 "));

        // Waiting for threads_status done picks the log task's report that has that status, with
        // the file name and size.
        Map<String, String> log = event("ENQ_syslog", "taskid", "103", "threads_status", "done");
        assertEquals("0", log.get("event_code"));
        assertEquals("task103.zip", log.get("filename"));
        MinoMex.Event zip = null;
        // The last binary named task103.zip is kept; its byte count must equal the report's
        // filesize.
        for (MinoMex.Event binary : MinoMex.getInstance().getBinaries()) {
            zip = binary.name.equals("task103.zip") ? binary : zip;
        }
        assertNotNull(zip);
        assertEquals(String.valueOf(zip.bytes.length), log.get("filesize"));
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.bytes))) {
            // The uploaded archive's first entry is the base logcat file.
            assertEquals("logcat_base.log", in.getNextEntry().getName());
        }
    }

    @Test
    public void cloudTasksWithBadParametersFailWithTheirCodes() throws Exception {
        start("bad_tasks_player");
        // Each task is found by its own taskid, so the order the failing tasks finish in doesn't
        // matter.
        String invalid = String.valueOf(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey());
        assertEquals(invalid, event("ENQ_httpboce", "taskid", "201").get("event_code"));
        assertEquals(invalid, event("ENQ_tracert", "taskid", "202").get("event_code"));
        // Task 203 fails on the request rather than the task parameters, so it reports a different
        // code.
        assertEquals(String.valueOf(ErrorCode.ERROR_PARAM_REQ_INVALID.getKey()),
                event("ENQ_syslog", "taskid", "203").get("event_code"));
        // the COS upload takes only the bucket host, not any address
        assertEquals(invalid, event("ENQ_syslog", "taskid", "204", "threads_status", "done").get("event_code"));
        // a POST probe that can't connect fails as a GET one does
        assertEquals(String.valueOf(ErrorCode.ERROR_HTTP_RESP_NULL.getKey()), event("ENQ_httpboce", "taskid", "205").get("event_code"));
    }

    @Test
    public void baseStationReportsTheLatestWeakSignal() throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        start("station_player");
        // the signal listener is attached on the main thread, then a reading below -100 dBm comes in
        for (int i = 0; i < 100 && shadowOf(telephony).getListener() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The next report for task 302 carries the reading as its dbm field, here -110.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-110).build())).build());
        assertEquals("-110", event("ENQ_httpboce", "taskid", "302").get("dbm"));
        // Stopped inside the test, and the main looper idled, so any main-thread work the stop
        // posts runs before tearDown.
        manager().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pingProbeAnswersWithItsDelays() throws Exception {
        start("ping_player");
        JSONObject ping = local(localTask("ping", "{\"host\":\"127.0.0.1\",\"count\":\"2\"}"));
        // Two pings to loopback both come back, so rece_pkg is 2 and the loss rate is written
        // "0.0".
        assertEquals(0, ping.getInt("code"));
        assertEquals("127.0.0.1", ping.getJSONObject("data").getString("ip"));
        assertEquals("2", ping.getJSONObject("data").getString("rece_pkg"));
        assertEquals("0.0", ping.getJSONObject("data").getString("pkg_loss_rate"));

        // A two-letter host is refused as an invalid task parameter.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), local(localTask("ping", "{\"host\":\"ab\"}")).getInt("code"));
    }

    @Test
    public void udpProbeIsEchoedByTheBackend() throws Exception {
        start("udp_player");
        // The backend's port also echoes UDP; all three hello packets come back, and this probe
        // writes its loss rate as "0", without a decimal.
        JSONObject udp = local(localTask("udp", "{\"host\":\"localhost\",\"port\":\"" + backend.getPort()
                + "\",\"count\":\"3\",\"content\":\"hello\"}"));
        assertEquals(0, udp.getInt("code"));
        assertEquals("3", udp.getJSONObject("data").getString("rece_pkg"));
        assertEquals("0", udp.getJSONObject("data").getString("pkg_loss_rate"));
    }

    @Test
    public void dnsProbeAnswersWhatTheResolverAndBackendSaw() throws Exception {
        start("dns_player");
        JSONObject dns = local(localTask("dns", "{}"));
        // cmd is echoed whatever the outcome of the probe.
        assertEquals("dns", dns.getString("cmd"));
        // the probe name resolves only where outside DNS answers; the backend then names it back
        if (dns.getInt("code") == 0) {
            assertTrue(dns.getString("data").contains(".tgpa.imtmp.net"));
        } else {
            assertEquals(ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey(), dns.getInt("code"));
        }
        // Whichever branch ran, the report's executeCode must equal the code of the reply, and the
        // report must carry an empty invokeCode.
        assertEquals(String.valueOf(dns.getInt("code")), event("ENQ_localTaskApi", "open_id", "dns_player",
                "cmd", "dns", "invokeCode", "").get("executeCode"));
    }

    @Test
    public void logUploadSendsAnAppFileAndRefusesOthers() throws Exception {
        start("log_player");
        // A file in the app's own files dir is accepted; the backend keeps it as the md5 of its
        // bytes plus .zip, holding the file under its short name.
        File file = new File(app.getFilesDir(), "game.log");
        Files.write(file.toPath(), "round 1 lag 120ms\n".getBytes(StandardCharsets.UTF_8));
        JSONObject upload = local(localTask("log", "{\"filename\":\"" + file.getAbsolutePath() + "\"}"));
        assertEquals(0, upload.getInt("code"));
        File kept = new File(backend.getUploadDir(), CosSigUtil.md5(Files.readAllBytes(file.toPath())) + ".zip");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(kept.toPath()))) {
            assertEquals("game.log", in.getNextEntry().getName());
        }

        // A file from the system temp directory is refused with the private-file code.
        File other = File.createTempFile("other", ".log");
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(),
                local(localTask("log", "{\"filename\":\"" + other.getAbsolutePath() + "\"}")).getInt("code"));
        other.delete();
    }

    @Test
    public void customPipeForwardsTheCommandOrReportsNoReply() throws Exception {
        start("pipe_player");
        JSONObject pipe = local(localTask("customepipe", "{\"cmdId\":\"regions\"}"));
        assertEquals(0, pipe.getInt("code"));
        // The answer nests: data is a JSON string whose own data object holds the openid and the
        // backend's reply, where regions[1] is europe.
        JSONObject data = new JSONObject(pipe.getString("data")).getJSONObject("data");
        assertEquals("pipe_player", data.getString("openid"));
        assertEquals("europe", data.getJSONObject("reply").getJSONArray("regions").getString(1));

        JSONObject unknown = local(localTask("customepipe", "{\"cmdId\":\"no_such_cmd\"}"));
        // A cmdId the backend has no answer for comes back with the empty-response code, while a
        // one-character cmdId is refused as an invalid parameter.
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), unknown.getInt("code"));
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(),
                local(localTask("customepipe", "{\"cmdId\":\"x\"}")).getInt("code"));
    }

    @Test
    public void latencyMonitorReportsEachTargetAndRestartsWithNewOnes() throws Exception {
        start("monitor_player");
        // ipList separates targets with semicolons, and a target may carry a :port.
        String monitor = "{\"type\":\"localMonitor\",\"cmd\":\"icmp\",\"action\":\"%s\",\"param\":"
                + "{\"freq\":\"200\",\"size\":\"16\",\"ipList\":\"%s\"}}";
        manager().localTaskApi(String.format(monitor, "start", "127.0.0.1;localhost:" + backend.getPort()), callback);
        // Each delays answer is a bracketed list with one number per target, so two targets give
        // "[a, b]".
        awaitDelays("\\[\\d+, \\d+\\]");
        // Answers to stop may land in replies too; awaitDelays skips any answer that doesn't fit
        // its pattern.
        manager().localTaskApi(String.format(monitor, "stop", ""), callback);
        // a seven-character address is a target, and the earlier targets are gone
        manager().localTaskApi(String.format(monitor, "start", "0.0.0.0"), callback);
        // One target now, so a one-element list.
        awaitDelays("\\[\\d+\\]");
        manager().localTaskApi(String.format(monitor, "stop", ""), callback);
    }

    @Test
    public void latencyMonitorRestartsWithoutOldProbesAndKeepsSamplesForAPeriod() throws Exception {
        start("period_player");
        String monitor = "{\"type\":\"localMonitor\",\"cmd\":\"icmp\",\"action\":\"%s\",\"param\":"
                + "{\"freq\":\"%s\",\"size\":\"16\",\"ipList\":\"%s\"}}";
        // a target that never answers keeps its probe waiting past the monitor's own period
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Five quick start and stop rounds; the silent target shows as -1 in each round's
            // delays.
            for (int i = 0; i < 5; i++) {
                manager().localTaskApi(String.format(monitor, "start", "100", "127.0.0.1:" + silent.getLocalPort()), callback);
                awaitDelays("\\[-1\\]");
                manager().localTaskApi(String.format(monitor, "stop", "", ""), callback);
            }
            // a period over a second still reports the sample taken in it
            manager().localTaskApi(String.format(monitor, "start", "1100", "127.0.0.1;localhost:" + backend.getPort()), callback);
            // Cleared so an answer left from the last silent round can't satisfy the wait.
            replies.clear();
            awaitDelays("\\[\\d+, \\d+\\]");
        }
        int probes = 0;
        // Counts live threads with a DetectRtt frame on their stack; exactly 2, one per current
        // target, means no probe of the five earlier rounds is still running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            probes += Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("NetLatencyMonitor$DetectRtt")) ? 1 : 0;
        }
        assertEquals(2, probes);
        manager().localTaskApi(String.format(monitor, "stop", "", ""), callback);
    }

    private void awaitDelays(String pattern) throws InterruptedException {
        // Up to 50 answers or empty one-second polls; each answer that doesn't fit is dropped.
        for (int i = 0; i < 50; i++) {
            String delays = replies.poll(1, TimeUnit.SECONDS);
            if (delays != null && delays.matches(pattern)) {
                return;
            }
        }
        throw new AssertionError("no delays like " + pattern);
    }

    @Test
    public void xidInitWaitsForTheLoginSwitchesAndAnswersTheRegisteredCallback() throws Exception {
        // Initialised by xid before any login, so no switches are loaded yet and the first command
        // answers with the closed code.
        manager().initByXid("xid_player", cloudAddr(), app);
        manager().registerCallback(callback);
        manager().registerCallback(info -> { throw new AssertionError(info); });
        String regions = localTask("customepipe", "{\"cmdId\":\"regions\"}");
        // The overload without a callback; its answer is read from replies, the queue the first
        // registered callback fills, while the second callback throws if it is ever called.
        manager().localTaskApi(regions);
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), reply().getInt("code"));

        // After a login start the same command succeeds, and its report carries both the login
        // openid and the xid given at init.
        start("xid_login");
        manager().localTaskApi(regions);
        assertEquals(0, reply().getInt("code"));
        Map<String, String> report = event("ENQ_localTaskApi", "open_id", "xid_login", "cmd", "customepipe", "invokeCode", "");
        assertEquals("xid_player", report.get("xid"));
        assertEquals(0, manager().stop());
    }
}
