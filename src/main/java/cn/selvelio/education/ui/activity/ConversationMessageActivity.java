/*
 * Shows the messages of one conversation as a paged list that can be refreshed by pulling or
 * extended by scrolling, and opens a target screen when a message card is tapped. The Conversation
 * passed in the "data" extra supplies the title and the sourceType query parameter. Each load
 * calls initNet with a page number: page 1 replaces the list, and higher pages append to it and
 * advance currentPage only when data arrives. MyAdapter maps each message's layoutStyle to one of
 * four layouts. A card tap hands the message to startClick, which picks the next screen from its
 * extraType.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.Conversation;
import cn.selvelio.education.bean.ConversationMessage;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentConversationList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The Conversation travels as a Serializable extra under "data", which initIntent reads back.
     */
    public static void startActivity(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ConversationMessageActivity.class);
        intent.putExtra("data", conversation);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#eeeeee"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initIntent();
        loadDatas();
    }

    private Conversation conversation;

    /**
     * titleTv is null until init has found it, so only the conversation field is set in that case.
     */
    private void initIntent() {
        conversation = (Conversation) getIntent().getSerializableExtra("data");
        if (conversation != null && titleTv != null) {
            titleTv.setText(conversation.getTemplateName());
        }
    }

    private TextView titleTv;

    @Override
    protected void init() {
        super.init();
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // titleTv is assigned before initIntent runs so that the title can be filled on the first
        // call.
        titleTv = findViewById(R.id.titleTv);
        initIntent();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is pushed below the transparent status bar and the title bar by adding both
        // heights to its default start offset; the spinner then travels 150 px further down while
        // being pulled.
        int offset = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height)) + getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, offset, offset + 150);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The header is inflated with a null parent, so it has no layout params from a container.
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.setHeaderView(header);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Holds 20 dp converted to pixels, added below every row, the header included.
            private int dp12 = S.dp2px(activity, 20.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = dp12;
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that was loaded successfully, so a failed
                // or empty load retries the same page next time.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    private MyAdapter adapter;

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // A first load and a new intent both reload from page 1.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onRefresh() {
        initNet(1);
    }

    private int currentPage;

    private void initNet(int page) {
        String url = Api.getApi("/messageManagement/findOneMessageType");
        Map<String, String> paramsMap = new HashMap<>();
        // Without a conversation the server gets an empty sourceType rather than no parameter.
        paramsMap.put("sourceType", conversation == null ? "" : conversation.getSourceType());
        paramsMap.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(activity, url, paramsMap) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                // The empty view is turned on once an answer or error arrives, so an empty list
                // can show it after this point.
                adapter.isUseEmpty(true);
                // Only a load-more request has a footer to mark failed; a failed page 1 just stops
                // the spinner.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    // A successful fetch also asks the conversation list screen to refresh.
                    FragmentConversationList.tryRefreshList(activity);
                    List<ConversationMessage> datas = JSON.parseArray(response.getData(), ConversationMessage.class);
                    if (page == 1) {
                        adapter.setNewData(datas);
                        // If page 1 does not fill the screen, load-more is disabled, so scrolling
                        // cannot trigger page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(datas)) {
                            adapter.addData(datas);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Binds ConversationMessage rows using four layouts chosen per item by layoutStyle, and sends
     * card taps to startClick.
     */
    private class MyAdapter extends BaseQuickAdapter<ConversationMessage, BaseViewHolder> {

        RequestOptions circleOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            // No single layout is passed; the layout of each row comes from the item types
            // registered below.
            super(null);
            setMultiTypeDelegate(new MultiTypeDelegate<ConversationMessage>() {

                @Override
                protected int getItemType(ConversationMessage conversationMessage) {
                    // A negative layoutStyle, or one at or above LAYOUT_STYLE_COUNT, falls back to
                    // the common layout, type 0.
                    return conversationMessage.getLayoutStyle() >= 0 && conversationMessage.getLayoutStyle() < LAYOUT_STYLE_COUNT
                            ? conversationMessage.getLayoutStyle()
                            : 0;
                }
            });
            // Types 0 to 3 cover every value that getItemType can return, since it keeps
            // layoutStyle within 0 to LAYOUT_STYLE_COUNT - 1.
            getMultiTypeDelegate()
                    .registerItemType(0, R.layout.item_conversation_message_common)
                    .registerItemType(1, R.layout.item_conversation_message_style_1)
                    .registerItemType(2, R.layout.item_conversation_message_style_2)
                    .registerItemType(3, R.layout.item_conversation_message_style_3);
        }

        /**
         * Status text colours: statusType 1 uses color1, 2 uses color2, and any other value uses
         * color0.
         */
        private int color0 = Color.parseColor("#FD7334"), color1 = getResources().getColor(R.color.colorAccent), color2 = Color.parseColor("#1c67e4");

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ConversationMessage item) {
            // Types 1 and 2 bind their own views and then fall through into case 0 for the shared
            // icon, title, name and card. Type 3 skips all of that. Types 0 to 3 then all set the
            // content and time below the switch.
            switch (baseViewHolder.getItemViewType()) {
                case 1:
                case 2:
                    // Only style 2 has a status line and an action layout, and the action layout
                    // is always hidden here.
                    if (baseViewHolder.getItemViewType() == 2) {
                        baseViewHolder.setGone(R.id.tag, S.isNotEmpty(item.getTag()));
                        baseViewHolder.setText(R.id.status, item.getStatus());
                        if (item.getStatusType() == 1) {
                            baseViewHolder.setTextColor(R.id.status, color1);
                        } else {
                            if (item.getStatusType() == 2) {
                                baseViewHolder.setTextColor(R.id.status, color2);
                            } else {
                                baseViewHolder.setTextColor(R.id.status, color0);
                            }
                        }
                        baseViewHolder.setGone(R.id.actionLayout, false);
                    }
                    // For style 1 the tag text is set, but its visibility is not changed here.
                    baseViewHolder.setText(R.id.tag, item.getTag());
                    baseViewHolder.setGone(R.id.imageView, S.isNotEmpty(item.getImage()));
                    ImageView imageView = baseViewHolder.getView(R.id.imageView);
                    Glide.with(ConversationMessageActivity.this).load(item.getImage()).into(imageView);
                    if (baseViewHolder.getItemViewType() == 1) {
                        // The arrow is shown only when the message has an extraType, which is also
                        // when the card is clickable.
                        baseViewHolder.setGone(R.id.next, S.isNotEmpty(item.getExtraType()));
                    }
                    // styles 1 and 2 also get the common header part
                case 0:
                    ImageView icon = baseViewHolder.getView(R.id.icon);
                    Glide.with(ConversationMessageActivity.this).load(item.getTemplateImageName()).apply(circleOptions).into(icon);
                    baseViewHolder.setGone(R.id.title, S.isNotEmpty(item.getTitle()));
                    baseViewHolder.setText(R.id.title, item.getTitle());
                    baseViewHolder.setGone(R.id.name, S.isNotEmpty(item.getName()));
                    baseViewHolder.setText(R.id.name, item.getName());
                    // The item is stored as the card's tag so the single shared infoClick listener
                    // can tell which message was tapped.
                    baseViewHolder.getView(R.id.cardView).setTag(item);
                    baseViewHolder.getView(R.id.cardView).setOnClickListener(infoClick);
                    // This must come after setOnClickListener, because setting a listener makes a
                    // view clickable; messages without an extraType are thus left not clickable.
                    baseViewHolder.getView(R.id.cardView).setClickable(S.isNotEmpty(item.getExtraType()));
                    break;
                case 3:
                    break;
                default:
                    baseViewHolder.setBackgroundRes(R.id.time, 0);
                    return;
            }
            baseViewHolder.setText(R.id.content, item.getContent());
            baseViewHolder.setGone(R.id.time, S.isNotEmpty(item.getStrDate()));
            baseViewHolder.setText(R.id.time, item.getStrDate());
            baseViewHolder.setBackgroundRes(R.id.time, 0);
        }

        /**
         * Number of registered row layouts; getItemType uses it as the upper bound for
         * layoutStyle.
         */
        private static final int LAYOUT_STYLE_COUNT = 4;

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConversationMessage conversationMessage = (ConversationMessage) view.getTag();
                // startClick switches on a String, so a null extraType throws a
                // NullPointerException; this catch keeps such a tap from crashing the screen.
                try {
                    startClick(conversationMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Opens a screen chosen by extraType. Most types need non-empty extraData, passed as an id or
     * a URL. An unknown type, or missing extraData, does nothing.
     */
    private void startClick(ConversationMessage conversationMessage) {
        switch (conversationMessage.getExtraType()) {
            case "CLASS_NOTICE":
                if (S.isNotEmpty(conversationMessage.getExtraData())) {
                    ClassNoticeInfoActivity.startActivity(activity, conversationMessage.getExtraData());
                }
                break;
            case "STUDENT_TASK":
                if (S.isNotEmpty(conversationMessage.getExtraData())) {
                    HomeworkInfoActivity.startActivity(activity, conversationMessage.getExtraData());
                }
                break;
            case "POSTS_INFO":
                if (S.isNotEmpty(conversationMessage.getExtraData())) {
                    PostsInfoActivity.startActivity(activity, conversationMessage.getExtraData());
                }
                break;
            case "POSTS_USER_CENTER":
                if (S.isNotEmpty(conversationMessage.getExtraData())) {
                    UserPostsCenterActivity.startActivity(activity, conversationMessage.getExtraData());
                }
                break;
            case "FOLLOW_FANS":
                FollowAndFansActivity.startActivity(activity, 0);
                break;
            case "SIGN_IN":
                // Teachers get sign list mode 1 and everyone else mode 0.
                if (MyApplication.isTeacher(activity)) {
                    SignListActivity.startActivity(activity, 1);
                } else {
                    SignListActivity.startActivity(activity, 0);
                }
                break;
            case "ORDER_CENTER":
                OrderCenterActivity.startActivity(activity);
                break;
            case "NOTICE_INFO":
                if (S.isNotEmpty(conversationMessage.getExtraData())) {
                    Intent intent = new Intent(activity, NoticeInfoActivity.class);
                    intent.putExtra("noticeId", conversationMessage.getExtraData());
                    startActivity(intent);
                }
                break;
            case "TAKE_LEAVE":
                if (MyApplication.isTeacher(activity)) {
                    startActivity(new Intent(activity, LeaveListForTeacherActivity.class));
                } else {
                    startActivity(new Intent(activity, LeaveListForJzActivity.class));
                }
                break;
            case "OPEN_URL":
                if (S.isNotEmpty(conversationMessage.getExtraData())) {
                    WebViewActivity.start(this, conversationMessage.getExtraData(), "详情", true);
                }
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }
}
