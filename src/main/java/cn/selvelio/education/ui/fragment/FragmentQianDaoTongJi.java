/*
 * Shows one student's sign-in statistics for a month as an expandable list: four summary groups
 * with day counts, each expanding to that month's matching records. initNet fetches the counts
 * and, on success, chains to findAllByPeopleId for the detail records; each group's children are
 * matched by list index. requestSeq is shared by both calls so that responses from a superseded
 * load are dropped. The month comes from the arguments and can be changed later by a local
 * broadcast. The broadcast receiver is registered in initView and unregistered in onDestroy.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ItemSignTotal;
import cn.selvelio.education.bean.SignTotalGroupEntity;
import cn.selvelio.education.bean.TotalSignInEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.ExpandAdapter;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentQianDaoTongJi extends LazyFragment {

    /**
     * The broadcast action includes the class's simple name, so it does not clash with other
     * actions.
     */
    public static final String ACTION_NOTIFY_DATE = "action_notify_date_" + FragmentQianDaoTongJi.class.getSimpleName();
    /**
     * Set when a date broadcast names a different student; onVisible then reloads once.
     */
    private boolean needRefresh = false;

    private Calendar selectedCalendar;
    private String studentId;

    private ExpandableListView mList;
    private ExpandAdapter adapter;
    private ArrayList<SignTotalGroupEntity> mGroupList = new ArrayList<>();
    /**
     * Child lists are matched to mGroupList by index, so the four lists must be added in the same
     * order as the four groups.
     */
    private ArrayList<ArrayList<ItemSignTotal>> mItemSet = new ArrayList<>();

    private TotalSignInEntity entity;
    /**
     * Incremented by each initNet. A callback whose captured value no longer equals it belongs to
     * an older load and is ignored.
     */
    private int requestSeq = 0;

    public static void notifyDate(Context context, Calendar calendar, String studentId) {
        Intent intent = new Intent(ACTION_NOTIFY_DATE);
        // The Calendar travels as a Serializable extra and is read back with getSerializableExtra.
        intent.putExtra("date", calendar);
        intent.putExtra("studentId", studentId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static FragmentQianDaoTongJi newInstance(Calendar calendar, String studentId) {
        FragmentQianDaoTongJi fragment = new FragmentQianDaoTongJi();
        Bundle args = new Bundle();
        args.putSerializable("date", calendar);
        args.putString("studentId", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCalendar = (Calendar) getArguments().getSerializable("date");
            studentId = getArguments().getString("studentId");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_qian_dao_tong_ji;
    }

    @Override
    protected void initView(View v) {
        mList = (ExpandableListView) v.findViewById(R.id.list);
        adapter = new ExpandAdapter(activity, mGroupList, mItemSet);
        mList.setAdapter(adapter);

        mList.setOnGroupClickListener((parent, v1, groupPosition, id) -> {
            // The state is read before the list toggles, so an expanded group gets the right arrow
            // it will have after collapsing, and a collapsed one gets the down arrow.
            boolean groupExpanded = parent.isGroupExpanded(groupPosition);
            Drawable rightDrawable;
            if (groupExpanded) {
                rightDrawable = getResources().getDrawable(R.mipmap.arrow_right);
                TextView tv_count = v1.findViewById(R.id.tv_count);
                tv_count.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else {
                rightDrawable = getResources().getDrawable(R.mipmap.arrow_down);
                TextView tv_count = v1.findViewById(R.id.tv_count);
                tv_count.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

            }
            // Returning false lets ExpandableListView still expand or collapse the group itself.
            return false;
        });

        IntentFilter intentFilter = new IntentFilter(ACTION_NOTIFY_DATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onFirstUserVisible() {
        initNet();
    }

    @Override
    public void onVisible() {
        if (needRefresh) {
            needRefresh = false;
            onFirstUserVisible();
        }
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFY_DATE.equals(intent.getAction())) {
                // The month is updated even when the student differs, so a later deferred reload
                // also uses the new month.
                selectedCalendar = (Calendar) intent.getSerializableExtra("date");
                String studentIdNew = intent.getStringExtra("studentId");
                // A matching student reloads now. Any other or null id only marks needRefresh, so
                // the reload waits until this fragment is next visible.
                if (studentIdNew != null && studentIdNew.equals(studentId)) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };

    private void initNet() {
        // With no month given, the current month is used.
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        String url = Api.getApi("/signInRecord/findByStudentNoAndMonths");
        // Each load takes a new sequence number. For example, if the user switches month twice,
        // the first response arrives with seq 1 while requestSeq is already 2, and it is
        // discarded.
        final int seq = ++requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("peopleType", (String) SPUtils.get(context, "userType", ""));
        // The month is sent as a four-digit year, a dash and a two-digit month.
        params.put("months", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        params.put("studentId", studentId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onResponse(HttpRes result) {
                if (seq != requestSeq) {
                    return;
                }
                if (result.isSuccess()) {
                    entity = JSON.parseObject(result.getData(), TotalSignInEntity.class);
                    if (entity != null) {
                        mGroupList.clear();
                        mGroupList.add(new SignTotalGroupEntity("正常天数", entity.getNormalDays()));
                        mGroupList.add(new SignTotalGroupEntity("迟到天数", entity.getBeLateDays()));
                        mGroupList.add(new SignTotalGroupEntity("缺卡天数", entity.getLackCardDays()));
                        mGroupList.add(new SignTotalGroupEntity("请假天数", entity.getVacateDays()));
                        // Children are cleared here and refilled by findAllByPeopleId, which also
                        // calls adapter.update. Until then the adapter is not told about the new
                        // groups.
                        mItemSet.clear();
                        findAllByPeopleId();
                    } else {//当前年、月获取不到记录时的默认数据
                        showToast("本月暂无数据");
                        mGroupList.clear();
                        mGroupList.add(new SignTotalGroupEntity("正常天数", 0));
                        mGroupList.add(new SignTotalGroupEntity("迟到天数", 0));
                        mGroupList.add(new SignTotalGroupEntity("缺卡天数", 0));
                        mGroupList.add(new SignTotalGroupEntity("请假天数", 0));
                        mItemSet.clear();
                        adapter.update(mGroupList, mItemSet);
                    }
                } else {//当前年、月获取不到记录时的默认数据
                    showToast(result.getMessage());
                    mGroupList.clear();
                    mGroupList.add(new SignTotalGroupEntity("正常天数", 0));
                    mGroupList.add(new SignTotalGroupEntity("迟到天数", 0));
                    mGroupList.add(new SignTotalGroupEntity("缺卡天数", 0));
                    mGroupList.add(new SignTotalGroupEntity("请假天数", 0));
                    mItemSet.clear();
                    adapter.update(mGroupList, mItemSet);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Load errors only show a message and do not check the sequence, so the previous
                // month's list stays on screen.
                showToast(errorMsg);
            }
        });
    }

    /**
     * 签到总览->总览等详细记录
     */
    private void findAllByPeopleId() {
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        String url = Api.getApi("/signInRecord/findAllByPeopleId");
        // The chained call reuses initNet's number without incrementing it, so a newer initNet
        // also invalidates this detail request.
        final int seq = requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("currentmonth", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        params.put("studentId", studentId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onResponse(HttpRes result) {
                if (seq != requestSeq) {
                    return;
                }
                if (result.isSuccess()) {
                    List<ItemSignTotal> list = JSON.parseArray(result.getData(), ItemSignTotal.class);
                    // With no records, mItemSet stays empty while the four groups remain, so the
                    // groups have no children to show.
                    if (list != null && list.size() > 0) {
                        List<ItemSignTotal> normalList = new ArrayList<>();
                        List<ItemSignTotal> leaveEarlyList = new ArrayList<>();
                        List<ItemSignTotal> missingCardList = new ArrayList<>();
                        List<ItemSignTotal> takeLeaveList = new ArrayList<>();
                        // Records are sorted by signInType into four buckets, in the same order as
                        // the groups. Records of any other type are dropped.
                        for (ItemSignTotal item : list) {
                            if ("NORMAL_ATTENDANCE".equals(item.getSignInType())) {
                                normalList.add(item);
                            } else if ("LEAVE_EARLY".equals(item.getSignInType())) {
                                leaveEarlyList.add(item);
                            } else if ("MISSING_CARD".equals(item.getSignInType())) {
                                missingCardList.add(item);
                            } else if ("TAKE_LEAVE".equals(item.getSignInType())) {
                                takeLeaveList.add(item);
                            }
                        }
                        // The casts succeed because each bucket was created as an ArrayList just
                        // above.
                        mItemSet.add((ArrayList<ItemSignTotal>) normalList);
                        mItemSet.add((ArrayList<ItemSignTotal>) leaveEarlyList);
                        mItemSet.add((ArrayList<ItemSignTotal>) missingCardList);
                        mItemSet.add((ArrayList<ItemSignTotal>) takeLeaveList);
                    }
                }
                // Runs for both success and failure replies, so the summary groups are always
                // shown even when the details could not be read.
                adapter.update(mGroupList, mItemSet);
            }

            @Override
            public void onError(String e) {
                if (seq != requestSeq) {
                    return;
                }
                // On a network error the groups are still shown, with whatever children mItemSet
                // holds, which after initNet's clear is none.
                adapter.update(mGroupList, mItemSet);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }
}
