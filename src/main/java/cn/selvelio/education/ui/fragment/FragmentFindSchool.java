/*
 * Lets the user search for schools by name or invite code and add one to their list. Tapping the
 * title-bar action copies the trimmed input into searchInput and starts a refresh that sends it,
 * and the results fill a list of school names. Tapping a row posts that school's id to the save
 * endpoint. On success it asks FragmentSchoolList to refresh and then finishes the host activity.
 */
package cn.selvelio.education.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.SchoolSearchEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:查找学校
 */
public class FragmentFindSchool extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    private MyAdapter adapter;
    /**
     * Snapshot of the query taken when search is tapped. Refresh and load-more reuse it, so edits
     * in the box take effect only on the next tap. It is null until the first tap.
     */
    private String searchInput;
    private EditText search_edit;


    public static FragmentFindSchool newInstance() {
        return new FragmentFindSchool();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // The back arrow closes the whole host activity, not just this fragment.
        rootView.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        ((TextView) rootView.findViewById(R.id.titleTv)).setText("添加学校");
        rootView.findViewById(R.id.titleLine).setVisibility(View.GONE);

        View actionView = rootView.findViewById(R.id.actionView);
        ImageView actionIcon = rootView.findViewById(R.id.actionIcon);
        TextView actionText = rootView.findViewById(R.id.actionText);

        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("搜索");
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that leading or trailing spaces are not sent as part of the query.
                searchInput = search_edit.getText().toString().trim();
                S.startRefresh(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        initNet(1);
                    }
                });

            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        View inflate = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty,null);
        TextView textView = inflate.findViewById(R.id.textView);
        TextView add = inflate.findViewById(R.id.add);
        textView.setText("暂无学校信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(inflate);
        // The empty message stays hidden until the first response or error, so the screen does not
        // report no schools before any search has run.
        adapter.isUseEmpty(false);

        search_edit = rootView.findViewById(R.id.search_edit);
        search_edit.setHint("搜索学校名称/学校邀请码");
        // Posted to run after the view is attached and laid out, so the request for focus is made
        // on a live view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                search_edit.requestFocus();
            }
        });
    }


    /**
     * The page number only decides whether results replace the list (page 1) or are appended, and
     * which load-more state follows. A page 1 result that does not fill the screen switches
     * load-more off.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/schInformation/searchSchoolIdAndName");
        Map<String, String> map = new HashMap<>();
        // Sends null if pull-to-refresh happens before the first search tap.
        map.put("schNameCode", searchInput);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(),error);
                adapter.isUseEmpty(true);
                if (page>1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes jsonBean) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (jsonBean.isSuccess()) {
                    List<SchoolSearchEntity> list = JSON.parseArray(jsonBean.getData(), SchoolSearchEntity.class);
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
                    showToast(getActivity(),jsonBean.getMessage());
                    if (page>1)
                        adapter.loadMoreFail();
                }

            }
        });
    }

    /**
     * Set to the page number after each successful page, and read by onLoadMoreRequested.
     */
    private int currentPage = 1;

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage+1);
    }

    @Override
    protected int getContentView() {
        // Reuses the fragment_find_user layout, which provides the title bar, search box, refresh
        // layout and list.
        return R.layout.fragment_find_user;
    }

    @Override
    protected void loadDatas() {

    }

    private class MyAdapter extends BaseQuickAdapter<SchoolSearchEntity, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_school_search);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item set as the row's plain tag in convert, then saves it by id.
                final SchoolSearchEntity item = (SchoolSearchEntity) v.getTag();
                saved(item.getId());
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, SchoolSearchEntity item) {

            helper.setText(R.id.name, item.getName());
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

    /**
     * On success it shows the server message, asks FragmentSchoolList to refresh and finishes the
     * activity. On failure it only shows the message, so the user stays here and can pick again.
     */
    private void saved(String ids) {
        showLoading(activity);
        String url = Api.getApi("/schInformation/save");
        Map<String, String> param = new HashMap<>();
        param.put("schInfoId", ids);
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes jsonBean) {
                closeLoading();
                if (jsonBean.isSuccess()) {
                    showToast(jsonBean.getMessage());
                    // Called before finish, while the activity is still running and can be passed
                    // along.
                    FragmentSchoolList.refreshList(activity);
                    activity.finish();
                } else {
                    showToast(jsonBean.getMessage());
                }
            }
        });
    }
}
