/*
 * Shows one day's attendance, for students when type is 0 and for teachers otherwise, as a header
 * of counts above a paged list of sign-in records. Choosing a day in the calendar or choosing a
 * class goes through setDate, which requests the header counts for the current type and then the
 * first list page through iniNet(1). Pull to refresh reloads only the first page, and scrolling to
 * the end asks iniNet for the page after currentPage. The school id, grade list and class list are
 * fetched the first time a picker needs them and kept in fields, and picking a grade discards the
 * cached class list and class popup. Network callbacks write straight into the header view and the
 * list adapter.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.SignDataClassForTeacher;
import cn.selvelio.education.bean.SignInListEntity;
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
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zyyoona7.popup.EasyPopup;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:学生签到/老师考勤
 */
public class AdminStudentSignListActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    /**
     * Read once from the intent extra; 0 selects the student title, count endpoint and list type,
     * and every other value selects the teacher ones.
     */
    private int type; //0:学生签到  1：老师考勤
    /**
     * Their tags are read as request ids: the nj tag is sent as gradeId when loading classes, and
     * the bj tag as classId in every count and list request, with "0" sent when bj has no tag.
     */
    private View nj, bj;
    private TextView selectMonth;//选中日期
    private CalendarView calendarView;// 日历控件
    /**
     * Last page the list endpoint answered with data that was applied; load-more asks for
     * currentPage + 1 and the field only advances after success, so a failed or empty page is
     * asked for again next time.
     */
    private int currentPage = 1;//当前页
    /**
     * Bumped by every first-page request; a load-more callback whose captured value differs is
     * dropped, so a page fetched for an earlier day or class is not appended to the list that
     * replaced it.
     */
    private int listGeneration;// 列表第一页请求批次
    /**
     * Holds the count text views that both count methods fill in.
     */
    private View headerView;
    private MyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新控件
    /**
     * Null until getSchoolId succeeds; the grade and class requests send it as schoolId, and the
     * class picker will not load without it.
     */
    private String schoolId;
    /**
     * Picker contents, null until fetched, so the first tap on a picker triggers a request and
     * later taps reuse the cached list; classList is set back to null whenever a grade is picked.
     */
    private List<NameId> gradeList, classList;
    /**
     * Each popup is built on its first show and then reused, and its adapter is filled only at
     * that moment; popupClass is nulled on grade change so it is rebuilt around the new class
     * list.
     */
    private EasyPopup popupGrade, popupClass;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_admin_student_sign_list;
    }

    /**
     * @param type 0:学生签到  1：老师考勤
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, AdminStudentSignListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // A missing extra falls back to 0, the student view.
        type = getIntent().getIntExtra("type", 0);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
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
        ((TextView) findViewById(R.id.titleTv)).setText(type == 0 ? "学生签到" : "教师考勤");
        calendarView = findViewById(R.id.calendarView);
        selectMonth = findViewById(R.id.tv_select_date);
        findViewById(R.id.tv_last_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day back from the selected day using java.util.Calendar, so month and
                // year borders roll over: the first of a month becomes the last day of the
                // previous month. MONTH + 1 turns java.util.Calendar's 0-based month (0 for
                // January) into the 1-based month passed to scrollToCalendar.
                Calendar selectCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar c1 = java.util.Calendar.getInstance();
                c1.setTimeInMillis(selectCalendar.getTimeInMillis());
                c1.add(java.util.Calendar.DATE, -1);
                calendarView.scrollToCalendar(c1.get(java.util.Calendar.YEAR), c1.get(java.util.Calendar.MONTH) + 1, c1.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        findViewById(R.id.tv_next_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous-day button with +1; the last day of a year moves to the
                // first day of the next year.
                Calendar selectCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar c1 = java.util.Calendar.getInstance();
                c1.setTimeInMillis(selectCalendar.getTimeInMillis());
                c1.add(java.util.Calendar.DATE, 1);
                calendarView.scrollToCalendar(c1.get(java.util.Calendar.YEAR), c1.get(java.util.Calendar.MONTH) + 1, c1.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on the first tap only, then set to the calendar's current
                // selection before every show, so it opens on the day being viewed.
                if (pvTime == null)
                    initTimePicker();
                java.util.Calendar c1 = java.util.Calendar.getInstance();
                c1.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                pvTime.setDate(c1);
                pvTime.show();
            }
        });
        calendarView.setOnCalendarSelectListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Only the list's first page is reloaded here; the header counts are requested only
        // through setDate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Inflated without a parent and added as the adapter's one header, which is why convert
        // subtracts getHeaderLayoutCount from row positions.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_stu_sign_for_teacher_header, null);
        adapter.addHeaderView(headerView);

        // Called when the list reaches its end; requests the page after the last one applied.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                iniNet(currentPage + 1);
            }
        }, recyclerView);

        nj = findViewById(R.id.nj);
        bj = findViewById(R.id.bj);
        // Uses cached grades if present; otherwise fetches them, first fetching the school id if
        // it is still unknown. Each fetch gets true, so the grade popup opens once the data
        // arrives.
        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(gradeList)) {
                    showGrade();
                } else {
                    if (S.isNotEmpty(schoolId)) {
                        getAllGrade(true);
                    } else {
                        getSchoolId(true);
                    }
                }
            }
        });
        findViewById(R.id.bjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A grade counts as chosen when the nj text is non-blank; with a grade but no
                // school id the code only shows a toast and does not fetch the id.
                if (TextUtils.isEmpty(S.getText(activity, R.id.nj).trim())) {
                    showToast("请先选择年级");
                    return;
                }
                if (S.isNotEmpty(classList)) {
                    showClass();
                } else {
                    if (S.isNotEmpty(schoolId)) {
                        getAllClass(true);
                    } else {
                        showToast("未找到学校信息，暂无法查询");
                    }
                }
            }
        });
    }

    //初始化班级
    private void showClass() {
        // The popup and its list adapter are created once, and the adapter is filled from
        // classList at that time, so a new class list appears only after popupClass has been
        // nulled, as the grade picker does.
        if (popupClass == null) {
            popupClass = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方取消
                    .setFocusAndOutsideEnable(true)
                    //设置PopupWindow使其具有透明效果
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            RecyclerView recyclerView = popupClass.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                // One listener shared by every row; the clicked NameId comes from the tag convert
                // sets on the row's text view.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupClass.dismiss();
                        NameId data = (NameId) v.getTag();
                        S.setText(activity, R.id.bj, data.getName(), data.getId());
                        // Choosing a class reloads the counts and the first list page for the
                        // selected day, now sent with the chosen class id.
                        setDate(calendarView.getSelectedCalendar());
                    }
                };

                @Override
                protected void convert(BaseViewHolder holder, NameId item) {
                    holder.setText(R.id.textView, item.getName());
                    holder.getView(R.id.textView).setTag(item);
                    holder.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(classList);
            popupClass.findViewById(R.id.cancel).setOnClickListener(v -> {
                popupClass.dismiss();
            });
        }
        popupClass.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches the school id and parses the response data as a String. With is true it shows
     * loading and, on a non-empty id, goes straight on to getAllGrade(true); with is false it only
     * stores the id.
     */
    private void getSchoolId(boolean is) {
        if (is) showLoading();
        final String url = Api.getApi("/schInformation/findTeaNewSchool");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    schoolId = JSON.parseObject(response.getData(), String.class);
                    if (is) {
                        if (S.isNotEmpty(schoolId)) {
                            getAllGrade(true);
                        } else {
                            showToast("暂无学校");
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Loads classes of the chosen grade for the known school. With is true a non-empty list opens
     * the class popup, while an empty list shows nothing at all, unlike getAllGrade, which shows a
     * toast.
     */
    private void getAllClass(boolean is) {
        if (is) showLoading();
        final String url = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        params.put("gradeId", String.valueOf(nj.getTag()));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    classList = JSON.parseArray(response.getData(), NameId.class);
                    if (is) {
                        if (S.isNotEmpty(classList)) {
                            showClass();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Loads the school's grades; with is true a non-empty list opens the grade popup and an empty
     * one shows a toast.
     */
    private void getAllGrade(boolean is) {
        if (is) showLoading();
        final String url = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    gradeList = JSON.parseArray(response.getData(), NameId.class);
                    if (is) {
                        if (S.isNotEmpty(gradeList)) {
                            showGrade();
                        } else {
                            showToast("暂无年级");
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private void showGrade() {
        if (popupGrade == null) {
            popupGrade = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方取消
                    .setFocusAndOutsideEnable(true)
                    //设置PopupWindow使其具有透明效果
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            RecyclerView recyclerView = popupGrade.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                // Shared row listener; the clicked NameId comes from the tag set in convert.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupGrade.dismiss();
                        NameId data = (NameId) v.getTag();
                        S.setText(activity, R.id.nj, data.getName(), data.getId());
                        // A new grade invalidates the class choice: the cached class list and
                        // popup are dropped so the next class tap fetches classes for this grade,
                        // and S.setText is called on bj with an empty name and a null id. Unlike
                        // choosing a class, choosing a grade does not reload the counts or the
                        // list.
                        classList = null;
                        popupClass = null;
                        S.setText(activity, R.id.bj, "", null);
                    }
                };

                @Override
                protected void convert(BaseViewHolder holder, NameId item) {
                    holder.setText(R.id.textView, item.getName());
                    holder.getView(R.id.textView).setTag(item);
                    holder.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(gradeList);
            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                popupGrade.dismiss();
            });
        }
        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Built on the first tap of the date label by initTimePicker and reused afterwards.
     */
    private TimePickerView pvTime;

    //时间选择器
    private void initTimePicker() {
        // The end of the range is the moment the picker is built; since it is built once, that end
        // stays fixed while the activity lives.
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        // A picked day is sent to the calendar with scrollToCalendar, the same call the
        // previous-day and next-day buttons use.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                java.util.Calendar c1 = java.util.Calendar.getInstance();
                c1.setTime(date);
                calendarView.scrollToCalendar(c1.get(java.util.Calendar.YEAR), c1.get(java.util.Calendar.MONTH) + 1, c1.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // First load, for the calendar's initial selection; it relies on init having already
        // assigned calendarView and selectMonth.
        setDate(calendarView.getSelectedCalendar());
    }

    /**
     * Shared entry for a new day or class: writes the day as yyyy.MM.dd into the label, then hands
     * S.startRefresh a Runnable that requests the counts for the current type and the first list
     * page. Both requests read the date back from calendarView, not from the calendar argument.
     */
    private void setDate(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    countClassStudentSignInQty();
                } else {
                    countClassTeacherSignInQty();
                }
                iniNet(1);
            }
        });
    }

    /**
     * Student counts for the selected day and class, with currentDate as yyyy-MM-dd and classId
     * "0" when no class is chosen. A null body leaves the previous header numbers in place; errors
     * only show a toast.
     */
    private void countClassStudentSignInQty() {
        final String url = Api.getApi("/signInRecord/countSchoolStudentSignInQuantity");
        Map<String, String> params = new HashMap<>();
        params.put("classId", bj.getTag() == null ? "0" : (String) bj.getTag());
        params.put("currentDate", S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    SignDataClassForTeacher data = JSON.parseObject(response.getData(), SignDataClassForTeacher.class);
                    if (data != null) {
                        S.setText(headerView, R.id.bjrsTv, data.getSumUpPeople() + "");
                        S.setText(headerView, R.id.wdrsTv, data.getBeLatePeople() + "");
                        // The student and teacher count methods differ only in endpoint and in
                        // this S.setGone flag for qjrs: true here, false for teachers.
                        S.setGone(headerView, R.id.qjrs, true);
                        S.setText(headerView, R.id.qjrsTv, data.getVacatePeople() + "");
                        S.setText(headerView, R.id.cdrsTv, data.getNormalPeople() + "");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * Teacher counts: same parameters and header fields as the student version, but a different
     * endpoint and a false S.setGone flag for qjrs.
     */
    private void countClassTeacherSignInQty() {
        final String url = Api.getApi("/signInRecord/countSchoolTeacherSignInQuantity");
        Map<String, String> params = new HashMap<>();
        params.put("classId", bj.getTag() == null ? "0" : (String) bj.getTag());
        params.put("currentDate", S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    SignDataClassForTeacher data = JSON.parseObject(response.getData(), SignDataClassForTeacher.class);
                    if (data != null) {
                        S.setText(headerView, R.id.bjrsTv, data.getSumUpPeople() + "");
                        S.setText(headerView, R.id.wdrsTv, data.getBeLatePeople() + "");
                        S.setGone(headerView, R.id.qjrs, false);
                        S.setText(headerView, R.id.qjrsTv, data.getVacatePeople() + "");
                        S.setText(headerView, R.id.cdrsTv, data.getNormalPeople() + "");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * Requests one list page for the selected day, type and class. Page 1 replaces the adapter
     * data and resets currentPage; later pages are appended.
     */
    private void iniNet(int page) {
        // Example: a load-more for page 2 starts with generation 3, the user then picks another
        // day, so iniNet(1) raises the counter to 4; when the page-2 answer arrives, 3 != 4 and it
        // is discarded.
        if (page == 1) listGeneration++;
        final int generation = listGeneration;
        Map<String, String> params = new HashMap<>();
        final String url = Api.getApi("/signInRecord/findSchoolPeopleSignInRecord");
        params.put("currentDate", S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"));
        params.put("type", type == 0 ? "STUDEND" : "TEACHER");
        params.put("classId", bj.getTag() == null ? "0" : (String) bj.getTag());
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                // Only stale load-more callbacks are skipped; first-page callbacks are handled
                // whatever their generation.
                if (page > 1 && generation != listGeneration) return;
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                adapter.isUseEmpty(true);
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes response) {
                if (page > 1 && generation != listGeneration) return;
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<SignInListEntity.DataBean> result = JSON.parseArray(response.getData(), SignInListEntity.DataBean.class);
                    // disableLoadMoreIfNotFullPage stops load-more when the first page does not
                    // fill the screen. On later pages an empty result calls loadMoreEnd, and a
                    // non-empty one is appended and advances currentPage.
                    if (page == 1) {
                        adapter.setNewData(result);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(result)) {
                            adapter.addData(result);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    // A failed load-more is reported to the adapter, so currentPage stays put and
                    // the same page is requested again.
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * 列表
     */
    private class MyAdapter extends BaseQuickAdapter<SignInListEntity.DataBean, BaseViewHolder> {

        /**
         * color1 marks every sign-in type other than NORMAL_ATTENDANCE and color3 marks the normal
         * one.
         */
        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");
        private int color3 = Color.parseColor("#333333");

        public MyAdapter() {
            super(R.layout.item_stu_sign_for_teacher_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SignInListEntity.DataBean item) {
            // Index among data rows: with one header at adapter position 0, the first record gets
            // position 0, shown as "1" on the eee background, and the second gets "2" on fff, so
            // the backgrounds alternate.
            int position = helper.getAdapterPosition() - getHeaderLayoutCount();
            helper.setText(R.id.index, (position + 1) + "");
            helper.setText(R.id.name, item.getPeopleName());
            helper.setText(R.id.type, item.getSignInTypeName());
            helper.setTextColor(R.id.type, "NORMAL_ATTENDANCE".equals(item.getSignInType()) ? color3 : color1);
            // A record with no sign-in time shows "--:--".
            helper.setText(R.id.time, S.isNotEmpty(item.getSignInTime()) ? item.getSignInTime() : "--:--");
            if (position % 2 == 0) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            }
        }

        /**
         * Opens a one-image preview of the URL stored under tag_001 on the clicked view, passing
         * the view's visible screen rect and index 0.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag(R.id.tag_001);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                List list = Collections.singletonList(url);
                MyGPreviewActivity.start(AdminStudentSignListActivity.this, rect, list, 0);
            }
        };

    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // isClick is not read, so every selection that reaches this callback reloads through
        // setDate.
        setDate(calendar);
    }
}
