/*
 * Configures the shared news list for safety news: list type code AQXWZS, title 安全新闻 and a title
 * layout, opening AnQuanZhaoWenInfoActivity with the id of a tapped item.
 */
package cn.selvelio.education.ui.fragment;

import cn.selvelio.education.ui.activity.AnQuanZhaoWenInfoActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class FragmentAnQuanZhaoWen extends FragmentBaseNewsList implements BaseQuickAdapter.RequestLoadMoreListener {

    public static FragmentAnQuanZhaoWen newInstance() {
        return new FragmentAnQuanZhaoWen();
    }

    @Override
    protected void onInfoClick(String id) {
        AnQuanZhaoWenInfoActivity.startActivity(activity, id);
    }

    @Override
    protected String getTitle() {
        return "安全新闻";
    }

    @Override
    protected String getType() {
        return "AQXWZS";
    }

    @Override
    protected boolean hasTitleLayout() {
        return true;
    }
}
