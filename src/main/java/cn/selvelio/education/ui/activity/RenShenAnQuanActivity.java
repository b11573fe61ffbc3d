/*
 * Lists the monitoring cameras of one school for one chosen day. loadDatas seeds the day through
 * setDate, which, with no school yet, fetches the school list and takes its first entry, then goes
 * through setSchool to start the refresh spinner and call iniNet(1). iniNet posts the school id,
 * the day and the page, and RenShenAnQuanPageCallback fills MyAdapter from the reply. The previous
 * and next day buttons and the date picker all change the shared selectedCalendar and then call
 * setDate, so every change of day or school reloads from page 1. A row's preview or history button
 * opens a viewer picked by the camera's monitoring type.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.JianKong;
import cn.selvelio.education.bean.NameId;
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
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenShenAnQuanActivity extends BaseActivity {

    /**
     * Package-private so RenShenAnQuanPageCallback can stop this spinner and fill this adapter
     * directly.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    MyAdapter adapter;
    /**
     * Holds the last page that loaded with rows, as set by the callback; it starts at 1.
     */
    int currentPage = 1;
    private NameId school;
    /**
     * Filled by getSchool and reused by the school picker, so the list is only fetched again while
     * it is null or empty.
     */
    private List<NameId> schoolList;
    private EasyPopup popupSchool;
    private TimePickerView pvTime;
    private TextView selectMonth;
    /**
     * One Calendar object that the day buttons and the date picker change in place; iniNet reads
     * it when it builds each request, so the request carries whatever day it holds at that moment.
     */
    private Calendar selectedCalendar;
    private Calendar today;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RenShenAnQuanActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        // Truncated to the start of the current day by zeroing hour, minute, second and
        // millisecond.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }

    /**
     * With show true, this shows the loading dialog and then opens the picker; with show false it
     * quietly takes the first school. An empty list only shows a toast and leaves school null.
     */
    private void getSchool(boolean show) {
        if (show) {
            showLoading();
        }
        String url = Api.getApi("/schInformation/findPersonTypeSchoolIdBox");
        HashMap<String, Object> map = new HashMap<>();
        FastJsonCallback callback = new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Replaces the cached list. A later tap on the school view then opens the
                    // popup without another request.
                    schoolList = JSON.parseArray(res.getData(), NameId.class);
                    if (S.isNotEmpty(schoolList)) {
                        if (show) {
                            showSchool();
                        } else {
                            setSchool(schoolList.get(0));
                        }
                    } else {
                        showToast("暂无学校");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        };
        NetworkTask.getInstance().OkHttpApi(url, map, callback);
    }

    /**
     * The popup and its adapter are built on the first call only; later calls just show it again
     * at the bottom of the window.
     */
    private void showSchool() {
        if (popupSchool == null) {
            popupSchool = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView(((ViewGroup) activity.getWindow().getDecorView()))
                    .apply();
            RecyclerView recyclerView = popupSchool.findViewById(R.id.recyclerView);
            // Every row shares one click listener. Each row's NameId travels in the text view's
            // tag, so the listener knows which school was tapped.
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupSchool.dismiss();
                        NameId tag = (NameId) view.getTag();
                        setSchool(tag);
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            // The popup's adapter gets the schoolList object that exists when the popup is first
            // built.
            adapter.setNewData(schoolList);

            popupSchool.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                popupSchool.dismiss();
            });
        }
        popupSchool.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Stores the school, shows its name, then starts the refresh with iniNet(1) as the action, so
     * a new school or day always reloads from the first page.
     */
    private void setSchool(NameId item) {
        this.school = item;
        S.setText(this, R.id.school, school.getName(), school.getId());
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectMonth = findViewById(R.id.tv_select_date);
        TextView lastDay = findViewById(R.id.tv_last_day);
        TextView nextDay = findViewById(R.id.tv_next_day);
        // Moves the shared calendar back one day, rolling over month and year edges; for example,
        // the first of a month becomes the last day of the month before. setDate then reloads.
        // This relies on loadDatas having set selectedCalendar.
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCalendar.add(Calendar.DATE, -1);
                setDate(selectedCalendar);
            }
        });
        // Moves forward one day in the same way; setDate then reloads.
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCalendar.add(Calendar.DATE, 1);
                setDate(selectedCalendar);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built on first use. Its wheels are set to the current day each
                // time before it is shown.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });
        findViewById(R.id.schoolView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cached list if there is one; otherwise it fetches with show true,
                // which opens the popup once the reply arrives.
                if (S.isNotEmpty(schoolList)) {
                    showSchool();
                } else {
                    getSchool(true);
                }
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh always reloads page 1 for the current school and day.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });
        /********* 设置adapter START *********/
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The empty view is inflated with no parent. Its text is replaced and its add button
        // hidden, so it only says there is no content.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        TextView add = (TextView) emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        /********* 设置adapter END *********/
    }

    /**
     * Builds a year/month/day picker limited to the range below. Calendar months count from zero,
     * so 0 is January and 11 is December.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2200, 11, 31, 0, 0);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Writes the picked day into the shared calendar object rather than a new one, so
                // the day buttons go on from the picked day.
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确定按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)//行间距
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(0xffeeeeee)//滚轮背景颜色
                .setOutSideCancelable(true)//点击外部dismiss
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        // Seeds the screen with the current moment. That also starts the first school lookup,
        // since school is still null here.
        super.loadDatas();
        setDate(Calendar.getInstance());
    }

    /**
     * Shows the day as yyyy.MM.dd, then either fetches a school (the first load) or re-applies the
     * current one to reload the list.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        String time = S.getTimeString(new Date(selectedCalendar.getTimeInMillis()), "yyyy.MM.dd");
        selectMonth.setText(time);
        if (school == null) {
            getSchool(false);
        } else {
            setSchool(school);
        }
    }

    /**
     * Does nothing but stop the spinner until a school is set.
     */
    private void iniNet(int page) {
        if (school != null) {
            Calendar calendar = selectedCalendar;
            // The cameras of the picked school; RenShenAnQuanPageCallback stops the spinner.
            String url = Api.getApi("/monitoringInformation/findMonitoringList");
            Map<String, Object> map = new HashMap<>();
            map.put("schoolId", school.getId());
            // The server gets the day as yyyy-MM-dd, unlike the dotted format shown on screen.
            map.put("currentsDate", S.getTimeString(calendar.getTime(), "yyyy-MM-dd"));
            // The page number is sent as a string.
            map.put("page", page + "");
            NetworkTask.getInstance().OkHttpApi(url, map, new RenShenAnQuanPageCallback(this, activity, url, map, page));
            return;
        }
        // With no school no request runs, so the spinner started by setSchool or by
        // pull-to-refresh is stopped here.
        S.stopRefresh(swipeRefreshLayout);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ren_shen_an_quan_list;
    }

    /**
     * Rows are kept as raw JSONObject and turned into JianKong only when each row is bound.
     */
    class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_shi_shi_jian_kong);
        }

        // Opens the live view (preview) or the recordings (history) by the camera's type.
        private View.OnClickListener cameraClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JianKong jianKong = (JianKong) view.getTag();
                // The same listener serves both buttons; the view id tells preview from history.
                boolean preview = view.getId() == R.id.preview;
                // Type 0 passes the whole JianKong to its viewers. Type 1 passes only the serial
                // number, channel number and password. Any other type only shows a toast.
                if (jianKong.getMonitoringType() == 0) {
                    if (preview) {
                        JianKongPreviewActivity.startActivity(activity, jianKong.getAreaName(), jianKong);
                    } else {
                        JianKongHistoryActivity.startActivity(activity, jianKong.getAreaName(), jianKong);
                    }
                } else if (jianKong.getMonitoringType() == 1) {
                    if (preview) {
                        JianKongPreviewActivityEZ.startActivity(activity, jianKong.getAreaName(), jianKong.getSerialNumber(), jianKong.getChannelNumber(), jianKong.getPassword());
                    } else {
                        JianKongPlaybackActivityEZ.startActivity(activity, jianKong.getAreaName(), jianKong.getSerialNumber(), jianKong.getChannelNumber(), jianKong.getPassword());
                    }
                } else {
                    showToast("未知的监控类型");
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Each row is converted again on every bind. The converted object goes into both
            // buttons' tags so the shared listener can read it.
            JianKong jianKong = item.toJavaObject(JianKong.class);
            helper.setText(R.id.nameLabel, "区域：");
            helper.setText(R.id.name, jianKong.getAreaName());
            helper.setText(R.id.device, jianKong.getSerialNumber());
            helper.setText(R.id.address, jianKong.getPlace());
            // The card itself is made not clickable, so only the two buttons react.
            helper.getView(R.id.cardView).setClickable(false);
            // Each button shows only when its flag equals 1, and is hidden for any other value.
            helper.setVisible(R.id.preview, jianKong.getViewMonitoring() == 1);
            helper.setVisible(R.id.history, jianKong.getViewReplay() == 1);
            helper.getView(R.id.preview).setTag(jianKong);
            helper.getView(R.id.preview).setOnClickListener(cameraClick);
            helper.getView(R.id.history).setTag(jianKong);
            helper.getView(R.id.history).setOnClickListener(cameraClick);
        }
    }

}
