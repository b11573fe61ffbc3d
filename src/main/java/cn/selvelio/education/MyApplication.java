/*
 * Holds the process-wide Context, sets up the image preview loader with a Glide-based loader at
 * startup, and answers integer "positions" of the logged-in user by kind. The five public position
 * getters all go through getPosition, which answers from the cached JSON object when it is set and
 * otherwise asks the server and caches the parsed reply. resetUserPosition drops that cache so the
 * next request goes to the server again. clearUserInfo removes the login keys from the
 * "share_data_edu" preferences but leaves the position cache alone. Callers receive -1 when the
 * request fails or the reply is unsuccessful or empty.
 */
package cn.selvelio.education;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.previewlibrary.ZoomMediaLoader;

import java.util.HashMap;
import java.util.Map;

import cn.selvelio.education.common.Api;
import cn.selvelio.education.impl.GlideImageLoader;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.SPUtils;

/**
 * Application: keeps the context, sets up the preview loader, and caches the logged-in user's
 * positions, which the server reports once per login.
 */
public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so it is null for any code that reads it before the Application has
     * been created.
     */
    public static Context sContext;
    /** Positions of the logged-in user by kind, null until the server has answered. */
    private JSONObject positions;

    /**
     * Gets the value stored under the requested kind, or -1 when the server could not supply it.
     */
    public interface UserPositionCallback {
        void onGetUserPosition(int position);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        ZoomMediaLoader.getInstance().init(new GlideImageLoader());
    }

    public static boolean isTeacher(Context context) {
        // Calling equals on the literal means a missing or null stored value gives false instead
        // of throwing; the default "" also reads as not a teacher.
        return "TEACHER".equals(SPUtils.get(context, "userType", ""));
    }

    /** Food safety: 0 staff, 1 canteen owner, 2 food-safety admin. */
    public void getUserPosition(Context context, UserPositionCallback callback) {
        getPosition(context, "userPosition", callback);
    }

    /** 1 for a school admin. */
    public void getTeacherAdminPosition(Context context, UserPositionCallback callback) {
        getPosition(context, "teacherAdminPosition", callback);
    }

    /** 1 for the personal and electricity safety officer. */
    public void getRenShenAnQuanPosition(Context context, UserPositionCallback callback) {
        getPosition(context, "renShenAnQuanPosition", callback);
    }

    /** 1 for the hazard-prevention officer. */
    public void getShuangChongYuFangPosition(Context context, UserPositionCallback callback) {
        getPosition(context, "shuangChongYuFangPosition", callback);
    }

    /** 1 for a counsellor. */
    public void getXinLiShuDaoPosition(Context context, UserPositionCallback callback) {
        getPosition(context, "xinLiShuDaoPosition", callback);
    }

    public void resetUserPosition() {
        // After this, the next getPosition call queries the server again; without it, values from
        // an earlier login stay in the cache.
        positions = null;
    }

    public void clearUserInfo() {
        // Only the listed keys are removed, and other entries in the same file stay. apply()
        // writes in the background, so a read straight after may briefly see the old values.
        android.content.SharedPreferences.Editor editor = getSharedPreferences("share_data_edu", MODE_PRIVATE).edit();
        for (String key : new String[]{"userType", "userType_double", "userId", "cuserId", "userCode",
                "telephone", "status", "token", "username", "loginAvatar", "auditor_id"}) {
            editor.remove(key);
        }
        editor.apply();
    }

    private void getPosition(Context context, final String kind, final UserPositionCallback callback) {
        // On a cache hit the callback runs at once, before this method returns. On a miss it runs
        // later from the network callback, so callers must not assume either timing.
        if (positions != null) {
            // getIntValue gives 0 for a key the cached object lacks, so an unknown kind reads as
            // 0, not -1.
            callback.onGetUserPosition(positions.getIntValue(kind));
            return;
        }
        String url = Api.getApi("/sysUser/findUserPosition");
        // The request is sent with an empty parameter map.
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {
            @Override
            public void onError(String errorMsg) {
                callback.onGetUserPosition(-1);
            }

            @Override
            public void onResponse(HttpRes resp) {
                // Nothing is cached on failure, so positions stays null and the next call retries.
                // If two calls miss before a reply arrives, both go to the server and the later
                // reply replaces the cache.
                if (resp.isSuccess() && resp.getData() != null) {
                    // The whole reply object becomes the cache, so one fetch answers every kind
                    // afterwards.
                    positions = JSON.parseObject(resp.getData());
                    callback.onGetUserPosition(positions.getIntValue(kind));
                } else {
                    callback.onGetUserPosition(-1);
                }
            }
        });
    }
}
