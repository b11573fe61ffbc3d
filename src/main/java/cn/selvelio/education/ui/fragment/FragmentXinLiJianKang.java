/*
 * Shows psychological-health articles as a news list filtered by a horizontal row of label tags,
 * on top of the list behaviour of FragmentBaseNewsList. initView builds the tag row and calls
 * initTagNet, which fetches the tags and selects the first one through setTag. setTag stores the
 * choice in selectedTag, redraws the tags and restarts loading, and getLabelId hands the chosen
 * tag's code to the base class. Until a tag is selected, initNet stops before calling the base
 * request, so the list can load only after the tag request has returned at least one tag.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaseNews;
import cn.selvelio.education.bean.ShanChangLingYu;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.XinLiJianKangInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXinLiJianKang extends FragmentBaseNewsList implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * No Bundle is attached; this fragment gets what it needs from its overrides and from the tag
     * request.
     */
    public static FragmentXinLiJianKang newInstance() {
        FragmentXinLiJianKang pay = new FragmentXinLiJianKang();

        return pay;
    }


    @Override
    protected String getTitle() {
        return "心理健康";
    }

    @Override
    protected String getType() {
        return "XLJK";
    }


    @Override
    protected boolean hasTitleLayout() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_xin_li_jian_kang;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_xin_li_zi_xun;
    }

    @Override
    protected void setAdapterHeaderView() {

    }

    @Override
    protected void setSwipeRefreshLayoutOffset() {

    }


    private TagAdapter tagAdapter;
    /**
     * The chosen tag, null until the tag request returns a non-empty list. TagAdapter.convert
     * compares it by reference, so it must be one of the objects held by tagAdapter.
     */
    private ShanChangLingYu selectedTag;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        RecyclerView tagRecycler = rootView.findViewById(R.id.tagRecycler);

        // Each tag gets 16dp on its top, bottom and right, and only the first tag also gets 16dp
        // on its left. With tags A, B and C the offsets are A left 16 and right 16, B right 16, C
        // right 16, so both row ends and every gap come to 16dp rather than 32dp between
        // neighbours.
        tagRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = parent.getChildAdapterPosition(view) == 0 ? space : 0;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        tagAdapter = new TagAdapter();
        tagAdapter.bindToRecyclerView(tagRecycler);
        // initTagNet is private and is called only here, so the tags are fetched once for each
        // initView.
        initTagNet();
    }


    private void initTagNet() {
        final String api = Api.getApi( "/psyConsultant/findBeGoodAtList");

        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                showToast(error);

            }

            @Override
            public void onResponse(HttpRes httpRes) {
                // On success the response replaces the tag row and the first tag is selected
                // automatically, which starts the first news load. An empty list leaves
                // selectedTag null, so initNet keeps stopping early. A failed response or a
                // network error only shows a toast.
                if (httpRes.isSuccess()) {
                    List<ShanChangLingYu> shanChangLingYus = JSON.parseArray(httpRes.getData(), ShanChangLingYu.class);

                    tagAdapter.setNewData(shanChangLingYus);
                    if (S.isNotEmpty(shanChangLingYus)) {
                        setTag(shanChangLingYus.get(0));
                    }

                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void setTag(ShanChangLingYu tag) {
        selectedTag = tag;
        // Rebinds every tag row so that convert moves the highlight from the old selection to the
        // new one.
        tagAdapter.notifyDataSetChanged();

        //刷新数据
        onFirstUserVisible();
    }

    @Override
    protected void initNet(int page) {
        // Covers the time before any tag exists. It ends the refresh spinner, allows the empty
        // view and marks load-more as failed instead of calling super, so no list request is sent
        // without a label.
        if (selectedTag == null) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.isUseEmpty(true);
            adapter.loadMoreFail();
            return;
        }
        super.initNet(page);
    }

    @Override
    protected String getLabelId() {
        // Returns the selected tag's code, or an empty string while no tag is selected.
        return selectedTag == null ? "" : selectedTag.getCode();

    }

    @Override
    protected void onInfoClick(String id) {
        XinLiJianKangInfoActivity.startActivity(activity, id);
    }

    @Override
    protected void onConvertItem(BaseViewHolder helper, BaseNews item, View.OnClickListener listener) {
        super.onConvertItem(helper, item, listener);
        // Appending "" turns each count into text, so the CharSequence form of setText is used.
        helper.setText(R.id.viewCount, item.getReadCount() + "");
        helper.setText(R.id.commentCount, item.getCommentCount() + "");
    }

    private class TagAdapter extends BaseQuickAdapter<ShanChangLingYu, BaseViewHolder> {

        public TagAdapter() {
            super(R.layout.item_xin_li_zi_xun_tag_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShanChangLingYu item) {
            helper.setText(R.id.textView, item.getName());
            // This is a reference comparison. Only the exact object in selectedTag gets the first
            // drawable and the darker 0xFF333333 text; every other row gets the other drawable and
            // the lighter 0xFF999999 text.
            if (item == selectedTag) {
                helper.setBackgroundRes(R.id.textView, R.drawable.selector_c_100_bg_d9e9ff);
                helper.setTextColor(R.id.textView, 0xFF333333);

            } else {
                helper.setBackgroundRes(R.id.textView, R.drawable.selector_c_100_bg_e9e9e9);
                helper.setTextColor(R.id.textView, 0xFF999999);
            }

            // The item is stored as the view's tag so that the single shared infoClick listener
            // can tell which entry was tapped.
            helper.getView(R.id.textView).setTag(item);
            helper.getView(R.id.textView).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanChangLingYu tag =(ShanChangLingYu) v.getTag();
                // Tapping the tag that is already selected does nothing, so it does not trigger a
                // reload of the same list.
                if(tag !=selectedTag){
                    setTag(tag);
                }
            }
        };

    }
}
