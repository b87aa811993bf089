/*
 * Wraps HttpURLConnection for blocking GET, JSON POST, form POST and file PUT calls that share the
 * instance's connect and read timeouts. The three text calls send their body if they have one,
 * then pass the response stream to readStream, which joins the body into one string. On any
 * exception they log it and return null. putFile streams a local file as the request body and
 * returns the status code, or 0 on failure. Each call opens its own connection, so only the
 * timeouts carry over between calls.
 */
package com.fensavio.transceiver.transceivertool.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * Milliseconds, read when each request opens its connection, so a setter affects only later
     * calls; HttpURLConnection treats 0 as no limit.
     */
    private int mConnectTimeout = 3000;
    private int mReadTimeout = 3000;

    public void setmConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    public void setmReadTimeout(int mReadTimeout) {
        this.mReadTimeout = mReadTimeout;
    }

    /**
     * Returns the body as one string, or null on a malformed URL, a timeout or an error status,
     * since getInputStream throws for statuses of 400 and up.
     */
    public String get(String sUrl)
    {
        BufferedInputStream in = null;
        String result = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(sUrl).openConnection();
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);

            in = new BufferedInputStream(connection.getInputStream());
            result = readStream(in);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // Closed again here in case readStream threw before closing it; a second close
                    // does nothing.
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public String post(String sUrl,String sJson)
    {
        BufferedInputStream in = null;
        String result = null;
        try {
            URL url = new URL(sUrl);
            LogUtil.e("ENQSDK",String.format("url=%s",sUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // The body must be written and its stream closed before getInputStream, which sends
            // the request and waits for the reply.
            OutputStream stream = connection.getOutputStream();
            stream.write(sJson.getBytes());
            stream.flush();
            stream.close();

            in = new BufferedInputStream(connection.getInputStream());
            result = readStream(in);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("ENQSDK",e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same flow as post, but sParam must already be form-encoded, e.g. "a=1&b=2", and is sent as
     * is.
     */
    public String postForm(String sUrl,String sParam)
    {
        BufferedInputStream in = null;
        String result = null;
        try {
            URL url = new URL(sUrl);
            LogUtil.e("ENQSDK",String.format("url=%s",sUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            OutputStream stream = connection.getOutputStream();
            stream.write(sParam.getBytes());
            stream.flush();
            stream.close();

            in = new BufferedInputStream(connection.getInputStream());
            result = readStream(in);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("ENQSDK",e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Appends lines without separators, so line breaks are lost: "a\nb" comes back as "ab". It
     * also closes the given stream.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = buffer.readLine()) != null) {
            builder.append(line);
        }
        is.close();
        return builder.toString();
    }

    /**
     * Sends sSignature unchanged as the Authorization header. Returns the HTTP status, or 0 when
     * an exception came first, e.g. a missing file or a timeout.
     */
    public int putFile(String sUrl,String sSignature,String sLocalFile)
    {
        int responseCode = 0;
        HttpURLConnection conn = null;
        DataInputStream fis = null;
        try {
            URL url = new URL(sUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setDoOutput(true);// 允许输出
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Authorization", sSignature);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            File file = new File(sLocalFile);
            // 从文件读取数据至缓冲区
            fis = new DataInputStream(new FileInputStream(file));
            // Copies in 1024-byte chunks so the file is never held whole in memory; only the count
            // read is written, since the last read may be short.
            byte[] bufferOut = new byte[1024];
            int bytes = 0;
            // 每次读取文件，将读取的内容写入到输出流中
            while ((bytes = fis.read(bufferOut)) != -1) {
                out.write(bufferOut, 0, bytes);
            }
            fis.close();

            out.flush();
            out.close();

            // Unlike getInputStream, getResponseCode does not throw for error statuses, so a 403
            // or 500 is returned as is.
            responseCode = conn.getResponseCode();
            LogUtil.i("ENQSDK", "cos code:" + responseCode);

        } catch (Exception e) {
            LogUtil.e("ENQSDK", "ERROR:" + e.toString());
        } finally {
            // Closes again in case the copy threw before the close in the try block.
            if (fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }
}
