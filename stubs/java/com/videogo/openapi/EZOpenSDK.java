// Stand-in for EZVIZ's open SDK (a camera cloud, not available here): no device can be reached, so the
// device calls fail with a device-offline error; players are made but never get video.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;
import java.util.List;

public class EZOpenSDK {

    static final int ERROR_DEVICE_OFFLINE = 400902;
    static final String DEVICE_OFFLINE_TEXT = "设备不在线";

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        throw offline();
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        throw offline();
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        throw offline();
    }

    private static BaseException offline() {
        return new BaseException(DEVICE_OFFLINE_TEXT, ERROR_DEVICE_OFFLINE);
    }
}
