/*
 * Creates or edits an evaluation: its name, closing date and a list of text criteria. The launch
 * JSON is parsed into pingJiao before the layout is set. When it is present, loadDatas fetches the
 * full record by id, and notifyDataChanged fills in the name, date and adapter rows. Each row is a
 * JSONObject whose "content" is kept current by one MyTextWatcher per EditText, so doSave only
 * reads the adapter data, keeps non-empty rows, and posts them with the name, date and, when
 * editing, the evaluationId.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditPingJiaoInfoAdminActivity extends BaseActivity {
    /**
     * Row objects are the adapter's data, and their "content" values are written by the row
     * watchers.
     */
    private MyAdapter adapter;
    /**
     * Starts as the parsed launch JSON and is replaced by the server copy once fetched. Null means
     * a new evaluation: no fetch is made and no evaluationId is sent.
     */
    private JSONObject pingJiao;

    public static void startActivity(Context activity, String json) {
        Intent intent = new Intent(activity, EditPingJiaoInfoAdminActivity.class);
        intent.putExtra("pj", json);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        String json = getIntent().getStringExtra("pj");
        pingJiao = JSON.parseObject(json);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_ping_jiao_info_admin;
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
        S.setText(this, R.id.titleTv, "编辑评教标准");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Each row gets 16dp on the left, right and bottom; the pixel size is computed once when
        // the decoration is created.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });

        this.adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Starts with one empty row so there is always somewhere to type; notifyDataChanged may
        // replace it.
        adapter.addData(new JSONObject());
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the last row is checked, and the list is never empty here because init adds
                // a row and notifyDataChanged re-adds one. For example, with rows "A" and "", a
                // tap shows the toast instead of adding a third row.
                String content=adapter.getData().get(adapter.getData().size()-1).getString("content");
                if(TextUtils.isEmpty(content)) {
                    showToast("请输入评教标准");
                    return;
                }
                adapter.addData(new JSONObject());
            }
        });

        findViewById(R.id.dateView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on first tap and reused afterwards.
                if (pvTime == null)
                    initTimePicker();
                Calendar calendar = Calendar.getInstance();
                String dateTimeStr = S.getText(EditPingJiaoInfoAdminActivity.this, R.id.date);
                // Preselects the date already shown; with no date yet, the picker opens on today.
                if (S.isNotEmpty(dateTimeStr))
                    calendar.setTimeInMillis(S.getTimeMillis(dateTimeStr, "yyyy-MM-dd"));
                pvTime.setDate(calendar);
                pvTime.show();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void doSave() {
        // The name and date are validated before the rows are collected.
        String evaluationName = S.getText(this, R.id.name).trim();
        if(TextUtils.isEmpty(evaluationName)){
            showToast("请输入评教名称");
            return;
        }
        String closingDate = S.getText(this, R.id.date).trim();
        if(TextUtils.isEmpty(closingDate)){
            showToast("请选择截止日期");
            return;
        }
        JSONArray jsonArray = new JSONArray();
        // Rows with empty content are skipped, and rows without an id send "". For example, rows
        // {id:"5",content:"A"}, {content:""} and {content:"B"} become
        // [{"id":"5","content":"A"},{"id":"","content":"B"}].
        for (JSONObject j : adapter.getData()) {
            String content = j.getString("content");
            if (S.isNotEmpty(content)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", j.getString("id")==null?"":j.getString("id"));
                jsonObject.put("content", content);
                jsonArray.add(jsonObject);
            }
        }
        if (jsonArray.size() < 1) {
            showToast("请添加至少一条评教标准");
            return;
        }
        showLoading();
        String url = Api.getApi("/evaTeaEvaluationRecord/save");
        Map<String, Object> params = new HashMap<>();
        // The evaluationId is added only when editing; a new evaluation is saved without it.
        if (pingJiao != null) params.put("evaluationId", pingJiao.getString("id"));
        params.put("evaluationName", evaluationName);
        params.put("closingDate", closingDate);
        // The criteria travel as one JSON string parameter, not as separate fields.
        params.put("jsonData", jsonArray.toJSONString());

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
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
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private TimePickerView pvTime;

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 means January; the selectable range runs from now
        // to 1 January 2200.
        endDate.set(2200, 0, 1);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Uses the same "yyyy-MM-dd" pattern that the date click handler parses, so a
                // chosen date reopens correctly.
                String dateTimeStr = S.getTimeString(date, "yyyy-MM-dd");
                S.setText(EditPingJiaoInfoAdminActivity.this, R.id.date, dateTimeStr);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否显示为居中样式
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(Color.WHITE)//标题栏背景颜色
                .setBgColor(0xffeeeeee)//滚轮背景颜色
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(selectedDate, endDate)
                .build();
    }

    private void notifyDataChanged() {
        // Fills the screen from pingJiao. If problemList parses to no rows, one empty row is added
        // back. If parsing throws, the error is printed and the previous rows stay.
        if (pingJiao != null) {
            S.setText(this, R.id.name, pingJiao.getString("evaluationName"));
            S.setText(this, R.id.date, pingJiao.getString("closingDate"));
            try {
                adapter.setNewData(JSON.parseArray(pingJiao.getString("problemList"), JSONObject.class));
                if (adapter.getData().isEmpty()) adapter.addData(new JSONObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadDatas() {
        // Only editing mode fetches; no loading indicator is shown for this request.
        super.loadDatas();
        if (pingJiao != null) {
            String url = Api.getApi("/evaTeaEvaluationRecord/findOneSchoolEvaluation");
            Map<String, Object> params = new HashMap<>();
            params.put("id", pingJiao.getString("id"));
            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
                @Override
                public void onError(String msg) {
                    showToast(msg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    if (res.isSuccess()) {
                        JSONObject jsonObject = JSON.parseObject(res.getData());
                        if (jsonObject != null) {
                            // Replacing pingJiao means a later save sends the id from the server's
                            // copy.
                            pingJiao = jsonObject;
                            notifyDataChanged();
                        }
                    } else {
                        showToast(res.getMessage());
                    }
                }
            });
        }
    }

    // 将输入内容写回当前绑定的条目
    private static class MyTextWatcher implements TextWatcher {
        /**
         * Mutable, so a recycled row's watcher can be pointed at the item now bound to it.
         */
        private JSONObject item;

        public MyTextWatcher(JSONObject item) {
            this.item = item;
        }

        public void setItem(JSONObject item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text is stored, so a field showing " x " saves as "x".
            item.put("content", s.toString().trim());
        }
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_ping_jiao_info_admin_question_edit);
        }

        @Override
        protected void convert(BaseViewHolder holder, JSONObject item) {
            // Row numbers are 1-based, e.g. the first row shows "1：".
            holder.setText(R.id.number, holder.getAbsoluteAdapterPosition() + 1 + "：");
            EditText editText= holder.getView(R.id.content);
            // The watcher is kept in the tag so each EditText has exactly one listener. Adding a
            // new one on every bind would stack watchers that write into several items.
            MyTextWatcher textWatcher= (MyTextWatcher) editText.getTag();
            if(textWatcher==null){
                textWatcher= new MyTextWatcher(item);
                editText.setTag(textWatcher);
                editText.addTextChangedListener(textWatcher);
            }else{
                textWatcher.setItem(item);
            }
            // 先绑定新条目再设置文字，避免回收的视图把文字写进上一个条目
            holder.setText(R.id.content, item.getString("content"));
        }
    }
}
