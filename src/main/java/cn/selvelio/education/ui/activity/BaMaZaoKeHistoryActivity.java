/*
 * Lists the user's morning check-in records for one selected month as a timeline, with paging, a
 * month picker and a total-days counter. loadDatas sets the month to the current one, which starts
 * a page-1 load, and separately fetches the total day count. initNet always sends the month held
 * in selectCalendar plus a page number. Page 1 replaces the list; later pages are requested by
 * load-more as currentPage + 1 and appended. Picking a month in the lazily built picker calls
 * setDate, which restarts from page 1 for that month.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaMaZaoKeHistory;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaMaZaoKeHistoryActivity extends TitleRefreshRecyclerActivity<BaMaZaoKeHistory> {

    /**
     * The last page that loaded rows successfully. Load-more asks for currentPage + 1, and this
     * value only advances when a page returns rows.
     */
    private int currentPage;

    /**
     * The month filter read by initNet and used to preset the picker. setDate has to assign it
     * before initNet or the date-view click runs.
     */
    private Calendar selectCalendar;
    /**
     * Built on the first date-view click and reused afterwards.
     */
    private TimePickerView pvTime;

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, BaMaZaoKeHistoryActivity.class));
    }

    @Override
    protected void initRecyclerView(RecyclerView mRecyclerView, BaseQuickAdapter<BaMaZaoKeHistory, BaseViewHolder> adapter) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected BaseQuickAdapter<BaMaZaoKeHistory, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    private class MyAdapter extends BaseQuickAdapter<BaMaZaoKeHistory, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ba_ma_zao_ke_history_list);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaMaZaoKeHistory item = (BaMaZaoKeHistory) v.getTag();
                BaMaZaoKeInfoActivity.startActivity(activity, item.getSourceId());
            }
        };

        @Override
        protected void convert(@NonNull BaseViewHolder holder, BaMaZaoKeHistory item) {
            // Subtracting the header rows turns the adapter position into the data index used for
            // the first-row and last-row checks.
            int position = holder.getAbsoluteAdapterPosition() - getHeaderLayoutCount();

            // The connector line is hidden on the last row so the timeline ends there. After an
            // append, the former last row must be rebound to show its line again.
            if (position == getData().size() - 1) {
                holder.setVisible(R.id.xian, false);
            } else {
                holder.setVisible(R.id.xian, true);
            }

            // Only the first row's dot uses the green drawable; all others use the grey one.
            if (position == 0) {
                holder.setImageResource(R.id.dian, R.drawable.shape_dian_green);
            } else {
                holder.setImageResource(R.id.dian, R.drawable.shape_dian_ccc);
            }

            TextView title = (TextView) holder.getView(R.id.title);
            title.setText(item.getTitle());

            holder.setText(R.id.desc, item.getStrDate());
            // Tag and listener are reset on every bind, so a recycled row opens the record it
            // shows, by its source id.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(infoClick);
        }

    }

    @Override
    protected void init() {
        super.init();
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                swipeRefreshLayout.setEnabled(verticalOffset == 0);
            }
        });

        // The label starts at the current month; setDate later rewrites it with the same pattern.
        S.setText(this, R.id.dateTv, S.getTimeString(Calendar.getInstance().getTime(), "yyyy.MM"));

        // Load-more always requests the page after the last successful one, so a page that failed
        // is requested again on retry.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        });

        findViewById(R.id.dateView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created only once, and each time it opens on the currently
                // selected month.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectCalendar);
                pvTime.show();
            }
        });
    }

    private void initTimePicker() {
        //时间选择器

        Calendar startCalendar = Calendar.getInstance();
        // The earliest selectable point is fixed here; the latest is the moment the picker is
        // built.
        startCalendar.set(2000, 0, 1, 0, 0);
        Calendar endCalendar = Calendar.getInstance();

        pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A picked month becomes a fresh Calendar routed through setDate, which relabels
                // the view and reloads page 1.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)//滚轮文字大小
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(0xFFEEEEEE)//滚轮背景颜色
                .setOutSideCancelable(true)//点击外部dismiss
                .setDecorView((ViewGroup) activity.getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startCalendar, endCalendar)//起始终止年月日设定
                .build();
    }

    @Override
    protected void loadDatas() {
        // setDate runs right after the base load, so selectCalendar holds the current month before
        // the first initNet.
        super.loadDatas();
        setDate(Calendar.getInstance());

        // A separate request with no parameters fetches the total count of check-in days,
        // independent of the selected month.
        String url = Api.getApi("/morningPunchInRecord/countSumClockDays");
        Map<String, String> param = new HashMap<>();

        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    try {
                        // The data is expected to be a plain integer; any other text is logged and
                        // leaves the day label unchanged.
                        int day = Integer.parseInt(res.getData());
                        S.setText(BaMaZaoKeHistoryActivity.this, R.id.day, day + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void setDate(Calendar calendar) {
        // The Calendar reference is stored as given, and initNet reads it later when the refresh
        // runs.
        selectCalendar = calendar;
        S.setText(this, R.id.dateTv, S.getTimeString(selectCalendar.getTime(), "yyyy.MM"));
        // Every month change restarts from page 1 through the refresh helper.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });

    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh reloads the first page of the selected month.
        initNet(1);
    }

    @Override
    protected void setSwipeRefreshLayoutOffset() {

    }

    private void initNet(final int page) {
        String url = Api.getApi("/morningPunchInRecord/findPunchInRecord");
        Map<String, String> param = new HashMap<>();
        // The month is captured per request so onResponse can tell whether the selection changed
        // while the request was in flight.
        final String currentsDate = S.getTimeString(selectCalendar.getTime(), "yyyy-MM");
        param.put("currentsDate", currentsDate);
        // The page number is sent as a decimal string.
        param.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                // Only load-more requests report failure to the adapter; a page-1 error just stops
                // the refresh.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                // A response for a month that is no longer selected is dropped.
                if (!currentsDate.equals(S.getTimeString(selectCalendar.getTime(), "yyyy-MM"))) {
                    return;
                }
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {

                    List<BaMaZaoKeHistory> list = JSON.parseArray(res.getData(), BaMaZaoKeHistory.class);
                    // Page 1 replaces the whole list and sets currentPage back to 1, which also
                    // happens after each month change.
                    if (page == 1) {
                        adapter.setNewData(list);
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            // Example: with 10 rows and no header, the new rows start at index 10
                            // and row 9 is rebound so its line reappears.
                            int oldSize = adapter.getData().size();
                            adapter.addData(list);
                            if (oldSize > 0) {
                                // The former last row shows its timeline line again.
                                adapter.notifyItemChanged(oldSize - 1 + adapter.getHeaderLayoutCount());
                            }
                            // currentPage advances only when rows came back; an empty page ends
                            // load-more instead.
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                } else {
                    showToast(res.getMessage());
                    // A server-reported failure on a later page also marks load-more as failed,
                    // leaving currentPage where it was.
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ba_ma_zao_ke_history;
    }

    @Override
    protected String getTitleText() {
        return "打卡记录";
    }

    @Override
    protected View onCreateHeaderView() {
        // This screen supplies no header view.
        return null;
    }
}
