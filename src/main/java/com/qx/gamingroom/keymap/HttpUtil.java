/*
 * Wraps HTTP access for the app: an asynchronous GET that reports through an Android Handler, a
 * blocking JSON POST that returns an ApiResponse, an asynchronous download to a file path, and a
 * blocking HttpURLConnection download that follows 302 redirects. The OkHttp-based methods each
 * build a fresh client with 10-second connect and read timeouts. The asynchronous methods report
 * back as Handler messages whose what codes the caller supplies, so the caller's Handler decides
 * which thread sees them. postJson merges device details into every request body through
 * attachAppInfo before sending.
 */
package com.qx.gamingroom.keymap;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.model.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Puts the device-info JSON, extended with the model under mPhone, into jsonObject under
     * appInfo, replacing any existing appInfo. A null argument gets a new empty object, so the
     * result is never null. Each put is caught on its own, so a failure adding mPhone still lets
     * appInfo be attached.
     */
    private static JSONObject attachAppInfo(JSONObject jsonObject) {
        if(jsonObject == null) {
            jsonObject = new JSONObject();
        }
        JSONObject appInfo = MyApplication.getDeviceProfile().getDeviceInfoJson();

        try {
            appInfo.put("mPhone", MyApplication.getInstance().appConfig.getModel());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("appInfo", appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Enqueues the GET on OkHttp's dispatcher thread and returns at once. On a response of any
     * status, the body text wrapped in an ApiResponse goes out as msg.obj under what_success. A
     * transport failure sends what_failure with no obj.
     */
    public static void getAsync( final Handler handler, final String url, final int what_success, final int what_failure) {
        DebugLog.logInfo("-----http get url = " + url);
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS).build();

            Request request = new Request.Builder().get().url(url)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = what_failure;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ApiResponse returnContent = new ApiResponse(Objects.requireNonNull(response.body()).string());
                    Message msg = new Message();
                    msg.obj = returnContent;
                    msg.what = what_success;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = what_failure;
            handler.sendMessage(message);
        }
    }

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Blocks the calling thread, so it has to run off the Android main thread. It starts from an
     * empty ApiResponse, which comes back unchanged for a non-2xx status or any exception, so
     * callers always get a non-null object.
     */
    public static ApiResponse postJson(String url, JSONObject jsonObject) {
        ApiResponse returnContent = new ApiResponse();
        jsonObject = attachAppInfo(jsonObject);
        DebugLog.logInfo("-----http get url = " + url + "  = " + jsonObject.toString());
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS).build();

            Response response = client.newCall(new Request.Builder()
                    .post(RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString()))
                    .url(url)
                    .build()).execute();

            // Only 2xx bodies are read; other responses are closed here to release the connection.
            if (response.isSuccessful()) {
                returnContent = new ApiResponse(Objects.requireNonNull(response.body()).string());
                DebugLog.logInfo("-----http get url = " + url + "  ret = " + returnContent.toString());
            } else {
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnContent;
    }


    //文件的异步下载, 文件下载到指定的路径

    public static void downloadAsync(final Handler handler, final String url, final String filePath, final int what_success, final int what_failure,final int tag) {
        // Downloads on OkHttp's thread and sends what_success or what_failure with tag as msg.obj,
        // so one Handler can tell several concurrent downloads apart.
        DebugLog.logInfo("url = " + url + ":" + tag);
        // An empty or null url returns without sending either message.
        if (TextUtils.isEmpty(url)) {
            //the url is empty
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS).build();

        Request request = new Request.Builder().url(url).addHeader("Connection","close").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.obtainMessage(what_failure, tag).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // An error status such as 404 is a failed download: its body is not written.
                    if (!response.isSuccessful()) {
                        handler.obtainMessage(what_failure, tag).sendToTarget();
                        return;
                    }
                    // contentLength is -1 when the server sends no length; total is used only for
                    // the logged progress.
                    long total = response.body().contentLength();
                    File file = new File(filePath);
                    // Missing parent directories are created so the FileOutputStream can open the
                    // file.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // With total 8192 and sum 2048 after the first read, progress is 2048 /
                        // 8192 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //监听下载的进度
                        DebugLog.logInfo("download progress : " + progress);
                    }
                    // Success is reported only after the whole body is written and flushed. An
                    // exception mid-copy reports failure, and the partly written file stays on
                    // disk.
                    fos.flush();
                    //文件下载成功

                    handler.obtainMessage(what_success, tag).sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(what_failure, tag).sendToTarget();
                } finally {
                    // Each stream is closed in its own try, so a failing close of one does not
                    // skip the other.
                    try {
                        if(is != null)
                            is.close();
                    } catch (IOException ignored) { }
                    try {
                        if(fos != null)
                            fos.close();
                    } catch (IOException ignored) { }
                }
            }
        });
    }

    /**
     * Follows a 302 by recursing on its Location header. Only a final 200 returns a stream, which
     * the caller must close. Every other status, including other redirect codes such as 301, and
     * any IOException returns null.
     */
    public static InputStream openStream(String surl) {
        try {
            URL url = new URL(surl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if(conn.getResponseCode() == 302) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                return openStream(location);
            }
            else if(conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
            else {
                conn.disconnect();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes any existing out, then copies from openStream in 4096-byte chunks. Any failure,
     * including openStream returning null, ends in the catch with no signal to the caller. In that
     * case out may exist empty or partly written, so callers must inspect the file to learn the
     * outcome.
     */
    public static void downloadToFile(String surl, File out) {
        InputStream is = null;
        OutputStream os = null;
        try {
            if(out.exists()) {
                out.delete();
            }
            is = openStream(surl);
            os = new FileOutputStream(out);
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            // download failures are ignored silently
        } finally {
            try {
                if(is != null) is.close();
                if(os != null) os.close();
            }
            catch (IOException ignored) { }
        }
    }
}
