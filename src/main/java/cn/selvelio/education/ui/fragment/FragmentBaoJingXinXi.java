/*
 * Shows a paged, pull-to-refresh list of records fetched from the findElectricalRecord endpoint,
 * filtered by the status value handed to newInstance. Refresh, first visibility and load-more all
 * funnel into initNet with a page number; its callback replaces the list for page 1, appends for
 * later pages, and advances currentPage only when a page actually loads. The adapter renders each
 * record as eight status cells, each counted as normal only when its flag equals "1". The empty
 * view stays hidden until the first request finishes, so the placeholder does not appear before
 * any data has been asked for.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaoJingItem;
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

public class FragmentBaoJingXinXi extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    private MyAdapter adapter;
    /**
     * Last page that loaded successfully; load-more always asks for currentPage + 1, so failed or
     * empty pages do not advance it.
     */
    private int currentPage = 1;
    /**
     * Checked by onVisible to trigger a reload; onFirstUserVisible clears it before reloading so
     * the reload is not repeated.
     */
    private boolean needRefresh = false;

    /**
     * Sent to the server as the "status" parameter; stays 0 when the fragment has no arguments.
     */
    private int position;

    public FragmentBaoJingXinXi() {
    }

    /**
     * Passing the value through arguments lets Android restore it when it re-creates the fragment,
     * where a constructor parameter would be lost.
     */
    public static FragmentBaoJingXinXi newInstance(int position) {
        FragmentBaoJingXinXi fragment = new FragmentBaoJingXinXi();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts at page 1 and replaces whatever is already listed.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    @Override
    public void onFirstUserVisible() {
        needRefresh = false;
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Page numbers are 1-based and sent as strings; for example position 2 and page 3 send status
     * "2" and page "3".
     */
    private void initNet(final int page) {
        String api = Api.getApi("/electElectricalRecord/findElectricalRecord");

        Map<String, String> map = new HashMap<>();
        map.put("status", position + "");
        map.put("page", page + "");

        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(getActivity(), api, map) {
            @Override
            public void onError(String e) {
                S.stopRefresh(swipeRefreshLayout);
                FragmentBaoJingXinXi.showToast(getActivity(), e);
                // A request has now finished, so an empty list may show the placeholder.
                adapter.isUseEmpty(true);
                // Only load-more requests (page above 1) have a loading footer to mark as failed;
                // a failed page 1 leaves the current rows in place.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<BaoJingItem> list = JSON.parseArray(response.getData(), BaoJingItem.class);

                    if (page == 1) {
                        adapter.setNewData(list);
                        // If the first page does not fill the screen, the adapter turns load-more
                        // off so it does not keep firing at the bottom.
                        adapter.disableLoadMoreIfNotFullPage();
                        // Resetting to 1 makes the next load-more ask for page 2 even after
                        // earlier paging.
                        currentPage = page;
                    } else {
                        // An empty later page ends paging: loadMoreEnd stops further requests and
                        // currentPage keeps its value, so after pages 1 to 3 an empty page 4
                        // leaves it at 3.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // The server answered but reported failure, so its message is shown instead of
                    // data.
                    FragmentBaoJingXinXi.showToast(getActivity(), response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (needRefresh) {
            onFirstUserVisible();
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Fixed margins in raw pixels, not dp: 35 on each side and 20 above and below every item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 35;
                outRect.right = 35;
                outRect.top = 20;
                outRect.bottom = 20;
            }
        });

        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无报警信息哦");
        add.setVisibility(View.GONE);

        adapter.setEmptyView(emptyView);
        // Hidden until the first response or error so an empty list does not show the placeholder
        // before loading.
        adapter.isUseEmpty(false);

        // This listener is the one the adapter calls when the list reaches its end; it requests
        // the page after currentPage.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected class MyAdapter extends BaseQuickAdapter<BaoJingItem, BaseViewHolder> {
        /**
         * Normal cells use opaque dark gray; abnormal cells use colorStatus2, read once when the
         * adapter is built in initView.
         */
        private int color1 = 0xff333333;
        private int color2 = getResources().getColor(R.color.colorStatus2);

        public MyAdapter() {
            super(R.layout.item_bao_jing_xin_xi);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoJingItem item) {
            helper.setText(R.id.name, "设备：" + item.getEquipmentName());
            helper.setText(R.id.time, item.getCreateTime());

            // Each flag shows "正常" in color1 only when it equals "1"; any other value, null
            // included, shows "异常" in color2.
            helper.setText(R.id.hxddx, "1".equals(item.getFireLineYesLandLine()) ? "正常" : "异常");
            helper.setTextColor(R.id.hxddx, "1".equals(item.getFireLineYesLandLine()) ? color1 : color2);

            helper.setText(R.id.lxddx, "1".equals(item.getZeroLineYesLandLine()) ? "正常" : "异常");
            helper.setTextColor(R.id.lxddx, "1".equals(item.getZeroLineYesLandLine()) ? color1 : color2);

            helper.setText(R.id.qianYa, "1".equals(item.getUnderVoltage()) ? "正常" : "异常");
            helper.setTextColor(R.id.qianYa, "1".equals(item.getUnderVoltage()) ? color1 : color2);

            helper.setText(R.id.guoYa, "1".equals(item.getOverVoltage()) ? "正常" : "异常");
            helper.setTextColor(R.id.guoYa, "1".equals(item.getOverVoltage()) ? color1 : color2);

            helper.setText(R.id.wd, "1".equals(item.getTemperature()) ? "正常" : "异常");
            helper.setTextColor(R.id.wd, "1".equals(item.getTemperature()) ? color1 : color2);

            helper.setText(R.id.dianLiu, "1".equals(item.getCurrentVariation()) ? "正常" : "异常");
            helper.setTextColor(R.id.dianLiu, "1".equals(item.getCurrentVariation()) ? color1 : color2);

            helper.setText(R.id.dianYa, "1".equals(item.getVoltageMutation()) ? "正常" : "异常");
            helper.setTextColor(R.id.dianYa, "1".equals(item.getVoltageMutation()) ? color1 : color2);

            helper.setText(R.id.louDianLiu, "1".equals(item.getLeakageCurrent()) ? "正常" : "异常");
            helper.setTextColor(R.id.louDianLiu, "1".equals(item.getLeakageCurrent()) ? color1 : color2);
        }
    }
}
