/*
 * Shows school search results in a RecyclerView, one name per row. The adapter keeps its own list,
 * which starts as a copy of the constructor's data. addItems appends to it and setData replaces
 * its content, and both redraw every row. Tapping a row's main layout sends the current position
 * and entry to a single listener set from outside.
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
import cn.selvelio.education.bean.SchoolSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：搜索学校列表
 */
public class SchoolSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SchoolSearchEntity> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    public SchoolSearchAdapter(Context context, List<SchoolSearchEntity> data) {
        mContext = context;
        // data must be non-null, since its entries are copied in with addAll.
        mList.addAll(data);
    }

    /**
     * Appends data, which must be non-null, to the end of the current rows and rebinds all of
     * them.
     */
    public void addItems(List<SchoolSearchEntity> data) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clears the rows and copies in data, which must be non-null. An empty list leaves no rows.
     */
    public void setData(List<SchoolSearchEntity> data) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_school_search, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList != null) {
                // Only the name is bound; the other fields of the entry are not shown in the row.
                SchoolSearchEntity entity = mList.get(position);
                ((ViewHolder) holder).mName.setText(entity.getName());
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
        void onItemClick(View view, int position, SchoolSearchEntity entity);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mItemMain;
        private TextView mName;

        public ViewHolder(View itemView) {
            super(itemView);

            mItemMain = itemView.findViewById(R.id.item_main);
            mName = itemView.findViewById(R.id.name);

            // The listener is read when the tap happens. NO_POSITION is skipped so that mList.get
            // is never called with -1 while a row is being removed or is awaiting layout.
            mItemMain.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position, mList.get(position));
                }
            });
        }
    }
}
