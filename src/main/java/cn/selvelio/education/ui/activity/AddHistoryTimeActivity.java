/*
 * Runs a settings screen where the user enters how many days history tracks are kept and submits
 * that number to the server. A tap on save disables the button, then check requires a whole number
 * from 3 to 90 before save posts it under "historyTrack". On a successful response the screen
 * closes. After a failed check, an error callback or an unsuccessful response, the button is
 * enabled again so the user can retry.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 设置历史轨迹时间
 */

public class AddHistoryTimeActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mBtnSave;
    private TextView mTvTime;

    /**
     * Opens this screen with a plain intent that carries no extras, since nothing is read from it.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddHistoryTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTvTime = findViewById(R.id.edit_time);
        mBtnSave = findViewById(R.id.btn_save);

        mTitle.setText("历史轨迹设置");

        mBack.setOnClickListener(view -> finish());

        // Disabling the button before validating blocks repeated taps from sending duplicate
        // requests; every path that does not finish the screen re-enables it.
        mBtnSave.setOnClickListener(view -> {
            mBtnSave.setEnabled(false);
            if (check()) {
                save();
            } else {
                mBtnSave.setEnabled(true);
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_history_time;
    }

    private void save() {
        showLoading();
        String url = Api.getApi("/settingManagement/updateHistoryTrack");
        Map<String, String> params = new HashMap<>();
        // The trimmed text is sent unchanged, and check has already accepted it as an integer in
        // range, so " 30 " goes out as "30".
        params.put("historyTrack", mTvTime.getText().toString().trim());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                // Closing the loading indicator first on both outcomes keeps it from staying on
                // screen after the request ends.
                closeLoading();
                showToast(error);
                mBtnSave.setEnabled(true);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("保存成功");
                    finish();

                } else {
                    mBtnSave.setEnabled(true);
                    showToast(response.getMessage());
                }

            }
        });
    }


    /**
     * Returns true only for trimmed text that parses as an integer from 3 to 90 inclusive,
     * toasting the first rule that fails; "2" hits the minimum, "91" the maximum, and "abc" or
     * "3.5" reaches the NumberFormatException branch.
     */
    private boolean check() {
        if (TextUtils.isEmpty(mTvTime.getText().toString().trim())) {
            showToast("请输入保存天数");
            return false;

        }

        try {
            // Integer.parseInt accepts a sign, so "-5" parses and is then rejected by the minimum
            // check, while a value past the int range throws and is reported as invalid.
            int day = Integer.parseInt(mTvTime.getText().toString().trim());
            if (day < 3) {
                showToast("保存天数至少为3天");
                return false;
            }

            if (day > 90) {
                showToast("保存天数最多为90天");
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showToast("请输入合法天数");
            return false;
        }

    }

}
