/*
 * Shows, for one school and one chosen day, a list of per-person rows with a name, an item count
 * and a checked count, fetched from the countRecord endpoint. The school id comes from the "id"
 * argument or later from setSchoolId. The day is held in selectedCalendar, which the previous/next
 * day buttons and the date picker change before passing it to setDate. setDate updates the date
 * label and starts a refresh that reloads page 1 through initNet, whose callback replaces or
 * extends the adapter's rows. initView must run before any load, because initNet and its callbacks
 * use the adapter created there.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentYinHuanTongJi extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Created in initView and used by every network callback, so it is null until the view has
     * been built.
     */
    private MyAdapter adapter;

    /**
     * Last page whose rows were accepted; it is reset to 1 on refresh and advanced only when a
     * load-more response brings rows.
     */
    private int currentPage = 1;
    private String schoolId;

    /**
     * 选择日期弹窗
     */
    private TimePickerView pvTime;
    private TextView selectMonth;
    /**
     * Shared, mutable day sent as createDate; the day buttons and the picker modify this same
     * object in place rather than copying it.
     */
    private Calendar selectedCalendar;

    public static FragmentYinHuanTongJi newInstance(String id) {
        FragmentYinHuanTongJi fragment = new FragmentYinHuanTongJi();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The id may stay null here; initNet then shows the empty view instead of sending a
            // request.
            schoolId = getArguments().getString("id");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_yin_huan_tong_ji;
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for the page after the last accepted one, e.g. currentPage 2 requests 3, which
        // becomes current only if rows come back.
        initNet(currentPage + 1);
    }

    @Override
    public void onFirstUserVisible() {
        // The first load happens here: today's date goes through setDate, which triggers
        // initNet(1).
        setDate(Calendar.getInstance());
    }

    /**
     * @param type  => 页码，1为刷新，大于1为加载更多
     */
    private void initNet(int type) {
        // Without a school there is nothing to query, so the spinner is stopped and the empty view
        // is enabled at once.
        if (TextUtils.isEmpty(schoolId)) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.isUseEmpty(true);
            return;
        }

        String url = Api.getApi("/preventionRecord/countRecord");

        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        // Only the day part is sent; the time of day held in selectedCalendar is dropped by the
        // yyyy-MM-dd pattern.
        params.put("createDate", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM-dd"));

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String message) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), message);
                adapter.isUseEmpty(true);
                // Only a load-more attempt has a pending footer to mark as failed; a refresh just
                // shows the toast.
                if (type > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                // The empty view is enabled only after a first answer arrives, so it does not
                // flash before data loads.
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<JSONObject> temp = JSON.parseArray(res.getData(), JSONObject.class);
                    if (type == 1) {
                        adapter.setNewData(temp);
                        // A first page that does not fill the screen turns load-more off, so no
                        // extra page request fires.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = type;
                    } else {
                        // An empty follow-up page ends paging via loadMoreEnd and leaves
                        // currentPage unchanged, so a later request asks for the same number
                        // again.
                        if (S.isNotEmpty(temp)) {
                            adapter.addData(temp);
                            currentPage = type;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(getActivity(), res.getMessage());
                    // Same handling as onError: a failed load-more lets the footer offer a retry.
                    if (type > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        view.findViewById(R.id.layout_date_change).setVisibility(View.VISIBLE);
        selectMonth = view.findViewById(R.id.tv_select_date);
        TextView lastDay = view.findViewById(R.id.tv_last_day);
        TextView nextDay = view.findViewById(R.id.tv_next_day);
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year, so going back from the first of a month
                // lands on the previous month's last day; the mutated calendar is then reloaded
                // through setDate.
                selectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
                setDate(selectedCalendar);
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
                // Moving forward is capped at the current moment, compared to the time of day as
                // well as the date.
                if (selectedCalendar.after(Calendar.getInstance())) {
                    selectedCalendar = Calendar.getInstance();
                } else {
                    setDate(selectedCalendar);
                }
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily on first tap and reused afterwards, opening on the
                // currently selected day.
                if (pvTime == null) initTimePicker();
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        //无数据显示
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyA = emptyView.findViewById(R.id.textView);
        TextView emptyB = emptyView.findViewById(R.id.add);
        emptyA.setText("暂无信息哦");
        emptyB.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Kept off until a request finishes, so the "暂无信息哦" view does not appear while the list is
        // still empty before loading.
        adapter.isUseEmpty(false);
    }

    protected class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_yin_huan_tong_ji);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            helper.setText(R.id.name, item.getString("suserName"));
            helper.setText(R.id.number, item.getString("itemSum"));
            helper.setText(R.id.finish, item.getString("checkSum"));

            // Rows alternate colours by absolute position: even rows light grey, odd rows white.
            if (helper.getAbsoluteAdapterPosition() % 2 == 0) {
                helper.setBackgroundColor(R.id.item_main, 0xFFEEEEEE);
            } else {
                helper.setBackgroundColor(R.id.item_main, Color.WHITE);
            }
        }
    }

    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Dates can be picked from the start of 2000 up to the moment the picker is built, which
        // is the end of the range.
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();

        pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Writes the picked date into the shared calendar object, which setDate then
                // labels and reloads.
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字,false则每项item全部都带有label。
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFEEEEEE)//滚轮背景颜色
                .setOutSideCancelable(true)//点击外部dismiss
                .setDecorView((ViewGroup) activity.getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
    }

    private void setDate(Calendar calendar) {
        // The reference is stored, not a copy, so later in-place edits by the day buttons change
        // this same instance.
        selectedCalendar = calendar;
        // The label may not exist yet if this runs before initView; the date is still stored and
        // the reload still starts.
        if (selectMonth != null) {
            Date date = new Date(calendar.getTimeInMillis());
            selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        }
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
        // Reloads only once a date exists, i.e. after onFirstUserVisible; before that, the first
        // visible call loads with the new id.
        if (selectedCalendar != null) setDate(selectedCalendar);
    }

}
