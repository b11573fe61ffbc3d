/*
 * Form for adding a device: a serial number, a name and a place, where the serial can also come
 * from ScanQRCodeActivity. The type passed to startActivity decides the equipmentType and
 * modularTypeStr values that are sent. doSave checks the three fields, posts them, and closes the
 * screen only when the server reports success.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class EditSheBeiActivity extends BaseActivity {

    /**
     * type is stored as an int extra. If the extra is missing, onCreateBeforeSetContentView falls
     * back to 0.
     */
    public static void startActivity(Context activity, int type){
        Intent intent = new Intent(activity, EditSheBeiActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    private int type;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before the content view is set, so type already holds its value by the time init
        // and doSave run.
        type = getIntent().getIntExtra("type", 0);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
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
        S.setText(this, R.id.titleTv, "添加设备");

        findViewById(R.id.sao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the check in onActivityResult, or the scanned serial
                // is never shown.
                ScanQRCodeActivity.startActivityForResult(EditSheBeiActivity.this, 1);
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

    }

    private void doSave() {
        // The fields are checked in the order serial, name, place, and the first empty one shows
        // its toast and stops the save. Text that is only whitespace counts as empty because of
        // trim.
        if (TextUtils.isEmpty(S.getText(this, R.id.code).trim())) {
            showToast("请输入设备序列号");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.name).trim())) {
            showToast("请输入设备名称");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.address).trim())) {
            showToast("请输入设备所在地");
            return;
        }

        showLoading();
        String url = Api.getApi("/foodMonEquipment/saveEquipment");
        Map<String, String> params = new HashMap<>();
        params.put("equipmentName", S.getText(this, R.id.name).trim());
        params.put("serialNumber", S.getText(this, R.id.code).trim());
        params.put("equipmentPlace", S.getText(this, R.id.address).trim());
        // The int is sent as text; for example, type 2 becomes "2".
        params.put("equipmentType", "" + type);
        // Only type 2 maps to ELECTRICITY_SAFETY. Every other value, including the default 0, maps
        // to HUMAN_BODY_SAFETY.
        params.put("modularTypeStr", type == 2 ? "ELECTRICITY_SAFETY" : "HUMAN_BODY_SAFETY");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("保存成功");
                    finish();
                } else
                    showToast(res.getMessage());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or a null result Intent leaves the serial field
        // as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                // The scanned text replaces anything the user had already typed.
                S.setText(this, R.id.code, data.getStringExtra("scanResult"));
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_she_bei;
    }
}
