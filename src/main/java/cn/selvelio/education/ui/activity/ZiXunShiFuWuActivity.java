/*
 * Lists the consulting services offered by one creator, whose id arrives in the "id" extra and is
 * sent as creatorId to findProjectList. The parent refresh-recycler screen supplies
 * swipeRefreshLayout and adapter; this class gives the title, spacing, adapter and the network
 * call. Both the first load and pull-to-refresh request page 1, and the reply callback either
 * replaces the list, appends to it, or signals end or failure of load-more depending on the page
 * number. Tapping a row's action button opens the service detail screen with its action bar
 * enabled.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ZiXunShiFuWu;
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

public class ZiXunShiFuWuActivity extends TitleRefreshRecyclerActivity<ZiXunShiFuWu> {
    /**
     * Holds the last page whose data was accepted; it is only written, on page 1 or on a non-empty
     * later page.
     */
    private int currentPage;

    public static void startActivity(Context context, String id) {
        Intent starter = new Intent(context, ZiXunShiFuWuActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFeeeeee);
    }

    @Override
    protected String getTitleText() {
        return "咨询服务";
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Each card gets 16 dp on left, right and bottom but none on top, so adjacent cards are
        // separated by a single 16 dp gap.
        final int space = S.dp2px(activity, 16);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.bottom = space;
                outRect.right = space;
            }
        });
    }

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The first load goes through the refresh helper with a runnable that asks for page 1, the
        // same request a pull-to-refresh makes in onRefresh.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(int page) {
        String url = Api.getApi("/psyConsultingProjects/findProjectList");
        Map<String, String> map = new HashMap<>();
        // The "id" extra is a creator id here, which is what ZiXunShiInfoActivity passes when
        // opening this screen.
        map.put("creatorId", getIntent().getStringExtra("id"));

        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String message) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(message);
                // The empty view is switched on only once a reply or error arrives, so it is not
                // shown while the first request is still pending.
                adapter.isUseEmpty(true);
                // A failed first page has no load-more state to reset; only later pages report
                // loadMoreFail so the footer can offer a retry.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ZiXunShiFuWu> datas = JSON.parseArray(res.getData(), ZiXunShiFuWu.class);
                    // Page 1 replaces all rows and turns load-more off when the rows do not fill
                    // the screen; a later page appends its rows, or ends load-more when it returns
                    // none.
                    if (page == 1) {
                        adapter.setNewData(datas);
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
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_zi_xun_shi_fu_wu_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ZiXunShiFuWu item) {
            helper.setText(R.id.name, item.getProjectName());
            helper.setText(R.id.price, S.getPriceString(item.getPrice()));
            helper.setText(R.id.time, "/" + item.getDuration() + "分钟");
            // Making the card unclickable leaves the action button as the only tap target in the
            // row.
            helper.getView(R.id.cardView).setClickable(false);
            // The row's item is stored on the button so the single shared listener can tell which
            // service was tapped.
            helper.getView(R.id.action).setTag(item);
            helper.getView(R.id.action).setOnClickListener(buyClick);
        }

        private View.OnClickListener buyClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunShiFuWu data = (ZiXunShiFuWu) v.getTag();
                // Passing true keeps the bottom buy bar of the detail screen visible.
                ZiXunFuWuInfoActivity.startActivity(activity, data.getId() + "", true);
            }
        };
    }
}
