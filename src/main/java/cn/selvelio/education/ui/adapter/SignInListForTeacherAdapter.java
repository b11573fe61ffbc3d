/*
 * Shows teacher-side sign-in records in a RecyclerView, one row per record from a list the adapter
 * owns. updateData replaces or extends that list and then redraws every row. onBindViewHolder
 * fills the row's four text views and stripes its background by position. Rows are inflated from
 * item_sign_data_stu_for_teacher, and ViewHolder looks up their views once.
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
import cn.selvelio.education.bean.SignDataStuForTeacher;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SignInListForTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Records in display order; the constructor and updateData copy items into this list and never
     * keep the caller's list object.
     */
    private List<SignDataStuForTeacher> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;
    private RequestOptions options;

    /**
     * With isClear true the new data replaces the rows, and with false it is appended, so 10 rows
     * plus 5 gives 15. A null data adds nothing but still clears, if asked, and redraws.
     */
    public void updateData(List<SignDataStuForTeacher> data, boolean isClear) {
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
     * The list must not be null, because addAll on it would throw.
     */
    public SignInListForTeacherAdapter(Context context, List<SignDataStuForTeacher> list) {
        this.mContext = context;
        mList.addAll(list);
        // Glide request options that use the launcher icon both while an image loads and when it
        // fails.
        options = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sign_data_stu_for_teacher, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            if (mList == null)
                return;
            // The index shown is 1-based, so the row at position 0 reads "1".
            SignDataStuForTeacher data = mList.get(position);
            ((ViewHolder) holder).mTvIndex.setText(String.valueOf((position + 1)));
            ((ViewHolder) holder).mTvName.setText(data.getPeopleName());
            ((ViewHolder) holder).mTvSignType.setText(data.getSignInTypeName());
            ((ViewHolder) holder).mTvTime.setText(data.getSignInTime());
            // Odd positions are white and even positions light grey, so the first row is grey and
            // the colours alternate from there.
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
     * 声明点击接口
     **/
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Listener监听点击事件  点击事件监听类  命名建议：被监听的View名字 + 点击事件类型 + Listener
     **/
    public void setOnItemClickListener(SignInListForTeacherAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Holds one row's views, found by id once per inflated row so that binding never searches the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvIndex;
        private TextView mTvName,mTvSignType,mTvTime;
        private ConstraintLayout mItemMain;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemMain = itemView.findViewById(R.id.item_main);
            mTvIndex = itemView.findViewById(R.id.tv_index);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvSignType = itemView.findViewById(R.id.tv_sign_type);
            mTvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
