/*
 * Form for adding a training entry with a start date, an end date and a training project. One
 * TimePickerView is shared by both date fields. It is built on first use, and isSelectStartTime
 * tells its listener which field a confirmed date belongs to. Chosen dates are kept in the start
 * and end Calendars for comparison and shown as yyyy-MM-dd text. doSave sends that displayed text.
 * After a successful save it sends the local broadcast ACTION_BEI_JING_ADDED and then finishes.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditShouXunBeiJingActivity extends BaseActivity {

    public static void startActivity(Context activity){
        activity.startActivity(new Intent(activity, EditShouXunBeiJingActivity.class));
    }

    /**
     * Both Calendars begin at the current time, so the picker first opens on today. Whether a date
     * has been chosen is judged from the text fields, not from these objects.
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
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
        S.setText(this, R.id.titleTv, "添加受训背景");

        findViewById(R.id.startTimeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on the first tap. setDate then moves the wheels to the
                // stored start before the picker is shown.
                if (pvTime == null)
                    initTimePicker();
                pvTime.setDate(start);
                // The flag has to be set before show, because the shared listener reads it only
                // when the user confirms.
                isSelectStartTime = true;
                pvTime.show();
            }
        });
        findViewById(R.id.endTimeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date cannot be picked until a start is shown. start and the startTime
                // text are updated together, so the end check always compares against a date the
                // user actually chose rather than the initial value.
                if (TextUtils.isEmpty(S.getText(EditShouXunBeiJingActivity.this, R.id.startTime).trim())) {
                    showToast("请先选择开始时间");
                    return;
                }
                if (pvTime == null)
                    initTimePicker();
                pvTime.setDate(end);
                isSelectStartTime = false;
                pvTime.show();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

    }

    private void doSave() {
        // The values sent are the displayed yyyy-MM-dd strings, not the Calendar fields.
        String startTime = S.getText(this, R.id.startTime).trim();
        if (TextUtils.isEmpty(startTime)) {
            showToast("请选择开始时间");
            return;
        }
        String endTime = S.getText(this, R.id.endTime).trim();
        if (TextUtils.isEmpty(endTime)) {
            showToast("请选择结束时间");
            return;
        }
        String content = S.getText(this, R.id.contentInput).trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入受训项目");
            return;
        }

        showLoading();
        String url = Api.getApi("/psyTrainingBackground/saveTrainingBackground");
        final Map<String, String> params = new HashMap<>();
        params.put("trainingProjec", content);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("已保存");
                    // The broadcast goes out before finish, so any local receiver registered for
                    // this action hears about the new entry.
                    Intent intent = new Intent("ACTION_BEI_JING_ADDED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    finish();
                } else
                    showToast(res.getMessage());
            }
        });
    }

    /**
     * Created lazily by initTimePicker and reused for both date fields.
     */
    private TimePickerView pvTime;
    /**
     * true while the picker is open for the start date, false while it is open for the end date.
     */
    private boolean isSelectStartTime;
    private void initTimePicker() {
        //控制时间范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar startDate = Calendar.getInstance();
        // Together with endDate, this limits the wheels to the range 1 January 1900 to 31 December
        // 2200.
        startDate.set(1900, 0, 1, 0, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2200, 11, 31, 0, 0, 0);

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A new start is refused when an end is already shown and end is not after the
                // picked date. For example, with end 2020-05-10, picking 2020-05-10 or later is
                // refused, while 2020-05-09 is accepted.
                if (isSelectStartTime) {
                    Calendar picked = Calendar.getInstance();
                    picked.setTime(date);
                    if (!TextUtils.isEmpty(S.getText(EditShouXunBeiJingActivity.this, R.id.endTime).trim())
                            && !end.after(picked)) {
                        showToast("结束时间必须大于开始时间");
                        return;
                    }
                    // start is updated only after the check passes, so a refused pick leaves both
                    // the Calendar and the text unchanged.
                    start.setTime(date);
                    S.setText(EditShouXunBeiJingActivity.this, R.id.startTime, S.getTimeString(date, "yyyy-MM-dd"));
                } else {
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(date);
                    // after() is strict, so an end equal to start is rejected and end keeps its
                    // previous value. A new start is likewise rejected unless it is before an end
                    // date already shown.
                    if (temp.after(start)) {
                        end.setTime(date);
                        S.setText(EditShouXunBeiJingActivity.this, R.id.endTime, S.getTimeString(date, "yyyy-MM-dd"));
                    } else {
                        showToast("结束时间必须大于开始时间");
                    }
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false})//年月日时分秒 的显示与否
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(getResources().getColor(R.color.colorAccent))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(0)
                .setContentTextSize(16)//滚轮文字大小
                .setLineSpacingMultiplier(2)//行间距
                .setTitleBgColor(0xffffffff)//标题背景颜色
                .setBgColor(0xffeeeeee)//滚轮背景颜色
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate,endDate)//起始终止年月日设定
                .build();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_shou_xun_bai_jing;
    }

}
