/*
 * Lists students in a RecyclerView by binding each StuEntity to an item_stu row: a payment badge,
 * name, class, card number, gender and face-check status. The adapter keeps the list object it is
 * given, and updateData changes that list in place, so the caller sees the same changes. Taps on
 * the row, on the face-status text and on the payment badge all go to one OnItemClickListener.
 * Each tap passes the tapped view, the position and the entity, read from the current list at tap
 * time.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.utils.S;

import java.util.ArrayList;
import java.util.List;

public class StuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which may be null. In that case
     * getItemCount reports 0 and updateData creates a fresh list.
     */
    private List<StuEntity> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;

    /**
     * Changes the shared list: isClear true replaces its contents and false appends to it. When
     * isClear is true, data must not be the same object as the constructor's list, because
     * clearing first would leave nothing to add.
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
     * Keeps a reference to list and does not copy it.
     */
    public StuListAdapter(Context context, List<StuEntity> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stu, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList == null)
                return;
            StuEntity data = mList.get(position);
            // The payment badge is shown only when getIsPayment returns 1. Every other value hides
            // it with GONE, so it takes no space in the row.
            if (1==data.getIsPayment()){
                ((ViewHolder) holder).active.setVisibility(View.VISIBLE);
            }else {
                ((ViewHolder) holder).active.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).mTvName.setText(data.getName());
            // When S.isNotEmpty rejects the class name or the card number, the placeholder "未设置"
            // is shown instead.
            if (S.isNotEmpty(data.getClassName())) {
                ((ViewHolder) holder).mTvClass.setText(data.getClassName());
            } else {
                ((ViewHolder) holder).mTvClass.setText("未设置");
            }
            if (S.isNotEmpty(data.getCardNo())) {
                ((ViewHolder) holder).mTvNo.setText(data.getCardNo());
            } else {
                ((ViewHolder) holder).mTvNo.setText("未设置");
            }
            // Gender code 1 is shown as female and 2 as male; any other code is shown as unknown.
            if (data.getGender() == 1) {
                ((ViewHolder) holder).mTvSex.setText("女");
            } else if (data.getGender() == 2) {
                ((ViewHolder) holder).mTvSex.setText("男");
            } else {
                ((ViewHolder) holder).mTvSex.setText("未知");
            }
            // Only face status 0, 2 and 3 show text; any other value clears it. 0 and 3 use the
            // orange color and 2 the dark grey.
            if (data.getFaceRecognitionStatus() == 0) {
                ((ViewHolder) holder).mTvFaceCollection.setText("待完善资料");
                ((ViewHolder) holder).mTvFaceCollection.setTextColor(Color.parseColor("#FE8956"));
            } else if (data.getFaceRecognitionStatus() == 2) {
                ((ViewHolder) holder).mTvFaceCollection.setText("验证通过");
                ((ViewHolder) holder).mTvFaceCollection.setTextColor(Color.parseColor("#333333"));
            } else if (data.getFaceRecognitionStatus() == 3) {
                ((ViewHolder) holder).mTvFaceCollection.setText("验证未通过");
                ((ViewHolder) holder).mTvFaceCollection.setTextColor(Color.parseColor("#FE8956"));
            } else {
                ((ViewHolder) holder).mTvFaceCollection.setText("");
            }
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
        void onItemClick(View view, int position, StuEntity data);
    }

    /**
     * Listener监听点击事件  点击事件监听类  命名建议：被监听的View名字 + 点击事件类型 + Listener
     **/
    public void setOnItemClickListener(StuListAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * ViewHolder is an inner class so that its click lambdas can read the adapter's mList and
     * mOnItemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvClass;
        private TextView mTvFaceCollection;
        private TextView mTvSex;
        private TextView mTvNo;
        private ImageView mImgArrow;
        private ConstraintLayout mItemMain;
        private TextView active;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvClass = itemView.findViewById(R.id.tv_class);
            mTvFaceCollection = itemView.findViewById(R.id.tv_face_collection);
            mTvSex = itemView.findViewById(R.id.tv_sex);
            mTvNo = itemView.findViewById(R.id.tv_no);
            mImgArrow = itemView.findViewById(R.id.img_arrow);
            mItemMain = itemView.findViewById(R.id.item_main);
            active = itemView.findViewById(R.id.active);
            // getAdapterPosition returns NO_POSITION while the row is being removed or the data is
            // being reset. In that case the check skips the callback instead of indexing the list
            // with -1.
            mItemMain.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, pos, mList.get(pos));
                }
            });
            // The face-status text uses the same callback as the row; the listener tells the two
            // taps apart by the view it receives.
            mTvFaceCollection.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, pos, mList.get(pos));
                }
            });
            // Badge taps also go to this callback, but they can only happen while the badge is
            // VISIBLE, because a GONE view receives no touches.
            active.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, pos, mList.get(pos));
                }
            });
        }
    }
}
