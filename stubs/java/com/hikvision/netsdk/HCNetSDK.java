// Stand-in for Hikvision's HCNetSDK (a camera device, not available here). A login asks the device at
// ip:port through the open path /api/device/login, which the back-end stand-in answers from its stored
// cameras: the right account and password log in, with the camera's channel; a wrong password fails
// with PASSWORD_ERROR, and an address where no such device answers with NETWORK_FAIL_CONNECT. Live
// view and playback (by a time window that has begun, seekable by starting again) paint a plain
// picture on the given surface; no video is decoded.
package com.hikvision.netsdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HCNetSDK {

    private static final int NOERROR = 0;
    private static final int PASSWORD_ERROR = 1;
    private static final int NOT_INIT = 3;
    private static final int CHANNEL_ERROR = 4;
    private static final int NETWORK_FAIL_CONNECT = 7;
    private static final int PARAMETER_ERROR = 17;
    private static final int USER_NOT_EXIST = 47;

    /** The colour of the plain picture a play paints. */
    private static final int PICTURE = Color.rgb(46, 74, 98);

    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private volatile boolean initialized;
    private volatile int lastError = NOERROR;
    private int nextId;
    /** The channel count of each logged-in user id, and the user id of each play handle. */
    private final Map<Integer, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> plays = new ConcurrentHashMap<>();

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean NET_DVR_Init() {
        initialized = true;
        lastError = NOERROR;
        return true;
    }

    public boolean NET_DVR_Cleanup() {
        if (!initialized) {
            lastError = NOT_INIT;
            return false;
        }
        initialized = false;
        lastError = NOERROR;
        return true;
    }

    /** No log is written by the stand-in. */
    public boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDel) {
        return ready();
    }

    /** Returns a user id, or -1 with the reason in NET_DVR_GetLastError. */
    public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!ready()) {
            return -1;
        }
        JSONObject reply;
        try {
            reply = ask("http://" + ip + ":" + port + "/api/device/login", "ipNumber", ip, "portNumber", String.valueOf(port),
                    "accountNumber", user, "password", password);
        } catch (Exception e) {
            lastError = NETWORK_FAIL_CONNECT;
            return -1;
        }
        if (!reply.getBooleanValue("success")) {
            lastError = "PASSWORD_ERROR".equals(reply.getString("message")) ? PASSWORD_ERROR : NETWORK_FAIL_CONNECT;
            return -1;
        }
        int channels = Integer.parseInt(reply.getJSONObject("data").getString("channelNumber"));
        deviceInfo.byStartDChan = 1;
        deviceInfo.byIPChanNum = (byte) channels;
        synchronized (this) {
            sessions.put(nextId, channels);
            return nextId++;
        }
    }

    public boolean NET_DVR_Logout_V30(int userId) {
        return ready() && known(sessions.remove(userId) != null);
    }

    public int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo, Object realDataCallBack) {
        if (!channel(userId, previewInfo.lChannel)) {
            return -1;
        }
        paint(previewInfo.hHwnd, null);
        return newPlay(userId);
    }

    public boolean NET_DVR_StopRealPlay(int realHandle) {
        return ready() && known(plays.remove(realHandle) != null);
    }

    /** Plays the recording from the begin time to the end time; the window must have begun. */
    public int NET_DVR_PlayBackByTime_V40(int userId, NET_DVR_VOD_PARA vodPara) {
        if (!channel(userId, vodPara.struIDInfo.dwChannel)) {
            return -1;
        }
        long begin = millis(vodPara.struBeginTime);
        if (begin >= millis(vodPara.struEndTime) || begin > System.currentTimeMillis()) {
            lastError = PARAMETER_ERROR;
            return -1;
        }
        paint(null, vodPara.hWnd);
        return newPlay(userId);
    }

    /** Control code 1 starts the playback, which paints its picture. */
    public boolean NET_DVR_PlayBackControl_V40(int playHandle, int controlCode, byte[] inBuffer, int inLen, INT_PTR outBuffer) {
        return ready() && known(plays.containsKey(playHandle));
    }

    public boolean NET_DVR_StopPlayBack(int playHandle) {
        return ready() && known(plays.remove(playHandle) != null);
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    public String NET_DVR_GetErrorMsg(INT_PTR errorNo) {
        int code = errorNo == null ? lastError : errorNo.iValue;
        switch (code) {
            case NOERROR:
                return "没有错误";
            case PASSWORD_ERROR:
                return "用户名密码错误";
            case NOT_INIT:
                return "SDK未初始化";
            case CHANNEL_ERROR:
                return "通道号错误";
            case NETWORK_FAIL_CONNECT:
                return "连接设备失败，设备不在线或网络原因引起的连接超时";
            case PARAMETER_ERROR:
                return "参数错误";
            case USER_NOT_EXIST:
                return "用户不存在，注册的用户ID已注销或不可用";
            default:
                return "未知错误(" + code + ")";
        }
    }

    private boolean ready() {
        if (!initialized) {
            lastError = NOT_INIT;
            return false;
        }
        lastError = NOERROR;
        return true;
    }

    private boolean known(boolean known) {
        if (!known) {
            lastError = USER_NOT_EXIST;
        }
        return known;
    }

    /** Whether the user is logged in and the device has the channel. */
    private boolean channel(int userId, int channel) {
        if (!ready() || !known(sessions.containsKey(userId))) {
            return false;
        }
        if (channel < 1 || channel > sessions.get(userId)) {
            lastError = CHANNEL_ERROR;
            return false;
        }
        return true;
    }

    private synchronized int newPlay(int userId) {
        plays.put(nextId, userId);
        return nextId++;
    }

    private static long millis(NET_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis();
    }

    /** Paints the plain picture on the holder's or the surface's canvas, where one can be had. */
    private static void paint(SurfaceHolder holder, Surface surface) {
        try {
            Canvas canvas = holder != null ? holder.lockCanvas() : surface != null && surface.isValid() ? surface.lockCanvas(null) : null;
            if (canvas != null) {
                canvas.drawColor(PICTURE);
                if (holder != null) {
                    holder.unlockCanvasAndPost(canvas);
                } else {
                    surface.unlockCanvasAndPost(canvas);
                }
            }
        } catch (RuntimeException e) {
            // A surface that is gone shows nothing.
        }
    }

    /** Posts the form to the URL and returns the JSON reply. */
    private static JSONObject ask(String url, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1] == null ? "" : form[i + 1]);
        }
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            return JSON.parseObject(reply.body().string());
        }
    }
}
