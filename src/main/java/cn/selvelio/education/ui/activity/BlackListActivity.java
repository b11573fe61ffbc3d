/*
 * Shows a paged list of the users the current user has blocked, and lets them open a user's posts
 * or unblock them. Pages come from initNet(page). Page 1 replaces the list and is requested by
 * loadDatas and by pull-to-refresh. Higher pages come from the adapter's load-more hook and are
 * appended. Tapping a row stores it in actionItem and opens a bottom popup, built once and reused,
 * whose buttons open that user's posts or call doRemove, which deletes the entry by id and drops
 * the row on success.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SendScopeUser;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself handles pull-to-refresh, and the list adapter is an inner class so its rows
 * can call back into onItemClick.
 */
public class BlackListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The last page that loaded. Load-more asks for currentPage + 1, so a later page that fails or
     * comes back empty leaves it unchanged.
     */
    private int currentPage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Created lazily on the first row tap and reused for every later tap.
     */
    private EasyPopup popup;
    /**
     * The row the popup acts on, overwritten on each tap. The popup's listeners read this field at
     * click time instead of capturing an item, so the reused popup always targets the latest tap.
     */
    private SendScopeUser actionItem;

    public static void startActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, BlackListActivity.class);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // With fitsSystemWindows off and a transparent status bar, content draws under the status
        // bar, which is why the refresh indicator is offset below.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("屏蔽设置");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Push the refresh indicator below the status bar and title bar
        int startOffset = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height)) + getResources().getDimension(R.dimen.main_title_height));
        // While refreshing, the indicator rests 150 px below its shifted start position.
        swipeRefreshLayout.setProgressViewOffset(false, startOffset, startOffset + 150);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View headView = LayoutInflater.from(activity).inflate(R.layout.layout_black_list_header, null);
        // The header sits above the rows.
        adapter.addHeaderView(headView);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无屏蔽信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until the first response or error turns it on, so the "no
        // data" message does not flash before loading finishes.
        adapter.isUseEmpty(false);
        // Scrolling to the end requests the page after the last one that loaded.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet(1);
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    /**
     * For example, with currentPage at 2, load-more calls initNet(3). If that page returns rows,
     * they are appended and currentPage becomes 3. If it returns an empty list, loadMoreEnd stops
     * further requests and currentPage stays 2.
     */
    private void initNet(int page) {
        String url = Api.getApi("/circleBlacklist/findAllCircleBlacklist");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // loadMoreFail applies only when page > 1, since page 1 comes from refresh or the
                // first load, not from load-more.
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<SendScopeUser> data = JSON.parseArray(response.getData(), SendScopeUser.class);
                    if (page == 1) {
                        adapter.setNewData(data);
                        // If the first page does not fill the screen, load-more is turned off so
                        // it does not fire at once for a page that cannot exist.
                        adapter.disableLoadMoreIfNotFullPage();
                        // A refresh sets the counter back to 1 even when page 1 is empty.
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page is treated as the end of the list.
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
     * Only the first call builds the popup and wires its buttons. Every call records the item and
     * shows the popup at the bottom of the window.
     */
    private void onItemClick(SendScopeUser item){
        actionItem = item;
        if (popup == null) {
            // Opening the popup dims the whole decor view to half-black, and a touch outside the
            // popup dismisses it.
            popup = (EasyPopup) EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_black_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            popup.getContentView().findViewById(R.id.userInfo).setOnClickListener(view -> {
                popup.dismiss();
                // Each button dismisses the popup first, then acts on actionItem if one is set.
                if (actionItem == null) return;
                UserPostsCenterActivity.startActivity(activity, actionItem.getNewcuserId());
            });
            popup.getContentView().findViewById(R.id.removeUser).setOnClickListener(view -> {
                popup.dismiss();
                if (actionItem == null) return;
                doRemove();
            });
            popup.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popup.dismiss());
        }
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes the blacklist entry whose id is on actionItem, showing a loading indicator until
     * either callback closes it.
     */
    private void doRemove(){
        showLoading();
        String url = Api.getApi("/circleBlacklist/delete");
        Map<String, String> params = new HashMap<>();
        params.put("id", actionItem.getId());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()){
                    showToast("已解除屏蔽");
                    // The deleted item is looked up in the adapter's current data. If a refresh
                    // replaced the list in the meantime, the index can be -1, and then no row is
                    // removed.
                    int index = adapter.getData().indexOf(actionItem);
                    if (index >= 0){
                        adapter.remove(index);
                    }
                }else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        // A shared layout holding the title bar, the refresh layout and the recycler view that
        // init looks up.
        return R.layout.activity_title_refresh_recycler;
    }


    private class MyAdapter extends BaseQuickAdapter<SendScopeUser, BaseViewHolder> {

        /**
         * Circle-crop options are built once and reused for every avatar load.
         */
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());

        /**
         * One listener is shared by all rows. Each row's item is taken from the view tag that
         * convert sets.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendScopeUser item = (SendScopeUser) v.getTag();
                onItemClick(item);
            }
        };

        public MyAdapter() {
            super(R.layout.item_follow_and_fans_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SendScopeUser item) {
            ImageView imageView = helper.getView(R.id.headIv);
            Glide.with(BlackListActivity.this).load(item.getHeadImageName()).apply(requestOptions).into(imageView);
            helper.setText(R.id.name, item.getName());
            // The follow control is made invisible rather than gone, so the row keeps its layout.
            helper.getView(R.id.followView).setVisibility(View.INVISIBLE);
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }
}
