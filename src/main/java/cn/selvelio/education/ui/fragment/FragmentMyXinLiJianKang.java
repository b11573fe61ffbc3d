/*
 * Shows the user's own entries of the "XLJK" type by giving the shared news list a creator id, a
 * type code, a title and an item layout, with no title bar. A tap opens the detail screen by id,
 * and each row also shows its read and comment counts.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaseNews;
import cn.selvelio.education.ui.activity.XinLiJianKangInfoActivity;
import cn.selvelio.education.utils.SPUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FragmentMyXinLiJianKang extends FragmentBaseNewsList implements BaseQuickAdapter.RequestLoadMoreListener {
    public static FragmentMyXinLiJianKang newInstance() {
        return new FragmentMyXinLiJianKang();
    }

    @Override
    protected String getCreatorId() {
        // The creator id comes from the stored "userId" preference, with an empty string if it is
        // unset.
        return (String) SPUtils.get(activity, "userId", "");
    }

    @Override
    protected void onInfoClick(String id) {
        XinLiJianKangInfoActivity.startActivity(activity, id);
    }

    @Override
    protected void onConvertItem(BaseViewHolder holder, BaseNews item, View.OnClickListener clickListener) {
        super.onConvertItem(holder, item, clickListener);
        // Both counts are turned into strings by concatenation before the text is set.
        holder.setText(R.id.viewCount, "" + item.getReadCount());
        holder.setText(R.id.commentCount, "" + item.getCommentCount());
    }

    @Override
    protected boolean hasTitleLayout() {
        return false;
    }

    @Override
    protected String getType() {
        return "XLJK";
    }

    @Override
    protected String getTitle() {
        return "心理健康";
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_xin_li_jian_kang;
    }
}
