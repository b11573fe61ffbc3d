/*
 * Shows a payment agreement, passed in as HTML by startActivity, together with the signer's name,
 * and records the user's decision. Both buttons call doSaveNet, with 1 for agree and 0 for cancel,
 * posting the student id, that status and the same agreement text. On success, agree opens
 * PayForStudentActivity for the student and cancel just closes. Back is blocked, so the screen can
 * only be left through one of the two buttons.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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

public class StudentPayAgreementActivity extends BaseActivity {

    /**
     * The extra keys studentId, agreement and studentName must match those read in init and
     * doSaveNet.
     */
    public static void startActivity(Context context, String studentId, String studentName, String agreement) {
        Intent i = new Intent(context, StudentPayAgreementActivity.class);
        i.putExtra("studentId", studentId);
        i.putExtra("agreement", agreement);
        i.putExtra("studentName", studentName);
        context.startActivity(i);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        setWindowBgColor(Color.WHITE);
    }

    @Override
    protected void init() {
        super.init();
        S.setGone(this, R.id.backIv, false);
        S.setText(this, R.id.titleTv, "支付协议");
        // The agreement extra is rendered as HTML here, and the same raw string is sent back
        // unchanged in doSaveNet.
        S.setText(this, R.id.agreementTv, Html.fromHtml(getIntent().getStringExtra("agreement")));
        S.setText(this, R.id.studentNameTv, "签署人：" + getIntent().getStringExtra("studentName"));
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                doSaveNet(0);
            }
        });
        findViewById(R.id.ok).setOnClickListener(v -> {
            //同意
            doSaveNet(1);
        });
    }

    /**
     * Shows loading, posts the decision and closes loading on every response or error. A failure
     * only shows a toast, so the user stays here and can press a button again.
     */
    private void doSaveNet(int status) {
        showLoading();
        String url = Api.getApi("/paymentAgreementApp/save");
        Map<String, String> params = new HashMap<>();
        params.put("studentId", getIntent().getStringExtra("studentId"));
        // Sent as the string "0" or "1".
        params.put("status", "" + status);
        params.put("agreement", getIntent().getStringExtra("agreement"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpres) {
                closeLoading();
                if (httpres.isSuccess()) {
                    // Branches on the status captured when the button was pressed, not on anything
                    // in the response.
                    if (status == 1) {
                        doOk();
                    } else {
                        doCancel();
                    }
                } else {
                    showToast(httpres.getMessage());
                }
            }
        });
    }

    private void doCancel() {
        finish();
    }

    private void doOk() {
        // Opens the payment screen for the same student and then finishes, so going back from
        // payment does not return here.
        PayForStudentActivity.startActivity(activity, getIntent().getStringExtra("studentId"));
        finish();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

    }

    @Override
    public void onBackPressed() {
        showToast("请阅读完毕协议后点击同意或者取消");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_stu_pay_agreement;
    }

}
