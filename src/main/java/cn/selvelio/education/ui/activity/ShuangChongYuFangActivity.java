/*
 * Shows a scrollable list of schools, each with a count of hazards found and hazards solved, plus
 * a header that holds a region filter, a day selector and totals for the chosen day. loadDatas
 * starts two independent flows: getPCANet fetches the province/city/district tree, and setDate
 * fetches the day's totals. Picking a region in setAddress, either automatically after the tree
 * loads or from the picker, updates the header and triggers a pull-to-refresh that reloads the
 * school list through initNet. The list request sends only the city and district codes; the totals
 * request sends only the selected date.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.Area;
import cn.selvelio.education.bean.City;
import cn.selvelio.education.bean.Province;
import cn.selvelio.education.bean.ShuangChongYuFangSchool;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe:双重预防
 */
public class ShuangChongYuFangActivity extends BaseActivity {

    /**
     * Records the last page whose data was applied in initNet; page 1 resets it.
     */
    private int currentPage = 1;//页数(第一页是1)

    private MyAdapter adapter;
    private View headerView;//Header
    private TextView selectAddress, selectMonth;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static entry point so callers need not build the Intent themselves.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ShuangChongYuFangActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Transparent status bar without system-window fitting lets content extend under it, which
        // is why the refresh spinner offset in init adds the status bar height.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        S.setText(this, R.id.titleTv, "双重预防");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The spinner start is pushed down by the title bar and status bar heights so it appears
        // below them; the end position sits 180 pixels further down.
        int progressViewOffset = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.main_title_height))
                + getResources().getDimension(R.dimen.status_bar_height));
        swipeRefreshLayout.setProgressViewOffset(false, progressViewOffset, progressViewOffset + 180);
        // A manual pull always reloads from page 1 with the current region codes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNet(1);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Inflated without a parent because the adapter attaches it as a list header, so it
        // scrolls with the rows and takes adapter position 0.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_activity_shuang_chong_yu_fang_header, null);
        adapter.addHeaderView(headerView);
        selectMonth = headerView.findViewById(R.id.tv_select_date);
        TextView lastMonth = headerView.findViewById(R.id.tv_last_day);
        TextView nextMonth = headerView.findViewById(R.id.tv_next_day);
        lastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one day, not one month; it mutates the same Calendar object that
                // setDate stored, then reloads totals for it.
                selectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
                setDate(selectedCalendar);
            }
        });
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one day; if that lands after the current moment, the calendar is
                // replaced with now and the method returns without calling setDate, so no totals
                // request is sent.
                selectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
                if (selectedCalendar.after(Calendar.getInstance())){
                    selectedCalendar = Calendar.getInstance();
                    return;
                }
                setDate(selectedCalendar);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker is built lazily on first use and reused; it is synced to the
                // current selection before each show.
                if (pvTime == null)
                    initTimePicker();
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });
        headerView.findViewById(R.id.cityTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPopup();
            }
        });
        // The search box only opens a separate search screen; no text is typed here.
        headerView.findViewById(R.id.search_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindSchoolSCYFActivity.startActivity(activity);
            }
        });
    }

    private TextView city_title;
    private OptionsPickerView<String> optionsPickerView;

    private void showCityPopup() {
        // Reuses the cached region tree when all three levels are present; otherwise fetches it
        // with flag true so the picker opens once data arrives.
        if (S.isNotEmpty(provinceCodes) && S.isNotEmpty(cityCodes) && S.isNotEmpty(areaCodes)) {
            showAddressDialog();
        } else {
            getPCANet(true);
        }
    }

    /**
     * Parallel lists indexed as [province][city][district]; codes and names at the same indices
     * describe the same entry, which the picker and setAddress rely on.
     */
    private List<String> provinceCodes, provinceNames;
    private List<List<String>> cityCodes, cityNames;
    private List<List<List<String>>> areaCodes, areaNames;
    /**
     * Currently selected province, city and district codes; an empty string code stands for the
     * placeholder choice.
     */
    private String pCode, cCode, dCode;

    /**
     * Builds the region lists from the server tree; flag decides whether the picker opens after
     * loading.
     */
    private void getPCANet(final boolean flag) {
        String url = Api.getApi("/preventionRecord/findSuperviseAllSchool");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    List<Province> list = JSON.parseArray(res.getData(), Province.class);
                    if (S.isNotEmpty(list)) {
                        // Lists are rebuilt from scratch on every successful load, so a refetch
                        // replaces any earlier tree.
                        provinceCodes = new ArrayList<>();
                        provinceNames = new ArrayList<>();
                        cityCodes = new ArrayList<>();
                        cityNames = new ArrayList<>();
                        areaCodes = new ArrayList<>();
                        areaNames = new ArrayList<>();
                        for (Province province : list) {
                            List<String> cityCodeList = new ArrayList<>();
                            List<String> cityNameList = new ArrayList<>();
                            List<List<String>> AreaCodes = new ArrayList<>();
                            List<List<String>> AreaNames = new ArrayList<>();
                            if (S.isNotEmpty(province.getCityMapList())) {
                                for (City city : province.getCityMapList()) {
                                    cityCodeList.add(city.getCityCode());
                                    cityNameList.add(city.getCityName());
                                    List<String> areaCodes = new ArrayList<>();
                                    List<String> areaNames = new ArrayList<>();
                                    // Every city's district list starts with a placeholder entry
                                    // (empty code, label 不限), so district index 0 means no
                                    // district filter and always exists.
                                    areaCodes.add("");
                                    areaNames.add("不限");
                                    if (S.isNotEmpty(city.getAreaMapList())) {
                                        for (Area area : city.getAreaMapList()) {
                                            areaCodes.add(area.getAreaCode());
                                            areaNames.add(area.getAreaName());
                                        }
                                    }
                                    AreaCodes.add(areaCodes);
                                    AreaNames.add(areaNames);
                                }
                            } else {
                                // A province with no cities gets one placeholder city, keeping
                                // index 0 valid at every level so the three-level picker never
                                // hits an empty column.
                                cityCodeList.add("");
                                cityNameList.add("不限");
                                // the placeholder city needs a matching placeholder area
                                List<String> areaCodes = new ArrayList<>();
                                List<String> areaNames = new ArrayList<>();
                                areaCodes.add("");
                                areaNames.add("不限");
                                AreaCodes.add(areaCodes);
                                AreaNames.add(areaNames);
                            }
                            provinceCodes.add(province.getProvinceCode());
                            provinceNames.add(province.getProvinceName());
                            cityCodes.add(cityCodeList);
                            cityNames.add(cityNameList);
                            areaCodes.add(AreaCodes);
                            areaNames.add(AreaNames);
                        }
                        if (S.isNotEmpty(provinceCodes) && S.isNotEmpty(cityCodes) && S.isNotEmpty(areaCodes)) {
                            // After loading, the first province and its first city and district
                            // are selected; setAddress also starts the list refresh.
                            setAddress(0, 0, 0);
                            if (flag)
                                showAddressDialog();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Indices must be valid for the nested lists built in getPCANet; the placeholder label is left
     * out of the header text. Example: province A, city B, district placeholder gives the header
     * text A/B.
     */
    private void setAddress(int p, int c, int a) {
        pCode = provinceCodes.get(p);
        cCode = cityCodes.get(p).get(c);
        dCode = areaCodes.get(p).get(c).get(a);
        String pName = provinceNames.get(p);
        String cName = cityNames.get(p).get(c);
        String aName = areaNames.get(p).get(c).get(a);

        if (!"不限".equals(cName))
            pName = pName + "/" + cName;
        if (!"不限".equals(aName))
            pName = pName + "/" + aName;
        S.setText(headerView, R.id.cityTv, pName);
        // Shows the refresh spinner and runs initNet(1) so the list matches the new region.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void showAddressDialog() {
        // Restores the previous selection; indexOf returns -1 when a code is missing, so Math.max
        // falls back to 0. Example: if cCode is not in the chosen province's cities, k2 is 0. An
        // empty dCode matches the placeholder at district index 0.
        int k1 = Math.max(provinceCodes.indexOf(pCode), 0);
        int k2 = Math.max(cityCodes.get(k1).indexOf(cCode), 0);
        int k3 = Math.max(areaCodes.get(k1).get(k2).indexOf(dCode), 0);
        optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Confirming the picker applies the chosen indices, which reloads the list.
                setAddress(options1, options2, options3);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                if (city_title != null) {
                    city_title.setText(String.format("%s %s %s", provinceNames.get(options1), cityNames.get(options1).get(options2), areaNames.get(options1).get(options2).get(options3)));
                }
            }
        }).isDialog(false)
                .isCenterLabel(false)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.parseColor("#eeeeee"))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setCancelColor(0xff333333)
                .setDividerColor(0x00000000)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setSubmitColor(getResources().getColor(R.color.colorAccent))
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .setSelectOptions(k1, k2, k3)
                .isRestoreItem(true)
                .build();
        // Nested lists give the linked columns: the city column follows the chosen province, and
        // the district column follows the chosen city.
        optionsPickerView.setPicker(provinceNames, cityNames, areaNames);
        optionsPickerView.show();
    }

    private Calendar selectedCalendar;
    private TimePickerView pvTime;

    /**
     * Builds a year-month-day picker limited to dates from the start of 2000 up to the moment it
     * is built.
     */
    private void initTimePicker() {
        //控制时间范围
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        // The chosen date is written into the existing selectedCalendar object before setDate
        // reloads the totals.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(0xffeeeeee)//滚轮背景颜色
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The region fetch is asynchronous, so the totals request from setDate is usually sent
        // before the region tree arrives.
        getPCANet(false);
        setDate(Calendar.getInstance());
    }

    //设置时间
    private void setDate(Calendar calendar) {
        // Stores the reference, not a copy; the previous/next day handlers later mutate this same
        // object.
        selectedCalendar = calendar;
        Date date = new Date(calendar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        initCountNet();
    }

    private void initCountNet() {
        String url = Api.getApi("/preventionRecord/totalAllSchoolQty");
        Map<String, Object> params = new HashMap<>();
        // The server receives the date as yyyy-MM-dd, while the header shows yyyy.MM.dd.
        params.put("currentsDate", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    JSONObject result = JSON.parseObject(res.getData());
                    try {
                        // fastjson getIntValue yields 0 for a missing key; a negative value is
                        // shown as a dash instead of a number.
                        int dangerQty = result.getIntValue("dangerQty");
                        int solveQty = result.getIntValue("solveQty");
                        S.setText(headerView, R.id.yin_huan, dangerQty < 0 ? "-" : "" + dangerQty);
                        S.setText(headerView, R.id.jie_jue, solveQty < 0 ? "-" : "" + solveQty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * page 1 replaces the list; higher pages append. The request itself carries no page number,
     * only the city and district codes.
     */
    private void initNet(int page) {
        String url = Api.getApi("/preventionRecord/totalSchoolQty");
        Map<String, Object> params = new HashMap<>();
        params.put("cityCode",cCode);
        params.put("areaCode",dCode);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String e) {
                // The spinner is stopped on both error and response paths so it cannot stay
                // visible.
                S.stopRefresh(swipeRefreshLayout);
                showToast(e);
                if (page > 1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<ShuangChongYuFangSchool> list = JSON.parseArray(res.getData(), ShuangChongYuFangSchool.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns off load-more when the first page does not fill the screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // A later page with no rows ends loading; rows are appended and
                        // currentPage advances only when data arrives.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    // Load-more failure is reported only for pages after the first, since page 1
                    // is driven by the refresh spinner.
                    if (page > 1)
                        adapter.loadMoreFail();
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<ShuangChongYuFangSchool, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_scyf_shcool_list);
        }

        /**
         * One listener shared by all rows; the row's item is read from the view tag set in
         * convert.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShuangChongYuFangSchool item = (ShuangChongYuFangSchool) v.getTag();
                // The school id is passed as a string along with the counts, so the detail screen
                // can show them without a reload.
                SchoolYinHuanActivity.startActivity(activity, "" + item.getSchoolId(), item.getSchoolName(), item.getDangerQty(), item.getSolveQty());
            }
        };

        @Override
        protected void convert(BaseViewHolder holder, ShuangChongYuFangSchool item) {
            // Adapter position counts the header at 0, so the first school shows index 1. Example:
            // position 1 gets the eee background and position 2 gets fff, which gives alternating
            // rows.
            int p = holder.getAdapterPosition();
            holder.setText(R.id.index, p + "");
            holder.setText(R.id.schoolName, item.getSchoolName());
            holder.setText(R.id.count, String.format("排查：%s    解决:%s", item.getDangerQty(), item.getSolveQty()));
            if (p % 2 == 0)
                holder.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            else
                holder.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            // The tag must be set before the click listener is used, because infoClick casts it
            // back to the item.
            holder.getView(R.id.item_main).setTag(item);
            holder.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

}
