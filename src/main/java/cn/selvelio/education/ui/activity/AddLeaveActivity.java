/*
 * A screen for creating a student leave request, or for editing one passed in as a
 * LeaveListEntity. The entity is read from the Intent before the content view is set, and it
 * prefills the fields when present. The student list is fetched silently in loadDatas, or fetched
 * with a loading dialog when the name is tapped before it has arrived; picking a row in the bottom
 * sheet sets both the shown name and studentId. The start and end fields share one TimePickerView,
 * rebuilt on each open with range limits. Submitting disables the button, runs check, then posts
 * to the save endpoint.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.LeaveListEntity;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请假申请
 */
public class AddLeaveActivity extends BaseActivity {

    /**
     * Null means a new request; when set, its fields prefill the form and its id is sent by save.
     */
    private LeaveListEntity entity;
    private ImageView mBack;
    private TextView mTitle, mTitleRight;
    private TextView mTvStuName, mTvStartTime, mTvEndTime;
    private EditText mEditReason;
    private TextView mBtnSave;
    /**
     * Shared by both time fields, so the isShowing test in either listener sees whichever picker
     * was built last.
     */
    private TimePickerView pvTime;
    /**
     * Filled by findAllStudentInfo; showStu and its selection callback index into this same list.
     */
    private List<StuEntity> listStu;
    /**
     * Set from the entity or from the bottom-sheet choice; check refuses to submit while it is
     * empty.
     */
    private String studentId;
    private List<TeacherInfo> listTeacher;

    /**
     * Pass null as entity to open an empty form for a new request.
     */
    public static void startActivity(Context context, LeaveListEntity entity) {
        Intent intent = new Intent(context, AddLeaveActivity.class);
        intent.putExtra("entity", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Stays null when the Intent carries no "entity" extra, which selects new-request mode.
        entity = (LeaveListEntity) getIntent().getSerializableExtra("entity");
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mTvStuName = findViewById(R.id.tv_stu_name);
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mEditReason = findViewById(R.id.edit_reason);
        mBtnSave = findViewById(R.id.btn_save);

        mTitle.setText("请假");
        mBack.setOnClickListener(v -> finish());
        // If loadDatas has already filled the list, the sheet opens at once; otherwise a fetch
        // with a loading dialog opens it on success.
        mTvStuName.setOnClickListener(v -> {
            if (listStu != null && listStu.size() > 0) {
                showStu();
            } else {
                findAllStudentInfo(true);
            }
        });
        // 开始时间
        mTvStartTime.setOnClickListener(v -> {
            // Tapping the field again while the picker is open closes it instead of building a
            // second one.
            if (pvTime != null && pvTime.isShowing()) {
                pvTime.dismiss();
            } else {
                initTimePicker(1);
                pvTime.show();
            }
        });
        // 结束时间
        mTvEndTime.setOnClickListener(v -> {
            // A start is required first because initTimePicker(2) parses the start text to set the
            // picker's lower bound.
            String startTime = mTvStartTime.getText().toString().trim();
            if (TextUtils.isEmpty(startTime)) {
                showToast("请先选择开始日期");
                return;
            }
            if (pvTime != null && pvTime.isShowing()) {
                pvTime.dismiss();
            } else {
                initTimePicker(2);
                pvTime.show();
            }
        });
        // 提交
        mBtnSave.setOnClickListener(v -> {
            // Disabled before validation so a double tap cannot send two saves. It is re-enabled
            // on a failed check or in save's failure paths, and stays disabled on success because
            // the screen finishes.
            mBtnSave.setEnabled(false);
            // 数据填充完整
            if (check()) {
                // 新增或修改请假
                save();
            } else {
                mBtnSave.setEnabled(true);
            }
        });

        // Runs after the listeners are attached, so an edited request opens with its stored values
        // shown.
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (entity != null) {
            // Taking the id from the entity lets an edit pass check without choosing the student
            // again.
            studentId = entity.getStudentId();
            mTvStuName.setText(entity.getStudentName());
            mTvStartTime.setText(entity.getBeginDate());
            mTvEndTime.setText(entity.getEndDate());
            mEditReason.setText(entity.getVacateReason());
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // 加载学生数据
        findAllStudentInfo(false);
    }

    /**
     * 初始化时间选择器
     *
     * @param type 1 选择开始时间，2 选择结束时间
     */
    private void initTimePicker(int type) {
        // Used only as the default selection, so the picker opens on the current time.
        Calendar selectedDate = Calendar.getInstance();
        //系统当前时间
        Calendar start = Calendar.getInstance();
        // Seconds and milliseconds are cleared so the bound matches the minute precision of the
        // yyyy-MM-dd HH:mm text. For example, 10:15:42.500 becomes 10:15:00.000.
        start.set(Calendar.SECOND,0);//时间的秒
        start.set(Calendar.MILLISECOND, 0);//时间的毫秒
        // 如果是选结束日期，要求在开始日期之后
        if (type == 2) {
            // For the end picker, the lower bound becomes the parsed start time. If parsing
            // throws, for example on text in another format, the bound stays at the current
            // minute.
            String startTime = mTvStartTime.getText().toString().trim();
            try {
                Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime);
                if (startDate != null) {
                    start.setTime(startDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //设置时间范围
        Calendar end = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is December and the upper bound is 2100-12-31
        // 23:59.
        end.set(2100, 11, 31, 23, 59);

        pvTime = new TimePickerBuilder(AddLeaveActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                if (type == 1) {
                    // A start before the current minute is replaced by that bound. For example, at
                    // 10:15 a pick of 09:00 shows 10:15 and a toast.
                    if (date.before(start.getTime())) {
                        showToast("开始时间不能小于当前时间");
                        mTvStartTime.setText(getTime(start.getTime()));
                    } else {
                        mTvStartTime.setText(time);
                    }
                    // An end that is no longer after the new start is cleared so it must be chosen again.
                    try {
                        String endTime = mTvEndTime.getText().toString().trim();
                        if (!TextUtils.isEmpty(endTime)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date startDate = format.parse(mTvStartTime.getText().toString().trim());
                            Date endDate = format.parse(endTime);
                            // Comparison uses the parsed text of both fields. With start 10:00, an
                            // end of 09:30 is cleared, and an end of exactly 10:00 is also cleared
                            // because it is not after the start.
                            if (startDate != null && endDate != null && !endDate.after(startDate)) {
                                mTvEndTime.setText("");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 2) {
                    // Only an end strictly after the start is accepted; an equal or earlier pick
                    // shows a toast and keeps the previous end text. If the start cannot be
                    // parsed, the exception leaves the end unchanged.
                    try {
                        String startTime = mTvStartTime.getText().toString().trim();
                        Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime);
                        if (startDate != null && date.after(startDate)) {
                            mTvEndTime.setText(time);
                        } else {
                            showToast("结束时间必须大于开始时间");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分，不显示秒
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#E03236"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#666666"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(getResources().getColor(R.color.trans))
                .setContentTextSize(18)
                .setLineSpacingMultiplier((float) 2.0)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setDate(selectedDate)// 默认选中系统当前时间
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(start, end)//起始终止年月日设定
                .build();
    }

    /**
     * Uses the same pattern that the pickers parse, so values written here can be read back by the
     * range checks.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 学生
     */
    private void findAllStudentInfo(boolean isLoading) {
        // True when the user taps the name: a loading dialog is shown and the sheet opens on
        // success. False from loadDatas: the list is only prefetched.
        if (isLoading) {
            showLoading();
        }
        String url = Api.getApi("/schStudentInfo/findAllStudentInfo");

        // The request carries no parameters.
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes resp) {
                closeLoading();
                if (resp.isSuccess()) {
                    // Each fetch replaces the list. An empty or null result opens no sheet and
                    // shows no toast.
                    listStu = JSON.parseArray(resp.getData(), StuEntity.class);
                    if (listStu != null && listStu.size() > 0) {
                        if (isLoading) {
                            showStu();
                        }
                    }
                } else {
                    showToast(resp.getMessage());
                }
            }
        });
    }

    private void showStu() {
        // The position refers to listStu, so the name and studentId always come from the same row.
        BottomSheetFragment bsFragment = new BottomSheetFragment.Builder(AddLeaveActivity.this, ((listPosition, fragment1) -> {
            mTvStuName.setText(listStu.get(listPosition).getName());
            studentId = listStu.get(listPosition).getId();
            fragment1.dismiss();
        }))
                .setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        // The sheet is given the same list instance, so its row positions line up with the
        // selection callback.
        bsFragment.setListData(listStu);
        bsFragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private void save() {
        showLoading();
        String url = Api.getApi("/schVacateManage/save");
        Map<String, Object> params = new HashMap<>();
        // An id is sent only when editing an existing entity; a new request omits the key.
        if (entity != null) {
            params.put("id", entity.getId());
        }
        // The user type is read from shared preferences under "userType", with "" when it is
        // absent.
        params.put("peopleType", (String) SPUtils.get(this, "userType", ""));
        params.put("studentId", studentId);
        // Dates are sent exactly as displayed, in the yyyy-MM-dd HH:mm form that getTime writes.
        params.put("beginDate", mTvStartTime.getText().toString());
        params.put("endDate", mTvEndTime.getText().toString());
        params.put("vacateReason", mEditReason.getText().toString());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
                mBtnSave.setEnabled(true);
            }

            @Override
            public void onResponse(HttpRes resp) {
                closeLoading();
                // On success the screen finishes and the button stays disabled.
                if (resp.isSuccess()) {
                    showToast("提交成功");
                    finish();
                } else {
                    // Re-enabling the button lets the user correct the input and submit again
                    // after a server-side rejection.
                    mBtnSave.setEnabled(true);
                    showToast(resp.getMessage());
                }
            }
        });
    }

    /**
     * Fields are checked in order: student, start, end, reason. Only the first missing one
     * produces a toast. The reason is not trimmed, so whitespace alone passes.
     */
    private boolean check() {
        if (TextUtils.isEmpty(studentId)) {
            showToast("请选择学生");
            return false;
        }
        if (TextUtils.isEmpty(mTvStartTime.getText().toString())) {
            showToast("请选择开始日期");
            return false;
        }
        if (TextUtils.isEmpty(mTvEndTime.getText().toString())) {
            showToast("请选择结束日期");
            return false;
        }
        if (TextUtils.isEmpty(mEditReason.getText().toString())) {
            showToast("请输入请假理由");
            return false;
        }
        return true;
    }

    @Override
    public int getContentViewId() {
        // Layout that supplies every view id looked up in init.
        return R.layout.activity_add_leave;
    }
}
