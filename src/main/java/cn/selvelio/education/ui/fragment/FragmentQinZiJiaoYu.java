/*
 * Configures the shared news-list fragment for the "QZJY" category: it supplies the category type,
 * the item layout and the binding of each row, and opens the detail screen for a clicked item id.
 * It adds spacing around each card, and shows no title bar and an empty label id.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaseNews;
import cn.selvelio.education.ui.activity.QinZiJiaoYuInfoActivity;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FragmentQinZiJiaoYu extends FragmentBaseNewsList implements BaseQuickAdapter.RequestLoadMoreListener {

    public static FragmentQinZiJiaoYu newInstance() {
        return new FragmentQinZiJiaoYu();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 16dp, converted once when the decoration is created.
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //第一个
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
    }

    @Override
    protected void onInfoClick(String id) {
        QinZiJiaoYuInfoActivity.startActivity(activity, id);
    }

    @Override
    protected void onConvertItem(BaseViewHolder holder, BaseNews item, View.OnClickListener listener) {
        holder.setText(R.id.title, item.getSubject());
        // A read status of 1 greys the title; any other value keeps it dark.
        holder.setTextColor(R.id.title, item.getReadStatus() == 1 ? Color.GRAY : 0xFF333333);
        holder.setText(R.id.viewCount, item.getReadCount() + "");
        holder.setText(R.id.commentCount, item.getCommentCount() + "");
        ImageView imageView = holder.getView(R.id.imageView);
        // The thumbnail uses the header image first, then the first content image, and is hidden
        // when neither exists, so recycled rows never show an old picture.
        if (S.isNotEmpty(item.getHeaderImageUrl())) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(item.getHeaderImageUrl()).into(imageView);
        } else if (S.isNotEmpty(item.getContentsImageList())) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(item.getContentsImageList().get(0)).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The item is stored as the row's tag so the single shared click listener can tell which
        // item was clicked.
        holder.getView(R.id.item_main).setTag(item);
        holder.getView(R.id.item_main).setOnClickListener(listener);
    }

    @Override
    protected String getType() {
        return "QZJY";
    }

    @Override
    protected String getTitle() {
        return "亲子教育";
    }

    @Override
    protected boolean hasTitleLayout() {
        return false;
    }

    @Override
    protected String getLabelId() {
        return "";
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_qin_zi_jiao_yu;
    }
}
