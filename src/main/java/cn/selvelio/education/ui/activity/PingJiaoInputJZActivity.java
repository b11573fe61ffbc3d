/*
 * Runs a step-by-step evaluation in which every listed teacher is rated a, b or c on one question
 * at a time. The question and teacher lists, the evaluation and the class all arrive as JSON
 * strings in the intent. The header shows the current question. Each choice is stored on the
 * teacher object under "answer" plus the question id. The next button checks that every teacher
 * has an answer and then either moves to the next question or sends every teacher-question answer
 * in one request. selectedQuestion must be set by setQuestion before the rows are drawn or the
 * button is tapped, because both read it.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc: 评教录入
 */
public class PingJiaoInputJZActivity extends TitleRefreshRecyclerActivity<JSONObject> {

    /**
     * The questions in order. The position of selectedQuestion in this list decides whether the
     * button moves on or submits.
     */
    private List<JSONObject> questionList;
    /**
     * Each teacher object also collects its answers, as keys such as "answer7" for question id 7,
     * and doSave reads them from here.
     */
    private List<JSONObject> teacherList;
    private JSONObject pingJiao;
    private JSONObject classData;

    /**
     * The question now shown. Its id builds the answer key used by the rows, the click listeners
     * and the completeness check.
     */
    private JSONObject selectedQuestion;

    private TextView next;

    /**
     * The first two strings must be JSON arrays and the last two JSON objects. The extra keys must
     * match the ones read in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, String question, String teacher, String pj, String data) {
        Intent intent = new Intent(context, PingJiaoInputJZActivity.class);
        intent.putExtra("question", question);
        intent.putExtra("teacher", teacher);
        intent.putExtra("pj", pj);
        intent.putExtra("class", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        questionList = JSON.parseArray(getIntent().getStringExtra("question"), JSONObject.class);
        teacherList = JSON.parseArray(getIntent().getStringExtra("teacher"), JSONObject.class);
        pingJiao = JSON.parseObject(getIntent().getStringExtra("pj"));
        classData = JSON.parseObject(getIntent().getStringExtra("class"));
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<JSONObject, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected View onCreateHeaderView() {
        return LayoutInflater.from(activity).inflate(R.layout.layout_ping_jiao_info_jz_header, null);
    }

    @Override
    protected void init() {
        super.init();
        // The rows come from the intent, not the network, so pull-to-refresh is turned off.
        swipeRefreshLayout.setEnabled(false);
        ((TextView) headerView.findViewById(R.id.pjName)).setTextSize(16);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_ping_jiao_input_footer, null);
        adapter.setFooterView(view);
        // Rows slide in from the right as they appear.
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
        next = view.findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every teacher must have a non-empty answer under the current key. One blank row
                // stops the loop and blocks moving on.
                String key = "answer" + selectedQuestion.getString("id");
                boolean canDo = true;
                for (JSONObject object : adapter.getData()) {
                    if (TextUtils.isEmpty(object.getString(key))) {
                        canDo = false;
                        break;
                    }
                }
                if (canDo) {
                    // indexOf finds the current question's position. For example, with 3
                    // questions, index 0 or 1 moves on, while index 2 (the last) submits.
                    int index = questionList.indexOf(selectedQuestion);
                    if (index < questionList.size() - 1) {
                        // Answers are copied before setQuestion replaces selectedQuestion, because
                        // the key depends on the current question id.
                        saveAnswer();
                        setQuestion(index + 1);

                    } else {
                        doSave();
                    }

                } else {
                    showToast("请对每个教师做出评教");
                }
            }
        });
    }

    /**
     * 保存答案
     */
    private void saveAnswer() {
        // For each row, finds the teacher with the same numeric "id" and copies the current
        // question's answer onto it. A row with no matching teacher is skipped, and the break
        // stops at the first match.
        String question = "answer" + selectedQuestion.getString("id");
        for (JSONObject object : adapter.getData()) {
            for (JSONObject t : teacherList) {
                if (t.getLongValue("id") == object.getLongValue("id")) {
                    t.put(question, object.getString(question));
                    break;
                }
            }
        }
    }

    /**
     * 保存评教数据（全部）
     */
    private void doSave() {
        // The loading indicator is closed in both the error and the response callbacks.
        showLoading();
        JSONArray array = new JSONArray();
        // One record is built per teacher per question, grouped by teacher. For example, 2
        // teachers and 3 questions give 6 records.
        for (JSONObject t : teacherList) {  // 教师
            for (JSONObject q : questionList) { // 问题
                JSONObject data = new JSONObject();
                data.put("evaluationId", pingJiao.getString("id"));
                data.put("problemId", q.getString("id"));
                String answer = t.getString("answer" + q.getString("id"));
                // Stored answers are lower case and are sent in upper case, so "b" becomes "B". A
                // missing answer is sent as an empty string.
                data.put("answer", answer == null ? "" : answer.toUpperCase());
                data.put("classId", classData.getString("classId"));
                data.put("className", classData.getString("className"));
                data.put("teacherId", t.getString("id"));
                data.put("teacherName", t.getString("name"));
                data.put("teacherType", t.getString("teacherType"));
                // The student id comes from the class object's "stuIds" and the student name from
                // its "desc".
                data.put("studentId", classData.getString("stuIds"));
                data.put("studentName", classData.getString("desc"));
                data.put("schoolId", classData.getString("schoolId"));
                array.add(data);
            }
        }

        // The whole array is sent as one string in the "jsonData" form parameter.
        String json = array.toJSONString();
        L.w(json);
        String url = Api.getApi("/evaTeaEvaluationAnswer/saveEvaluationAnswer");
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", json);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes entity) {
                closeLoading();
                if (entity.isSuccess()) {
                    showToast("保存成功");
                    // The screen closes only on success. On failure it stays open with the answers
                    // kept, so the user can submit again.
                    finish();

                } else {
                    showToast(entity.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // With no questions, selectedQuestion stays null and no rows are loaded.
        if (S.isNotEmpty(questionList)) {
            setQuestion(0);
        }
    }

    /**
     * Makes the question at index current. The header shows its number counted from 1, such as
     * "1：" plus its content. The button reads "完成" on the last question and "下一项" otherwise. The
     * rows are then rebound so they show the answers for the new key.
     */
    private void setQuestion(int index) {
        selectedQuestion = questionList.get(index);
        S.setText(headerView, R.id.pjName, (index + 1) + "：" + selectedQuestion.getString("content"));
        if (index < questionList.size() - 1) {
            next.setText("下一项");

        } else {
            next.setText("完成");
        }
        // The page argument is not used by initNet. This call only rebinds the rows.
        initNet(1);
    }

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    /**
     * Makes no request. It puts the teacher list back into the adapter and turns on the empty
     * view.
     */
    private void initNet(final int page) {
        adapter.setNewData(teacherList);
        adapter.isUseEmpty(true);
    }

    @Override
    protected BaseQuickAdapter<JSONObject, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected String getTitleText() {
        // Reads classData without a null check, so this screen needs the "class" extra.
        return classData.getString("className");
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ping_jiao_input_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView headIcon = helper.getView(R.id.headIcon);
            // The teacher rows use "headImage", "name" and "teacherTypeName".
            Glide.with(PingJiaoInputJZActivity.this).load(item.getString("headImage")).into(headIcon);
            helper.setText(R.id.name, item.getString("name"));
            helper.setText(R.id.type, item.getString("teacherTypeName"));

            // Only the lower-case values "a", "b" and "c" mark a choice. Anything else, including
            // no answer yet, shows all three unselected.
            String answer = item.getString("answer" + selectedQuestion.getString("id"));
            if ("a".equals(answer)) {
                helper.setImageResource(R.id.selectIvA, R.mipmap.ic_select);
                helper.setImageResource(R.id.selectIvB, R.mipmap.ic_no_select);
                helper.setImageResource(R.id.selectIvC, R.mipmap.ic_no_select);

            } else if ("b".equals(answer)) {
                helper.setImageResource(R.id.selectIvA, R.mipmap.ic_no_select);
                helper.setImageResource(R.id.selectIvB, R.mipmap.ic_select);
                helper.setImageResource(R.id.selectIvC, R.mipmap.ic_no_select);

            } else if ("c".equals(answer)) {
                helper.setImageResource(R.id.selectIvA, R.mipmap.ic_no_select);
                helper.setImageResource(R.id.selectIvB, R.mipmap.ic_no_select);
                helper.setImageResource(R.id.selectIvC, R.mipmap.ic_select);

            } else {
                helper.setImageResource(R.id.selectIvA, R.mipmap.ic_no_select);
                helper.setImageResource(R.id.selectIvB, R.mipmap.ic_no_select);
                helper.setImageResource(R.id.selectIvC, R.mipmap.ic_no_select);
            }

            // Each option view carries its row's object as its tag, so the three shared listeners
            // know which teacher was tapped.
            helper.getView(R.id.aView).setTag(item);
            helper.getView(R.id.aView).setOnClickListener(aClick);
            helper.getView(R.id.bView).setTag(item);
            helper.getView(R.id.bView).setOnClickListener(bClick);
            helper.getView(R.id.cView).setTag(item);
            helper.getView(R.id.cView).setOnClickListener(cClick);
        }

        /**
         * Writes "a" under the current question's key on the tapped teacher. It then redraws every
         * row, which moves the mark in that row.
         */
        private View.OnClickListener aClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = (JSONObject) v.getTag();
                data.put("answer" + selectedQuestion.getString("id"), "a");
                notifyDataSetChanged();
            }
        };

        /**
         * Same as aClick, but records "b".
         */
        private View.OnClickListener bClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = (JSONObject) v.getTag();
                data.put("answer" + selectedQuestion.getString("id"), "b");
                notifyDataSetChanged();
            }
        };

        /**
         * Same as aClick, but records "c".
         */
        private View.OnClickListener cClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = (JSONObject) v.getTag();
                data.put("answer" + selectedQuestion.getString("id"), "c");
                notifyDataSetChanged();
            }
        };
    }
}
