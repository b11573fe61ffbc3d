/*
 * Shows one answer from the question-and-answer module, fetched from
 * /askAnswerAnswer/findOneAnswer by the "id" in the current Intent, with its question, author
 * avatar, name, content, comment count and like state. Tapping the like view calls
 * /circleLikedDetails/circleLiked, and the returned status is sent as a local broadcast that
 * onReceiveLocalBroadcast turns into an updated like count and icon. The answer field is shared by
 * the network callbacks, the click handlers and the broadcast handler, and it stays null until the
 * first successful load, which is why each of them checks it. onNewIntent swaps the Intent and
 * reloads, so the same activity can show another answer.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.Answer;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class HuiDaInfoActivity extends BaseActivity {

    /**
     * Action for like-status broadcasts; its extras are "id" (the answer id) and "status" (1
     * liked, 0 not liked).
     */
    public final static String ACTION_NOTIFY_ZAN_STATUS = HuiDaInfoActivity.class.getSimpleName() + "ZanStatus";

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last loaded answer, kept in memory and changed locally by like broadcasts until the next
     * reload replaces it.
     */
    private Answer answer;

    public static void startActivity(Context context, String messageId) {
        Intent intent = new Intent(context, HuiDaInfoActivity.class);
        intent.putExtra("id", messageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }


    @Override
    protected void initIntentFilter(IntentFilter mIFilter) {
        super.initIntentFilter(mIFilter);
        // Adds the like action to the filter passed in, alongside whatever the base class adds.
        mIFilter.addAction(ACTION_NOTIFY_ZAN_STATUS);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity context, Intent intent) {
        super.onReceiveLocalBroadcast(context, intent);

        if (ACTION_NOTIFY_ZAN_STATUS.equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            // -1 marks a broadcast with no status extra; such broadcasts are ignored below.
            int status = intent.getIntExtra("status", -1);
            if (answer == null) {
                return;
            }

            // Only broadcasts about the answer on screen are applied, so likes on other answers
            // leave this one unchanged.
            if (status == -1 || !S.isNotEmpty(id) || !id.equals(answer.getId())) {
                return;
            }

            // The count moves only on a real transition: with whetherLiked 0, status 1 and 5 likes
            // the count becomes 6, while a repeated status 1 leaves it at 6.
            if (answer.getWhetherLiked() == 0 && status == 1) {
                answer.setLikesCount(answer.getLikesCount() + 1);
            } else if (answer.getWhetherLiked() == 1 && status == 0) {
                // Clamped at zero, so unliking when the count is already 0 keeps it at 0 rather
                // than -1.
                answer.setLikesCount(Math.max(0, answer.getLikesCount() - 1));
            }
            // The flag is stored after the count check so the comparison above uses the previous
            // state.
            answer.setWhetherLiked(status);
            notifyZanStatusChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the Intent is needed because initNet reads the id from getIntent(); without it
        // the reload would fetch the old answer.
        setIntent(intent);
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet();
            }
        });
    }

    @Override
    protected void init() {
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        S.setText(this, R.id.titleTv, getTitleText());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Default spinner start plus the title height and status bar height, truncated to int, so
        // the spinner appears below the title bar that is drawn under the transparent status bar.
        int start = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.main_title_height)) + getResources().getDimension(R.dimen.status_bar_height));
        // The spinner travels 180 pixels down from that start when pulled.
        swipeRefreshLayout.setProgressViewOffset(false, start, start + 180);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNet();
            }
        });

        findViewById(R.id.commentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments are only opened once an answer has loaded, since the comment screen
                // needs its id.
                if (answer != null) {
                    onCommentViewClick();
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet();
            }
        });
    }

    private void initNet() {
        String api = Api.getApi("/askAnswerAnswer/findOneAnswer");
        Map<String, Object> params = new HashMap<>();
        // Read from getIntent() on every call, so the lookup follows the Intent set in
        // onNewIntent.
        params.put("id", getIntent().getStringExtra("id"));

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                if (httpRes.isSuccess()) {
                    // A successful response replaces the whole answer, dropping any local like
                    // changes made since the last load.
                    answer = JSON.parseObject(httpRes.getData(), Answer.class);
                    notifyDataChanged();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void notifyDataChanged() {
        if (answer != null) {
            S.setText(this, R.id.titleText, answer.getProblem());
            // Tapping the question text opens the question by the answer's sourceId.
            findViewById(R.id.titleText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WenTiInfoActivity.startActivity(activity, answer.getSourceId());
                }
            });
            ImageView headIv = findViewById(R.id.icon);
            // The avatar is loaded from the answer's headImageName and cropped to a circle.
            Glide.with(this).load(answer.getHeadImageName()).transform(new CircleCrop()).into(headIv);
            S.setText(this, R.id.name, answer.getCuserName());
            S.setText(this, R.id.content, answer.getAnswerContent());
            S.setText(this, R.id.commentTv, "评论 " + answer.getCommentCount());
            notifyZanStatusChanged();
            // Click listeners are set again on each reload, replacing the earlier ones.
            findViewById(R.id.zanView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answer == null) {
                        return;
                    }

                    String api = Api.getApi("/circleLikedDetails/circleLiked");
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", answer.getId());
                    params.put("modularType", "ASKANSWER_ANSWER");
                    NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                        @Override
                        public void onError(String msg) {
                            showToast(msg);
                        }

                        @Override
                        public void onResponse(HttpRes httpRes) {
                            if (httpRes.isSuccess()) {
                                // Status stays 0 (not liked) if the response data lacks a
                                // parseable "status".
                                int status = 0;
                                try {
                                    status = JSON.parseObject(httpRes.getData()).getIntValue("status");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The server result is broadcast rather than applied here, so
                                // onReceiveLocalBroadcast updates this screen the same way as any
                                // other source.
                                notifyAnswerZanStatus(activity, answer.getId(), status);
                            } else {
                                showToast(httpRes.getMessage());
                            }
                        }
                    });
                }
            });
            // Marks the parent question as read each time the answer is displayed.
            WenTiInfoActivity.setQuestionRead(activity, answer.getSourceId());
        }
    }

    private void notifyZanStatusChanged() {
        // Callers must ensure answer is non-null: it is dereferenced without a check, and both
        // callers run only after answer is set.
        S.setText(this, R.id.zanTv, "赞 " + answer.getLikesCount());
        if (1 == answer.getWhetherLiked()) {
            S.setImageRes(this, R.id.zanIv, R.mipmap.ic_zan_red);
        } else {
            S.setImageRes(this, R.id.zanIv, R.mipmap.ic_zan);
        }
    }

    private void onCommentViewClick() {
        BaseNewsCommentActivity.startActivity(activity,
                "ASKANSWER_ANSWER", answer.getId(), false);
    }

    /**
     * Broadcasts the like state of answer id to local receivers so each registered screen can
     * update its copy.
     */
    public static void notifyAnswerZanStatus(Context context, String id, int status) {
        Intent intent = new Intent(ACTION_NOTIFY_ZAN_STATUS);
        intent.putExtra("id", id);
        intent.putExtra("status", status);
        // sendBroadcastSync delivers to the matching receivers before returning, so this screen's
        // like views are updated before the click callback finishes.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_hui_da_info;
    }


    /**
     * Title shown in init; declared protected so a subclass can return a different title.
     */
    protected String getTitleText() {
        return "安全问答";
    }

}
