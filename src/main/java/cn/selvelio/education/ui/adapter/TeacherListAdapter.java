/*
 * Shows teachers in a RecyclerView by binding each TeacherInfo to an item_teacher row: name, type,
 * post, phone, class and school. The adapter keeps the caller's list object, and updateData
 * changes that list in place. A tap on a row reports the view, the position and the teacher, read
 * from the current list, to one OnItemClickListener.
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
import cn.selvelio.education.bean.TeacherInfo;

import java.util.ArrayList;
import java.util.List;

public class TeacherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list. If that list is null, getItemCount
     * reports 0 and updateData creates a fresh list.
     */
    private List<TeacherInfo> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;

    /**
     * isClear true replaces the rows and false appends to them. When clearing, data must be a
     * different object from the constructor's list, or clearing would empty it before the copy.
     */
    public void updateData(List<TeacherInfo> data, boolean isClear) {
        if (mList == null)
            mList = new ArrayList<>();
        if (isClear) {
            mList.clear();
        }
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public TeacherListAdapter(Context context, List<TeacherInfo> list) {
        this.mContext = context;
        // Keeps a reference to list and does not copy it, so later changes to either side show up
        // in both.
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList == null)
                return;
            // All six text fields are rewritten on every bind, so a recycled row shows nothing
            // left over from the teacher it showed before.
            TeacherInfo data = mList.get(position);
            ((ViewHolder) holder).mTvName.setText(data.getName());
            ((ViewHolder) holder).mTvType.setText(data.getTeacherTypeName());
            ((ViewHolder) holder).mTvZw.setText(data.getTeacherPositionName());
            ((ViewHolder) holder).mTvPhone.setText(data.getTel());
            ((ViewHolder) holder).mTvClass.setText(data.getClassName());
            ((ViewHolder) holder).mTvSchool.setText(data.getSchoolName());

        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * 声明点击接口
     **/
    public interface OnItemClickListener {
        void onItemClick(View view, int position, TeacherInfo data);
    }

    /**
     * Listener监听点击事件  点击事件监听类  命名建议：被监听的View名字 + 点击事件类型 + Listener
     **/
    public void setOnItemClickListener(TeacherListAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * An inner class so that the click lambda can read the adapter's mList and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvClass;
        private TextView mTvPhone;
        private TextView mTvType;
        private TextView mTvZw;
        private TextView mTvSchool;
        private ConstraintLayout mItemMain;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemMain = itemView.findViewById(R.id.item_main);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvClass = itemView.findViewById(R.id.tv_class);
            mTvPhone = itemView.findViewById(R.id.tv_phone);
            mTvType = itemView.findViewById(R.id.tv_type);
            mTvZw = itemView.findViewById(R.id.tv_zw);
            mTvSchool = itemView.findViewById(R.id.tv_school);
            // The position is read at tap time and NO_POSITION is skipped, so a tap during removal
            // or a data reset calls nothing.
            mItemMain.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, pos, mList.get(pos));
                }
            });
        }
    }
}
