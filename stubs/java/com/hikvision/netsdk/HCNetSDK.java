// Stand-in for Hikvision's HCNetSDK (a camera device, not available here). No device can be reached, so
// logins fail with a connection error and live view and playback have no session to run on.
package com.hikvision.netsdk;

public class HCNetSDK {

    private static final int NOERROR = 0;
    private static final int NOT_INIT = 3;
    private static final int NETWORK_FAIL_CONNECT = 7;
    private static final int USER_NOT_EXIST = 47;

    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private volatile boolean initialized;
    private volatile int lastError = NOERROR;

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

    /** Returns a user id, or -1 with the reason in NET_DVR_GetLastError: no device answers here. */
    public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (ready()) {
            lastError = NETWORK_FAIL_CONNECT;
        }
        return -1;
    }

    public boolean NET_DVR_Logout_V30(int userId) {
        return noSession();
    }

    public int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo, Object realDataCallBack) {
        noSession();
        return -1;
    }

    public boolean NET_DVR_StopRealPlay(int realHandle) {
        return noSession();
    }

    public int NET_DVR_PlayBackByTime_V40(int userId, NET_DVR_VOD_PARA vodPara) {
        noSession();
        return -1;
    }

    public boolean NET_DVR_PlayBackControl_V40(int playHandle, int controlCode, byte[] inBuffer, int inLen, INT_PTR outBuffer) {
        return noSession();
    }

    public boolean NET_DVR_StopPlayBack(int playHandle) {
        return noSession();
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    public String NET_DVR_GetErrorMsg(INT_PTR errorNo) {
        int code = errorNo == null ? lastError : errorNo.iValue;
        switch (code) {
            case NOERROR:
                return "没有错误";
            case NOT_INIT:
                return "SDK未初始化";
            case NETWORK_FAIL_CONNECT:
                return "连接设备失败，设备不在线或网络原因引起的连接超时";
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

    // No login ever succeeds, so every user id and play handle is unknown.
    private boolean noSession() {
        if (ready()) {
            lastError = USER_NOT_EXIST;
        }
        return false;
    }
}
