/*
 * Static HTTP helpers that GET or POST a string body and treat a reply that does not parse as a
 * JSON object as a failure. The public get and post read CmswatConfig.dns. When it is true, they
 * try once with a timeout and, if that throws, retry once on a URL whose host is swapped for an
 * address from resources (getIp, getIpByCountry). When it is false, they make a single untimed
 * call and drop any error. The timed helpers open the connection through openConnection and read
 * the body only on HTTP 200. postJson stands apart, with a fixed timeout, no retry and no JSON
 * check.
 */
package com.mobile.fps.cmstrike.com.net.api;

import android.content.Context;

import com.mobile.fps.cmstrike.com.net.CmswatApi;
import com.mobile.fps.cmstrike.com.utils.CmswatConfig;
import com.mobile.fps.cmstrike.com.utils.ResUtil;
import com.nidong.cmswat.baseapi.utils.L;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NDBaseHttpUtils implements NDHttpConfig {

    public static class Http {

        /**
         * For country type EN or IR, a host starting with "api" maps to IP_API and any other host
         * maps to IP_ACCOUNT. Every other country type maps to IP_API. If ResUtil.getString
         * returns null, the switch on it throws NullPointerException.
         */
        public static String getIpByCountry(Context c,String host) {

            switch (ResUtil.getString(c, CmswatApi.APP_COUNTRY_TYPE)){
                case "EN":
                case "IR":
                    return host.startsWith("api")?ResUtil.getString(c, "IP_API"):ResUtil.getString(c, "IP_ACCOUNT");
                default:
                    return ResUtil.getString(c, "IP_API");
            }
        }

        /**
         * 不使用dns域名解析，直接通过ip访问
         */
        public static String getIp(Context context, String url) throws Exception {

            URL u = new URL(url);
            String host = u.getHost();
            String ipUrl = url.replaceFirst(host, getIpByCountry(context,host));
            L.d(" url="+url+"---ipurl="+ipUrl);
            return ipUrl;
        }


        public static String get(Context context, String url) {

            String result = null;
            boolean dns = CmswatConfig.dns(context);

            if (dns) { // 失败时改用ip地址重试一次
                try {
                    // First attempt waits 12 s. On any exception, including a non-JSON reply, the
                    // retry goes to the address URL with 15 s. If the retry also fails, its
                    // exception is dropped and null is returned.
                    result = get(context, url, 12 * 1000);
                } catch (Exception e) {
                    try {
                        L.d("http_get-retry_" + e.getMessage());
                        result = get(context, getIp(context, url), 15 * 1000);
                    } catch (Exception e1) {
                    }
                }
            } else {
                try {
                    // Timeout 0 means no JSON check throws, so a non-200 reply returns "" rather
                    // than null.
                    result = get(context, url, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * timeout is in milliseconds and applies to both connect and read. When timeout <= 0, the
         * connection keeps its default timeouts and the JSON check below never throws.
         */
        public static String get(Context context, String url, int timeout) throws Exception {

            String result = "";
            InputStream inStream = null;
            ByteArrayOutputStream outStream = null;
            HttpURLConnection conn = null;

            // If openConnection returns null, the next call on conn throws NullPointerException,
            // which the public get catches.
            conn = openConnection(url);
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }
            // On a non-200 code, result stays "", which fails the JSON check, so with timeout > 0
            // that case throws.
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                inStream = conn.getInputStream();
                outStream = new ByteArrayOutputStream();
                // 通过将流中的数据全部读出到ByteArrayOutputStream中，然后在转换成字符串返回
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies the stream in 1 KB chunks until read returns -1, then decodes the whole
                // body as UTF-8 whatever charset the server declares.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                    outStream.flush();
                }
                inStream.close();
                result = outStream.toString("utf-8");
            }
            L.d("ur=>" + url + "/result=>" + result);
            try {
                // Parsed only to validate the reply. A body such as "[1,2]" is valid JSON but not
                // an object, so with timeout > 0 it still counts as a failure.
                new JSONObject(result);
            } catch (Exception e) {
                if (timeout > 0) {
                    throw new Exception(" 返回的数据并非json，判断为请求失败");
                }
            }
            return result;
        }

        /**
         * Matching "https" ignores case. Both branches return the same connection object, and any
         * error from a malformed URL or from opening the connection yields null.
         */
        public static HttpURLConnection openConnection(String url) {
            try {
                URL realURL = new URL(url);
                HttpURLConnection conn;
                // 判断是否为https请求
                if (url.toLowerCase().startsWith("https")) {
                    conn = (HttpsURLConnection) realURL.openConnection();
                } else {
                    conn = (HttpURLConnection) realURL.openConnection();
                }
                return conn;
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        public static String post(Context context, String url, String param) {

            String result = null;
            boolean dns = CmswatConfig.dns(context);

            if (dns) { // 失败时，http链接改用ip地址重试一次
                try {
                    result = post(context, url, param, 12 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        L.d("http_post-retry_" + e.getMessage());
                        if (url.startsWith("http://"))
                            result = post(context, getIp(context, url), param, 12 * 1000);
                    } catch (Exception e1) {
                    }
                }
            } else {
                try {
                    // Untimed single attempt. Its exceptions are dropped, so the caller sees null
                    // on failure.
                    result = post(context, url, param, 0);
                } catch (Exception e) {
                }

            }
            return result;
        }


        private static String post(Context context, String url, String param, int timeout)
                throws Exception {

            // Stays null on a non-200 code; null then fails the JSON check, so with timeout > 0
            // that case throws.
            String result = null;

            // 打开和URL之间的连接
            HttpURLConnection conn = null;
            OutputStream outStream = null;

            // 判断是否为https请求
            conn = openConnection(url);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST"); // 设置请求方式
            if (timeout > 0) {
                conn.setConnectTimeout(timeout); // 设置连接超时时间
                conn.setReadTimeout(timeout); // 设置读取超时时间
            }

            // 设置通用的请求属性
            byte[] data = param.getBytes();
            // getBytes uses the platform default charset, so Content-length counts encoded bytes,
            // not characters.
            conn.setRequestProperty("Content-length", "" + data.length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

            // 获取URLConnection对象对应的输出流
            outStream = conn.getOutputStream();

            outStream.write(data);
            // The body is fully written and closed before getResponseCode, which is where the
            // request and reply are completed.
            outStream.close();

            // 从服务器端读取响应，需要用到getInputStream
            int code = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == code) {
                StringBuffer sb = new StringBuffer();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                while ((line = br.readLine()) != null) {
                    // readLine strips "\r\n" or "\n", and one "\n" is added per line. So "a\r\nb"
                    // becomes "a\nb\n", and an empty body gives "".
                    sb.append(line).append("\n");
                }
                br.close();
                result = sb.toString();
            }
            L.d("url=>" + url + "/param=>" + param + "/result=>" + result);

            try {
                new JSONObject(result);
            } catch (Exception e) {
                if (timeout > 0) {
                    throw new Exception(" 返回的数据并非json，判断为请求失败");
                }
            }
            return result;
        }


        public static String postJson(Context context, String url, String param) {

            String result = null;
            try {

                URL realURL = null;
                realURL = new URL(url);

                // 打开和URL之间的连接
                HttpsURLConnection conn = null;
                OutputStream outstream = null;

                int timeout = 12 * 1000;

                // The cast to HttpsURLConnection means a plain http URL throws ClassCastException
                // here, which the outer catch turns into a null result.
                conn = (HttpsURLConnection) realURL.openConnection();

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST"); // 设置请求方式
                if (timeout > 0) {
                    conn.setConnectTimeout(timeout); // 设置连接超时时间
                    conn.setReadTimeout(timeout); // 设置读取超时时间
                }
                // Redirects are not followed, so a 3xx reply is not 200 and leaves result null.
                conn.setInstanceFollowRedirects(false);
                // 设置通用的请求属性
                byte[] data = param.getBytes();
                conn.setRequestProperty("Content-length", "" + data.length);
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");

                // 获取URLConnection对象对应的输出流
                outstream = conn.getOutputStream();

                outstream.write(data);
                outstream.close();

                // 从服务器端读取响应，需要用到getInputStream
                int code = conn.getResponseCode();

                if (HttpURLConnection.HTTP_OK == code) {
                    StringBuffer sb = new StringBuffer();
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    result = sb.toString();
                }
                L.d("url=>" + url + "/param=>" + param + "/result=>" + result);
            } catch (Exception e) {
            }
            return result;

        }
    }

}
