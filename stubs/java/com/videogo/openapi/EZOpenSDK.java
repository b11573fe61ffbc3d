// Stand-in for EZVIZ's open SDK (a camera cloud, not available here). The cloud is asked through the
// back-end stand-in's open path /api/device/login (system property ezopen.server, default this
// machine's stand-in), which knows the seeded cameras by serial number and verify code: a known device
// has one camera (its channel) with three qualities, and records half an hour from each full hour
// that has passed. An unknown device fails with DEVICE_NOT_EXIST, an unreachable cloud with
// DEVICE_OFFLINE.
package com.videogo.openapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZVideoQualityInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EZOpenSDK {

    static final int ERROR_DEVICE_OFFLINE = 400902;
    static final String DEVICE_OFFLINE_TEXT = "设备不在线";
    static final int ERROR_DEVICE_NOT_EXIST = 400901;
    static final int ERROR_VERIFY_CODE = 400036;
    static final int ERROR_CAMERA_NOT_EXIST = 400903;

    private static final String SERVER = System.getProperty("ezopen.server",
            "http://127.0.0.1:" + Integer.getInteger("backend.port", 18080));

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        int cameraNo = channel(deviceSerial, null);
        ArrayList<EZVideoQualityInfo> qualities = new ArrayList<>();
        qualities.add(new EZVideoQualityInfo("标清", 0));
        qualities.add(new EZVideoQualityInfo("均衡", 1));
        qualities.add(new EZVideoQualityInfo("高清", 2));
        return new EZDeviceInfo(new ArrayList<>(Collections.singletonList(new EZCameraInfo(cameraNo, 2, qualities))));
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        camera(deviceSerial, cameraNo, null);
        return true;
    }

    /** The recordings within the window: half an hour from each full hour, those already ended. */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        camera(deviceSerial, cameraNo, null);
        List<EZDeviceRecordFile> files = new ArrayList<>();
        Calendar hour = (Calendar) startTime.clone();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        for (; !hour.after(endTime); hour.add(Calendar.HOUR_OF_DAY, 1)) {
            Calendar stop = (Calendar) hour.clone();
            stop.add(Calendar.MINUTE, 30);
            if (!hour.before(startTime) && !stop.after(endTime) && stop.getTimeInMillis() <= System.currentTimeMillis()) {
                files.add(new EZDeviceRecordFile((Calendar) hour.clone(), stop));
            }
        }
        return files;
    }

    /** Checks the device has the camera, and the verify code when one is given. */
    static void camera(String deviceSerial, int cameraNo, String verifyCode) throws BaseException {
        if (channel(deviceSerial, verifyCode) != cameraNo) {
            throw new BaseException("通道不存在", ERROR_CAMERA_NOT_EXIST);
        }
    }

    /** The device's camera number, as the cloud knows it. */
    private static int channel(String deviceSerial, String verifyCode) throws BaseException {
        JSONObject reply;
        try {
            reply = ask(deviceSerial, verifyCode);
        } catch (Exception e) {
            throw new BaseException(DEVICE_OFFLINE_TEXT, ERROR_DEVICE_OFFLINE);
        }
        if (!reply.getBooleanValue("success")) {
            boolean wrongCode = "PASSWORD_ERROR".equals(reply.getString("message"));
            throw new BaseException(wrongCode ? "设备验证码错误" : "设备不存在", wrongCode ? ERROR_VERIFY_CODE : ERROR_DEVICE_NOT_EXIST);
        }
        return Integer.parseInt(reply.getJSONObject("data").getString("channelNumber"));
    }

    private static JSONObject ask(String deviceSerial, String verifyCode) throws IOException {
        FormBody.Builder body = new FormBody.Builder().add("serialNumber", deviceSerial == null ? "" : deviceSerial);
        if (verifyCode != null) {
            body.add("password", verifyCode);
        }
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(SERVER + "/api/device/login").post(body.build()).build()).execute()) {
            return JSON.parseObject(reply.body().string());
        }
    }
}
