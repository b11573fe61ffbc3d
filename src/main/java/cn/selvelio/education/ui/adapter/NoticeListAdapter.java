/*
 * Shows notices in a RecyclerView, each row with a type tag, a title, a creation time and the
 * content text. The adapter keeps its own list, which the constructor fills by copying and
 * updateData later replaces or extends, and every change redraws all rows. Binding indents the
 * first line of the title by a width computed from the type name, so the title starts after the
 * tag. A tap on a row reports its current position and notice to a single listener set from
 * outside.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.NoticeEntity;
import cn.selvelio.education.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：通知列表
 */
public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: the constructor and updateData copy entries in, so later changes to a
     * caller's list do not show here.
     */
    private List<NoticeEntity> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * data must be non-null, since its entries are added with addAll.
     */
    public NoticeListAdapter(Context context, List<NoticeEntity> data) {
        mContext = context;
        mList.addAll(data);
    }

    /**
     * With isClear true the rows are replaced by newList; with false newList is appended. A null
     * newList adds nothing, so (null, true) leaves an empty list. notifyDataSetChanged then
     * rebinds every row, not only the changed range.
     */
    public void updateData(List<NoticeEntity> newList, boolean isClear) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (isClear) {
            mList.clear();
        }
        if (newList != null) {
            mList.addAll(newList);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notice_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList != null) {
                NoticeEntity entity = mList.get(position);
                ((ViewHolder) holder).mTvTitle.setText(getSpannableString(entity.getTypeName(), entity.getTitle()));
                ((ViewHolder) holder).mTvTag.setText(entity.getTypeName());
                ((ViewHolder) holder).mTvTime.setText(entity.getCreateTime());
                ((ViewHolder) holder).mTvDes.setText(entity.getContent());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, NoticeEntity entity);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTag;
        private TextView mTvTitle;
        private TextView mTvTime;
        private TextView mTvDes;
        private ConstraintLayout mItemMain;

        public ViewHolder(View itemView) {
            super(itemView);

            mTvTag = itemView.findViewById(R.id.tv_tag);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mTvDes = itemView.findViewById(R.id.tv_des);
            mItemMain = itemView.findViewById(R.id.item_main);

            // The listener is read at tap time, so setOnItemClickListener may be called after rows
            // already exist. getAdapterPosition returns NO_POSITION while the item is being
            // removed or a data change awaits layout; skipping then keeps mList.get from being
            // called with -1.
            mItemMain.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position, mList.get(position));
                }
            });
        }
    }

    /**
     * 用于处理文字首行不对齐的问题，首行缩进留出类型标签的宽度
     */
    private SpannableString getSpannableString(String type, String title) {
        SpannableString spannableString = new SpannableString(title);
        float size1 = mContext.getResources().getDimension(R.dimen.dp_12);
        float size2 = DensityUtil.dip2px(mContext, 18.0F);
        // Indent = characters in type × the dp_12 dimension + the value DensityUtil.dip2px returns
        // for 18. For example, with dp_12 at 36 px and that value at 54 px, a two-character type
        // gives 2 × 36 + 54 = 126 px. The int cast drops any fraction.
        int wid = (int) (type.length() * size1 + size2);
        // Standard(wid, 0) indents only the first line, and wrapped lines start at the left edge.
        // Both type and title must be non-null, as length() is called on each.
        spannableString.setSpan(new LeadingMarginSpan.Standard(wid, 0), 0, title.length(), Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
