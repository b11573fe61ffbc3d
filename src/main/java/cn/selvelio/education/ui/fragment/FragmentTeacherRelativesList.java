/*
 * Shows the parents of a teacher's class as a searchable, paged list. The list reloads on
 * pull-to-refresh, on a debounced search edit, or on a local refresh broadcast. Every reload ends
 * in initNet, which posts the search text and either replaces the rows for page 1 or appends them
 * for later pages; currentPage records the last page that returned rows. Tapping a row opens the
 * parent detail screen with that parent's id. The receiver and the debounce handler are both
 * cleared in onDestroy.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PatriarchInfoList;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.JzInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTeacherRelativesList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    private MyAdapter adapter;
    /**
     * Load-more asks for currentPage + 1, and currentPage only advances when a page returns rows.
     * After an empty page 2 it stays at 1, so the next load-more asks for page 2 again.
     */
    private int currentPage = 1;
    /**
     * Trimmed search text sent as patriarchName with every request, including load-more; it is
     * null until the first edit.
     */
    private String searchInput;
    public static final String ACTION_REFRESH_LIST = FragmentTeacherRelativesList.class.getSimpleName() + "_refresh";
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the actions the filter admits, only the refresh action reloads; any other action
            // has no effect here.
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            }

        }
    };
    /**
     * Any message reloads from page 1. The search watcher only posts message 1, so it can cancel a
     * pending reload before it schedules the next one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onFirstUserVisible();
        }
    };

    /**
     * Lets other screens ask this list to reload without holding a reference to the fragment.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_teacher_relatives_list;
    }

    @Override
    protected void loadDatas() {

    }

    public static FragmentTeacherRelativesList newInstance() {
        FragmentTeacherRelativesList fragment = new FragmentTeacherRelativesList();
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The message text is set and the add button is hidden, so the empty view shows only the
        // text.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tvEmptyText = emptyView.findViewById(R.id.textView);
        TextView tvEmptyAdd = emptyView.findViewById(R.id.add);
        tvEmptyText.setText("暂无家长信息哦");
        tvEmptyAdd.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Keeps the empty view hidden before the first load so it does not flash while data is
        // pending; initNet turns it on once any response or error arrives.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(1);

        EditText editText = view.findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored in a field rather than passed along, because the delayed reload reads it
                // when it fires.
                searchInput = editable.toString().trim();
                // Debounce: refresh 600 ms after the last edit
                handler.removeMessages(1);
                // Typing three characters 200 ms apart cancels two pending messages, so a single
                // reload runs 600 ms after the last keystroke.
                handler.sendEmptyMessageDelayed(1, 600);
            }
        });
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        intentFilter.addAction("action_delete_student");
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onFirstUserVisible() {
        // Shared reload entry for first visibility, the broadcast receiver and the debounce
        // handler; each call requests page 1 through S.startRefresh.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * A page of 1 replaces the list and any higher page appends to it; the request map carries
     * only the search name.
     */
    private void initNet(final int page) {
        String api = Api.getApi("/schPatriarch/findClassPatriarch");
        Map map = new HashMap();
        map.put("patriarchName", searchInput);
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(getActivity(), api, map) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // A failed page 1 only stops the refresh indicator, while a failed later page
                // marks load-more as failed so its footer can retry.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<PatriarchInfoList> data = JSON.parseArray(response.getData(), PatriarchInfoList.class);
                    if (page == 1) {
                        adapter.setNewData(data);
                        // Turns load-more off when the first page does not fill the screen, so a
                        // short list never requests page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page ends load-more and leaves currentPage unchanged.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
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
        this.initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        this.initNet(currentPage + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced reload so it cannot fire after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private class MyAdapter extends BaseQuickAdapter<PatriarchInfoList, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_teacher_relatives_list);
        }

        /**
         * One listener is shared by all rows; it reads the item from the tag that convert sets on
         * the row.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatriarchInfoList data = (PatriarchInfoList) v.getTag();
                Intent intent = new Intent(context, JzInfoActivity.class);
                intent.putExtra("patriarchId", data.getId());
                startActivity(intent);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, PatriarchInfoList item) {
            // Position 0 shows index 1 on the eee background and position 1 shows index 2 on the
            // fff background, which gives alternating stripes.
            int pos = helper.getAdapterPosition();
            helper.setText(R.id.index, pos + 1 + "");
            helper.setText(R.id.name, item.getPatriarchName());
            helper.setText(R.id.studentName, item.getStudentName());
            helper.setText(R.id.phone, item.getContact());
            if (pos % 2 == 0) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            }
            // The tag is rewritten on every bind because recycled views move between items.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }
}
