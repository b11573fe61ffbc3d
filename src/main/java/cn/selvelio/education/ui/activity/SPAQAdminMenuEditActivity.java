/*
 * Shows an admin screen of ten switches for food-safety feature settings, loads their current
 * values from the server, and saves the whole settings object back each time one switch is
 * toggled. initNet fetches the settings into the shared entity field and sets each switch through
 * setChecked, which also attaches this activity as the toggle listener. onCheckedChanged writes
 * the toggle into the matching entity field as 1 or 0 and calls doSaveNet, which turns every
 * declared field of ShiPinAnQuanSetting into a request parameter by reflection. Toggles therefore
 * save nothing until a load has succeeded and filled entity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShiPinAnQuanSetting;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台-食品安全-页面设置
 */
public class SPAQAdminMenuEditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static launcher that passes no extras, since the screen fetches all of its state from the
     * server.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SPAQAdminMenuEditActivity.class);
        context.startActivity(intent);
    }


    /**
     * Settings last loaded from the server, then edited in place by each toggle. It stays null
     * until a load succeeds with a non-null body, and every save sends this object's current
     * values.
     */
    private ShiPinAnQuanSetting entity;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Dark status bar icons on a transparent status bar, with fitsSystemWindows off so the
        // layout draws under it.
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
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
        ((TextView) findViewById(R.id.titleTv)).setText("功能设置");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan_admin_menu_edit;
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    /**
     * Posts an empty parameter map to fetch the settings. On success a switch is checked only when
     * its field equals 1, so 0 or any other value shows as off. A failed request or a non-success
     * response leaves entity unchanged and only shows the message.
     */
    private void initNet() {
        activity.showLoading();
        String url = Api.getApi("/settingManagement/findByFoodSafetySettings");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                activity.closeLoading();
                activity.showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                activity.closeLoading();
                if (res.isSuccess()) {
                    entity = JSON.parseObject(res.getData(), ShiPinAnQuanSetting.class);
                    // A null parse result leaves the switches as they are and without a listener,
                    // so toggling them then saves nothing.
                    if (entity != null) {
                        setChecked(R.id.twyjSwitch, entity.getTemperatureWarning() == 1);
                        setChecked(R.id.rcyjSwitch, entity.getDailyWarning() == 1);
                        setChecked(R.id.jkzyjSwitch, entity.getHealthWarning() == 1);
                        setChecked(R.id.xdyjSwitch, entity.getDisinfectionWarning() == 1);
                        setChecked(R.id.scyjSwitch, entity.getFoodIngredientsWarning() == 1);
                        setChecked(R.id.gysyjSwitch, entity.getQualificationWarning() == 1);
                        setChecked(R.id.ssjkSwitch, entity.getRealTimeMonitoring() == 1);
                        setChecked(R.id.jcbgSwitch, entity.getInspectionReport() == 1);
                        setChecked(R.id.twjlSwitch, entity.getTemperatureRecord() == 1);
                        setChecked(R.id.gzrySwitch, entity.getStaffDaily() == 1);
                    }
                } else {
                    activity.showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Changes a switch without triggering a save. The listener is detached before setChecked and
     * reattached after, so loaded values never echo back to the server. This is the only place in
     * this class where the listener is attached, and a missing view id is skipped.
     */
    private void setChecked(int swithId, boolean checked) {
        Switch switchView = findViewById(swithId);
        if (switchView != null) {
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(this);
        }
    }

    /**
     * 保存网络
     */
    private void doSaveNet() {
        activity.showLoading();
        String url = Api.getApi("/settingManagement/saveFoodSafetySettings");
        Map<String, String> params = new HashMap<>();
        // Each declared field of ShiPinAnQuanSetting is sent under its own name as its int value
        // in decimal text. The request therefore mirrors the whole entity, not just the toggled
        // flag: a switch turned on sends "1" for its field while the others keep their loaded
        // values. A field added to that class becomes a parameter here.
        for (Field field : ShiPinAnQuanSetting.class.getDeclaredFields()) {
            field.setAccessible(true);
            try {
                params.put(field.getName(), field.getInt(entity) + "");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                activity.closeLoading();
                activity.showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                activity.closeLoading();
                if (res.isSuccess()) {
                    // Success only shows a toast, because the switch already shows the new state.
                    showToast("更改已保存");
                } else {
                    activity.showToast(res.getMessage());
                }
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case maps one switch id to one entity setter, storing 1 for on and 0 for off, then
        // saves at once, so every toggle is one request. The null check skips the save when no
        // settings were loaded.
        int id = buttonView.getId();
        switch (id) {
            case R.id.twyjSwitch:
                if (entity != null) {
                    entity.setTemperatureWarning(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.rcyjSwitch:
                if (entity != null) {
                    entity.setDailyWarning(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.jkzyjSwitch:
                if (entity != null) {
                    entity.setHealthWarning(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.xdyjSwitch:
                if (entity != null) {
                    entity.setDisinfectionWarning(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.scyjSwitch:
                if (entity != null) {
                    entity.setFoodIngredientsWarning(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.gysyjSwitch:
                if (entity != null) {
                    entity.setQualificationWarning(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.ssjkSwitch:
                if (entity != null) {
                    entity.setRealTimeMonitoring(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.jcbgSwitch:
                if (entity != null) {
                    entity.setInspectionReport(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.twjlSwitch:
                if (entity != null) {
                    entity.setTemperatureRecord(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.gzrySwitch:
                if (entity != null) {
                    entity.setStaffDaily(isChecked ? 1 : 0);
                    doSaveNet();
                }
                break;
        }

    }
}
