/*
 * Shows one question as a header above a paged list of its answers. The question id travels in the
 * Intent extra "id", and both requests read it from getIntent each time. Every page-1 load fetches
 * the question header and the first page of answers at the same time. Local broadcasts from the
 * answer detail screen update like states in the list without a reload. The header's good-question
 * button toggles a server-side status, adjusts the shown count locally and marks the question as
 * read whenever the header loads.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.Answer;
import cn.selvelio.education.bean.QuestionAnswer;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WenTiInfoActivity extends TitleRefreshRecyclerActivity<Answer> {

    /**
     * The id given here is what initNet and getInfoNet later read back from getIntent.
     */
    public static void startActivity(Context context, String problemId) {
        Intent intent = new Intent(context, WenTiInfoActivity.class);
        intent.putExtra("id", problemId);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that later getIntent calls read the new question id; without it
        // the old question would reload.
        setIntent(intent);
        // The Runnable reloads page 1, which also refetches the header for the new id.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Listens for the like-status action from the answer detail screen so like counts here
        // stay in step.
        intentFilter.addAction(HuiDaInfoActivity.ACTION_NOTIFY_ZAN_STATUS);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (HuiDaInfoActivity.ACTION_NOTIFY_ZAN_STATUS.equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            // -1 marks a missing status, and such broadcasts are ignored along with empty ids.
            int status = intent.getIntExtra("status", -1);
            if (status != -1 && S.isNotEmpty(id)) {
                for (Answer message : adapter.getData()) {
                    if (id.equals(message.getId())) {
                        // The count changes only on a real change of state: not liked plus status
                        // 1 adds one, liked plus status 0 subtracts one, floored at 0. A repeated
                        // status, for example liked receiving 1 again, leaves the count as it is.
                        // The loop does not break, so every answer with that id is updated.
                        if (message.getWhetherLiked() == 0 && status == 1) {
                            message.setLikesCount(message.getLikesCount() + 1);
                        } else if (message.getWhetherLiked() == 1 && status == 0) {
                            message.setLikesCount(Math.max(0, message.getLikesCount() - 1));
                        }
                        message.setWhetherLiked(status);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When this static flag is true, the next onResume clears it first and then reloads page 1, so
     * one setting triggers exactly one reload.
     */
    public static boolean refresh = false;

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh) {
            refresh = false;
            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    initNet(1);
                }
            });
        }

    }

    /**
     * Reports the question as read and leaves both the result and any error unhandled.
     */
    public static void setQuestionRead(Context activity, String id) {
        String api = Api.getApi("/infoReadRecord/saveRead");
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("modularType", "ASKANSWER_PROBLEM");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorInfo) {
            }

            @Override
            public void onResponse(HttpRes res) {
            }
        });
    }

    /**
     * Stays null until findOneProblem succeeds; the write-answer and good-question handlers check
     * it first.
     */
    private QuestionAnswer question;

    //获取网络数据
    private void initNet(int page) {
        // The header request runs alongside the answer request, and each request updates the
        // screen from its own callback.
        if (page == 1) {
            getInfoNet();
        }
        String api = Api.getApi("/askAnswerAnswer/findAllAnswer");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", getIntent().getStringExtra("id"));
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorInfo) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorInfo);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<Answer> list = JSON.parseArray(res.getData(), Answer.class);
                    // Page 1 replaces the list and turns load-more off when it does not fill the
                    // screen. The page counter advances only on a non-empty page. Example: page 1
                    // sets it to 1, page 2 with data sets it to 2, and page 3 empty ends paging
                    // while it stays 2.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;

                    } else if (S.isNotEmpty(list)) {
                        adapter.addData(list);
                        currentPage = page;
                        adapter.loadMoreComplete();

                    } else {
                        adapter.loadMoreEnd();
                    }

                } else {
                    showToast(res.getMessage());
                    // As with network errors, only later pages put the footer into its retry
                    // state.
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private void getInfoNet() {
        String api = Api.getApi("/askAnswerProblem/findOneProblem");
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorInfo) {
                showToast(errorInfo);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    question = JSON.parseObject(res.getData(), QuestionAnswer.class);
                    notifyDataChanged();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Runs after each successful header fetch and rebinds every header view, including the click
     * listener, which replaces the one set by the previous load.
     */
    private void notifyDataChanged() {
        if (question != null) {
            S.setText(headerView, R.id.titleHeader, question.getProblem());
            ImageView icon = headerView.findViewById(R.id.iconHeader);
            Glide.with(this).load(question.getHeadImageName()).transform(new CircleCrop()).into(icon);
            S.setText(headerView, R.id.nameHeader, question.getCuserName());
            if (S.isNotEmpty(question.getSupplement())) {
                S.setText(headerView, R.id.contentHeader, question.getSupplement());
                S.setGone(headerView, R.id.contentHeader, true);
            } else {
                S.setGone(headerView, R.id.contentHeader, false);
            }
            notifyQuestionZanStatus();
            S.setText(headerView, R.id.answerCount, "已回答 " + question.getAnsweredCount());
            headerView.findViewById(R.id.haoWenTi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (question == null) {
                        return;
                    }
                    String api = Api.getApi("/circleLikedDetails/circleLiked");
                    Map<String, String> params = new HashMap<>();
                    params.put("id", question.getId());
                    params.put("modularType", "ASKANSWER_PROBLEM");
                    NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                        @Override
                        public void onError(String errorInfo) {
                            showToast(errorInfo);
                        }

                        @Override
                        public void onResponse(HttpRes res) {
                            if (res.isSuccess()) {
                                // status stays 0 if the data cannot be parsed, so a bad response
                                // is treated as not marked.
                                int status = 0;
                                try {
                                    JSONObject jsonObject = JSON.parseObject(res.getData());
                                    status = jsonObject.getIntValue("status");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Uses the same change-of-state rule as the answer likes: 0 to 1
                                // adds one, 1 to 0 subtracts one with a floor of 0, and no other
                                // case changes the count.
                                if (question.getClickgoodQuestion() == 0 && status == 1) {
                                    question.setGoodQuestionCount(question.getGoodQuestionCount() + 1);
                                } else if (question.getClickgoodQuestion() == 1 && status == 0) {
                                    question.setGoodQuestionCount(Math.max(0, question.getGoodQuestionCount() - 1));
                                }
                                question.setClickgoodQuestion(status);
                                notifyQuestionZanStatus();
                            } else {
                                showToast(res.getMessage());
                            }
                        }
                    });
                }
            });

            // Marks the question read on every header load; the view count shows at least 1, so a
            // readCount of 0 displays "1".
            setQuestionRead(activity, question.getId());
            S.setText(headerView, R.id.viewCount, Math.max(question.getReadCount(), 1) + "");

        }
    }

    /**
     * Both callers run only after question is set, since this reads it without a null check.
     */
    private void notifyQuestionZanStatus() {
        TextView haoWenTi = headerView.findViewById(R.id.haoWenTi);
        if (1 == question.getClickgoodQuestion()) {
            haoWenTi.setTextColor(getResources().getColor(R.color.colorAccent));
            haoWenTi.setText("已好评 " + question.getGoodQuestionCount());
            haoWenTi.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
        } else {
            // 0xff666666 is an opaque grey in ARGB form.
            haoWenTi.setTextColor(0xff666666);
            haoWenTi.setText("好问题 " + question.getGoodQuestionCount());
            haoWenTi.setBackgroundResource(R.drawable.selector_c_100_bg_e5fff5);
        }
    }

    @Override
    protected View onCreateHeaderView() {
        return LayoutInflater.from(activity).inflate(R.layout.layout_wen_ti_info_header, null);
    }

    @Override
    protected void init() {
        super.init();
        // The "写回答" action needs the question to be loaded, because it passes the question text
        // and id to the editor.
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.add_green);
        actionText.setText("写回答");
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question != null) {
                    EditHuiDaActivity.startActivity(activity, question.getProblem(), question.getId());
                } else {
                    showToast("未获取到问题，暂无法回答");
                }
            }
        });
        // Loading more asks for the page after the last one that returned answers.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<Answer, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Starts at 1 to match the first page that loadDatas requests.
     */
    private int currentPage = 1;

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<Answer, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected String getTitleText() {
        return "问题详情";
    }

    private class MyAdapter extends BaseQuickAdapter<Answer, BaseViewHolder> {
        /**
         * One listener is shared by all rows; it reads the answer from the tag that convert sets
         * on each bind.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answer message = (Answer) v.getTag();
                HuiDaInfoActivity.startActivity(activity, message.getId());
            }
        };

        public MyAdapter() {
            super(R.layout.item_wen_ti_hui_da);
        }

        @Override
        protected void convert(BaseViewHolder helper, Answer item) {
            ImageView icon = helper.getView(R.id.iconItem);
            Glide.with(WenTiInfoActivity.this).load(item.getHeadImageName()).transform(new CircleCrop()).into(icon);

            helper.setText(R.id.nameItem, item.getCuserName());

            helper.setText(R.id.contentItem, item.getAnswerContent());
            helper.setText(R.id.zanCount, item.getLikesCount() + "");
            helper.setText(R.id.commentCount, item.getCommentCount() + "");
            // A whetherLiked value of 1 shows the red icon; any other value shows the plain one.
            if (1 == item.getWhetherLiked()) {
                helper.setImageResource(R.id.zanIv, R.mipmap.ic_zan_red);
            } else {
                helper.setImageResource(R.id.zanIv, R.mipmap.ic_zan);
            }
            helper.setText(R.id.date, item.getCreateTime());
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }
}
