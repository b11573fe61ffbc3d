/*
 * Collects a feedback title and body and submits them to the feedback save endpoint. init binds
 * the views, sets the title text and wires the commit button. The button's handler checks that
 * both fields are non-empty and then calls save(), which shows a loading indicator, posts both
 * texts, and closes the screen on a successful response.
 */
package cn.selvelio.education.ui.activity;

import android.text.TextUtils;
import android.widget.EditText;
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

public class FeedBackActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mTitle;
    private EditText mEitFeedTitle;
    private EditText mEitFeedContent;
    private TextView mBtnCommit;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).
                statusBarColor(R.color.color_f5f5f5).init();
        mBack=findViewById(R.id.back);
        mTitle=findViewById(R.id.title);
        mEitFeedTitle=findViewById(R.id.eit_feed_title);
        mEitFeedContent=findViewById(R.id.eit_feed_content);
        mBtnCommit=findViewById(R.id.btn_commit);
        mTitle.setText("添加反馈");
        mBack.setOnClickListener(view ->finish());
        mBtnCommit.setOnClickListener(view -> {
            // The text is not trimmed, so a title or body made only of spaces passes these checks
            // and is sent unchanged.
            if (TextUtils.isEmpty(mEitFeedTitle.getText().toString())){
                showToast("请输入标题");
                return;
            }
            if (TextUtils.isEmpty(mEitFeedContent.getText().toString())){
                showToast("请输入反馈内容");
                return;
            }
            save();
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    /**
     * The loading indicator shown here is closed in both callback branches, so a failed request
     * also dismisses it.
     */
    private void save() {
        showLoading();
        String url = Api.getApi("/infoSuggestFeedback/save");
        Map<String, String> params = new HashMap<>();

        params.put("subject", mEitFeedTitle.getText().toString());
        params.put("contents", mEitFeedContent.getText().toString());

        // On success a toast is shown and the activity finishes. On failure the entered text stays
        // on screen, and the error text or server message is shown.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorText) {
                closeLoading();
                showToast(errorText);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("保存成功");
                    finish();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_feed_back;
    }
}
