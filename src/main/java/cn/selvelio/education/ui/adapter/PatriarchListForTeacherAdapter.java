/*
 * Lists parents for a teacher in a RecyclerView. Each row shows a 1-based number, the parent's
 * name, the student's name and a contact, with the background alternating between two colors. The
 * adapter copies the given entries into its own list, and updateData later replaces or appends to
 * that list and redraws every row. Each row's main layout reports taps, with the current position
 * and entry, to a single listener set from outside.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.PatriarchInfoList;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：老师端家长列表
 */
public class PatriarchListForTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter; entries are copied in, so the caller's list can change without
     * affecting the rows.
     */
    private List<PatriarchInfoList> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * data must be non-null, since its entries are added with addAll.
     */
    public PatriarchListForTeacherAdapter(Context context, List<PatriarchInfoList> data) {
        mContext = context;
        mList.addAll(data);
    }


    /**
     * isClear true replaces the rows with newList and false appends it; a null newList adds
     * nothing, so (null, true) empties the list. Every row is rebound afterwards.
     */
    public void updateData(List<PatriarchInfoList> newList, boolean isClear) {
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
                .inflate(R.layout.item_jz_for_teacher, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList != null) {
                // The number shown is position + 1, so it follows list order and is renumbered
                // after any update instead of coming from the entry.
                PatriarchInfoList entity = mList.get(position);

                ((ViewHolder) holder).mTvIndex.setText(String.valueOf(position + 1));
                ((ViewHolder) holder).mTvName.setText(entity.getPatriarchName());
                ((ViewHolder) holder).mTvLabelStu.setText(entity.getStudentName());
                ((ViewHolder) holder).mTvLabelTel.setText(entity.getContact());
                // Both branches set a color, so a recycled row never keeps the shade of its
                // earlier position. Odd positions (1, 3, …) are white, and even ones, including
                // the first row at 0, are light grey.
                if ((position % 2) == 1) {
                    ((ViewHolder) holder).mItemMain.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    ((ViewHolder) holder).mItemMain.setBackgroundColor(Color.parseColor("#F5F5F5"));
                }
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
        void onItemClick(View view, int position, PatriarchInfoList entity);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mItemMain;
        private ConstraintLayout mLayoutName;
        private TextView mTvIndex;
        private TextView mTvName;
        private TextView mTvLabelStu;
        private TextView mTvLabelTel;

        public ViewHolder(View itemView) {
            super(itemView);

            mItemMain = itemView.findViewById(R.id.item_main);
            mLayoutName = itemView.findViewById(R.id.layout_name);
            mTvIndex = itemView.findViewById(R.id.tv_index);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvLabelStu = itemView.findViewById(R.id.tv_label_stu);
            mTvLabelTel = itemView.findViewById(R.id.tv_label_tel);

            // The listener is read when the tap happens. The NO_POSITION check skips taps on a row
            // that is being removed or is awaiting layout, so mList.get never receives -1.
            mItemMain.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position, mList.get(position));
                }
            });
        }
    }
}
