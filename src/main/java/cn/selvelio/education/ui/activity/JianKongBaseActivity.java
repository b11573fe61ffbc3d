/*
 * Base for a camera preview screen on the HCNetSDK: it initializes the SDK, logs in on a
 * single-thread executor and decides when subclasses start or stop playback. The final init calls
 * initView, registers for the SurfaceHolder's callbacks and then starts the login. The worker
 * posts WHAT_GET_DEVICE_INFO to a main-thread handler, which checks deviceInfo and the IP channel
 * count before calling checkPlay. checkPlay combines the login result with the resume and surface
 * flags kept by the lifecycle and surface callbacks. onDestroy queues logout and cleanup on the
 * same executor, so they run after any pending login.
 */
package cn.selvelio.education.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.utils.L;

import com.alibaba.fastjson.JSON;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JianKongBaseActivity extends BaseActivity implements SurfaceHolder.Callback {
    // 从这个handler中获取deviceInfo, 并进行到判断是否能够预览的逻辑
    private static final int WHAT_GET_DEVICE_INFO = 1;
    /**
     * Bound to the main looper, so the device-info handling and the checkPlay it leads to run on
     * the UI thread; every message, this one included, then goes to playerHandleMessage unless the
     * screen is destroyed.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            if (msg.what == WHAT_GET_DEVICE_INFO) {
                if (deviceInfo == null) {
                    L.w("未获取到设备信息 Error:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                    showMessage("获取设备信息失败，请检查设备是否在线");
                } else {
                    L.w("获取到设备信息");
                    L.w(JSON.toJSONString(deviceInfo));
                    // With zero IP channels checkPlay is never called, so playback never starts.
                    if (deviceInfo.byIPChanNum > 0) {
                        L.w("设备相机数：" + deviceInfo.byIPChanNum);
                        L.w("初始化完毕");
                        L.w("=====================================");
                        checkPlay();
                    } else {
                        L.w("该设备无可用相机");
                        showMessage("该设备不支持预览");
                    }
                }
            }
            playerHandleMessage(msg);
        }
    };
    /**
     * Stays -1 until the login returns; any negative value keeps checkPlay and the logout in
     * onDestroy from acting.
     */
    protected int userId = -1;
    protected NET_DVR_DEVICEINFO_V30 deviceInfo;

    protected abstract void initView();

    protected abstract SurfaceHolder getSurfaceHolder();

    protected abstract String getDeviceString();

    protected abstract String getIp();

    protected abstract int getPort();

    protected abstract String getUsername();

    protected abstract String getPassword();

    private boolean resume = false;
    private boolean isSurfaceCanUse = false;
    private boolean playing = false;
    private boolean destroyed = false;

    /**
     * Acts only on transitions. For example, with a live surface, onStop sets resume to false and
     * calls onStopPlay once; a second onStop does nothing because playing is already false.
     */
    protected void checkPlay() {
        if (deviceInfo == null) {
            return;
        }
        if (userId < 0) {
            return;
        }
        L.w("checkPlay:[resume=" + resume + ", isSurfaceCanUse=" + isSurfaceCanUse + ", playing=" + playing + "]");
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

    protected abstract void onStartPlay();

    protected abstract void onStopPlay();

    protected void playerHandleMessage(Message msg) {
    }

    protected SurfaceHolder surfaceHolder;
    protected ExecutorService service = Executors.newSingleThreadExecutor();

    @Override
    protected final void init() {
        super.init();
        initView();
        surfaceHolder = getSurfaceHolder();
        // Registered before the login starts, so surfaceCreated can set isSurfaceCanUse whichever
        // one finishes first.
        surfaceHolder.addCallback(this);
        L.w("==================================");
        showMessage("正在初始化播放器");
        //初始化设备
        if (HCNetSDK.getInstance().NET_DVR_Init()) {
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/Edu1001/log/", true);
            // Reached only after NET_DVR_Init succeeds; on failure no login runs, deviceInfo stays
            // null and playback never starts.
            getDeviceInfo();
        } else {
            showMessage("初始化监控模块失败，请检查网络后重试");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void getDeviceInfo() {
        L.w("==================================");
        L.w("获取监控设备信息:" + getDeviceString());
        showMessage("正在获取设备信息");
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // deviceInfo is set only once the login has answered, so that checkPlay on the
                    // main thread can't start playing during the login.
                    NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
                    userId = HCNetSDK.getInstance().NET_DVR_Login_V30(getIp(), getPort(), getUsername(), getPassword(), info);
                    L.w("login, userId:" + userId);
                    // A negative userId means the login failed. Leaving deviceInfo null makes the
                    // handler report the failure.
                    deviceInfo = userId < 0 ? null : info;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when the login throws, so the handler always reports an outcome.
                handler.sendEmptyMessage(WHAT_GET_DEVICE_INFO);
            }
        });
    }

    protected void showMessage(String content) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        L.w("onResume");
        // The flag is cleared in onStop rather than onPause, so playback continues while the
        // screen is paused but still visible.
        resume = true;
        checkPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.w("onStop");
        resume = false;
        checkPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set here so that a device-info message still waiting on the handler is ignored.
        destroyed = true;

        // Runs on the worker after any pending login. Logs out only an id at or above zero, then
        // releases the SDK.
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (userId >= 0) {
                    L.w("logout, userId:" + userId);
                    HCNetSDK.getInstance().NET_DVR_Logout_V30(userId);
                }

                HCNetSDK.getInstance().NET_DVR_Cleanup();
            }
        });
        // shutdown still lets the queued logout task run but refuses new tasks.
        service.shutdown();

        if (surfaceHolder != null) {
            // Removing the callback keeps later surface events from calling checkPlay on a
            // destroyed screen.
            surfaceHolder.removeCallback(JianKongBaseActivity.this);
            surfaceHolder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        L.w("surfaceCreated");
        isSurfaceCanUse = true;
        checkPlay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        L.w("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        L.w("surfaceDestroyed");
        isSurfaceCanUse = false;
        checkPlay();
    }
}
