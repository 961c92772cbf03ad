/*
 * Wraps one shared OkHttpClient for outbound HTTP, and initClient must run before any request
 * method. initClient gives the client a 5 s connect timeout, a 30 s read timeout and
 * configureSsl's socket factory and hostname check. sendGet and postJson block the caller's thread
 * and return whether the status was 200–299. uploadLogFile sends files as a multipart form
 * asynchronously and deletes them after a successful response. The hostname check accepts a host
 * when OkHttp's standard verifier passes, or when the host is listed in trustedHosts.
 */
package com.zallarix.e.c.net;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Http帮助类（使用支持https的okhttp框架实现）入口文件，提供http的get、post请求与文件上传。
 */
public class OkHttpUtil {
    /**
     * Stays null until initClient runs, and every request method dereferences it directly.
     */
    private static OkHttpClient client = null;

    public static void initClient(Context context) {
        // Only the first call builds the client, and later calls leave it as it is.
        if (client == null) {
            // The default client serves only as a template for newBuilder, and the rebuilt client
            // replaces it.
            client = new OkHttpClient();
            /**为client添加证书验证功能*/
            OkHttpClient.Builder build = client.newBuilder();
            build.connectTimeout(5000L, TimeUnit.MILLISECONDS);
            build.readTimeout(30000L, TimeUnit.MILLISECONDS);
            configureSsl(build);
            client = build.build();
        }
    }

    private static ConnectionPool connectionPool = null;

    /**此方法为client添加https的证书校验功能，将SSLSocketFactory与自定义的HostnameVerifier设置到client上
     */
    public static void configureSsl(OkHttpClient.Builder build) {

        LogUtil.logDebug("initSelfSslFilter");

        SSLContext sc = null;
        try {
            // If no provider offers this protocol, the exception is logged and sc stays null.
            sc = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logDebug("NoSuchAlgorithmException "
                    + e.getMessage());
        }
        try {
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            LogUtil.logDebug("KeyManagementException" + e.getMessage());
        }

        // The verifier runs after the TLS handshake and decides whether the session's certificate
        // is acceptable for the requested host.
        build.sslSocketFactory(sc.getSocketFactory()).hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {

                // A null or empty hostname is rejected without consulting either check.
                if (!TextUtils.isEmpty(hostname)) {
                    boolean isTrust = OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    LogUtil.logDebug("okhttp verify default hostname:"
                            + hostname + " isTrust:" + isTrust);
                    if (isTrust) {
                        return true;
                    } else if (trustedHosts.contains(hostname)) {
                        LogUtil.logDebug("okhttp verify success in trustAbleIpSet hostname:"
                                + hostname);
                        return true;
                    } else {
                        LogUtil.logDebug("okhttp verify failed in trustAbleIpSet hostname:"
                                + hostname);
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A private set that starts empty and is consulted only by the hostname verifier.
     */
    private static HashSet<String> trustedHosts = new HashSet<String>();

    public static void uploadLogFile(String url, Map<String, String> params,
                                             File file) {
        // Wraps the single file in a list through an instance-initializer subclass and delegates,
        // so both overloads share one upload path.
        uploadLogFile(url, params, new ArrayList<File>() {{
            add(file);
        }});
    }

    /**传递文件使用post上传*/
    public static void uploadLogFile(String url, Map<String, String> params, final ArrayList<File> files) {

        // FORM type makes the body multipart/form-data, so the plain fields and the file parts
        // travel in one request.
        final MultipartBody.Builder build = new MultipartBody.Builder();
        build.setType(MultipartBody.FORM);

        // Each map entry becomes a text field, added before any file part.
        for (Map.Entry<String, String> param : params.entrySet()) {
            build.addFormDataPart(param.getKey(), param.getValue());
        }
        // Every file goes under the same field name with its own filename, and OkHttp streams its
        // bytes from disk when the body is written.
        for (final File file : files) {
            build.addFormDataPart("file"//本来是key，确定好为“file”即可
                    , file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream")
                            , file));
        }
        MultipartBody body = build.build();
        Request request = null;
        // Request.Builder.url throws IllegalArgumentException for a malformed URL, so request
        // stays null and nothing is sent.
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            LogUtil.logError("OkHttpUtil uploadLogFile Exception:"
                    + e.getMessage() + " url:" + url);
        }
        if(request != null){
            try {
                // enqueue returns at once and the callback runs on OkHttp's dispatcher thread, so
                // the caller never learns the outcome.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body and closes it, which releases the
                        // connection.
                        response.body().string();
                        if (response.isSuccessful()) {// 上传成功后删除本地文件
                            LogUtil.logDebug("LogUploader upload crash log success");
                            boolean result = true;
                            // Files are deleted only for a 200–299 status, and on any other status
                            // or an I/O failure they stay on disk.
                            for (File f : files) {
                                result = result & f.delete();
                            }
                        } else {
                            LogUtil.logError("LogUploader upload crash log fail");
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.logError("LogUploader.uploadLogFile upload crash log catchIOExp: "
                                + e.getMessage());
                    }
                });
            } catch (OutOfMemoryError e) {

            } catch (NoSuchElementException e) {
            }
        }

    }

    /**
     * Blocks until the response arrives, and returns false for a malformed URL, an I/O error or a
     * status outside 200–299.
     */
    public static boolean sendGet(String url) {

        Request request = null;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            LogUtil.logError("OkHttpUtil getByKey Exception:"
                    + e.getMessage() + " url:" + url);
        }
        boolean result = false;

        if(request != null){
            try {
                Response response = client.newCall(request).execute();
                result = response.isSuccessful();
                // Closing the response returns its connection to the pool, and the status was
                // already read into result.
                response.close();
            } catch (IOException e) {
                LogUtil.logError("OkHttpUtil getByKey Exception:"
                        + e.getMessage() + " url:" + url);
                e.printStackTrace();
            } catch (NoSuchElementException e) {
                LogUtil.logError("OkHttpUtil NoSuchElementException Url:" + url);
            }
        }
        return result;
    }

    /**post发送json数据到服务器*/
    public static boolean postJson(String url, String data) {
        boolean result = false;
        // A null or empty url or payload returns false without building any request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            return result;
        }
        try {
            MediaType type = MediaType.parse("application/json;charset=UTF-8");
            LogUtil.logNoop("postJson url =" + url + "; data =" + data);
            // The payload is sent as the raw request body, labelled as JSON in UTF-8.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(type, data)).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = true;
            } else {
                LogUtil.logError("OkHttpUtil, postJson, response fail, " + response.code());
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            LogUtil.logError("OkHttpUtil NoSuchElementException Url:" + url + ", portHost:" + data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static final byte[] DASH_DASH = { 45, 45 };
    private static final byte[] CRLF = { 13, 10 };
    private static final byte[] COLON_SPACE = { 58, 32 };
}
