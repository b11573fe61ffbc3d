/*
 * Lists questions page by page and keeps answer like counts in step with the answer detail screen.
 * Pages come from /askAnswerProblem/findPageProblem through initNet: page 1, used for the first
 * load and for pull-to-refresh, replaces the list, while the adapter's load-more callback asks for
 * currentPage + 1 and appends. Each row is drawn one of two ways depending on whether the question
 * carries an answer, and tapping it opens either the answer or the question detail. A local
 * broadcast carrying an answer id and a like status updates matching rows in place, and the more
 * button opens a reusable bottom popup whose complaint action reads actionItem.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全问答
 */
public class AnQuanWenDaActivity extends TitleRefreshRecyclerActivity<QuestionAnswer> {

    /**
     * Created on the first more click and reused for every later one.
     */
    private EasyPopup popupDelete;
    /**
     * Row whose more button was tapped last; the popup's complaint listener is built only once, so
     * it reads this field instead of capturing a row.
     */
    private QuestionAnswer actionItem;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AnQuanWenDaActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Adds HuiDaInfoActivity's like-status action so onReceiveLocalBroadcast below receives
        // it.
        intentFilter.addAction(HuiDaInfoActivity.ACTION_NOTIFY_ZAN_STATUS);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (HuiDaInfoActivity.ACTION_NOTIFY_ZAN_STATUS.equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            // -1 marks a missing status extra; such a broadcast, or one without an id, is ignored.
            int status = intent.getIntExtra("status", -1);
            if (status != -1 && S.isNotEmpty(id)) {
                for (QuestionAnswer item : adapter.getData()) {
                    if (item.getAnswerAnswerDto() != null) {
                        Answer answerAnswerDto = item.getAnswerAnswerDto();
                        // Every row whose answer has this id is updated, not just the first one
                        // found.
                        if (id.equals(answerAnswerDto.getId())) {
                            // The count moves only when the liked flag actually flips: liked 0
                            // with status 1 turns a count of 5 into 6, liked 1 with status 0 turns
                            // it back into 5, and a status equal to the current flag leaves the
                            // count alone. The decrement is clamped at 0.
                            if (answerAnswerDto.getWhetherLiked() == 0 && status == 1) {
                                answerAnswerDto.setLikesCount(answerAnswerDto.getLikesCount() + 1);
                            } else if (answerAnswerDto.getWhetherLiked() == 1 && status == 0) {
                                answerAnswerDto.setLikesCount(Math.max(0, answerAnswerDto.getLikesCount() - 1));
                            }
                            answerAnswerDto.setWhetherLiked(status);
                        }
                    }
                }
                // Redraws all rows whenever the broadcast is valid, even if no id matched.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<QuestionAnswer, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 25 pixel gap below every row.
                outRect.bottom = 25;
            }
        });
    }

    @Override
    protected BaseQuickAdapter<QuestionAnswer, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void init() {
        super.init();
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.add_green);
        actionText.setText("提问");
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWenTiActivity.startActivity(activity);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that loaded successfully; currentPage moves
                // only on success, so after a failure the same page is requested again.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // Shows the refresh indicator and loads page 1 for the first display.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    /**
     * Number of the last page merged into the list; set back to 1 by every successful first-page
     * load.
     */
    private int currentPage = 1;

    private void initNet(final int page) {
        String url = Api.getApi("/askAnswerProblem/findPageProblem");
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // Turns on the adapter's empty view once any response or error has arrived, so an
                // empty list can show it.
                adapter.isUseEmpty(true);
                // Only load-more requests report failure to the adapter; a failed page 1 just
                // stops the refresh indicator and shows a toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<QuestionAnswer> entitys = JSON.parseArray(res.getData(), QuestionAnswer.class);
                    // Page 1 replaces all rows and turns off load more when they don't fill the
                    // screen. Later pages are appended when non-empty, and an empty page ends load
                    // more; for example, if page 3 comes back empty, currentPage stays 2.
                    if (page == 1) {
                        adapter.setNewData(entitys);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(entitys)) {
                            adapter.addData(entitys);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<QuestionAnswer, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_an_quan_wen_da);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionAnswer item) {
            helper.setText(R.id.title, item.getProblem());
            // Rows with an answer show the answerer's avatar, name, answer text, like and comment
            // counts and the more button, and hide the creation time. Rows without one show the
            // asker, the supplement and the question's creation time, and hide those controls.
            if (item.getAnswerAnswerDto() != null) {
                ImageView imageView = helper.getView(R.id.icon);
                Glide.with(AnQuanWenDaActivity.this)
                        .load(item.getAnswerAnswerDto().getHeadImageName())
                        .transform(new CircleCrop())
                        .into(imageView);
                helper.setText(R.id.name, item.getAnswerAnswerDto().getCuserName());
                helper.setGone(R.id.content, S.isNotEmpty(item.getAnswerAnswerDto().getAnswerContent()));
                helper.setText(R.id.content, item.getAnswerAnswerDto().getAnswerContent());
                helper.setGone(R.id.zanIv, true);
                helper.setGone(R.id.zanCount, true);
                helper.setGone(R.id.commentIv, true);
                helper.setGone(R.id.commentCount, true);
                helper.setGone(R.id.more, true);
                helper.setGone(R.id.createTime, false);
                helper.setText(R.id.zanCount, item.getAnswerAnswerDto().getLikesCount() + "");
                helper.setText(R.id.commentCount, item.getAnswerAnswerDto().getCommentCount() + "");
                // A liked flag of 1 selects the red icon; any other value shows the plain one.
                if (1 == item.getAnswerAnswerDto().getWhetherLiked()) {
                    helper.setImageResource(R.id.zanIv, R.mipmap.ic_zan_red);
                } else {
                    helper.setImageResource(R.id.zanIv, R.mipmap.ic_zan);
                }
                // The row's item travels on the view tag so one shared listener per adapter can
                // serve every row without a new listener per bind.
                helper.getView(R.id.more).setTag(item);
                helper.getView(R.id.more).setOnClickListener(menuClick);
            } else {
                ImageView imageView = helper.getView(R.id.icon);
                Glide.with(AnQuanWenDaActivity.this)
                        .load(item.getHeadImageName())
                        .transform(new CircleCrop())
                        .into(imageView);
                helper.setText(R.id.name, "提问人：" + item.getCuserName());
                helper.setGone(R.id.content, S.isNotEmpty(item.getSupplement()));
                helper.setText(R.id.content, "问题描述：" + item.getSupplement());
                helper.setGone(R.id.zanIv, false);
                helper.setGone(R.id.zanCount, false);
                helper.setGone(R.id.commentIv, false);
                helper.setGone(R.id.commentCount, false);
                helper.setGone(R.id.more, false);
                helper.setGone(R.id.createTime, true);
                helper.setText(R.id.createTime, "提问时间：" + item.getCreateTime());
            }
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }

        private View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionAnswer item = (QuestionAnswer) v.getTag();
                onItemMenuClick(item);
            }
        };

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionAnswer item = (QuestionAnswer) v.getTag();
                // An answered question opens the answer detail by answer id; an unanswered one
                // opens the question detail by question id.
                if (item.getAnswerAnswerDto() != null) {
                    HuiDaInfoActivity.startActivity(activity, item.getAnswerAnswerDto().getId());
                } else {
                    WenTiInfoActivity.startActivity(activity, item.getId());
                }
            }
        };
    }

    private void onItemMenuClick(QuestionAnswer item) {
        this.actionItem = item;
        // The popup and its listeners are set up only once; later clicks just update actionItem
        // and show it again.
        if (popupDelete == null) {
            popupDelete = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            // Only the complaint and cancel options are used here, so removeUser is hidden.
            popupDelete.getContentView().findViewById(R.id.removeUser).setVisibility(View.GONE);
            popupDelete.getContentView().findViewById(R.id.complaint).setOnClickListener(v -> {
                popupDelete.dismiss();
                // Reads actionItem at click time, so the complaint concerns the row whose more
                // button was tapped last.
                PostsComplaintActivity.startActivity(activity, actionItem);
            });

            popupDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupDelete.dismiss());
        }
        // Shown along the bottom edge of the window's decor view, dimming the rest at half
        // strength.
        popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected String getTitleText() {
        return "安全问答";
    }
}
