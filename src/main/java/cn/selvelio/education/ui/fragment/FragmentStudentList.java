/*
 * Lists students fetched from the student-info endpoint in the inherited recycler, with
 * pull-to-refresh and load-more, and links each card to details, a check screen and face
 * collection. Reloads come from the swipe gesture, from onFirstUserVisible or from a local
 * broadcast handled by localReceiver. Each of these paths ends in initNet, whose callback replaces
 * or appends MyAdapter's data and updates currentPage. MyAdapter.convert stores each StuEntity as
 * the tag of its clickable views so the shared listeners can read it back. The receiver registered
 * in initView must stay paired with the unregister call in onDestroy.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.CheckStudentInfoActivity;
import cn.selvelio.education.ui.activity.CheckStudentPayActivity;
import cn.selvelio.education.ui.activity.FaceRecognitionActivity;
import cn.selvelio.education.ui.activity.StuInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的孩子(学生)信息
 */
public class FragmentStudentList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Built from the simple class name, so it resolves to "FragmentStudentList_refresh"; initView
     * registers localReceiver for it together with two other action strings.
     */
    public static final String ACTION_REFRESH_LIST = FragmentStudentList.class.getSimpleName() + "_refresh";

    /**
     * Lets other screens reload this list without holding the fragment: the local broadcast
     * reaches localReceiver, which restarts loading from page 1.
     */
    public static void refreshList(Context context) {
        Intent broadcast = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    private MyAdapter adapter;
    /**
     * Last page applied to the adapter; onLoadMoreRequested asks for currentPage + 1, and a
     * successful page-1 load resets it to 1.
     */
    private int currentPage = 1;

    public static FragmentStudentList newInstance() {
        FragmentStudentList fragment = new FragmentStudentList();
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Every card gets 25px left, right and bottom, and only the first card also gets 25px on
        // top, so cards 0 and 1 sit 25px apart (card 0's bottom) rather than 50px.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                int top = 0;
                if (itemPosition == 0)
                    top = 25;
                outRect.top = top;
                outRect.left = 25;
                outRect.right = 25;
                outRect.bottom = 25;
            }
        });

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Teachers see only a no-students message; other users also get a button that opens
        // StuInfoActivity with no studentId extra to add a child.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        if (MyApplication.isTeacher(context)) {
            textView.setText("暂无学生信息哦");
            add.setVisibility(View.GONE);
        } else {
            textView.setText("还未添加宝贝信息哦");
            add.setText("添加宝贝");
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(v -> {
                Intent intent = new Intent(context, StuInfoActivity.class);
                startActivity(intent);
            });
        }
        adapter.setEmptyView(emptyView);
        // Kept off until initNet's first callback, so an empty list is not reported as empty while
        // the first request is still running.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        IntentFilter filter = new IntentFilter(ACTION_REFRESH_LIST);
        filter.addAction("action_student_changed");
        filter.addAction("action_delete_student");
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
    }

    /**
     * The refresh action and action_student_changed both reload page 1 through onFirstUserVisible;
     * action_delete_student only removes the matching row locally, with no network call.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            } else if ("action_delete_student".equals(intent.getAction())) {
                String studentId = intent.getStringExtra("studentId");
                // A missing extra becomes an empty string so the equals call below cannot throw;
                // then no row matches unless an entity id is itself empty.
                if (studentId == null) studentId = "";
                int i = 0;
                // Removes only the first row whose id matches and stops; if none matches, the list
                // is unchanged.
                while (i < adapter.getData().size()) {
                    if (studentId.equals(adapter.getData().get(i).getId())) {
                        adapter.remove(i);
                        break;
                    }
                    i++;
                }
            } else if ("action_student_changed".equals(intent.getAction())) {
                onFirstUserVisible();
            }
        }
    };

    private boolean isFirst = true;

    @Override
    public void onFirstUserVisible() {
        // Shows the refresh indicator through S.startRefresh with a Runnable that loads page 1;
        // both initNet callbacks stop the indicator again.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * page decides how the result is applied: 1 replaces the list, larger values append. Example:
     * with currentPage 1, load-more calls initNet(2); a non-empty result is appended and
     * currentPage becomes 2, while an empty one calls loadMoreEnd and currentPage stays 1.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/schStudentInfo/findAllStudentInfo");
        Map<String, Object> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), msg);
                adapter.isUseEmpty(true);
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<StuEntity> list = JSON.parseArray(res.getData(), StuEntity.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns load-more off when the first page does not fill the visible area,
                        // so a short list does not at once request page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // 数据全部加载完毕
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A non-success response keeps the current rows and only shows the server
                    // message.
                    showToast(getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    private class MyAdapter extends BaseQuickAdapter<StuEntity, BaseViewHolder> {

        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#00d784");

        public MyAdapter() {
            super(R.layout.item_student_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, final StuEntity entity) {

            // The active view is shown only when getIsPayment() is 1 and gone otherwise.
            holder.setGone(R.id.active, 1 == entity.getIsPayment());

            ImageView icon = holder.getView(R.id.icon);
            // Memory and disk caching are both off, so the photo is fetched again on each bind;
            // icon_face shows while loading and on failure.
            Glide.with(FragmentStudentList.this)
                    .load(entity.getStudentImage())
                    .placeholder(R.mipmap.icon_face)
                    .error(R.mipmap.icon_face)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.IMMEDIATE)
                    .into(icon);
            holder.setText(R.id.name, entity.getName());
            // Gender 1 shows female, 2 male, anything else "not set"; that last case clears the
            // icon because a recycled row would otherwise keep the previous row's icon.
            if (entity.getGender() == 1) {
                holder.setText(R.id.sex, "女");
                holder.setImageResource(R.id.sexIcon, R.mipmap.ic_nv);
            } else if (entity.getGender() == 2) {
                holder.setText(R.id.sex, "男");
                holder.setImageResource(R.id.sexIcon, R.mipmap.ic_nan);
            } else {
                holder.setText(R.id.sex, "未设置");
                holder.setImageDrawable(R.id.sexIcon, null);
            }
            holder.setText(R.id.className, entity.getClassName());
            holder.setText(R.id.icNo, entity.getSchoolName());
            // Status 2 gets the green "re-collect" style and every other value the orange "collect
            // face" style; both branches set color, text and background so a recycled row never
            // mixes them.
            if (entity.getFaceRecognitionStatus() == 2) {//注册
                holder.setTextColor(R.id.faceStatus, color2);
                holder.setText(R.id.faceStatus, "重新采集");//已注册
                holder.setBackgroundRes(R.id.faceStatus, R.drawable.selector_line_bg_00d784);
            } else {
                holder.setTextColor(R.id.faceStatus, color1);
                holder.setText(R.id.faceStatus, "采集人脸");//未注册
                holder.setBackgroundRes(R.id.faceStatus, R.drawable.selector_line_bg_fe7533);
            }

            // The three listeners are single instances shared by every row, so each one reads the
            // clicked row's entity back from the view tag set here.
            holder.getView(R.id.faceStatus).setTag(entity);
            holder.getView(R.id.faceStatus).setOnClickListener(faceClick);
            holder.getView(R.id.active).setTag(entity);
            holder.getView(R.id.active).setOnClickListener(activeClick);
            holder.getView(R.id.cardView).setTag(entity);
            holder.getView(R.id.cardView).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuEntity entity = (StuEntity) v.getTag();
                // 查看学生详情
                Intent intent = new Intent(context, StuInfoActivity.class);
                intent.putExtra("studentId", entity.getId());
                startActivity(intent);
            }
        };

        private View.OnClickListener activeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuEntity entity = (StuEntity) v.getTag();
                CheckStudentInfoActivity.startActivity(activity, entity);
            }
        };

        private View.OnClickListener faceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final StuEntity entity = (StuEntity) v.getTag();
                // An entity without a name only gets a toast asking to complete its information
                // first.
                if (TextUtils.isEmpty(entity.getName())) {
                    showToast("请先完善信息");
                    return;
                }
                // When getIsPayment() is 1 the school's fee setting is fetched first under a
                // loading dialog; other students go straight to FaceRecognitionActivity.
                if (1 == entity.getIsPayment()) {
                    showLoading(activity);
                    String url = Api.getApi("/appSchoolFeeSetting/findAppSchoolFeeSetting");
                    Map<String, Object> params = new HashMap<>();
                    params.put("schoolId", entity.getSchoolId());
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
                                JSONObject jsonObject = JSON.parseObject(res.getData());
                                // A successful response with no data object opens face collection
                                // with the same extras as the other branch; otherwise its title,
                                // content, cancelContent and agreement fields go to
                                // CheckStudentPayActivity.
                                if (jsonObject == null) {
                                    Intent intent = new Intent(context, FaceRecognitionActivity.class);
                                    intent.putExtra("sourceId", entity.getId());
                                    intent.putExtra("sourceType", "STUDEND");
                                    startActivity(intent);
                                    return;
                                }

                                CheckStudentPayActivity.startActivity(activity,
                                        entity,
                                        jsonObject.getString("title"),
                                        jsonObject.getString("content"),
                                        jsonObject.getString("cancelContent"),
                                        jsonObject.getString("agreement"));
                            }
                        }
                    });

                } else {
                    Intent intent = new Intent(context, FaceRecognitionActivity.class);
                    intent.putExtra("sourceId", entity.getId());
                    intent.putExtra("sourceType", "STUDEND");
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the registration in initView; without it LocalBroadcastManager would keep
        // delivering to this fragment's receiver after destruction.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }
}
