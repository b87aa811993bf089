/*
 * Probes an HTTP(S) URL by requesting a small byte range, at most 200 bytes, with GET or POST, and
 * records addresses, DNS, connect and download timings, the response code and an MD5 of the
 * received bytes in the result map. The constructor copies the message into data and pre-fills
 * result so that every reported key exists. executeTask reads the *Param fields, which only
 * checkParamValid sets from data; without that call they keep their defaults of "" and 0.
 * executeTask fills the request-independent fields, rejects a bad range or method, builds headers
 * with generateHeaderMap and calls getPartRange or postPartRange. Those helpers write timings,
 * addresses and the response code into the shared result map and set errorCode on failure, and the
 * finally block of executeTask adds event_code and event_total_time.
 */
package com.fensavio.transceiver.transceivertool.command.detectnet;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.SensitiveInfoMaganer;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBoceTask extends TNetCommandTask {
    /**
     * data中关键参数初始化
     */
    private String methodParam = "";
    private String md5Param = "";
    private String urlParam = "";
    private String headInfoParam = "";
    private String extraInfoParam = "";
    private String srcFileTotalParam = "";
    private String srcNwsInfoParam = "";
    private String sensitiveInfoParam = "";
    /**
     * rangeStartParam and rangeEndParam are inclusive byte offsets, each 0..200 after
     * checkParamValid; executeTask further requires end minus start to lie in 0..199, so a request
     * covers 1 to 200 bytes.
     */
    private int rangeStartParam = 0;
    private int rangeEndParam = 0;

    /**
     * msg is copied into a new map, so the defaults that checkParamValid writes into data do not
     * reach the caller's map; a null msg throws from putAll.
     */
    public HttpBoceTask(String name,long taskID, String type,HashMap<String,String> msg,String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;

        //task对应数据
        data = new HashMap<>();
        data.putAll(msg);

        //完善结果数据
        result = new HashMap<>();
        // Every reported key is pre-filled with "" so an early return still yields a complete
        // result, and so result.get("dst_httpcode") in executeTask is never null even when no
        // response code was read.
        result.put("taskScene",taskScene);
        result.put("taskid",String.valueOf(taskID));
        result.put("event_id",CosSigUtil.getUUID());
        result.put("event_type",name);
        result.put("client_addr","");
        result.put("network_type","");
        result.put("server_addr","");
        result.put("local_dns","");
        result.put("domain_url","");
        result.put("file_range","");
        result.put("method","");
        result.put("src_md5","");
        result.put("src_filesize","");
        result.put("src_filetotal","");
        result.put("src_nwsinfo","");
        result.put("dst_md5","");
        result.put("dst_filesize","");
        result.put("dst_location","");
        result.put("dst_filetotal","");
        result.put("dst_nwsinfo","");
        result.put("dns_resolve_time","");
        result.put("connect_time","");
        result.put("download_time","");
        result.put("dst_httpcode","");
        result.put("event_code","");
        result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        // Start time for event_total_time, which the finally block computes on every exit path.
        long startTimeStamp = System.currentTimeMillis();

        LogUtil.i("ENQSDK",
                String.format(Locale.getDefault(),
                        "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                        taskID,data.toString(),startTimeStamp));
        try {
            //任务执行的填充结果数据
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            // Reset to ""; only the request helpers fill in the resolved server address.
            result.put("server_addr", "");
            result.put("local_dns", TransceiverManager.getInstance().localDns4);
            result.put("domain_url",urlParam);
            // Example: rangeStart 0 and rangeEnd 99 give file_range "0-99" and src_filesize "100".
            result.put("file_range",String.format(Locale.getDefault(),"%d-%d",rangeStartParam,rangeEndParam));
            result.put("method",methodParam);
            result.put("src_md5",md5Param);
            // Computed before the range check below, so an invalid range still reports its size,
            // e.g. start 50 and end 10 give "-39".
            result.put("src_filesize",String.valueOf(rangeEndParam-rangeStartParam+1));
            result.put("src_filetotal",srcFileTotalParam);
            result.put("src_nwsinfo",srcNwsInfoParam);
            result.put("dst_md5","");
            result.put("dst_filesize","");
            result.put("dst_location","");
            result.put("dst_filetotal","");
            result.put("dst_nwsinfo","");
            // sensitiveInfo is split on commas, so "" becomes a single empty entry. Keys returned
            // by SensitiveInfoMaganer.getGdprInfo can replace same-named keys set above, while the
            // puts that follow take precedence over it.
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));
            result.put("dns_resolve_time", "");
            result.put("connect_time", "");
            result.put("download_time", "");
            result.put("client_addr",TransceiverManager.getInstance().localIp4);

            // Allows 1 to 200 bytes: start 0 and end 199 pass, while start 0 and end 200 fail even
            // though checkParamValid accepts each bound on its own.
            if((rangeEndParam - rangeStartParam) < 0 || (rangeEndParam - rangeStartParam) > 199) {
                LogUtil.e("ENQSDK",
                        String.format(Locale.getDefault(),
                                "TaskId=%d Failed: response range error",taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // generateHeaderMap never returns null; malformed JSON yields an empty map, so only
            // the Range header is then sent.
            HashMap<String,String> headerMap = generateHeaderMap(headInfoParam);

            // Stays "-1" unless the server answers 206 Partial Content. A 200 response with the
            // full body, or a failed request whose dst_httpcode is still "", leaves it unchanged.
            String dst_md5 = "-1";
            byte[] bytesBody = null;

            /**
             * 根据method具体方法做分
             */
            if (methodParam.compareToIgnoreCase("get") == 0) {
                //对方法为get的http进行GET测试
                bytesBody = getPartRange(urlParam,rangeStartParam,rangeEndParam,headerMap);
                if(result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
                    // Hashes the whole buffer at its requested length. If the stream ended before
                    // the buffer was full, the zero-filled tail is hashed too.
                    dst_md5 = CosSigUtil.md5(bytesBody);
                    bytesBody = null;
                }
            } else if(methodParam.compareToIgnoreCase("post") == 0) {
                //对方法为post的http进行POST测试
                bytesBody = postPartRange(urlParam,rangeStartParam,rangeEndParam,headerMap,extraInfoParam);
                // As in the GET branch, only a 206 response is hashed.
                if(result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
                    dst_md5 = CosSigUtil.md5(bytesBody);
                    bytesBody = null;
                }
            } else {
                LogUtil.e("ENQSDK",
                        String.format(Locale.getDefault(),
                                "TaskId=%d Failed: unsupport method",taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }
            result.put("dst_md5",dst_md5);
            // Read again after the request, so network_type reflects the access type at the end of
            // the probe.
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Only exceptions thrown outside the two helpers reach here, because each helper
            // catches its own; they mark the task failed with the unknown-error code.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("ENQSDK",
                    String.format(Locale.getDefault(),
                            "TaskId=%d Fail:%s", taskID, e.toString()));
        }
        finally {
            LogUtil.i("ENQSDK",
                    String.format(Locale.getDefault(),
                            "TaskId=%d End! ", taskID));
            // Runs on every exit path, including the early returns for a bad range or method.
            // errorCode may already have been set by getPartRange or postPartRange on a network
            // failure even when status is DONE.
            result.put("event_code",String.valueOf(errorCode));
            long endTimeStamp = System.currentTimeMillis();
            // Milliseconds for the whole task, including the early returns.
            result.put("event_total_time",String.valueOf(endTimeStamp - startTimeStamp));
        }
    }

    @Override
    public boolean checkParamValid() {
        if(data == null) {
            return false;
        }

        // Only the presence of "type" is required; its value is not read here.
        if(!data.containsKey("type")) {
            return false;
        }

        // Only a length of at least 2 is checked here. Whether the method is GET or POST is
        // decided in executeTask, so "put" passes here and fails there.
        if(!data.containsKey("method") || data.get("method") == null
                || data.get("method").length() < 2) {
            return false;
        }
        methodParam = data.get("method");

        // The md5 value must be exactly 32 characters; its characters are not checked.
        if(!data.containsKey("md5") ||
                data.get("md5") == null
                || data.get("md5").length() != 32) {
            return false;
        }
        md5Param = data.get("md5");

        if(!data.containsKey("url") ||
                data.get("url") == null
                || data.get("url").length() < 1
                || (!data.get("url").toLowerCase().startsWith("http://")
                && !data.get("url").toLowerCase().startsWith("https://"))) {
            return false;
        }
        urlParam = data.get("url");

        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
            // value, which the catch turns into false.
            int rangeStart = Integer.parseInt(data.get("rangeStart"));
            if(rangeStart > 200 || rangeStart < 0) {
                return false;
            }
            rangeStartParam = rangeStart;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            int rangeEnd = Integer.parseInt(data.get("rangeEnd"));
            if(rangeEnd > 200 || rangeEnd < 0) {
                return false;
            }
            rangeEndParam = rangeEnd;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // headInfo is required, but its value may be null or non-JSON. A null is taken as "", so
        // generateHeaderMap then logs the parse error and yields no headers.
        if(!data.containsKey("headInfo")) {
            return false;
        }
        headInfoParam = data.get("headInfo") == null ? "" : data.get("headInfo");

        // A missing key is written back as "", but a key that is present with a null value is kept
        // as null.
        if(!data.containsKey("extraInfo")) {
            data.put("extraInfo","");
        }
        extraInfoParam = data.get("extraInfo");

        if(!data.containsKey("srcFileTotal")) {
            data.put("srcFileTotal","");
        }
        srcFileTotalParam = data.get("srcFileTotal");

        if(!data.containsKey("srcNwsInfo")) {
            data.put("srcNwsInfo","");
        }
        srcNwsInfoParam = data.get("srcNwsInfo");

        // Unlike the three keys above, sensitiveInfo is also defaulted when its value is null,
        // because executeTask calls split on it.
        if(!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo","");
        }
        sensitiveInfoParam = data.get("sensitiveInfo");

        return true;
    }

    /**
     * Turns a JSON object string into header name/value pairs and skips keys whose value is JSON
     * null. A JSONException from parsing or reading a value is logged, and the entries collected
     * before it are returned.
     */
    private HashMap<String,String> generateHeaderMap(String headerStr) {
        HashMap<String,String> map = new HashMap<>();
        try {
            JSONObject headerObj = new JSONObject(headerStr);

            Iterator<String> it = headerObj.keys();
            while (it.hasNext()){
                String key = it.next();
                if(!headerObj.isNull(key)) {
                    map.put(key,headerObj.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("ENQSDK",e.toString());
        }
        return map;
    }

    /**
     * Sends a GET with a Range header and reads up to the buffer length from the body. The buffer
     * is always returned; it holds zeros wherever nothing was read, including after a failure, so
     * executeTask decides on the response code alone whether to hash it.
     */
    private byte[] getPartRange(String url,int start,int end,HashMap<String,String> headerMap) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        // Inclusive range length capped at 200, e.g. start 10 and end 59 give 50 bytes; the range
        // check in executeTask already keeps it within the cap.
        int rangeLen = (end - start + 1) > 200 ? 200 : (end - start + 1);
        byte[] bytesRet = new byte[rangeLen];
        try {
            URL httpUrl = new URL(url);
            long startTimeStamp = System.currentTimeMillis();
            InetAddress netResolveInfo = InetAddress.getByName(httpUrl.getHost());
            LogUtil.v("ENQSDK",netResolveInfo.toString());
            // DNS time covers only this lookup of the URL host, before the connection is opened.
            result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis() - startTimeStamp));

            conn = (HttpURLConnection) httpUrl.openConnection();

            // Connect timeout 1 s and read timeout 3 s; the POST path uses 1 s for both.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(3000);

            //设置header信息
            for (String key : headerMap.keySet()) {
                conn.setRequestProperty(key,headerMap.get(key));
            }

            //添加range区域请求
            conn.setRequestProperty("Range",String.format(Locale.getDefault(),"bytes=%d-%d",start,end));

            InetAddress inetAddress = InetAddress.getByName(conn.getURL().getHost());
            result.put("server_addr",inetAddress.getHostAddress());
            //更新clientip中是否为V6
            if(inetAddress.getHostAddress().contains(":")) {
                result.put("client_addr",TransceiverManager.getInstance().localIp6);
            } else {
                result.put("client_addr",TransceiverManager.getInstance().localIp4);
            }

            startTimeStamp = System.currentTimeMillis();
            conn.connect();
            result.put("connect_time",String.valueOf(System.currentTimeMillis() - startTimeStamp));

            startTimeStamp = System.currentTimeMillis();
            LogUtil.v("ENQSDK",String.valueOf(startTimeStamp));
            // getContentLength returns -1 when the length is unknown. It also sends the request
            // and reads the response headers, so download_time includes the wait for the server's
            // reply.
            int size = conn.getContentLength();
            result.put("dst_filesize",String.valueOf(size));
            result.put("dst_location",conn.getURL().toExternalForm());
            result.put("dst_httpcode",String.valueOf(conn.getResponseCode()));

            //可选字段
            if(conn.getHeaderFields().containsKey("content-range")) {
                result.put("dst_filetotal",String.valueOf(conn.getHeaderField("content-range")));
            }

            if(conn.getHeaderFields().containsKey("x-nws-log-uuid")) {
                result.put("dst_nwsinfo",String.valueOf(conn.getHeaderField("x-nws-log-uuid")));
            }

            // For an error status such as 404, HttpURLConnection throws here, so errorCode is set
            // although dst_httpcode was already recorded.
            inputStream = new BufferedInputStream(conn.getInputStream());
            //读取最大200个字节
            int len = 0, n;
            // Reads until the buffer is full or read returns -1 or 0. For a 100-byte buffer, reads
            // of 60 and 40 bytes give len 100 and stop; any bytes the server sends past the buffer
            // are left unread.
            while (len < bytesRet.length && (n = inputStream.read(bytesRet, len, bytesRet.length - len)) > 0) {
                len += n;
            }

            LogUtil.v("ENQSDK",String.valueOf(len));
            result.put("download_time",String.valueOf(System.currentTimeMillis() - startTimeStamp));
            inputStream.close();
        } catch (Exception e) {
            LogUtil.e("ENQSDK",e.toString());
            // A network failure is flagged in errorCode, here and in postPartRange alike.
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            // Cleanup runs on success and failure alike; an error while closing or disconnecting
            // is only printed and does not change errorCode.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return bytesRet;
    }

    /**
     * Sends extraMsg as a POST body together with a Range header and reads the reply like
     * getPartRange. Unlike GET, this path leaves client_addr at the IPv4 value set by executeTask
     * and does not record content-range or x-nws-log-uuid.
     */
    private byte[] postPartRange(String url,int start,int end,HashMap<String,String> headerMap,String extraMsg) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        int rangeLen = (end - start + 1) > 200 ? 200 : (end - start + 1);
        byte[] bytesRet = new byte[rangeLen];
        try {
            URL httpUrl = new URL(url);

            long startTimeStamp = System.currentTimeMillis();
            InetAddress netResolveInfo = InetAddress.getByName(httpUrl.getHost());
            LogUtil.v("ENQSDK",netResolveInfo.toString());
            result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis() - startTimeStamp));

            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);

            //设置header信息
            for (String key : headerMap.keySet()) {
                conn.setRequestProperty(key,headerMap.get(key));
            }

            conn.setRequestProperty("Range",String.format(Locale.getDefault(),"bytes=%d-%d",start,end));
            // HttpURLConnection accepts these request settings only before connect(), so they come
            // before the connect call below.
            conn.setRequestMethod("POST");       // 设置以Post方式提交数据
            conn.setDoOutput(true);        // 打开写入属性
            conn.setDoInput(true);        // 打开读取属性
            conn.setUseCaches(false);        // Post方式不能使用缓存
            startTimeStamp = System.currentTimeMillis();
            conn.connect();
            result.put("connect_time",String.valueOf(System.currentTimeMillis() - startTimeStamp));

            startTimeStamp = System.currentTimeMillis();
            LogUtil.v("ENQSDK",String.valueOf(startTimeStamp));
            // The body is written after connect() and before any response is read; getBytes
            // encodes extraMsg with the platform default charset.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 将要上传的内容写入流中
            out.write((extraMsg).getBytes());
            // 刷新、关闭
            out.flush();
            out.close();

            // As in GET, a length of -1 means the response did not state one.
            int size = conn.getContentLength();
            result.put("dst_filesize",String.valueOf(size));
            result.put("dst_location",conn.getURL().toExternalForm());
            result.put("dst_httpcode",String.valueOf(conn.getResponseCode()));

            inputStream = new BufferedInputStream(conn.getInputStream());
            //读取最大200个字节
            int len = 0, n;
            while (len < bytesRet.length && (n = inputStream.read(bytesRet, len, bytesRet.length - len)) > 0) {
                len += n;
            }
            LogUtil.v("ENQSDK",String.valueOf(len));

            inputStream.close();

            // Here download_time spans writing the body, waiting for the reply and reading the
            // range, since its start time was taken before the write.
            result.put("download_time",String.valueOf(System.currentTimeMillis() - startTimeStamp));

            InetAddress inetAddress = InetAddress.getByName(conn.getURL().getHost());
            // POST records the numeric address, as GET does. It is done after the download, so a
            // failed request leaves server_addr as "".
            result.put("server_addr",inetAddress.getHostAddress());

        } catch (Exception e) {
            LogUtil.e("ENQSDK",e.toString());
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Returned even after a failure; the zero-filled buffer is hashed only if a 206 code was
        // recorded.
        return bytesRet;
    }
}
