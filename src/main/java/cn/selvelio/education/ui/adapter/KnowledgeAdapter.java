/*
 * Shows InformationEntity items as two row types: ad rows (isAD true) with only a picture, and
 * single-picture rows with title, time and picture. getItemViewType chooses the type,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it according to the
 * holder class. Images load through Glide with banner1 as placeholder and error image. Taps in
 * either row type go to one listener with the adapter position.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.InformationEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int ITEM_AD = 0;    // 广告
    public static final int ITEM_SINGLE_PIC = 1;    // 单张图片
    private List<InformationEntity> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;
    private RequestOptions options;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public KnowledgeAdapter(Context context, List<InformationEntity> list) {
        mContext = context;
        // Copies the given entries; a null list would throw here.
        mList.addAll(list);
        // Shared by both row types so every image falls back to banner1 while loading or on
        // failure.
        options = new RequestOptions()
                .placeholder(R.mipmap.banner1).error(R.mipmap.banner1);
    }

    /**
     * isShowTop true inserts the new items at the front in their own order: [A,B] plus [C,D] gives
     * [C,D,A,B]; false gives [A,B,C,D].
     */
    public void addItems(List<InformationEntity> information, boolean isShowTop) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (isShowTop) {
            mList.addAll(0, information);
        } else {
            mList.addAll(information);
        }
        notifyDataSetChanged(); //自动调用getItemViewType() 和 onCreateViewHolder() 和 onBindViewHolder()和getItemCount()
    }

    /**
     * Replaces every item with the given ones; a null list would throw at addAll.
     */
    public void setData(List<InformationEntity> dataList) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        mList.addAll(dataList);
        notifyDataSetChanged();
    }

    public class OnePicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout mLayoutContent;    // 最外层内容布局
        private TextView mTvTitle;  // 标题
        private TextView mIvInformationTime;    // 时间
        private ImageView mIvInformationPic;    // 图片

        public OnePicViewHolder(View view) {
            super(view);
            mLayoutContent = view.findViewById(R.id.layout_content);
            mTvTitle = view.findViewById(R.id.tv_title);
            mIvInformationTime = view.findViewById(R.id.iv_information_time);
            mIvInformationPic = view.findViewById(R.id.iv_information_pic);
            // The holder is its own listener, and onClick filters by view id.
            mLayoutContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // A negative position means the holder is not bound to an item, so the tap is dropped.
            if (position < 0)
                return;

            if (v.getId() == R.id.layout_content) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, position);
            }
        }
    }

    public class ADViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvInformationAdPic;

        public ADViewHolder(View view) {
            super(view);
            mIvInformationAdPic = view.findViewById(R.id.iv_information_ad_pic);

            mIvInformationAdPic.setOnClickListener(v -> {
                final int position = getAdapterPosition();
                if (mOnItemClickListener != null && position >= 0) {
                    // As in the single-picture row, the click is ignored at NO_POSITION.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_SINGLE_PIC) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_information_onepic_item, parent, false);
            return new OnePicViewHolder(inflate);
        } else if (viewType == ITEM_AD) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_information_ad_item, parent, false);
            return new ADViewHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_information_onepic_item, parent, false);
            return new OnePicViewHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InformationEntity entity = mList.get(position);
        if (holder instanceof OnePicViewHolder) {
            OnePicViewHolder onePicViewHolder = (OnePicViewHolder) holder;
            // A null title or time is shown as an empty string, so recycled rows don't keep old
            // text.
            onePicViewHolder.mTvTitle.setText(entity.title == null ? "" : entity.title);
            onePicViewHolder.mIvInformationTime.setText(entity.time == null ? "" : entity.time);

            Glide.with(mContext).load(entity.pic).apply(options).into(onePicViewHolder.mIvInformationPic);
        } else if (holder instanceof ADViewHolder) {
            ADViewHolder adViewHolder = (ADViewHolder) holder;

            Glide.with(mContext).load(entity.pic).apply(options).into(adViewHolder.mIvInformationAdPic);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided per item from isAD, so ads and regular items can be mixed in any
        // order.
        if (mList.get(position).isAD) { // 广告条目
            return ITEM_AD;
        } else {    //都显示单张图片
            return ITEM_SINGLE_PIC;
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
