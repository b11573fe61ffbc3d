/*
 * Lists the flower rewards recorded against one source item in a pull-to-refresh paged list built
 * on TitleRefreshRecyclerActivity. startActivity passes the source id, module type and like count:
 * the count goes into the title, and the id and type are sent with both requests. loadDatas starts
 * a page-1 load and separately fetches the total flower count for the header. Paging state lives
 * in currentPage, which advances only when a page is actually applied, and load-more asks for the
 * page after it.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongKaiKeXiaoHuaActivity  extends TitleRefreshRecyclerActivity<JSONObject>{

    /**
     * Last page applied to the list; 0 before the first response and set back to 1 by every
     * successful page-1 load.
     */
    private int currentPage;

    public static void startActivity(BaseActivity context, String type, String id,int count) {
        Intent intent =  new Intent(context, GongKaiKeXiaoHuaActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        // Stored as a String because getTitleText reads it with getStringExtra, which would not
        // return an int extra.
        intent.putExtra("count",""+count);
        context.startActivity(intent);
    }



    @Override
    protected String getTitleText() {
        // A count of 5 gives the title "喜欢 5".
        return "喜欢 "+getIntent().getStringExtra("count");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_gong_kai_ke_xiao_hua;
    }

    @Nullable
    @Override
    protected View onCreateHeaderView() {
        return null;
    }

    @Override
    protected void setSwipeRefreshLayoutOffset() {

    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<JSONObject, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With currentPage 2 this asks for page 3; currentPage only moves once that
                // response succeeds with rows.
                initNet(currentPage+1);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.duiXian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens XiaoHuaHuaActivity from the duiXian view.
                XiaoHuaHuaActivity.startActivity(activity);
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
        // Runs alongside the page-1 load; the two requests are independent and may finish in
        // either order.
        getSum();

    }

    private void getSum() {
        String url= Api.getApi("/treasuryFloretTransactionRecords/statisticsSourceIdTotalFloretNumber");
        Map<String,String>  map=new HashMap<>();
        // Uses the same operation type, module type and source id filters as initNet, but sends no
        // page number.
        map.put("floretOperationType","FLORET_GETREWARD");
        map.put("modularType",getIntent().getStringExtra("type"));
        map.put("sourceId",getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity,url,map) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()){
                    // Parse errors are printed and swallowed, leaving the sum label as it was.
                    try {
                        JSONObject data=JSON.parseObject(httpRes.getData(),JSONObject.class);
                        if (data!=null){
                            // A total of 30 is shown as "共计30朵".
                            S.setText(GongKaiKeXiaoHuaActivity.this,R.id.sum,"共计"+data.getString("totalFloretNumber")+"朵");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always restarts from page 1.
        initNet(1);
    }

    private void initNet(final int page) {
        String url= Api.getApi("/treasuryFloretTransactionRecords/findSourceIdFloretRecords");
        Map<String,String>  map=new HashMap<>();
        map.put("floretOperationType","FLORET_GETREWARD");
        map.put("modularType",getIntent().getStringExtra("type"));
        map.put("sourceId",getIntent().getStringExtra("id"));
        map.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity,url,map) {
            @Override
            public void onError(String errorMsg) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                showToast(errorMsg);
                // Only load-more requests (page above 1) report failure to the adapter; a failed
                // page 1 just stops the refresh spinner and keeps the old rows.
                if (page > 1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);


                if (httpRes.isSuccess()){

                    List<JSONObject> list = JSON.parseArray(httpRes.getData(), JSONObject.class);
                    // Page 1 replaces the whole list and turns load-more off when the rows do not
                    // fill the screen. Later pages append and advance currentPage, and an empty
                    // later page ends load-more without changing currentPage.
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

                }else {
                    showToast(httpRes.getMessage());
                    if (page > 1)
                        adapter.loadMoreFail();
                }

            }
        });
    }

    @Override
    protected BaseQuickAdapter<JSONObject, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        /**
         * Built once in the constructor and reused for every row, so each avatar is
         * circle-cropped.
         */
        RequestOptions r;

        public MyAdapter() {
            super(R.layout.item_zhang_dan_list);
            r = new RequestOptions().transform(new CircleCrop());
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView headIv = helper.getView(R.id.headIv);
            Glide.with(GongKaiKeXiaoHuaActivity.this).load(item.getString("loginAvatar")).apply(r).into(headIv);
            helper.setText(R.id.name,item.getString("descriptions"));
            // BaseViewHolder.setGone with false hides the desc view, so a row shows only the
            // avatar, description, date and flower count.
            helper.setGone(R.id.desc,false);
            helper.setText(R.id.time,item.getString("strDate"));
            helper.setText(R.id.money,item.getString("floretNumber"));


        }


    }
}
