// Stand-in for EZVIZ's player (a camera cloud, not available here). A play asks the cloud (see
// EZOpenSDK) for the device, its camera and the verify code set, then paints a plain picture on the
// surface and reports success to the handler; otherwise it reports the failure with the cloud's
// error. A playback plays one recording from its start, seekable within it, its clock running from
// the start; no video is decoded, and talk is not supported.
package com.videogo.openapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

public class EZPlayer {

    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private static final int MSG_VOICETALK_FAIL = 114;
    private static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 205;
    private static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;

    private final String deviceSerial;
    private final int cameraNo;
    private volatile Handler handler;
    private volatile SurfaceHolder surfaceHolder;
    private String verifyCode;
    private boolean soundOpen;
    /** The recording playing, the time shown when the clock was last set, and when that was. */
    private volatile EZDeviceRecordFile file;
    private long osdMillis;
    private long setAt;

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
        play(null, MSG_REALPLAY_PLAY_SUCCESS, MSG_REALPLAY_PLAY_FAIL);
        return true;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        play(file, MSG_REMOTEPLAYBACK_PLAY_SUCCESS, MSG_REMOTEPLAYBACK_PLAY_FAIL);
        return true;
    }

    public boolean stopPlayback() {
        file = null;
        return true;
    }

    /** Moves the playing recording's clock to the time, when it lies within the recording. */
    public synchronized boolean seekPlayback(Calendar time) {
        EZDeviceRecordFile playing = file;
        if (playing == null || time == null || time.before(playing.getStartTime()) || time.after(playing.getStopTime())) {
            return false;
        }
        osdMillis = time.getTimeInMillis();
        setAt = System.currentTimeMillis();
        return true;
    }

    /** The time of the frame on screen; null while nothing plays. */
    public synchronized Calendar getOSDTime() {
        EZDeviceRecordFile playing = file;
        if (playing == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.min(osdMillis + System.currentTimeMillis() - setAt, playing.getStopTime().getTimeInMillis()));
        return c;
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
        report(MSG_VOICETALK_FAIL, new ErrorInfo(EZOpenSDK.ERROR_DEVICE_OFFLINE, "设备不支持对讲"));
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
        file = null;
    }

    /** Asks the cloud off the caller's thread, then paints and reports. */
    private void play(final EZDeviceRecordFile recording, final int success, final int failure) {
        final String code = verifyCode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EZOpenSDK.camera(deviceSerial, cameraNo, code);
                } catch (BaseException e) {
                    report(failure, new ErrorInfo(e.getErrorCode(), e.getMessage()));
                    return;
                }
                if (recording != null) {
                    synchronized (EZPlayer.this) {
                        file = recording;
                        osdMillis = recording.getStartTime().getTimeInMillis();
                        setAt = System.currentTimeMillis();
                    }
                }
                paint();
                report(success, null);
            }
        }, "ezplayer").start();
    }

    private void paint() {
        SurfaceHolder holder = surfaceHolder;
        try {
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.rgb(46, 74, 98));
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException e) {
            // A surface that is gone shows nothing.
        }
    }

    private void report(int what, ErrorInfo error) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, error).sendToTarget();
        }
    }
}
