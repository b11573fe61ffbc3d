// Stand-in for EZVIZ's player (a camera cloud, not available here): no device answers, so every play
// or talk request is reported failed to the handler, as the player reports failures; no video is decoded.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

public class EZPlayer {

    private static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private static final int MSG_VOICETALK_FAIL = 114;
    private static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;

    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private boolean soundOpen;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean startRealPlay() {
        fail(MSG_REALPLAY_PLAY_FAIL);
        return true;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        fail(MSG_REMOTEPLAYBACK_PLAY_FAIL);
        return true;
    }

    public boolean stopPlayback() {
        return true;
    }

    /** Nothing is playing, so there is nothing to seek. */
    public boolean seekPlayback(Calendar time) {
        return false;
    }

    /** The time of the frame on screen; null while nothing plays. */
    public Calendar getOSDTime() {
        return null;
    }

    public boolean openSound() {
        soundOpen = true;
        return true;
    }

    public boolean closeSound() {
        soundOpen = false;
        return true;
    }

    public boolean startVoiceTalk() {
        fail(MSG_VOICETALK_FAIL);
        return true;
    }

    public boolean stopVoiceTalk() {
        return true;
    }

    public boolean setVoiceTalkStatus(boolean talking) {
        return false;
    }

    public void release() {
        handler = null;
        surfaceHolder = null;
    }

    private void fail(int what) {
        if (handler != null) {
            handler.obtainMessage(what, new ErrorInfo(EZOpenSDK.ERROR_DEVICE_OFFLINE, EZOpenSDK.DEVICE_OFFLINE_TEXT)).sendToTarget();
        }
    }
}
