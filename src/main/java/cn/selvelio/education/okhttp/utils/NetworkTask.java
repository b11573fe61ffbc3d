/*
 * Sends requests as asynchronous form POSTs through one shared OkHttp client. OkHttpApi turns the
 * params into form fields, adds token and userType headers from SPUtils, tags the call with its
 * URL and enqueues it. On OkHttp's worker thread the reply is parsed into an HttpRes or turned
 * into error text, and either result is posted to the main thread. cancelTag stops calls by URL.
 */
package cn.selvelio.education.okhttp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.utils.SPUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttp client for every server call: a form POST of the params, with the saved token and
 * role in the headers, tagged by its URL.
 */
public class NetworkTask {
    private static NetworkTask instance;
    /**
     * Every call shares this client, so cancelTag finds each of them in its dispatcher. A connect
     * longer than 15 s, or a read that waits longer than 30 s, ends in onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkTask getInstance() {
        if (instance == null) {
            instance = new NetworkTask();
        }
        return instance;
    }

    /**
     * params may be null, which sends an empty form. callback must be non-null because its context
     * is read before sending. The method returns at once.
     */
    public void OkHttpApi(String url, Map<String, ?> params, final FastJsonCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                Object v = e.getValue();
                if (v == null) {
                    continue;
                }
                // Strings, numbers and booleans are sent as their text, so 18 becomes 18 and true
                // becomes true. Any other value, such as a List of a and b, is sent as JSON text
                // like ["a","b"].
                body.add(e.getKey(), v instanceof CharSequence || v instanceof Number || v instanceof Boolean
                        ? String.valueOf(v) : JSON.toJSONString(v));
            }
        }
        Context context = callback.getContext() != null ? callback.getContext() : MyApplication.sContext;
        // Both headers are read at this point, so a token saved later applies only to later calls.
        // With nothing saved, both headers are sent as empty strings.
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .header("token", (String) SPUtils.get(context, "token", ""))
                .header("userType", (String) SPUtils.get(context, "userType", ""))
                .post(body.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call stopped by cancelTag arrives here canceled and gets no callback at all.
                if (!call.isCanceled()) {
                    postError(callback, "网络连接失败，请检查网络");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final HttpRes res;
                try {
                    if (!response.isSuccessful()) {
                        postError(callback, "服务器错误(" + response.code() + ")");
                        return;
                    }
                    JSONObject json = JSON.parseObject(response.body().string());
                    res = new HttpRes();
                    // A missing success key reads as false. A data value that is an object or
                    // array becomes its JSON text.
                    res.setSuccess(json.getBooleanValue("success"));
                    res.setMessage(json.getString("message"));
                    res.setData(json.getString("data"));
                } catch (Exception e) {
                    postError(callback, "数据解析失败");
                    return;
                } finally {
                    // Runs on every path, including both early returns, so the response is closed.
                    response.close();
                }
                // A reply with success false still arrives here, not in onError, so callers must
                // check isSuccess.
                handler.post(() -> callback.onResponse(res));
            }
        });
    }

    /** Cancels the calls still running for this URL. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void postError(final FastJsonCallback callback, final String message) {
        handler.post(() -> callback.onError(message));
    }
}
