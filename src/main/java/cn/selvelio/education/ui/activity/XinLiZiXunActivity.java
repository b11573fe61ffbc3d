/*
 * Lists ZiXunShiFuWu entries filtered by one selected ShanChangLingYu tag. The list,
 * swipeRefreshLayout and adapter come from TitleRefreshRecyclerActivity. loadDatas requests the
 * tags from /psyConsultant/findBeGoodAtList into tagRecycler and selects the first tag. Selecting
 * a tag sends its code to /psyConsultingProjects/findSystemProjectList and fills the main list
 * from the reply. selectedTag is the state shared by the two lists: TagAdapter draws its highlight
 * from it, and initNet sends no request without it. Tapping a different tag reloads the list, and
 * tapping a row's action view opens ZiXunFuWuInfoActivity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ShanChangLingYu;
import cn.selvelio.education.bean.ZiXunShiFuWu;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XinLiZiXunActivity extends TitleRefreshRecyclerActivity<ZiXunShiFuWu> {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XinLiZiXunActivity.class));
    }

    /**
     * Created in init. The tag request callback writes into it, so it must exist before that reply
     * arrives.
     */
    private TagAdapter tagAdapter;
    /**
     * Holds the page number of the last load that succeeded.
     */
    private int currentPage;
    /**
     * Compared by reference, not by value, in TagAdapter, so the highlight follows this exact
     * object from the current tag list.
     */
    private ShanChangLingYu selectedTag;

    @Override
    protected String getTitleText() {
        return "心理咨询";
    }

    @Override
    protected View onCreateHeaderView() {
        // This screen uses no header view.
        return null;
    }

    @Override
    protected void setSwipeRefreshLayoutOffset() {
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first row gets top space, and every row gets bottom space. With 16dp,
                // that gives 16dp above the first card and a single 16dp gap between cards, not
                // 32dp.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        RecyclerView tagRecycler = findViewById(R.id.tagRecycler);
        tagRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first tag gets left space, and every tag gets right space, so
                // neighbouring tags end up one 16dp gap apart.
                outRect.left = parent.getChildAdapterPosition(view) == 0 ? space : 0;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        tagAdapter = new TagAdapter();
        // bindToRecyclerView attaches tagAdapter as the adapter of tagRecycler.
        tagAdapter.bindToRecyclerView(tagRecycler);
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always restarts at page 1 for the tag currently selected.
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Tags are requested next to the base loading. The item list waits until setTag picks a
        // tag.
        initTagNet();
    }

    private void initTagNet() {
        String url = Api.getApi("/psyConsultant/findBeGoodAtList");
        Map<String, Object> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    List<ShanChangLingYu> list = JSON.parseArray(httpRes.getData(), ShanChangLingYu.class);
                    // If the reply is empty, the tag row is cleared but selectedTag keeps its
                    // earlier value.
                    tagAdapter.setNewData(list);
                    if (S.isNotEmpty(list)) {
                        // Picking the first tag also starts the list load, through setTag.
                        setTag(list.get(0));
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void setTag(ShanChangLingYu tag) {
        selectedTag = tag;
        // Rebinds every tag so the old highlight is cleared and the new one is drawn.
        tagAdapter.notifyDataSetChanged();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(final int page) {
        // Without a tag, no request is sent. The refresh ends and load-more is marked failed, so
        // the empty view can show.
        if (selectedTag == null) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.isUseEmpty(true);
            adapter.loadMoreFail();
            return;
        }
        String url = Api.getApi("/psyConsultingProjects/findSystemProjectList");
        Map<String, Object> map = new HashMap<>();
        // Only the tag code is sent; the page number is not. page only decides how the reply is
        // merged into the list.
        map.put("beGoodAt", selectedTag.getCode());
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String errorMessage) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorMessage);
                adapter.isUseEmpty(true);
                // On page 1 only the refresh indicator stops. A load-more failure is reported only
                // for later pages.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    List<ZiXunShiFuWu> list = JSON.parseArray(httpRes.getData(), ZiXunShiFuWu.class);
                    // Page 1 replaces the list even when it is empty. A later page appends when it
                    // has rows; otherwise it ends load-more. For example, page 2 returning []
                    // calls loadMoreEnd.
                    if (page == 1) {
                        adapter.setNewData(list);
                        currentPage = page;
                    } else if (S.isNotEmpty(list)) {
                        adapter.addData(list);
                        currentPage = page;
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    showToast(httpRes.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xin_li_zi_xun;
    }

    private class MyAdapter extends BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_xin_li_zi_xun_list);
        }

        /**
         * One listener serves every row. It reads the row's item from the view tag set in convert,
         * because recycled views change items as the list scrolls.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZiXunShiFuWu fuWu = (ZiXunShiFuWu) view.getTag();
                ZiXunFuWuInfoActivity.startActivity(activity, fuWu.getId() + "", true);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, ZiXunShiFuWu item) {
            helper.setText(R.id.price, S.getPriceString(item.getPrice()));
            // A duration of 50 shows as "/50分钟", placed next to the price.
            helper.setText(R.id.time, "/" + item.getDuration() + "分钟");
            helper.setText(R.id.nick, item.getConsultantName());
            helper.setText(R.id.job, item.getQualification());
            ImageView headImg = helper.getView(R.id.headIcon);
            // Glide is tied to this activity, so image loads follow its lifecycle.
            Glide.with(XinLiZiXunActivity.this)
                    .load(item.getHeadImageName())
                    .into(headImg);
            helper.getView(R.id.action).setTag(item);
            helper.getView(R.id.action).setOnClickListener(infoClick);
        }
    }

    private class TagAdapter extends BaseQuickAdapter<ShanChangLingYu, BaseViewHolder> {

        public TagAdapter() {
            super(R.layout.item_xin_li_zi_xun_tag_list);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShanChangLingYu tag = (ShanChangLingYu) view.getTag();
                // Tags are compared by reference. Tapping the tag already selected starts no
                // second refresh.
                if (tag != selectedTag) {
                    setTag(tag);
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, ShanChangLingYu item) {
            helper.setText(R.id.textView, item.getName());
            // The highlight depends on object identity with selectedTag, so it changes when setTag
            // assigns a new object and notifyDataSetChanged rebinds the row.
            if (item == selectedTag) {
                helper.setBackgroundRes(R.id.textView, R.drawable.selector_c_100_bg_d9e9ff);
                helper.setTextColor(R.id.textView, 0xFF333333);
            } else {
                helper.setBackgroundRes(R.id.textView, R.drawable.selector_c_100_bg_e9e9e9);
                helper.setTextColor(R.id.textView, 0xFF999999);
            }
            helper.getView(R.id.textView).setTag(item);
            helper.getView(R.id.textView).setOnClickListener(infoClick);
        }
    }

}
