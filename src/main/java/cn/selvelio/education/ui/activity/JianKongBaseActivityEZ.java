/*
 * init builds and sets up the EZ player, then looks up the device on a background thread and posts
 * the outcome to the main-looper handler. If both the device and the camera were found, the
 * handler calls checkPlay. The lifecycle callbacks and the surface callbacks also call checkPlay,
 * each after setting its own flag. As a result, play starts only after a lookup succeeds.
 * onDestroy stops the executor, releases the player and detaches the surface callback.
 */
package cn.selvelio.education.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.utils.L;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base class for the EZ (cloud) camera screens. The player is made up front; playback runs only
 * once the device and its camera are known, the activity is resumed, and the surface exists.
 * checkPlay calls onStartPlay or onStopPlay once per change of that state. The subclass sets its
 * own content view in initView.
 */
public abstract class JianKongBaseActivityEZ extends BaseActivity implements SurfaceHolder.Callback {
    // 从这个handler中获取deviceInfo, 并进行到判断是否能够预览的逻辑
    private static final int WHAT_GET_DEVICE_INFO = 1;
    /**
     * Main-looper handler: the player's messages and the device lookup result arrive here, and
     * every message is passed on to playerHandleMessage.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_GET_DEVICE_INFO) {
                // deviceInfo is still null when the lookup threw or returned null.
                if (deviceInfo == null) {
                    showMessage("获取设备信息失败，请检查设备是否在线");
                } else if (cameraInfo == null) {
                    // The device was found, but none of its cameras has the number getCameraNo
                    // returns.
                    showMessage("该设备不支持预览");
                } else {
                    checkPlay();
                }
            }
            playerHandleMessage(msg);
        }
    };
    /**
     * There is a single worker thread, so lookups run one at a time, off the main thread.
     */
    protected ExecutorService service = Executors.newSingleThreadExecutor();
    protected EZPlayer player;
    protected EZDeviceInfo deviceInfo;
    protected EZCameraInfo cameraInfo;

    /**
     * This is kept from onCreateBeforeSetContentView so that init can pass it to initView.
     */
    private Bundle savedInstanceState;
    private SurfaceHolder surfaceHolder;
    private boolean resume = false;
    private boolean isSurfaceCanUse = false;
    /**
     * This is true between an onStartPlay and the next onStopPlay, so neither callback is
     * repeated.
     */
    private boolean playing = false;

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract SurfaceHolder getSurfaceHolder();

    protected abstract String getDeviceSerial();

    protected abstract String getVerifyCode();

    protected abstract int getCameraNo();

    protected abstract void onStartPlay();

    protected abstract void onStopPlay();

    protected void playerHandleMessage(Message msg) {
    }

    /**
     * This does nothing here. The status texts reach the screen only if a subclass overrides it.
     */
    protected void showMessage(String content) {

    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * 0: the subclass sets its content view itself in initView.
     */
    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        // getContentViewId returns 0, and loading resource id 0 would fail, so that id is skipped.
        if (layoutResID != 0) {
            super.setContentView(layoutResID);
        }
    }

    @Override
    protected final void init() {
        super.init();
        // initView runs first so that the subclass's views exist before getSurfaceHolder is asked
        // for the holder.
        initView(savedInstanceState);
        surfaceHolder = getSurfaceHolder();
        // The surface may not exist yet. surfaceCreated sets isSurfaceCanUse once it does.
        surfaceHolder.addCallback(this);
        player = EZOpenSDK.getInstance().createPlayer(getDeviceSerial(), getCameraNo());
        // The handler is attached before the lookup starts, so the player's messages and the
        // lookup result share one queue.
        player.setHandler(handler);
        player.setSurfaceHold(surfaceHolder);
        player.setPlayVerifyCode(getVerifyCode());
        getDeviceInfo();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void getDeviceInfo() {
        L.w("获取监控设备信息:" + getDeviceSerial());
        showMessage("正在获取设备信息");
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EZDeviceInfo info = EZOpenSDK.getInstance().getDeviceInfo(getDeviceSerial());
                    if (info != null && info.getCameraInfoList() != null) {
                        for (EZCameraInfo camera : info.getCameraInfoList()) {
                            // If several cameras share the number, the last one in the list wins.
                            if (camera.getCameraNo() == getCameraNo()) {
                                cameraInfo = camera;
                            }
                        }
                    }
                    // This is set after cameraInfo, and even to null, on the worker thread. The
                    // handler reads it only after the message.
                    deviceInfo = info;
                } catch (BaseException e) {
                    // When the lookup throws, deviceInfo and cameraInfo keep their earlier values,
                    // which are null on a first lookup.
                    L.w("未获取到设备信息 Error:" + e.getErrorCode() + " " + e.getMessage());
                }
                // Sent after a failure too, so the screen always shows a result.
                handler.sendEmptyMessage(WHAT_GET_DEVICE_INFO);
            }
        });
    }

    protected void checkPlay() {
        if (deviceInfo == null || cameraInfo == null) {
            return;
        }
        // For example, while the activity is resumed and the surface exists, the lookup message
        // starts play once. onStop then calls onStopPlay, and the next onResume calls onStartPlay
        // again.
        if (surfaceHolder == null || !resume || !isSurfaceCanUse) {
            if (playing) {
                onStopPlay();
                playing = false;
            }
        } else {
            if (!playing) {
                onStartPlay();
                playing = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
        checkPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is onStop, not onPause, so playback goes on while the screen is paused but still
        // visible.
        resume = false;
        checkPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets a running lookup finish.
        service.shutdown();
        if (player != null) {
            player.release();
        }
        if (surfaceHolder != null) {
            // Once the callback is detached and the holder set to null, checkPlay treats the
            // surface as unusable.
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCanUse = true;
        checkPlay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // If the surface goes away during play, onStopPlay runs.
        isSurfaceCanUse = false;
        checkPlay();
    }
}
