/*
 * Shows leave requests to a reviewer in a RecyclerView, one item_leave_3 row per request, and lets
 * pending ones be answered. The adapter keeps its own copy of the entities, which updateData can
 * replace or extend. onBindViewHolder fills the text fields and then picks a branch by status. For
 * pending rows it shows the action menu and wires the note, deny and allow buttons to this
 * adapter's onClick, with the entity stored as each button's tag. Deny and allow send the request
 * id to the server and, on success, remove that row from the list.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Intent;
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
import cn.selvelio.education.ui.activity.LeaveMessageActivity;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveAuditedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The adapter's own copy of the entities. Binding, counting and removal all read this list,
     * never the list the caller passed in.
     */
    private List<LeaveListEntity> mList;
    private BaseActivity activity;
    /**
     * When this is 1, the status label is made invisible in every row, although its text and
     * colour are still set.
     */
    private int type;
    /**
     * Read once at construction from shared preferences under the key "auditor_id", with an empty
     * string as the default.
     */
    private String myAuditorid;
    /**
     * Status colours, parsed once rather than on every bind: colorSuccess for status 1, colorFail
     * for status 2, colorDefault for any other status.
     */
    private int colorSuccess = Color.parseColor("#22c9b9");
    private int colorFail = Color.parseColor("#1c67e4");
    private int colorDefault = Color.parseColor("#fd7334");

    /**
     * The entries are copied into a new ArrayList, so later changes to the caller's list do not
     * appear until updateData is called. The list must be non-null, because ArrayList.addAll
     * throws NullPointerException on null.
     */
    public LeaveAuditedAdapter(BaseActivity activity, List<LeaveListEntity> list, int type) {
        this.mList = new ArrayList<>();
        this.activity = activity;
        this.mList.addAll(list);
        this.type = type;
        this.myAuditorid = (String) SPUtils.get(activity, "auditor_id", "");
    }

    /**
     * With isClear true the contents are replaced, as for a refresh. With false the new entries
     * are appended, so 10 rows plus a page of 10 gives 20. A null list only clears or does
     * nothing. The whole list is then redrawn.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_3, parent, false);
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

            // The reviewer's remark is shown only when it has text. Otherwise it is set to GONE so
            // that a recycled row does not keep an earlier remark.
            if (S.isNotEmpty(item.getAuditorReviews())) {
                h.responseView.setVisibility(View.VISIBLE);
                h.mTvResponse.setText(item.getAuditorReviews());
            } else {
                h.responseView.setVisibility(View.GONE);
            }

            if (type == 1) {
                h.mTvStatus.setVisibility(View.INVISIBLE);
            } else {
                h.mTvStatus.setVisibility(View.VISIBLE);
            }
            // The auditor name is shown when present, but the pending branch below hides it again,
            // so it only appears for status 1 or 2.
            if (S.isNotEmpty(item.getAuditorName())) {
                h.actionUserView.setVisibility(View.VISIBLE);
                h.mTvActionUser.setText(item.getAuditorName());
            } else {
                h.actionUserView.setVisibility(View.GONE);
            }

            // Only 1 and 2 count as decided. Any other value, including 0, falls to default and is
            // treated as awaiting review. Every branch sets the menu's visibility explicitly
            // because rows are recycled.
            switch (item.getStatus()) {
                default://待审批
                    h.mTvStatus.setText("待审核");
                    h.mTvStatus.setTextColor(colorDefault);

                    h.menuView.setVisibility(View.VISIBLE);

                    h.actionUserView.setVisibility(View.GONE);

                    // Each button carries the entity as its tag, so the shared onClick knows which
                    // request was tapped. Tags are reset on every bind, so a recycled row never
                    // acts on the entity it showed before.
                    h.addDesc.setVisibility(View.VISIBLE);
                    h.addDesc.setTag(item);
                    h.addDesc.setOnClickListener(this);

                    h.deny.setVisibility(View.VISIBLE);
                    h.deny.setTag(item);
                    h.deny.setOnClickListener(this);

                    h.allow.setVisibility(View.VISIBLE);
                    h.allow.setTag(item);
                    h.allow.setOnClickListener(this);
                    break;
                case 1://通过
                    h.mTvStatus.setText("已通过");
                    h.mTvStatus.setTextColor(colorSuccess);

                    // Hiding the whole menu is enough here, since the buttons inside it, with any
                    // tags and listeners left from an earlier bind, cannot be tapped.
                    h.menuView.setVisibility(View.GONE);
                    break;
                case 2://未通过
                    h.mTvStatus.setText("未通过");
                    h.mTvStatus.setTextColor(colorFail);

                    h.menuView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    @Override
    public void onClick(View view) {
        // The tag is set in onBindViewHolder. Only the three buttons of a pending row register
        // this listener, so the tag is always a LeaveListEntity.
        final LeaveListEntity item = (LeaveListEntity) view.getTag();
        switch (view.getId()) {
            case R.id.addDesc:
                // Opens the message screen for this request, passing its id under
                // "vacateManageId".
                Intent mIntent = new Intent(activity, LeaveMessageActivity.class);
                mIntent.putExtra("vacateManageId", item.getId());
                activity.startActivity(mIntent);
                break;
            case R.id.deny:
                doDeny(item);
                break;
            case R.id.allow:
                doAllow(item);
                break;
        }
    }

    /**
     * Shows the loading indicator, then posts peopleType TEACHER and the request id to the
     * rejection endpoint. Both callbacks close the indicator.
     */
    private void doDeny(final LeaveListEntity item) {
        activity.showLoading();
        String url = Api.getApi("/schVacateManage/noReviewVacateManage");
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("peopleType", "TEACHER");
        mParams.put("vacateManageId", item.getId());
        NetworkTask.getInstance().OkHttpApi(url, mParams, new FastJsonCallback(activity, url, mParams) {
            @Override
            public void onResponse(HttpRes resultInfo) {
                activity.closeLoading();
                if (resultInfo.isSuccess()) {
                    // The row is found by the entity rather than by the position it was bound at,
                    // because the list may have shifted while the request was running. If a
                    // refresh has removed the entity, indexOf returns -1 and nothing is removed.
                    // notifyItemRemoved redraws only that row.
                    int index = mList.indexOf(item);
                    if (index >= 0) {
                        mList.remove(index);
                        notifyItemRemoved(index);
                    }
                }
                // The server's message is shown whether or not the call succeeded.
                activity.showToast(resultInfo.getMessage());
            }

            @Override
            public void onError(String error) {
                activity.closeLoading();
                activity.showToast(error);
            }
        });
    }


    /**
     * Works like doDeny but calls the review endpoint. An approved request also leaves this list
     * on success.
     */
    private void doAllow(final LeaveListEntity item) {
        activity.showLoading();
        String url = Api.getApi("/schVacateManage/reviewVacateManage");
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("peopleType", "TEACHER");
        mParams.put("vacateManageId", item.getId());
        NetworkTask.getInstance().OkHttpApi(url, mParams, new FastJsonCallback(activity, url, mParams) {
            @Override
            public void onResponse(HttpRes resultInfo) {
                activity.closeLoading();
                if (resultInfo.isSuccess()) {
                    int index = mList.indexOf(item);
                    if (index >= 0) {
                        mList.remove(index);
                        notifyItemRemoved(index);
                    }
                }
                activity.showToast(resultInfo.getMessage());
            }

            @Override
            public void onError(String error) {
                activity.closeLoading();
                activity.showToast(error);
            }
        });
    }


    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * each time.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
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

        /**
         * The three action buttons sit inside menuView, so hiding menuView hides all of them.
         */
        private View allow;
        private View deny;
        private View addDesc;

        public ViewHolder(View itemView) {
            super(itemView);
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

            allow = itemView.findViewById(R.id.allow);
            deny = itemView.findViewById(R.id.deny);
            addDesc = itemView.findViewById(R.id.addDesc);
        }

    }
}
