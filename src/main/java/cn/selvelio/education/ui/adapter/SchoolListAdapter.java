/*
 * Shows schools in a RecyclerView, each row with the name, the type, two times, a contact person
 * and a phone number. The adapter keeps the list handed to its constructor rather than a copy, so
 * updateData clears and appends to that same caller-owned list. Taps on a row's main layout go to
 * a single listener with the current position and entry.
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
import cn.selvelio.education.bean.SchoolInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：学校列表
 */
public class SchoolListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SchoolInfoEntity> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    public SchoolListAdapter(Context context, List<SchoolInfoEntity> data) {
        mContext = context;
        // The caller's list is stored as is. A later clear in updateData therefore empties the
        // caller's list too. A null data leaves mList null, which getItemCount counts as zero rows
        // until updateData creates a list.
        mList = data;
    }

    /**
     * A new list is created first if the constructor received null. isClear true replaces the
     * content and false appends to it; a null newList adds nothing. Every row is then rebound.
     */
    public void updateData(List<SchoolInfoEntity> newList, boolean isClear) {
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
                .inflate(R.layout.item_school, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList != null) {
                SchoolInfoEntity entity = mList.get(position);
                ((ViewHolder) holder).mTvName.setText(entity.getName());
                ((ViewHolder) holder).mTvType.setText(entity.getSchoolTypeName());
                ((ViewHolder) holder).mTvTimeStart.setText(entity.getSchoolTime());
                ((ViewHolder) holder).mTvPhone.setText(entity.getContactsTel());
                ((ViewHolder) holder).mTvLxr.setText(entity.getContacts());
                ((ViewHolder) holder).mTvTimeEnd.setText(entity.getHomeTime());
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
        void onItemClick(View view, int position, SchoolInfoEntity entity);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mItemMain;
        private TextView mTvName;
        private TextView mTvType;
        private TextView mTvTimeStart;
        private TextView mTvPhone;
        private TextView mTvLxr;
        private TextView mTvTimeEnd;

        public ViewHolder(View itemView) {
            super(itemView);

            mItemMain = itemView.findViewById(R.id.item_main);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvType = itemView.findViewById(R.id.tv_type);
            mTvTimeStart = itemView.findViewById(R.id.tv_time_start);
            mTvPhone = itemView.findViewById(R.id.tv_phone);
            mTvLxr = itemView.findViewById(R.id.tv_lxr);
            mTvTimeEnd = itemView.findViewById(R.id.tv_time_end);

            // The listener is read at tap time. Taps are skipped while the position is
            // NO_POSITION, during removal or pending layout, so mList.get never receives -1.
            mItemMain.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position, mList.get(position));
                }
            });
        }
    }
}
