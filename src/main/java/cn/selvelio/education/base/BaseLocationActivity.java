/*
 * Adds continuous location updates on top of BaseActivity. onCreate checks the fine-location
 * permission and either configures the location client at once or requests the permission; a
 * granted result goes through EasyPermissions to onPermissionSuccess. setUpMap only configures the
 * client, so subclasses must start and stop it, and results reach the single OnLocationChanged
 * listener. onDestroy releases the client before BaseActivity's own teardown runs.
 */
package cn.selvelio.education.base;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseLocationActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    protected static final int PERMISSION_STORAGE_CODE = 100;
    protected String PERMISSION_STORAGE_MSG = "请授予权限，否则影响部分使用功能";
    String[] PERMS = {"android.permission.ACCESS_FINE_LOCATION"};
    public OnLocationChanged mOnLocationChangedListener;
    protected AMapLocationClient mLocationClient = null;
    protected AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so init and loadDatas have already run while the
        // client is still null.
        if (EasyPermissions.hasPermissions(this, PERMS)) {
            setUpMap();
        } else {
            EasyPermissions.requestPermissions(this, PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE, PERMS);
        }
    }

    protected void setUpMap() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Updates repeat every 1000 ms until stopLocation is called; mock locations are rejected
        // and address details are requested.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(1000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(mLocationListener);
    }

    protected void startLocation() {
        if (mLocationClient == null) {
            // The client is null when the permission was never granted, so a toast is shown
            // instead of starting.
            showToast("未授予位置权限，暂无法使用");
            return;
        }
        mLocationClient.startLocation();
    }

    protected void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped and destroyed before super.onDestroy, then set to null so later start calls fall
        // into the toast branch.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // An error code of 0 goes to success and any other code goes to error; a null
                // location reaches neither.
                if (aMapLocation.getErrorCode() == 0) {
                    if (mOnLocationChangedListener != null) {
                        mOnLocationChangedListener.success(aMapLocation);
                    }
                } else {
                    if (mOnLocationChangedListener != null) {
                        mOnLocationChangedListener.error();
                    }
                }
            }
        }
    };

    public void setOnLocationChanged(OnLocationChanged onLocationChanged) {
        mOnLocationChangedListener = onLocationChanged;
    }

    public interface OnLocationChanged {
        void success(AMapLocation aMapLocation);

        void error();
    }

    @Override
    public void onRequestPermissionsResult(int id, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(id, permissions, grantResults);
        // EasyPermissions runs the @AfterPermissionGranted method once all requested permissions
        // are granted.
        EasyPermissions.onRequestPermissionsResult(id, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {

    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    public void onPermissionSuccess() {
        setUpMap();
    }
}
