package cn.selvelio.education.okhttp.callback;

import android.content.Context;

import java.util.Map;

import cn.selvelio.education.okhttp.HttpRes;

/**
 * Callback of one request: the reply parsed into HttpRes, or a readable error. Both run on the
 * main thread. The context supplies the saved login that goes with the request.
 */
public abstract class FastJsonCallback {
    private final Context context;
    private final String url;
    private final Map<String, ?> params;

    public FastJsonCallback(Context context, String url, Map<String, ?> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, ?> getParams() {
        return params;
    }

    public abstract void onError(String errorMsg);

    public abstract void onResponse(HttpRes resp);
}
