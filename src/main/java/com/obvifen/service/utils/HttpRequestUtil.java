/*
 * Sends HTTP requests through HttpURLConnection and gzip-compresses or decompresses bytes.
 * doRequest posts a URL-encoded form, retries on any failure and rethrows a wrapped Exception
 * after the last attempt. baseHttpRequest, reached through sendGet and sendPost, never throws and
 * answers null on failure. httpPostWithRetry retries only on socket timeouts. Every request path
 * reads the reply line by line and joins the lines without separators, so line breaks in the body
 * are lost.
 */
package com.obvifen.service.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 网络请求工具类
 */
public class HttpRequestUtil {

    /**
     * Class name used as the tag for most log lines here; doRequest also logs under literal tags.
     */
    private static String TAG = HttpRequestUtil.class.getName();

    /**
     * 发起Http请求
     * @param url 地址
     * @param params  请求参数
     * @return
     */
    public static String doRequest(String url, Map<String, String> params) throws Exception {
        // 默认只请求1次
        return doRequest(url,params,1);
    }

    /**
     * 发起Http请求 ,(POST方式请求)
     * <p>
     * 需要使用同步线程来调用发起该方法
     *
     * @param url 地址
     * @param params  请求参数
     * @param retry   请求尝试次数
     * @return
     */
    public static String doRequest(String url, Map<String, String> params, int retry) throws Exception {
        // Declared outside the loop so finally can disconnect whichever connection the current
        // attempt opened.
        HttpURLConnection urlConn = null;
        String jsonResult = null;
        // totalTries minus retry gives the current attempt number for logging. With retry 3,
        // attempts 1 and 2 log and loop, and a failure on attempt 3 is rethrown; a retry of 0 or 1
        // still makes exactly one attempt.
        int totalTries = retry;
        do {
            // Decremented before the attempt so the catch block sees how many attempts remain
            // after this one.
            --retry;
            try {
                URL wsurl = new URL(url);
                urlConn = (HttpURLConnection) wsurl.openConnection();

                // 连接超时
                urlConn.setConnectTimeout(30000);
                // 读取超时
                urlConn.setReadTimeout(30000);

                // 设置是否从HttpUrlConnection读入，默认true
                urlConn.setDoInput(true);
                // 设置是否从HttpUrlConnection写出，默认false
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");
                // Matches the key=value&key=value body built below.
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                StringBuffer sb = new StringBuffer();
                // A null params map throws here inside the try and is retried like a network
                // failure.
                for(Map.Entry<String,String> items:params.entrySet()){
                    // Entries with a null key or value are skipped, because URLEncoder.encode
                    // cannot take null.
                    if (items.getKey() == null || items.getValue() == null ) {
                        Log.e("HttpReq","contains null key-value ");
                        continue;
                    }
                    sb.append(URLEncoder.encode(items.getKey(),"UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(items.getValue(),"UTF-8"));
                    // Each pair ends with '&' and the last one is removed after the loop; {a=1,
                    // b="x y"} gives "a=1&b=x+y".
                    sb.append("&");
                }
                // Guarded so an empty map, or one holding only null entries, sends an empty body
                // instead of failing on deleteCharAt(-1).
                if(sb.length()>0) sb.deleteCharAt(sb.length()-1);
                Log.e(TAG, sb.toString());
                // getBytes() uses the default charset, but URL-encoded text is pure ASCII, so the
                // bytes do not depend on it.
                byte[] bytes = sb.toString().getBytes();// 把参数转换为字节数组
                OutputStream out = urlConn.getOutputStream();// 输出流，用来发送请求
                out.write(bytes);// 把字节数组的参数写入到输出流
                out.flush();
                out.close();
                // getResponseCode sends the request and waits for the status line.
                int statusCode = urlConn.getResponseCode();
                Log.e(TAG, "statusCode: " + statusCode);
                // Any status other than 200, even another 2xx, counts as a failure and goes
                // through the retry path below.
                if (statusCode != 200) {
                    throw new Exception("Error occur when try to visit the url:" + wsurl.getPath() + " using HttpURLConnection");
                }
                // 获取相应的数据
                InputStream in = urlConn.getInputStream();// 输入流，用来接收返回的信息
                // Decoded as UTF-8 whatever charset the server declares.
                BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuffer sbs = new StringBuffer();
                String line;
                while ((line = buffer.readLine()) != null) {
                    sbs.append(line);
                }
                jsonResult = sbs.toString();
                buffer.close();
                in.close();

                Log.i("Static HttpConnect Error", "TryNume:" + (totalTries - retry)  + ";Success");
                // Leaves the loop at once; finally still disconnects.
                break;

             /*
               给上层提供统一异常
              */
            } catch (Exception e) {
               // Failures are only logged while attempts remain. The last one is rethrown as a
               // plain Exception whose message holds the cause's text, not the cause object.
               if(retry > 0){
                   Log.e("Static HttpConnect Error", "TryNume:" + (totalTries - retry) + ";Error occur execute HttpRemoteProxy.performImpl(), the caused by " + e);
               }else{
                    throw new Exception("Error occur execute HttpRemoteProxy.performImpl(), the caused by " + e);
                }
            } finally {
                // Runs after every attempt, so each retry opens a fresh connection.
                if (urlConn!=null)urlConn.disconnect();
            }
        } while (retry > 0);

        // Reached only through a successful attempt's break, because a failing last attempt
        // throws.
        return jsonResult;
    }


    // 把Stram中的数据转为String
    public String convertInputStreamToByteArray(InputStream is) {
        // A null stream yields null, as does any read failure below.
        if (is == null) return null;
        try {
            // is.available()有可能返回0，比如断网或没插sim卡返回就是0
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads 4 KB chunks until end of stream; the stream is not closed here, so the caller
            // keeps ownership.
            byte[] bytes = new byte[4096];
            int len = 0;
            // 先将输入流中的数据读到baos中，再一次性转换成String
            while ((len = is.read(bytes)) != -1)
                baos.write(bytes, 0, len);
            // Decoded with the platform default charset, unlike the UTF-8 used for HTTP replies.
            return new String(baos.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * 压缩
     **/
    public static byte[] compress(byte[] byteToCompress) throws Exception {
        // Wraps the array in memory streams and delegates to the stream overload; the returned
        // array holds the gzip bytes.
        ByteArrayInputStream in = new ByteArrayInputStream(byteToCompress);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This call closes out through the GZIP stream; closing a ByteArrayOutputStream has no
        // effect, so toByteArray still works.
        compress(in, out);
        byteToCompress = out.toByteArray();
        out.flush();
        out.close();
        in.close();
        return byteToCompress;
    }

    /**
     * 压缩
     *
     * @param in
     * @param out
     * @throws Exception
     */
    public static void compress(InputStream in, OutputStream out) throws Exception {
        // Wraps the caller's stream; closing gout below closes out as well.
        GZIPOutputStream gout = new GZIPOutputStream(out);
        byte[] buffer = new byte[1024];
        int offset = 0;
        while ((offset = in.read(buffer, 0, 1024)) != -1) {
            gout.write(buffer, 0, offset);
        }
        // finish writes the gzip trailer; the caller's input stream is left open.
        gout.finish();
        gout.close();
    }

    /**
     * 解压缩
     * @param in
     * @return
     */
    public static byte[] unzip(InputStream in) {
        // Null input yields null, and so does a stream that is not valid gzip, since the
        // IOException is caught below.
        if (in == null) return null;
        byte[] array = null;
        try {
            GZIPInputStream gin = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int offset = -1;
            // With a non-empty buffer GZIPInputStream returns -1 only at the end, so the whole
            // payload is read.
            while ((offset = gin.read(buffer)) > 0) {
                out.write(buffer, 0, offset);
            }
            Log.d(TAG, "Unzip -> done");
            // Closing gin also closes the caller's input stream.
            gin.close();
            out.close();
            array = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 发起http请求
     * @param data
     * @return
     */
    public static String baseHttpRequest(String url,String data,String method,int timeoutMills){
        // Declared outside the try so finally can close whatever was opened before a failure.
        HttpURLConnection connection = null;
        String currentRsp = "";
        BufferedReader bufferedReader = null;
        DataOutputStream wr = null;
        try {
            // A GET carries no body: its data goes in the query string.
            boolean isGet = "GET".equals(method);
            // For GET, data is appended after '&' if the url already has a query, else after '?':
            // "/p?x=1" with "y=2" gives "/p?x=1&y=2". Data is appended as given, so the caller
            // must encode it. A null data fails here or at getBytes, and the method then returns
            // null.
            URL requestUrl = new URL(isGet && !data.isEmpty() ? url + (url.contains("?") ? "&" : "?") + data : url);
            Log.d(TAG, String.format("Send to %s String:\n%s",url, data));
            // Content-Length is taken from these UTF-8 bytes, not from the string length.
            byte[] postData = data.getBytes("utf-8");
            connection = (HttpURLConnection) requestUrl.openConnection();
            // Only non-GET requests open an output stream, so a GET sends no body.
            connection.setDoOutput(!isGet);
            connection.setDoInput(true);
            // Only the connect timeout is set; reads use the connection's default.
            connection.setConnectTimeout(timeoutMills);
            // HttpURLConnection accepts only standard verbs; any other throws ProtocolException,
            // which the catch turns into null.
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Connection", "keep-alive");
            if (!isGet) connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            // Headers must be set before connect; the body is written after it.
            connection.connect();
            if (!isGet) {
                wr = new DataOutputStream(connection.getOutputStream());
                wr.write(postData, 0, postData.length);
                wr.flush();
            }

            // getInputStream throws for 4xx and 5xx statuses, so those end in the catch and yield
            // null, not an error body.
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            currentRsp = "";
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                currentRsp += line;
            }
            Log.i(TAG, String.format("method %s send to %s String:\n%s got return String : \n %s",method, url , data, currentRsp));
        } catch (Exception e) {
            Log.e(TAG, String.format("method %s send to %s String:\n%s \n got Exception : \n %s",method, url , data, e.getMessage()));
            e.printStackTrace();
            // A failure answers null, so that callers can tell it from an empty reply.
            currentRsp = null;
        }finally {
            // Each resource is closed only if it was created; an exception from one close skips
            // the later ones and is only logged.
            try {
                if (wr != null) {
                    wr.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.e(TAG,String.format("close io casue Exception : \n%s",e.getMessage()));
                e.printStackTrace();
            }
        }
        // An empty string means a successful empty reply; null means a failure.
        return currentRsp;
    }


    /**
     * data becomes the query string.
     */
    public static String sendGet(String url, String data,int timeoutMills){
        return baseHttpRequest(url, data, "GET", timeoutMills);
    }

    /**
     * data is sent as the request body.
     */
    public static String sendPost(String url, String data,int timeoutMills){
        return baseHttpRequest(url, data, "POST", timeoutMills);
    }
    /**
     * 请求数据，如果连接超时则立即重试，最多尝试maxtimes次
     *
     * @return 服务器返回的字符串数据
     * @throws Exception
     */
    public String httpPostWithRetry(String urls, String jsonStr, int maxtimes) throws Exception{
        // Starts empty, so a maxtimes below 1 returns "" without any request.
        String response = "";
        boolean succeeded = false;
        // The same 10 s connect timeout is used for every attempt.
        int connectTimeoutStep = 10000;
        // Only a SocketTimeoutException leads to another pass; any other exception leaves the
        // method at once.
        for (int i = 0; i < maxtimes; i++) {
            HttpURLConnection connection = null;
            response = "";
            boolean solvedException = false;
            try {
                URL url = new URL(urls );
                Log.i(TAG, String.format("Send to ComServer URL:%s \nString:\n%s",urls, jsonStr));
                // Sent as UTF-8; Content-Length uses the byte count.
                byte[] postData = jsonStr.getBytes("utf-8");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setConnectTimeout(connectTimeoutStep);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(postData, 0, postData.length);
                wr.flush();
                // Closing the output stream completes the body before the reply is read.
                wr.close();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                response = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }
                bufferedReader.close();
                Log.i(TAG, "Get Server response: \n" + response);

                succeeded = true;
                break;
            } catch (SocketTimeoutException e) {
                if (i < maxtimes - 1) {
                    Log.e("socketTimeerror", "网络超时, 正在重试...");
                    solvedException = true;
                } else {
                    Log.e("socketTimeerror", "网络异常, 访问失败" + urls);
                    throw e;
                }

            } finally {
                // Runs after every attempt, including the one that succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
                if (solvedException) continue;
            }
        }

        // The loop ends normally only after a success or when maxtimes is below 1, so response is
        // either the reply body or "".
        if (succeeded) {
            Log.i(TAG, "访问成功: " + response);
        }
        Log.e(TAG, urls+ "?" + jsonStr);
        Log.e(TAG, "status:" +
                response);
        return response;
    }
}
