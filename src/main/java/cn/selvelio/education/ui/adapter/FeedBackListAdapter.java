/*
 * Shows FeedBackEntity rows (time, subject, contents) in a RecyclerView from its own list.
 * updateData either replaces or appends entries, then redraws. Taps on a row's item_main are
 * forwarded to an optional listener with the row's adapter position.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.FeedBackEntity;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list; the constructor copies entries into it, so later edits to the
     * caller's list have no effect until updateData.
     */
    private List<FeedBackEntity> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FeedBackListAdapter(Context context, List<FeedBackEntity> feedBackEntityList) {
        mContext = context;
        // The constructor's list must not be null, since addAll would throw.
        mList.addAll(feedBackEntityList);
    }

    public void updateData(List<FeedBackEntity> feedBackEntityList, boolean isShowTop) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // With 3 items, passing 2 with isShowTop false gives 5; with true the old items are
        // cleared first, giving 2.
        if (isShowTop) {
            mList.clear();
        }
        // A null list adds nothing but still triggers a redraw, which with isShowTop true empties
        // the screen.
        if (feedBackEntityList != null) {
            mList.addAll(feedBackEntityList);
        }
        notifyDataSetChanged(); //自动调用getItemViewType() 和 onCreateViewHolder() 和 onBindViewHolder()和getItemCount()
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_back, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            List<FeedBackEntity> emergencyEntityList = mList;
            if (emergencyEntityList == null) {
                return;
            }
            FeedBackEntity emergencyEntity = emergencyEntityList.get(position);
            ((ViewHolder) holder).mTvTime.setText(emergencyEntity.getCreateTime());
            ((ViewHolder) holder).mTvTitle.setText(emergencyEntity.getSubject());
            ((ViewHolder) holder).mTvContent.setText(emergencyEntity.getContents());
        }
    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Inner class so its click handler reads the adapter's current listener at click time; a
     * listener set after the rows were built still receives clicks.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mItemMain;
        private TextView mTvTime;
        private TextView mTvTitle;
        private TextView mTvContent;

        public ViewHolder(View view) {
            super(view);
            mItemMain = view.findViewById(R.id.item_main);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvTitle = view.findViewById(R.id.tv_title);
            mTvContent = view.findViewById(R.id.tv_content);
            mItemMain.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // The position is read when the click happens, so it reflects moves since the
                    // row was bound.
                    mOnItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
