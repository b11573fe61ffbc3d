/*
 * Scans a QR code with the camera and returns the decoded text to the calling activity under
 * KEY_SCAN_RESULT with RESULT_OK. init binds the ZXingView and the flashlight button. Each onStart
 * checks the camera permission and starts scanning through initZXingView, either at once or after
 * onRequestPermissionsResult reports a grant. onScanQRCodeSuccess vibrates, sets the result and
 * finishes, while onStop stops the camera and resets the flashlight state.
 */
package cn.selvelio.education.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 扫描界面
 */
public class ScanQRCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * 请求相机权限
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Scanner view from the layout: set up in init, started in initZXingView, stopped in onStop
     * and released in onDestroy.
     */
    private ZXingView zXingView;

    /**
     * 是否打开闪光灯
     */
    private boolean isLightOpen = false;


    /**
     * Extra key under which the scanned text is returned; callers read it from the result Intent.
     */
    public static final String KEY_SCAN_RESULT = "scanResult";

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "扫描设备码");
        zXingView = findViewById(R.id.zXingView);
        zXingView.setDelegate(this);

        final View capture_light_btn = findViewById(R.id.capture_light_btn);
        capture_light_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLightOpen) {
                    zXingView.closeFlashlight();
                } else {
                    zXingView.openFlashlight();
                }
                // The flag flips after the call, so it tracks the light and drives the button's
                // selected look.
                isLightOpen = !isLightOpen;
                capture_light_btn.setSelected(isLightOpen);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Checking on every start, not just once, restarts the camera after onStop has stopped it.
        applyCPermission();
    }

    private void applyCPermission() {
        String[] perms = { Manifest.permission.CAMERA};

        // Below Android 6.0 the camera permission is granted at install time, so scanning starts
        // without a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, perms[0]) == PackageManager.PERMISSION_GRANTED) {
                initZXingView();
            } else {
                requestPermissions(perms, REQUEST_CODE_CAMERA);
            }
        } else {
            initZXingView();
        }


    }

    private void initZXingView() {
        zXingView.startCamera();
        zXingView.showScanRect();
        zXingView.startSpot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grant array, which Android returns when the request is cancelled, counts as
            // a denial. The user then only sees a toast and the preview stays off.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initZXingView();
            } else {
                showToast("扫码需要使用相机权限,请允许");
            }
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrator();
        Intent intent = new Intent();
        intent.putExtra(KEY_SCAN_RESULT, result);
        // RESULT_OK plus the extra is the whole contract with a caller that used
        // startActivityForResult. The activity then closes, so one scan gives one result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast("打开相机失败，请检查设备是否可用");
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        // Resets the flag and the button together with the camera stop, so the first tap after a
        // restart opens the light rather than closing it.
        isLightOpen = false;
        findViewById(R.id.capture_light_btn).setSelected(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 200 milliseconds as feedback for a successful scan, and is skipped if
            // the service is unavailable.
            vibrator.vibrate(200);
        }
    }
}
