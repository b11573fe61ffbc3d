/*
 * Lets a teacher write a comment on one leave request and send it. loadDatas reads the request id
 * from the intent extra "vacateManageId". The commit button calls commit only when the text box is
 * not empty. commit shows a loading view and posts peopleType TEACHER, the id and the text to
 * writeMessage. Both callbacks close the loading view and show a toast, and the screen closes only
 * on a success response.
 */
package cn.selvelio.education.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
 * @describe: 写评语页面
 */
public class LeaveMessageActivity extends BaseActivity {

    private ConstraintLayout mLayoutTitleMain;
    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private View mLineTitle;
    private TextView mTvLabel;
    private EditText mEdit;
    private View mV1;
    private TextView mBtnCommit;

    //老师写评语需要的参数
    private String vacateManageId;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mLayoutTitleMain = findViewById(R.id.layout_title_main);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mLineTitle = findViewById(R.id.line_title);
        mTvLabel = findViewById(R.id.tv_label);
        mEdit = findViewById(R.id.followView);
        mV1 = findViewById(R.id.v1);
        mBtnCommit = findViewById(R.id.btn_commit);

        mTitle.setText("写评语");

        mBack.setOnClickListener(v-> finish());

        mBtnCommit.setOnClickListener(v-> {
            // TextUtils.isEmpty is true only for null or zero length, so text made only of spaces
            // passes this check and is sent.
            if (!TextUtils.isEmpty(mEdit.getText().toString())) {
                commit();
            }else {
                showToast("请输入评价内容");
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        vacateManageId = getIntent().getStringExtra("vacateManageId");
    }

    private void commit() {
        showLoading();
        String api = Api.getApi("/schVacateManage/writeMessage");
        Map<String, String> params = new HashMap<>();
        params.put("peopleType", "TEACHER");
        params.put("vacateManageId", vacateManageId);

        params.put("leaveMessage", mEdit.getText().toString());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                // The server message is shown on success and on failure alike; only a success
                // closes the screen and returns to the caller.
                showToast(res.getMessage());
                if (res.isSuccess()){
                   finish();
                }
            }

            @Override
            public void onError(String msg) {
                // After a network error the screen stays open with the typed text still in the
                // box, so the user can press commit again.
                closeLoading();
                showToast(msg);
            }
        });
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_leave_message;
    }
}
