/*
 * Notification settings screen with three switches. init wires them, loadDatas fetches the stored
 * values from "/settingManagement/findByCreatorId" and applies them, and any toggle posts all
 * three values to "/settingManagement/save". The server encodes each flag as a number, and the
 * code maps a checked switch to 0. While the fetched values are applied, the switch listeners are
 * detached so that filling the switches does not send saves. Each request shows the loading
 * indicator and closes it in both its error and response callbacks.
 */
package cn.selvelio.education.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NewsSetting;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class NewsSettingActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private SwitchCompat mChoiceLxfxSetting;
    private SwitchCompat mChoiceSignSetting;
    private SwitchCompat mChoiceNoticeSetting;

    @Override
    protected void init() {
        super.init();
        // Dark status-bar icons on a light bar colour, with the layout fitting system windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();

        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mChoiceLxfxSetting = (SwitchCompat) findViewById(R.id.choice_lxfx_setting);
        mChoiceSignSetting = (SwitchCompat) findViewById(R.id.choice_sign_setting);
        mChoiceNoticeSetting = (SwitchCompat) findViewById(R.id.choice_notice_setting);

        mTitle.setText("消息通知设置");

        mBack.setOnClickListener(view -> finish());

        // Every switch calls the same save, which sends the current state of all three, not just
        // the one that changed.
        mChoiceLxfxSetting.setOnCheckedChangeListener((compoundButton, b) -> save());
        mChoiceSignSetting.setOnCheckedChangeListener((compoundButton, b) -> save());
        mChoiceNoticeSetting.setOnCheckedChangeListener((compoundButton, b) -> save());
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The fetch starts from the loadDatas hook of BaseActivity.
        findByCreatorId();
    }

    private void findByCreatorId() {
        showLoading();
        String url = Api.getApi("/settingManagement/findByCreatorId");
        // No parameters are sent.
        Map map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map) {
            @Override
            public void onError(String errorInfo) {
                closeLoading();
                showToast(errorInfo);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()){

                    NewsSetting newsSetting = JSON.parseObject(httpRes.getData(), NewsSetting.class);
                    // If parsing gives null, the switches keep their current state.
                    if (newsSetting != null){
                        // Without detaching, each setChecked that changes a switch would fire
                        // save(), which could send up to three save requests with partly applied
                        // values.
                        mChoiceLxfxSetting.setOnCheckedChangeListener(null);
                        mChoiceSignSetting.setOnCheckedChangeListener(null);
                        mChoiceNoticeSetting.setOnCheckedChangeListener(null);

                        // 0 开，1 关
                        mChoiceLxfxSetting.setChecked(newsSetting.getRouteAnalysis() == 0);
                        mChoiceSignSetting.setChecked(newsSetting.getSignIn() == 0);
                        mChoiceNoticeSetting.setChecked(newsSetting.getNotice() == 0);

                        // Reattaches the same save callbacks init installed, so user toggles save
                        // again.
                        mChoiceLxfxSetting.setOnCheckedChangeListener((compoundButton, b) -> save());
                        mChoiceSignSetting.setOnCheckedChangeListener((compoundButton, b) -> save());
                        mChoiceNoticeSetting.setOnCheckedChangeListener((compoundButton, b) -> save());
                    }
                }else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void save() {
        showLoading();
        String url = Api.getApi("/settingManagement/save");
        Map map = new HashMap<>();
        // 0 开，1 关
        map.put("routeAnalysis", mChoiceLxfxSetting.isChecked() ? "0" : "1");
        map.put("signIn", mChoiceSignSetting.isChecked() ? "0" : "1");
        map.put("notice", mChoiceNoticeSetting.isChecked() ? "0" : "1");
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map) {
            @Override
            public void onError(String errorInfo) {
                closeLoading();
                showToast(errorInfo);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                // On failure only a toast is shown. The switch stays in the state the user set and
                // is not rolled back.
                if (!httpRes.isSuccess()){
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_news_setting;
    }

}
