/*
 * Lists per-class score summaries for one exam, subject and grade in a pull-to-refresh list.
 * setData stores the filters and reloads at once if the view is already built; otherwise the first
 * visibility starts the load. Every load asks for page 1 and replaces the rows. Each row shows the
 * class's date, highest and average score and people counts, and tapping it opens
 * ChengJiInfoActivity with that row's item.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.KaoShiChengJiClass;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.ChengJiInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChengJiList extends FragmentRefreshRecycler {
    public static FragmentChengJiList newInstance(){
        return new FragmentChengJiList();
    }
    private String kaoShiId;
    private String keMuId;
    private String gradeId;

    private MyAdapter adapter;
    private int currentPage;

    /**
     * The filters can be changed at any time. A non-null adapter means initView has run, so the
     * list reloads with the new values straight away.
     */
    public void setData(String kaoShiId, String keMuId, String gradeId){
        this.kaoShiId = kaoShiId;
        this.keMuId = keMuId;
        this.gradeId = gradeId;
        if(adapter != null){
            onFirstUserVisible();
        }
    }

    @Override
    protected void initView(View mRootView) {
        super.initView(mRootView);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        // Empty placeholder with its add button hidden. It stays off until the first response so
        // it does not flash during loading.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addItem = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        addItem.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first row gets 16 dp of space above it, which gives the list a top
                // margin without adding space between rows.
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.top = space;
                }
            }
        });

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

    @Override
    public void onRefresh(){
        initNet(1);
    }

    /**
     * Sends the three filters without any page parameter. The page argument only chooses between
     * the replace and append handling below.
     */
    private void initNet(int page){
        String url = Api.getApi("/examinationAchievementRecord/findScoreAnalysis");
        Map<String, String> params = new HashMap<>();
        params.put("examinationId", kaoShiId);
        // The gradeId value is sent under the gradeName key.
        params.put("gradeName", gradeId);
        params.put("subjectId", keMuId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String msg) {
                // Stops the spinner and enables the empty view on every outcome, errors included.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), msg);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<KaoShiChengJiClass> list = JSON.parseArray(res.getData(), KaoShiChengJiClass.class);
                    // Page 1 replaces all rows. disableLoadMoreIfNotFullPage keeps load-more off
                    // when the rows do not fill the screen.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else{
                    // An unsuccessful reply shows no message; for later pages, load-more is ended.
                    if (page > 1) {
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<KaoShiChengJiClass, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ban_ji_cheng_ji);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, KaoShiChengJiClass item) {
            helper.setText(R.id.className, item.getClassName());
            helper.setText(R.id.date, item.getDateTime());
            helper.setText(R.id.maxScore, "" + item.getMaxScore());
            helper.setText(R.id.avgScore, "" + item.getAvgScore());
            helper.setText(R.id.maxDesc, item.getCountMaxScore() + "人");
            helper.setText(R.id.avgDesc,item.getCountAvgScore() + "人高于平均分");
            helper.setText(R.id.lowDesc, item.getFailCount() + "人");

            // The row's item is stored on the info view's tag, so one shared listener can open the
            // right class.
            helper.getView(R.id.infoView).setTag(item);
            helper.getView(R.id.infoView).setOnClickListener(infoClick);
        }
    }

    /**
     * Shared listener that reads the item tagged in convert and opens its detail page.
     */
    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KaoShiChengJiClass item = (KaoShiChengJiClass) v.getTag();
            ChengJiInfoActivity.startActivity(activity, item);
        }
    };
}
