/*
 * Shows one evaluation's details: its name, closing date and numbered question list. The caller
 * passes the evaluation as a JSON string extra, and the screen reloads it from the server on every
 * onResume. notifyDataChanged renders everything from the shared pingJiao object. A status of 1
 * means the evaluation was sent: the action button then opens the history screen and the send
 * button is hidden. Any other status makes the action button open the edit screen and shows the
 * send button. A successful send calls initNet, and the reloaded status switches the layout.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*评教详情：问题列表*/
public class PingJiaoInfoAdminActivity extends BaseActivity {

    /**
     * Question-list adapter, bound in init before the first render fills it.
     */
    private MyAdapter adapter;

    /**
     * Evaluation JSON, first parsed from the intent and then replaced by each non-null server
     * response. Its "id" is used for the reload and for the send request.
     */
    private JSONObject pingJiao;

    public static void startActivity(Context startContext, String data) {
        Intent intent = new Intent(startContext, PingJiaoInfoAdminActivity.class);
        // Callers pass the evaluation serialized as JSON. It needs an "id", because both network
        // calls read it.
        intent.putExtra("pj", data);
        startContext.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        // Parsed before the content view is set, so init can render the passed copy straight away.
        pingJiao = JSON.parseObject(getIntent().getStringExtra("pj"));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ping_jiao_info_admin;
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
        S.setText(this, R.id.titleTv, "评教详情");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 16dp is converted to pixels once and reused for every item.
            private int space = (int) S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets top, left and right offsets but no bottom one, so the gap
                // between rows comes from the next row's top offset.
                outRect.top = space;
                outRect.left = space;
                outRect.right = space;
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same status test as in notifyDataChanged, so the destination always matches
                // the button label.
                if (pingJiao.getIntValue("status") == 1) {
                    PingJiaoHistoryAdminActivity.startActivity(activity, pingJiao.toJSONString());
                } else {
                    EditPingJiaoInfoAdminActivity.startActivity(activity, pingJiao.toJSONString());
                }
            }
        });

        // Renders the intent copy at once. The server copy then replaces it from onResume.
        notifyDataChanged();

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                String api = Api.getApi("/evaTeaEvaluationRecord/updateStatus");
                Map<String, String> params = new HashMap<>();
                params.put("id", pingJiao.getString("id"));
                NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                    @Override
                    public void onError(String error) {
                        closeLoading();
                        showToast(error);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        closeLoading();
                        if (res.isSuccess()) {
                            showToast("发送成功");
                            // Reloads instead of editing the status locally. The server's new
                            // status then drives notifyDataChanged, which hides the send button
                            // once status is 1.
                            initNet();
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void notifyDataChanged() {
        if (pingJiao != null) {
            // Only status 1 counts as sent. getIntValue returns 0 for a missing field, so an
            // evaluation without a status shows as unsent.
            if (pingJiao.getIntValue("status") == 1) {
                S.setText(this, R.id.sendStatus, "已发送");
                S.setTextColor(this, R.id.sendStatus, getResources().getColor(R.color.colorAccent));
                S.setBackgroundRes(this, R.id.sendStatus, R.drawable.selector_c_2_line_bg_01d89c);
                findViewById(R.id.action).setVisibility(View.VISIBLE);
                S.setText(this, R.id.action, "查看结果");
                S.setBackgroundRes(this, R.id.action, R.drawable.selector_c_100_bg_00d784);
                findViewById(R.id.send).setVisibility(View.GONE);
            } else {
                S.setText(this, R.id.sendStatus, "未发送");
                S.setTextColor(this, R.id.sendStatus, getResources().getColor(R.color.colorStatus2));
                S.setBackgroundRes(this, R.id.sendStatus, R.drawable.shape_c_2_line_fe7533);
                findViewById(R.id.action).setVisibility(View.VISIBLE);
                S.setText(this, R.id.action, "重新编辑");
                S.setBackgroundRes(this, R.id.action, R.drawable.selector_c_100_bg_00d784);
                findViewById(R.id.send).setVisibility(View.VISIBLE);
            }

            S.setText(this, R.id.name, pingJiao.getString("evaluationName"));

            S.setText(this, R.id.date, pingJiao.getString("closingDate"));
            try {
                // The questions arrive as a JSON array stored in a string field. If parsing
                // throws, the list shown before stays on screen.
                List<JSONObject> list = JSON.parseArray(pingJiao.getString("problemList"), JSONObject.class);
                adapter.setNewData(list);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the screen current after returning from the edit or
        // history screen. It also runs after the first launch.
        initNet();
    }

    /**
     * A background reload with no loading dialog; errors only show a toast. A null data body keeps
     * the current pingJiao.
     */
    private void initNet() {
        String api = Api.getApi("/evaTeaEvaluationRecord/findOneSchoolEvaluation");
        Map<String, String> params = new HashMap<>();
        params.put("id", pingJiao.getString("id"));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    JSONObject data = JSON.parseObject(res.getData());
                    if (data != null) {
                        pingJiao = data;
                        notifyDataChanged();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ping_jiao_info_admin_question);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Numbers rows from one: adapter position 0 shows "1：", position 2 shows "3：".
            helper.setText(R.id.number,(helper.getAbsoluteAdapterPosition()+1)+"：");
            helper.setText(R.id.content,item.getString("content"));
        }
    }
}
