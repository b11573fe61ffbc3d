/*
 * Lets the user turn points into cash: the caller passes the current point balance, the screen
 * pre-fills the largest whole multiple of 100 it allows, and a live label shows the cash value at
 * 100 points per unit. The confirm button checks the entry against that balance before posting it.
 * The balance is read in onCreateBeforeSetContentView so that init, which builds the hint, prefill
 * and listeners, can use it.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class JiFenDuiHuanActivity extends BaseActivity {
    /**
     * Point balance from the launching intent, or 0 when the extra is absent; it is the upper
     * limit checked on confirm and the basis of the hint and prefill.
     */
    private int sum;

    /**
     * The balance travels under the "sum" key, the same key read back in
     * onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, int sum) {
        Intent starter = new Intent(context, JiFenDuiHuanActivity.class);
        starter.putExtra("sum", sum);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        sum = getIntent().getIntExtra("sum", 0);
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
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
        ((TextView) findViewById(R.id.titleTv)).setText("积分兑现");

        EditText jiFenEdit = findViewById(R.id.ji_fen);
        // Whole 100-point units in the balance, by integer division: 350 gives 3, so the hint
        // reads "100 - 300" and the field is pre-filled with 300; 99 gives 0, so the hint is "0"
        // and the prefill is "0".
        int int_sum = sum / 100;
        if (int_sum > 1) {
            jiFenEdit.setHint("100 - " + (int_sum * 100));
        } else if (int_sum == 1) {
            jiFenEdit.setHint("100");
        } else {
            jiFenEdit.setHint("0");
        }
        // Registered before the prefill on the setText call below, so that prefill already fires
        // this watcher and the cash label starts filled.
        jiFenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString().trim();
                if (ss.length() == 0) {
                    S.setText(JiFenDuiHuanActivity.this, R.id.money, S.getPriceString(0.0));
                } else {
                    try {
                        // Integer division drops partial hundreds, so 250 shows 2 and 99 shows 0.
                        // Text that is not a number, or that overflows int, throws, and the label
                        // keeps its previous value.
                        int yiyuan = Integer.parseInt(ss) / 100;
                        S.setText(JiFenDuiHuanActivity.this, R.id.money, S.getPriceString(yiyuan));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Moving the cursor after the prefilled digits lets the user edit from the end.
        jiFenEdit.setText(String.valueOf(int_sum * 100));
        try {
            Editable text = jiFenEdit.getText();
            Selection.setSelection(text, text.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are dropped so one tap sends at most one request.
                if (S.isFastClick()) {
                    return;
                }
                String ss = S.getText(JiFenDuiHuanActivity.this, R.id.ji_fen).trim();
                if (ss.length() == 0) {
                    showToast("请输入要兑现的积分");
                    return;
                }
                try {
                    int yiyuan = Integer.parseInt(ss);
                    // Only positive multiples of 100 pass: 0, negatives and 250 are rejected here.
                    if (yiyuan <= 0 || yiyuan % 100 != 0) {
                        showToast("请输入100的整数倍");
                        return;
                    }
                    // The entry may equal the balance but not exceed it; unparsable or overflowing
                    // text throws below and does nothing, with no toast.
                    if (yiyuan > sum) {
                        showToast("您的积分不足，请确认后重试");
                        return;
                    }
                    doNet(yiyuan);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The loading indicator shown here is closed on both the error and the response path.
     */
    private void doNet(int yiyuan) {
        showLoading();
        String url = Api.getApi("/integralRecord/cashIntegral");
        Map<String, String> map = new HashMap<>();
        map.put("totalIntegral", "" + yiyuan);
        // The amount is the point count divided by 100, exact because the caller has already
        // checked it is a multiple of 100: 300 points sends amount 3.
        map.put("amount", "" + yiyuan / 100);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String result) {
                closeLoading();
                showToast(result);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                // The screen closes only on success; a failure keeps it open with the server's
                // message so the user can retry.
                if (res.isSuccess()) {
                    showToast("兑现成功");
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ji_fen_dui_xian;
    }
}
