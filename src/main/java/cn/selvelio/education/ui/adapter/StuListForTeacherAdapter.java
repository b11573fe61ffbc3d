/*
 * Shows a teacher-side student list in a RecyclerView. Each StuEntity becomes an
 * item_stu_for_teacher row with a 1-based index, name, class, gender, face-check status and a
 * striped background. The adapter copies the given students into its own list. updateData replaces
 * or appends to that list, delete removes one student by id, and both then redraw all rows. Taps
 * on the row or on the face-status area report the view, the position and the entity to one
 * OnItemClickListener.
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
import cn.selvelio.education.bean.StuEntity;

import java.util.ArrayList;
import java.util.List;

public class StuListForTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the students, so updateData and delete never change the caller's
     * list.
     */
    private List<StuEntity> mList = new ArrayList<>();
    //选中的学生
    private ArrayList<String> mSelectList = new ArrayList<>();
    //禁用的学生
    private ArrayList<String> mDisableData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;

    /**
     * isClear true replaces the rows and false appends to them. A null data leaves the rows as
     * they are unless they are cleared, and the list is redrawn in every case.
     */
    public void updateData(List<StuEntity> data, boolean isClear) {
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

    /**
     * The list must be non-null; its items are copied into mList.
     */
    public StuListForTeacherAdapter(Context context, List<StuEntity> list) {
        this.mContext = context;
        mList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stu_for_teacher, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList == null)
                return;
            // The index is 1-based, so the row at position 0 shows "1".
            StuEntity data = mList.get(position);
            ((ViewHolder) holder).mTvIndex.setText(String.valueOf(position + 1));
            ((ViewHolder) holder).mTvName.setText(data.getName());
            ((ViewHolder) holder).mTvClass.setText(data.getClassName());
            // The class name is set as given, with no placeholder when it is empty. Gender code 1
            // shows female, 2 shows male and any other code shows unknown.
            if (data.getGender() == 1) {
                ((ViewHolder) holder).mTvSex.setText("女");
            } else if (data.getGender() == 2) {
                ((ViewHolder) holder).mTvSex.setText("男");
            } else {
                ((ViewHolder) holder).mTvSex.setText("未知");
            }
            // Face status 0, 2 and 3 set the text and other values clear it. 0 and 3 use orange
            // and 2 dark grey; this text is shorter than in the full student list.
            if (data.getFaceRecognitionStatus() == 0) {
                ((ViewHolder) holder).mTvFace.setText("待完善");
                ((ViewHolder) holder).mTvFace.setTextColor(Color.parseColor("#FE8956"));
            } else if (data.getFaceRecognitionStatus() == 2) {
                ((ViewHolder) holder).mTvFace.setText("验证通过");
                ((ViewHolder) holder).mTvFace.setTextColor(Color.parseColor("#333333"));
            } else if (data.getFaceRecognitionStatus() == 3) {
                ((ViewHolder) holder).mTvFace.setText("验证未通过");
                ((ViewHolder) holder).mTvFace.setTextColor(Color.parseColor("#FE8956"));
            } else {
                ((ViewHolder) holder).mTvFace.setText("");
            }
            // Stripes by position: 0 is grey, 1 is white, 2 is grey, and so on.
            if ((position % 2) == 1){
                ((ViewHolder) holder).mItemMain.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }else {
                ((ViewHolder) holder).mItemMain.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Removes only the first student whose id equals the given one, then redraws. With no match
     * nothing changes and no redraw happens. The id must be non-null because equals is called on
     * it, while entities that have a null id are simply skipped.
     */
    public void delete(String id) {
        for (int i = 0; i < mList.size(); i++) {
            if (id.equals(mList.get(i).getId())) {
                mList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 声明点击接口
     **/
    public interface OnItemClickListener {
        void onItemClick(View view, int position, StuEntity data);
    }

    /**
     * Listener监听点击事件  点击事件监听类  命名建议：被监听的View名字 + 点击事件类型 + Listener
     **/
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * An inner class so that the click lambdas can reach mList and mOnItemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvIndex;
        private TextView mTvName, mTvSex,mTvClass, mTvFace;
        private ConstraintLayout mItemMain,mLayoutFace;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemMain = itemView.findViewById(R.id.item_main);
            mTvIndex = itemView.findViewById(R.id.tv_index);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvSex = itemView.findViewById(R.id.tv_label_sex);
            mTvClass = itemView.findViewById(R.id.tv_label_class);
            mTvFace = itemView.findViewById(R.id.tv_face);
            mLayoutFace = itemView.findViewById(R.id.layout_face);
            // The NO_POSITION check skips taps that arrive while the row is being removed or
            // rebound, so mList is never indexed with -1.
            mItemMain.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, pos, mList.get(pos));
                }
            });
            // The face area passes its own view, which lets the listener tell this tap apart from
            // a tap on the row.
            mLayoutFace.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, pos, mList.get(pos));
                }
            });
        }
    }
}
