/*
 * Shows a paged list of consultants fetched from the server, on top of
 * TitleRefreshRecyclerActivity, which supplies the swipe refresh layout, the recycler view and the
 * adapter built here. The first load, pull-to-refresh and load-more all go through initNet with a
 * page number. Page 1 replaces the adapter data and later pages append to it. currentPage only
 * moves forward once a page has been received. Each card holds a nested RecyclerView of tag
 * strings and opens the consultant's detail screen by id when tapped.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ZiXunShiInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *      desc   : 咨询师列表
 * </pre>
 */
public class ZiXunShiListActivity extends TitleRefreshRecyclerActivity<ZiXunShiInfo> {
    
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ZiXunShiListActivity.class));
    }
    
    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFeeeeee);
    }
    
    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ZiXunShiInfo, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Adds 16dp on the left, right and bottom of every card but nothing on top, so
        // neighbouring cards end up 16dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            
            private int space = S.dp2px(activity, 16);
            
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.bottom = space;
                outRect.right = space;
            }
        });
    }
    
    @Override
    protected void onAdapterBindToRecyclerView() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that was received; a failed or empty page
                // leaves currentPage unchanged, so the next load-more asks for the same page
                // again.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }
    
    @Override
    protected void onRefresh() {
        initNet(1);
    }
    
    @Override
    protected BaseQuickAdapter<ZiXunShiInfo, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }
    
    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Shows the refresh indicator and runs the first page-1 request as soon as the base class
        // starts loading data.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }
    
    /**
     * Starts at 0 by Java default. It is set only in onResponse, and page 1 sets it even when that
     * page comes back empty.
     */
    private int currentPage;
    
    private void initNet(final int page) {
        final String requestApi = Api.getApi("/psyConsultant/findAllConsultant");
        Map<String, String> params = new HashMap<>();
        // The page number goes to the server as a decimal string, e.g. 2 becomes "2".
        params.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(requestApi, params, new FastJsonCallback(activity, requestApi, params) {
            @Override
            public void onError(final String msg) {
                // The spinner must stop on every outcome, so both callbacks stop it first.
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // Turns on the adapter's empty view once any answer has come back, errors
                // included, so an empty list can show its placeholder.
                adapter.isUseEmpty(true);
                // Only a load-more request, that is page 2 or later, has a footer state to mark as
                // failed; a page-1 failure just shows the toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }
            
            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ZiXunShiInfo> dataList =
                            JSON.parseArray(res.getData(), ZiXunShiInfo.class);
                    if (page == 1) {
                        adapter.setNewData(dataList);
                        // If the first page does not fill the screen, load-more is switched off so
                        // the footer cannot fire for data that is not there.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page counts as the end of the list: the footer shows the
                        // end state and currentPage stays where it was.
                        if (S.isNotEmpty(dataList)) {
                            adapter.addData(dataList);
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
    
    @Override
    protected String getTitleText() {
        return "资深团队";
    }
    
    /**
     * Binds one consultant card per row, together with its tag list, avatar, text fields and click
     * target.
     */
    private class MyAdapter extends BaseQuickAdapter<ZiXunShiInfo, BaseViewHolder> {
        
        public MyAdapter() {
            super(R.layout.item_zi_xun_shi_list);
        }
        
        /**
         * One listener is shared by all cards; it reads the item back from the view tag that
         * convert sets.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunShiInfo info = (ZiXunShiInfo) v.getTag();
                ZiXunShiInfoActivity.startActivity(activity, "" + info.getId());
            }
        };
        
        private RecyclerView.ItemDecoration tagItemDecoration = new RecyclerView.ItemDecoration() {
            
            private int space = S.dp2px(activity, 10);
            
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 10dp to the left of every tag except the first, so three tags get offsets
                // of 0, 10 and 10, giving gaps only between tags.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = space;
                }
            }
        };
        
        @Override
        protected void convert(BaseViewHolder helper, ZiXunShiInfo item) {
            RecyclerView tagRecycler = helper.getView(R.id.tagRecycler);
            // A recycled row already has its tag adapter, so the adapter and decoration are
            // created only for a fresh row view. Adding the decoration on every bind would stack
            // the spacing.
            TagAdapter tagAdapter = (TagAdapter) tagRecycler.getAdapter();
            if (tagAdapter == null) {
                tagAdapter = new TagAdapter();
                tagAdapter.bindToRecyclerView(tagRecycler);
                tagRecycler.addItemDecoration(tagItemDecoration);
            }
            // A null list is replaced with an empty one so that a recycled row drops the tags of
            // the consultant it showed before.
            tagAdapter.setNewData(item.getBeGoodAtList() == null ? new ArrayList<>(0) :
                    item.getBeGoodAtList());
            
            ImageView headIcon = helper.getView(R.id.headIcon);
            // Loads the avatar tied to this activity's lifecycle and shows the default image if
            // loading fails.
            Glide.with(ZiXunShiListActivity.this)
                    .load(item.getHeadImageName())
                    .error(R.drawable.default_image).into(headIcon);
            
            helper.setText(R.id.nick, item.getName());
            helper.setText(R.id.job, item.getQualification());
            // Appends the 年 suffix to the number of years, e.g. 5 becomes "5年".
            helper.setText(R.id.year, item.getEmploymentYears() + "年");
            helper.setText(R.id.desc, item.getIntroduce());
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }
    
    private class TagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        
        public TagAdapter() {
            super(R.layout.layout_text_view);
        }
        
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Styling is applied on every bind. The text size of 12 is in sp, while the padding of
            // 20 and 8 is in raw pixels.
            TextView tv = helper.getView(R.id.textView);
            tv.setTextColor(0xFF333333);
            tv.setTextSize(12);
            tv.setSingleLine(true);
            tv.setPadding(20, 8, 20, 8);
            tv.setBackgroundResource(R.drawable.shape_c_100_bg_dae8ff);
            tv.setText(item);
        }
    }
}
