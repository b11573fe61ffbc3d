/*
 * Lists the user's own leave requests with item_leave_2 rows and offers edit or delete depending
 * on review status. The adapter keeps a private copy of the entities, which updateData refreshes
 * or extends. When binding, pending rows show only edit, rejected rows show edit and delete, and
 * approved rows show no actions. Edit opens AddLeaveActivity with the entity. Delete asks for
 * confirmation in a BasicDialog, posts the id to the delete endpoint and removes the row on
 * success. Taps on a row's main area go to an optional OnItemClickListener along with the row's
 * position.
 */
package cn.selvelio.education.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.LeaveListEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AddLeaveActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the entities. Binding, counting and removal all use this list.
     */
    private List<LeaveListEntity> mList;
    private BaseActivity baseActivity;

    /**
     * Parsed once: colorSuccess for status 1, colorFail for status 2, colorDefault for any other
     * status.
     */
    private int colorSuccess = Color.parseColor("#22c9b9");
    private int colorFail = Color.parseColor("#1c67e4");
    private int colorDefault = Color.parseColor("#fd7334");

    /**
     * Copies the entries so the caller's list can change without affecting the display. The list
     * must be non-null, because addAll throws NullPointerException on null.
     */
    public LeaveListAdapter(BaseActivity baseActivity, List<LeaveListEntity> list) {
        this.mList = new ArrayList<>();
        this.baseActivity = baseActivity;
        this.mList.addAll(list);
    }

    /**
     * One listener shared by all rows. It reads the entity from the tapped view's tag, which is
     * set during binding.
     */
    private View.OnClickListener editClick = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            LeaveListEntity leaveListEntity = (LeaveListEntity) view.getTag();
            AddLeaveActivity.startActivity(baseActivity, leaveListEntity);

        }
    };
    /**
     * Asks for confirmation before deleting. Only stat 1, the OK button, starts the deletion. Any
     * other stat closes the dialog and leaves the list unchanged.
     */
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The entity is taken from the tag before the dialog opens, so the deletion targets
            // the row that was tapped.
            LeaveListEntity leaveListEntity = (LeaveListEntity) view.getTag();

            final BasicDialog dialog = new BasicDialog(baseActivity);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("确定要删除吗");//dialog描述内容
            dialog.setCancelText("取消");//取消文本
            dialog.setOkText("确定");//确定文本
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {//按钮的回调
                @Override
                public void onClick(int stat, BasicDialog dialog) {//stat: 1--确定
                    switch (stat) {
                        case 1:
                            //"删除"
                            doDeleteNet(leaveListEntity);
                            break;
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * Shows the loading indicator and posts only the request id. On success the row is removed
     * silently. On failure the server's message is shown.
     */
    private void doDeleteNet(final LeaveListEntity leaveListEntity) {
        baseActivity.showLoading();
        String url = Api.getApi("/schVacateManage/delete");
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("vacateManageId", leaveListEntity.getId());
        NetworkTask.getInstance().OkHttpApi(url, mParams, new FastJsonCallback(baseActivity, url, mParams) {
            @Override
            public void onResponse(HttpRes resultInfo) {
                baseActivity.closeLoading();
                if (resultInfo.isSuccess()) {
                    // The row is looked up by the entity, not by its old position, since the list
                    // may have changed during the request. An index of -1 means it is already
                    // gone, and nothing is removed.
                    int index = mList.indexOf(leaveListEntity);
                    if (index >= 0) {
                        mList.remove(index);
                        notifyItemRemoved(index);
                    }
                } else {
                    baseActivity.showToast(resultInfo.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                baseActivity.closeLoading();
                baseActivity.showToast(error);
            }
        });
    }

    /**
     * With isClear true the contents are replaced, and with false the new entries are appended. A
     * null list only clears or does nothing. The whole list is then redrawn.
     */
    public void updateData(List<LeaveListEntity> list, boolean isClear) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (isClear) {
            mList.clear();
        }
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList == null) {
                return;
            }
            final LeaveListEntity item = (LeaveListEntity) mList.get(position);
            ViewHolder h = (ViewHolder) holder;
            h.mTvName.setText(item.getStudentName());
            h.mTvClass.setText(item.getClassName());
            h.mTvTime.setText(item.getCreateTime());
            h.mTvStartTime.setText(item.getBeginDate());
            h.mTvEndTime.setText(item.getEndDate());
            h.mTvReason.setText(item.getVacateReason());

            // Shown only when there is a remark, and set to GONE otherwise so that recycled rows
            // do not keep old text.
            if (S.isNotEmpty(item.getAuditorReviews())) {
                h.responseView.setVisibility(View.VISIBLE);
                h.mTvResponse.setText(item.getAuditorReviews());
            } else {
                h.responseView.setVisibility(View.GONE);
            }

            if (S.isNotEmpty(item.getAuditorName())) {
                h.actionUserView.setVisibility(View.VISIBLE);
                h.mTvActionUser.setText(item.getAuditorName());
            } else {
                h.actionUserView.setVisibility(View.GONE);
            }

            // Status 1 is approved and offers no actions. Status 2 is rejected and may be edited
            // or deleted. Any other value is pending and offers edit only. Each branch sets
            // menuView explicitly because rows are recycled.
            switch (item.getStatus()) {
                default:
                    h.mTvStatus.setText("待审核");
                    h.mTvStatus.setTextColor(colorDefault);

                    h.menuView.setVisibility(View.VISIBLE);

                    // A pending request has no auditor yet to show, so the auditor name set above
                    // is hidden again.
                    h.actionUserView.setVisibility(View.GONE);
                    h.edit.setVisibility(View.VISIBLE);
                    h.edit.setTag(item);
                    h.edit.setOnClickListener(editClick);
                    // INVISIBLE rather than GONE, so delete keeps its space in the menu while it
                    // cannot be seen or tapped.
                    h.delete.setVisibility(View.INVISIBLE);

                    break;
                case 1:
                    h.mTvStatus.setText("已通过");
                    h.mTvStatus.setTextColor(colorSuccess);

                    // Hiding the whole menu covers edit and delete, including any tags or
                    // listeners left from an earlier bind.
                    h.menuView.setVisibility(View.GONE);
                    break;
                case 2:
                    h.mTvStatus.setText("未通过");
                    h.mTvStatus.setTextColor(colorFail);

                    // Rejected requests may be edited and resubmitted, or deleted after
                    // confirmation.
                    h.menuView.setVisibility(View.VISIBLE);
                    h.edit.setVisibility(View.VISIBLE);
                    h.edit.setTag(item);
                    h.edit.setOnClickListener(editClick);

                    h.delete.setVisibility(View.VISIBLE);
                    h.delete.setTag(item);
                    h.delete.setOnClickListener(deleteClick);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Besides holding the views, it forwards taps on the item_main area to mOnItemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTvTime;
        private TextView mTvStatus;
        private TextView mTvName;
        private TextView mTvClass;
        private TextView mTvStartTime;
        private TextView mTvEndTime;
        private TextView mTvReason;
        private TextView mTvResponse;
        private TextView mTvActionUser;
        private View responseView;
        private View actionUserView;
        private View menuView;
        private View edit;
        private View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            View item_main = itemView.findViewById(R.id.item_main);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvClass = (TextView) itemView.findViewById(R.id.tv_class);
            mTvStartTime = (TextView) itemView.findViewById(R.id.tv_start_time);
            mTvEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);
            mTvReason = (TextView) itemView.findViewById(R.id.tv_reason);
            mTvResponse = (TextView) itemView.findViewById(R.id.tv_response);
            mTvActionUser = (TextView) itemView.findViewById(R.id.tv_actionUser);
            responseView = itemView.findViewById(R.id.responseView);
            actionUserView = itemView.findViewById(R.id.actionUser);
            menuView = itemView.findViewById(R.id.menuView);
            // The edit action is the view with id followView.
            edit = itemView.findViewById(R.id.followView);
            delete = itemView.findViewById(R.id.delete);

            // Only item_main triggers the row click. The edit and delete buttons get their own
            // listeners in onBindViewHolder.
            item_main.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Nothing happens until a listener is set. The position is read from
            // getAdapterPosition at the moment of the tap, not at bind time.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
