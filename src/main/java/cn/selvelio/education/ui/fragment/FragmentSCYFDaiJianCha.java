/*
 * Lists one school's check items page by page in a pull-to-refresh RecyclerView with load-more.
 * The school id comes in through the "id" argument set by newInstance and read back in onCreate.
 * onFirstUserVisible, onRefresh and onLoadMoreRequested all end in initNet with a page number. Its
 * callbacks replace the list on page 1, append on later pages, and move currentPage only after a
 * page actually brings data. The adapter built in initView is what those callbacks update, and
 * each row's report button opens EditSchoolYinHuanActivity with that item's projectName and
 * position.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.EditSchoolYinHuanActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//待检查
public class FragmentSCYFDaiJianCha extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Taken from the "id" argument; when it is null or empty, initNet sends no request and only
     * turns on the empty view.
     */
    private String schoolId;

    public static FragmentSCYFDaiJianCha newInstance(String id) {
        FragmentSCYFDaiJianCha fragment = new FragmentSCYFDaiJianCha();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            schoolId = getArguments().getString("id");
        }
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    /**
     * Last page that loaded with data, so load-more asks for currentPage + 1. Example: after pages
     * 1 and 2 arrive it is 2 and the next scroll requests 3; if page 3 fails or comes back empty
     * it stays 2.
     */
    private int currentPage = 1;

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    @Override
    public void onFirstUserVisible() {
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * 获取隐患检查项数据
     *
     * @param page int page
     */
    private void initNet(final int page) {
        // Without a school id there is nothing to ask for, so the request is skipped and the empty
        // view is allowed in its place.
        if (TextUtils.isEmpty(schoolId)) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.isUseEmpty(true);
            return;
        }
        String url = Api.getApi("/preventionCheckItemSet/findCheckItem");//隐患检查项
        Map<String, String> maps = new HashMap<>();
        maps.put("schoolId", schoolId);
        maps.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(getActivity(), url, maps) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // Only later pages come from load-more; page 1 comes from refresh, so its failure
                // needs no load-more state change.
                if (page > 1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    // Rows stay as raw JSON objects; convert and the click listener read their
                    // fields by name.
                    List<JSONObject> dataList = JSON.parseArray(response.getData(), JSONObject.class);
                    if (page == 1) {
                        adapter.setNewData(dataList);
                        adapter.disableLoadMoreIfNotFullPage();//预加载完成后进行判断是否要关闭上拉加载
                        currentPage = page;
                    } else {
                        // An empty later page means the end was reached, so loadMoreEnd is called
                        // and currentPage is left as it was.
                        if (S.isNotEmpty(dataList)) {
                            adapter.addData(dataList);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), response.getMessage());
                    if (page > 1)
                        adapter.loadMoreFail();
                }
            }
        });
    }

    private MyAdapter adapter;

    @Override
    protected void initView(View root) {
        super.initView(root);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 10);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Only the first row gets the top gap, so the list starts below the edge without
                // adding space between rows.
                if (pos == 0)
                    outRect.top = space;
            }
        });
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tip = emptyView.findViewById(R.id.textView);
        TextView btn = emptyView.findViewById(R.id.add);
        tip.setText("暂无隐患信息哦");
        btn.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until a request finishes, so the list does not show the no-data
        // message before the first load; every callback turns it back on.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    protected class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the JSONObject that convert attached to this button.
                JSONObject hidden = (JSONObject) v.getTag();
                EditSchoolYinHuanActivity.startActivity(activity, hidden.getString("projectName"), hidden.getString("position"));
            }
        };

        public MyAdapter() {
            super(R.layout.item_scyf_dai_jian_cha);
        }

        @Override
        protected void convert(BaseViewHolder holder, JSONObject item) {
            // The row number is the adapter position plus one, so the third row shows 3.
            holder.setText(R.id.number, String.valueOf(holder.getAbsoluteAdapterPosition() + 1));
            holder.setText(R.id.name, item.getString("position") + " " + item.getString("projectName"));
            holder.getView(R.id.addReport).setTag(item);
            holder.getView(R.id.addReport).setOnClickListener(infoClick);
        }
    }
}
