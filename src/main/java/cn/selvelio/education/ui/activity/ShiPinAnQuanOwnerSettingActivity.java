/*
 * Shows the food-safety feature settings as four switches and saves each change immediately.
 * Settings are fetched in loadDatas and parsed into a ShiPinAnQuanSetting held in entity, and each
 * switch is set from its field, where 1 means on. Toggling a switch writes 1 or 0 into the
 * matching field, then posts every field of entity, so each save sends the complete settings
 * rather than only the changed one. This code attaches the change listener only in setChecked,
 * after a successful load, and every handler also requires a non-null entity, so no save can
 * happen before the settings arrive.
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

public class ShiPinAnQuanOwnerSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ShiPinAnQuanOwnerSettingActivity.class));
    }

    /**
     * Holds the latest settings and is null until a load succeeds. The switches and the save
     * request both work from this single object.
     */
    private ShiPinAnQuanSetting entity;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan_owner_setting;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("功能设置");

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    private void initNet() {
        // Both callbacks close the loading indicator, so every request path ends it.
        activity.showLoading();
        String url = Api.getApi("/settingManagement/findByFoodSafetySettings");
        Map<String, Object> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                activity.closeLoading();
                activity.showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                activity.closeLoading();
                if (res.isSuccess()) {
                    // A null result leaves every switch untouched, and none of them gets this
                    // activity as its listener.
                    entity = JSON.parseObject(res.getData(), ShiPinAnQuanSetting.class);
                    if (entity != null) {
                        setChecked(R.id.scjcSwitch, entity.getFoodInspection() == 1);
                        setChecked(R.id.stwsSwitch, entity.getCanteenHygiene() == 1);
                        setChecked(R.id.xdjcSwitch, entity.getDisinfection() == 1);
                        setChecked(R.id.ygrcSwitch, entity.getPersonnel() == 1);
                    }
                } else {
                    activity.showToast(res.getMessage());
                }
            }
        });
    }

    // Sets the switch state without triggering a save.
    private void setChecked(int resId, boolean entity) {
        Switch scjcSwitch = findViewById(resId);
        if (scjcSwitch != null) {
            scjcSwitch.setOnCheckedChangeListener(null);
            scjcSwitch.setChecked(entity);
            // After reattaching, only user taps reach onCheckedChanged. The same listener serves
            // all four switches.
            scjcSwitch.setOnCheckedChangeListener(this);
        }
    }

    private void doSaveNet() {
        activity.showLoading();
        String url = Api.getApi("/settingManagement/saveFoodSafetySettings");
        Map<String, Object> map = new HashMap<>();

        // Every declared setting field is sent as its int value.
        Field[] declaredFields = ShiPinAnQuanSetting.class.getDeclaredFields();
        for (Field field : declaredFields) {
            // setAccessible lets getInt read fields that are not public. Each field name becomes a
            // request key and its value is sent as text, so a field holding 1 is sent as the
            // string "1".
            field.setAccessible(true);

            try {
                // getInt reads entity's current values, which already include the change made in
                // onCheckedChanged before this call.
                map.put(field.getName(), field.getInt(entity) + "");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                activity.closeLoading();
                activity.showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                activity.closeLoading();
                if (res.isSuccess()) {
                    // Success only shows a confirmation, because the switch already shows the new
                    // state.
                    showToast("更改已保存");
                } else {
                    activity.showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each switch maps to one field: checked stores 1 and unchecked stores 0, then the whole
        // entity is saved. Any other view id does nothing.
        switch (compoundButton.getId()) {
            case R.id.scjcSwitch:
                if (entity != null) {
                    entity.setFoodInspection(b ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.stwsSwitch:
                if (entity != null) {
                    entity.setCanteenHygiene(b ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.xdjcSwitch:
                if (entity != null) {
                    entity.setDisinfection(b ? 1 : 0);
                    doSaveNet();
                }
                break;
            case R.id.ygrcSwitch:
                if (entity != null) {
                    entity.setPersonnel(b ? 1 : 0);
                    doSaveNet();
                }
                break;
        }
    }
}
