/*
 * Lists evaluations for a school and year, and opens a detail screen chosen by the user's role
 * when one is tapped. The base class supplies recyclerView and swipeRefreshLayout, and initView
 * adds the adapter, an empty view and spacing. setData stores the class data and calendar that
 * initNet turns into request parameters, and reloads at once if the view already exists. initNet
 * follows a page-1-replaces, later-page-appends pattern, recording the last loaded page in
 * currentPage.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.PingJiaoInfoAdminActivity;
import cn.selvelio.education.ui.activity.PingJiaoInfoJSActivity;
import cn.selvelio.education.ui.activity.PingJiaoInfoJZActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPingJiaoList extends FragmentRefreshRecycler {
    private int currentPage;
    private MyAdapter adapter;

    private JSONObject classData;
    private Calendar calendar;

    public static FragmentPingJiaoList newInstance() {
        FragmentPingJiaoList fragment = new FragmentPingJiaoList();
        return fragment;
    }

    /**
     * Can be called before or after the view is built. Before it, the values are simply kept for
     * the first load; after it, a non-null adapter means initView has run, so the list reloads
     * immediately.
     */
    public void setData(JSONObject classData, Calendar calendar) {
        this.classData = classData;
        this.calendar = calendar;

        if (adapter != null) onFirstUserVisible();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyAdapter();
        // The base class's initView must run first, because it provides the recyclerView used
        // here.
        adapter.bindToRecyclerView(recyclerView);

        // The empty layout is reused with its text changed and its add button hidden.
        // isUseEmpty(false) keeps it out of view until the first response or error sets it to
        // true.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView name = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        name.setText("暂无内容哦");
        add.setVisibility(View.GONE);

        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 16 dp converted to pixels once, when the decoration is created. Only the first row
            // gets this top gap; other offsets are left as RecyclerView passes them in.
            private int space = S.dp2px(activity, 16.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) outRect.top = space;
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        // The page-1 load is passed to S.startRefresh together with the refresh layout.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    private void initNet(int page) {
        String url = Api.getApi("/evaTeaEvaluationRecord/findAllSchoolEvaluation");
        Map<String, String> pa = new HashMap<>();
        // Parameters are added only when present. A calendar becomes a four-digit year, and
        // classData supplies its "schoolId" string; before setData, neither is sent.
        if (calendar != null) pa.put("year", S.getTimeString(calendar.getTime(), "yyyy"));
        if (classData != null) pa.put("schoolId", classData.getString("schoolId"));

        NetworkTask.getInstance().OkHttpApi(url, pa, new FastJsonCallback(getActivity(), url, pa) {
            @Override
            public void onError(String errorMessage) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), errorMessage);
                adapter.isUseEmpty(true);

                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);

                if (response.isSuccess()) {
                    List<JSONObject> list = JSON.parseArray(response.getData(), JSONObject.class);

                    // Page 1 replaces the list, and load-more is disabled if the rows don't fill
                    // the screen.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page calls loadMoreEnd and leaves currentPage unchanged.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), response.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject item = (JSONObject) v.getTag();
                // Teachers wait for an asynchronous position lookup before anything opens, while
                // other users go straight to the JZ screen.
                if (MyApplication.isTeacher(activity)) {
                    MyApplication myApplication = (MyApplication) activity.getApplication();
                    myApplication.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                        @Override
                        public void onGetUserPosition(int position) {
                            // Position 1 opens the admin screen. For any other position, the role
                            // is checked again: teachers get the JS screen, and the JZ screen
                            // receives both the item and classData.
                            if (position == 1) {
                                PingJiaoInfoAdminActivity.startActivity(activity, item.toJSONString());
                            } else {
                                if (MyApplication.isTeacher(activity)) {
                                    PingJiaoInfoJSActivity.startActivity(activity, item.toJSONString());
                                } else {
                                    PingJiaoInfoJZActivity.startActivity(activity, item.toJSONString(), classData.toJSONString());
                                }
                            }

                        }
                    });
                } else {
                    // classData is serialized here, so a click is ignored until setData has
                    // supplied it.
                    if (classData != null) PingJiaoInfoJZActivity.startActivity(activity, item.toJSONString(), classData.toJSONString());
                }
            }
        };

        public MyAdapter() {
            super(R.layout.item_ping_jiao_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Each card shows the item's "evaluationName" and carries the JSONObject as its tag
            // for infoClick.
            helper.setText(R.id.name, item.getString("evaluationName"));

            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }
}
