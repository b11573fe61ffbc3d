/*
 * Shows the user's points balance and a list of point-earning tasks with their reward and
 * completion state. Each onResume issues two independent requests: one reads the point rules and
 * hands them to notifyDataChanged, which looks up four fixed module/action pairs and styles each
 * task row through setUI; the other decrypts the financial summary into info, which feeds the
 * balance text and gates the redeem button. Redeem does nothing until that summary has loaded.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.JiFenInfo;
import cn.selvelio.education.bean.UserMoneyInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;

public class JiFenActivity extends BaseActivity {

    /**
     * Last decoded financial summary; null until the first successful decode, and the redeem click
     * depends on it.
     */
    private UserMoneyInfo info;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, JiFenActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ji_fen;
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
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("我的积分");
        findViewById(R.id.ming_xi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiFenMingXiActivity.startActivity(activity);
            }
        });
        findViewById(R.id.dui_xian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the summary loads is ignored; the balance must be at least 100,
                // e.g. 99 shows the toast and 100 opens redemption with that balance.
                if (info != null) {
                    if (info.getIntegralTotal() >= 100) {
                        JiFenDuiHuanActivity.startActivity(activity, info.getIntegralTotal());
                    } else {
                        showToast("至少100积分才可兑现");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests rerun on each resume, so the balance and task states refresh after
        // returning from a task or a redemption.
        initNet();
        initJiFen();
    }

    private void initNet() {
        String api = Api.getApi("/integralRecord/findFunctionIntegralSet");//查询积分设置
        HashMap<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    List<JiFenInfo> array = JSON.parseArray(res.getData(), JiFenInfo.class);
                    notifyDataChanged(array);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the DES3-encrypted summary and decodes it into info; a decode or parse failure is
     * printed and info keeps its earlier value.
     */
    private void initJiFen() {
        final String api = Api.getApi("/treasurySummary/findOneTreasurySummary");//查询用户财务汇总
        final HashMap<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    try {
                        info = JSON.parseObject(DES3.decode("YOUR_DES3_KEY", res.getData()), UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        S.setText(JiFenActivity.this, R.id.jfTv, info.getIntegralTotal() + "");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Maps four fixed module/action pairs to their rows: post homework, post class notice, create
     * a post and comment on a post; a pair missing from the response leaves its row unchanged.
     */
    private void notifyDataChanged(List<JiFenInfo> array) {
        //发布作业
        setUI(find(array, "CLASS_TASK", "ADD"), R.id.zy_desc, R.id.zy_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing homework and class notices is limited to teacher accounts; others get
                // a toast.
                if (MyApplication.isTeacher(activity))
                    AddHomeworkActivity.startActivity(activity);
                else
                    showToast("只有教师端才可发布作业");
            }
        });
        //发布通知
        setUI(find(array, "CLASS_NOTICE", "ADD"), R.id.tz_desc, R.id.tz_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.isTeacher(activity))
                    AddClassNoticeActivity.startActivity(activity, null);
                else
                    showToast("只有教师端才可发布班级通知");
            }
        });
        //发布帖子
        setUI(find(array, "CIRCLE_POST", "ADD"), R.id.posts_desc, R.id.posts_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiaoXiaoGongYuActivity.startActivity(activity);
            }
        });
        //评论帖子
        setUI(find(array, "CIRCLE_POST", "REVIEW"), R.id.pl_desc, R.id.pl_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiaoXiaoGongYuActivity.startActivity(activity);
            }
        });
    }

    /**
     * Styles one task row from its rule: the reward text always, then either an accented "go
     * complete" button wired to listener when isAddIntegral is true, or grey "completed" text with
     * no background. A null rule leaves the row untouched.
     */
    private void setUI(JiFenInfo jiFenInfo, int topId, int nextId, View.OnClickListener listener) {
        if (jiFenInfo != null) {
            // E.g. an integral of 5 gives "可获得5积分".
            S.setText(this, topId, String.format("可获得%s积分", jiFenInfo.getIntegral()));
            TextView nextTv = findViewById(nextId);
            // Guards against a layout without the given button id.
            if (nextTv != null) {
                if (jiFenInfo.isAddIntegral()) {
                    nextTv.setTextColor(getResources().getColor(R.color.colorAccent));
                    nextTv.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
                    nextTv.setText("去完成");
                    nextTv.setOnClickListener(listener);
                } else {
                    nextTv.setTextColor(Color.GRAY);
                    nextTv.setBackgroundResource(0);
                    nextTv.setText("已完成");
                    nextTv.setClickable(false);
                }
            }
        }
    }

    /**
     * Linear search returning the first rule matching both fields, or null for a null or empty
     * list or no match; calling equals on the arguments keeps null fields in the items from
     * throwing.
     */
    private JiFenInfo find(List<JiFenInfo> array, String modularType, String operatingAction) {
        if (S.isNotEmpty(array)) {
            for (JiFenInfo jiFenInfo : array) {
                if (modularType.equals(jiFenInfo.getModularType()) && operatingAction.equals(jiFenInfo.getOperatingAction())) {
                    return jiFenInfo;
                }
            }
        }
        return null;
    }
}
