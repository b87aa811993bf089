package com.fensavio.backend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the diagnostics backend of the network-diagnostics library (com.fensavio.transceiver).
 * It listens on loopback only, at the port of the app's TASKSYSTEM_CLOUD_ADDR meta-data: HTTPS
 * with the certificate in stubs/backend/backend.p12 (which this JVM is made to trust), and a UDP
 * echo on the same port number. It answers from each request and its data files in stubs/backend:
 * <ul>
 * <li>POST cloudctrl/cloud_ctrl: the switches in cloud_ctrl.json;</li>
 * <li>POST enq/querytask: the tasks in tasks/&lt;openid&gt;.json, "${host}" made this server;</li>
 * <li>POST enq/custompipe: the reply in custompipe/&lt;cmdId&gt;.json, 404 for an unknown command;</li>
 * <li>POST enq/getfiletoken: an upload token and the COS host for the file's md5;</li>
 * <li>GET enq/probe_redis: the decoded probe domain and the asking address;</li>
 * <li>PUT cos/&lt;name&gt;: keeps the body as target/backend/uploads/&lt;name&gt; if the token fits;</li>
 * <li>GET or POST boce/&lt;file&gt;: the file, or the bytes of its Range with 206.</li>
 * </ul>
 */
public class DiagnosticsBackend {
    private static DiagnosticsBackend instance;

    private final File dataDir = new File("stubs/backend");
    private final File uploadDir = new File("target/backend/uploads");
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final int port;

    /** Starts the backend at the address the app's setting names, once per process. */
    public static synchronized DiagnosticsBackend start(Context context) throws Exception {
        if (instance == null) {
            String addr = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("TASKSYSTEM_CLOUD_ADDR");
            instance = new DiagnosticsBackend(Uri.parse(addr).getPort());
        }
        return instance;
    }

    private DiagnosticsBackend(int port) throws Exception {
        this.port = port;
        uploadDir.mkdirs();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dataDir, "backend.p12"))) {
            keyStore.load(in, "backend".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "backend".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();

        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, port));
        Thread echo = new Thread(() -> {
            byte[] buffer = new byte[65535];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-udp-echo");
        echo.setDaemon(true);
        echo.start();
        System.out.println("[backend] listening on " + loopback.getHostAddress() + ":" + port);
    }

    public int getPort() {
        return port;
    }

    /** Where the uploads are kept. */
    public File getUploadDir() {
        return uploadDir;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 404;
        byte[] reply = new byte[0];
        try {
            if (path.equals("/cloudctrl/cloud_ctrl")) {
                String form = new String(body, StandardCharsets.UTF_8);
                if (form.contains("sdk_type=task") && form.contains("pkg_name=")) {
                    code = 200;
                    reply = read("cloud_ctrl.json");
                }
            } else if (path.equals("/enq/querytask")) {
                String openid = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("openid");
                String tasks = "[]";
                if (openid.matches("[\\w-]+") && new File(dataDir, "tasks/" + openid + ".json").isFile()) {
                    tasks = new String(read("tasks/" + openid + ".json"), StandardCharsets.UTF_8).replace("${host}", host);
                }
                code = 200;
                reply = answer(new JSONObject().put("tasks", new JSONArray(tasks)));
            } else if (path.equals("/enq/custompipe")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String cmdId = request.getJSONObject("param").optString("cmdId");
                if (cmdId.matches("[\\w-]+") && new File(dataDir, "custompipe/" + cmdId + ".json").isFile()) {
                    code = 200;
                    reply = answer(new JSONObject().put("cmdId", cmdId).put("openid", request.getString("openid"))
                            .put("reply", new JSONObject(new String(read("custompipe/" + cmdId + ".json"), StandardCharsets.UTF_8))));
                }
            } else if (path.equals("/enq/getfiletoken")) {
                JSONObject param = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("param");
                code = 200;
                if (param.optString("md5").matches("[0-9a-f]{32}") && param.optLong("filesize", -1) >= 0) {
                    String name = param.getString("md5") + ".zip";
                    reply = answer(new JSONObject().put("authCodes", sign(name)).put("cosHost", host + "/cos/" + name));
                } else {
                    reply = new JSONObject().put("code", 1).put("errmsg", "no file md5 or size").put("data", new JSONObject())
                            .toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/enq/probe_redis")) {
                String domain = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("domain");
                code = 200;
                reply = answer(new JSONObject().put("domain", new String(Base64.decode(domain, Base64.NO_WRAP), StandardCharsets.UTF_8))
                        .put("client", exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.startsWith("/cos/") && exchange.getRequestMethod().equals("PUT")) {
                String name = path.substring("/cos/".length());
                code = 403;
                if (name.matches("[\\w.-]+") && sign(name).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    Files.write(new File(uploadDir, name).toPath(), body);
                    code = 200;
                }
            } else if (path.startsWith("/boce/") && path.substring(6).matches("[\\w.-]+")
                    && new File(dataDir, path.substring(1)).isFile()) {
                reply = read(path.substring(1));
                code = 200;
                Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
                if (range.matches()) {
                    int start = Integer.parseInt(range.group(1));
                    int end = Math.min(Integer.parseInt(range.group(2)), reply.length - 1);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + reply.length);
                    reply = Arrays.copyOfRange(reply, start, end + 1);
                    code = 206;
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + code);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    private static byte[] answer(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("errmsg", "").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The upload token for an object name: its HMAC under this run's secret. */
    private String sign(String name) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(name.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
