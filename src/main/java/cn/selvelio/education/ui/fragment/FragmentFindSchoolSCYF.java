/*
 * Lets the user search schools by name and lists each match with its danger and solved counts;
 * tapping a row opens SchoolYinHuanActivity. Tapping the title-bar search action stores the
 * trimmed text in searchInput and starts a refresh that calls initNet(1); a swipe refresh does the
 * same with whatever searchInput already holds. initNet posts schoolName to the findSchoolName
 * endpoint. Its callback replaces the list for page 1 or appends for later pages, and currentPage
 * records the last page applied. MyAdapter reads searchInput while binding, so each row passes the
 * current term to S.getSearchText.
 */
package cn.selvelio.education.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.ShuangChongYuFangSchool;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.SchoolYinHuanActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 双重预防-搜索学校
 */
public class FragmentFindSchoolSCYF extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Last page whose data was applied. It moves only on a successful page 1 or a non-empty later
     * page, so after a failed load-more the next request asks for the same page again: with
     * currentPage at 2, a failed request for 3 is followed by another request for 3.
     */
    private int currentPage=1;
    /**
     * Trimmed text captured when the search action is tapped. It is null until then, and typing in
     * the box alone changes neither the request nor how rows are rendered.
     */
    private String searchInput;

    private EditText search_edit;

    public static FragmentFindSchoolSCYF newInstance()
    {
        return new FragmentFindSchoolSCYF();
    }

    @Override protected int getContentView() {
        return R.layout.fragment_find_user;
    }

    /**
     * Left empty, so nothing loads on entry; the first request comes from the search action or a
     * swipe refresh.
     */
    @Override protected void loadDatas() {

    }


    private MyAdapter adapter;

    @Override
    protected void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();
            }
        });
        ((TextView) view.findViewById(R.id.titleTv)).setText("搜索学校");
        view.findViewById(R.id.titleLine).setVisibility(View.GONE);

        View actionView = view.findViewById(R.id.actionView);
        ImageView actionIcon = view.findViewById(R.id.actionIcon);
        TextView actionText = view.findViewById(R.id.actionText);
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("搜索");
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput = search_edit.getText().toString().trim();
                // S.startRefresh is handed initNet(1) to run, so every search restarts from the
                // first page and replaces the current list.
                S.startRefresh(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        initNet(1);
                    }
                });
            }
        });

        LinearLayoutManager fManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(fManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty,null);
        TextView emptyText= emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        emptyText.setText("暂无学校信息哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty placeholder stays off until a response or error arrives, so an untouched
        // screen shows a blank list instead of the no-schools message; both callbacks in initNet
        // turn it on.
        adapter.isUseEmpty(false);

        search_edit = view.findViewById(R.id.search_edit);
        search_edit.setHint("搜索学校名称");

        // Focus is requested from a posted runnable so it runs after the current setup and layout
        // pass rather than during view creation.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                search_edit.requestFocus();
            }
        });
    }

    private void initNet(final int page) {
        String url = Api.getApi("/preventionRecord/findSchoolName");
        Map<String,String> map=new HashMap<>();
        map.put("schoolName",searchInput);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String err) {
                // Every outcome stops the refresh spinner. loadMoreFail is reported only for page
                // > 1, because page 1 comes from a refresh rather than from the load-more footer.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), err);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);

                if (response.isSuccess())
                {
                    List<ShuangChongYuFangSchool> list = JSON.parseArray(response.getData(),ShuangChongYuFangSchool.class);
                    if (page == 1)
                    {
                        adapter.setNewData(list);
                        // After replacing the data, load-more is switched off when the first page
                        // does not fill the screen, so a short result does not immediately ask for
                        // another page.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage=page;
                    }
                    else
                    {
                        if (S.isNotEmpty(list))
                        {
                            adapter.addData(list);
                            currentPage=page;
                            adapter.loadMoreComplete();
                        }
                        else
                        {
                            // An empty later page leaves currentPage unchanged and tells the
                            // footer that no more items follow.
                            adapter.loadMoreEnd();
                        }
                    }
                }
                else
                {
                    BaseFragment.showToast(getActivity(), response.getMessage());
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
        initNet(currentPage+1);
    }

    private class MyAdapter extends BaseQuickAdapter<ShuangChongYuFangSchool,BaseViewHolder>{

        public MyAdapter( ) {
            super(R.layout.item_scyf_shcool_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShuangChongYuFangSchool item) {
            // Adapter position is zero-based, so the shown number starts at 1, and its parity
            // picks the stripe: position 0 gives 1 (odd, eee background) and position 1 gives 2
            // (even, fff background).
            int index = helper.getAdapterPosition() + 1;
            helper.setText(R.id.index, "" + index);
            helper.setText(R.id.schoolName, S.getSearchText(item.getSchoolName(), searchInput));
            helper.setText(R.id.count, String.format("排查：%s    解决:%s", item.getDangerQty(),item.getSolveQty()));


            if (index % 2 == 0) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            }

            // The bound item is stored as the view tag on every bind, so a recycled row always
            // hands its current school to the one shared infoClick listener.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShuangChongYuFangSchool item = (ShuangChongYuFangSchool) v.getTag();
                // The school id is turned into a string by concatenating it with an empty string,
                // then passed on with the name and both counts.
                SchoolYinHuanActivity.startActivity(activity,item.getSchoolId()+"",item.getSchoolName(),item.getDangerQty(),item.getSolveQty());

            }
        };
    }
}
