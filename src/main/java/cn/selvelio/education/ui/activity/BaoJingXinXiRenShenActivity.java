/*
 * Shows a two-tab pager of FragmentBaoJingXinXiRenShen pages filtered by one selected day. The day
 * is held in selectedCalendar and changed by the previous and next buttons and by a date picker
 * built on first use. Each change goes through setDate, which updates the label and sends
 * ACTION_DATE_CHANGED with the calendar and current tab index. loadDatas sets today before
 * building the pager, so fragments are created with a non-null calendar.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentBaoJingXinXiRenShen;
import cn.selvelio.education.utils.S;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;

public class BaoJingXinXiRenShenActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BaoJingXinXiRenShenActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jian_cha_bao_gao;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#EEEEEE"));
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }


    /**
     * Suffixed with the class's simple name, so receivers can tell this broadcast apart from other
     * date-change actions.
     */
    public static final String ACTION_DATE_CHANGED = "action_date_changed" + BaoJingXinXiRenShenActivity.class.getSimpleName();

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private TextView selectMonth;

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "报警信息");
        S.setGone(this, R.id.actionView, false);

        selectMonth = findViewById(R.id.tv_select_date);
        TextView lastDay = findViewById(R.id.tv_last_day);
        TextView nextDay = findViewById(R.id.tv_next_day);
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls across month and year boundaries, so stepping back from 1
                // March lands on the last day of February.
                selectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
                setDate(selectedCalendar);
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping past the present replaces selectedCalendar with the current time
                // without calling setDate, so the label and broadcast are not updated on that tap.
                selectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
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
                // The picker is built on the first tap, then preset to the selected day each time
                // before showing.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });
        slidingTabLayout = findViewById(R.id.slidingTabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    /**
     * Shared by the buttons, the picker callback and the fragments. add and setTime change it in
     * place, and setDate stores the very calendar it is given.
     */
    private Calendar selectedCalendar;
    private TimePickerView pvTime;

    /**
     * Shows only year, month and day. The range runs from 1 January 2000 (month index 0) to the
     * moment the picker is first built.
     */
    private void initTimePicker() {
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Changes selectedCalendar in place, then sends it through setDate so the label
                // and fragments follow.
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0XFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Selects today before the pager is built, so selectedCalendar is assigned before any
        // fragment's getItem runs.
        setDate(Calendar.getInstance());
        getCheckItem();
    }

    private void getCheckItem() {


        final String[] items = new String[]{"管制刀具", "异常行为"};
        // An offscreen limit equal to the tab count keeps both pages attached while the other tab
        // is shown.
        viewPager.setOffscreenPageLimit(items.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Each fragment receives the selectedCalendar reference at creation; later changes
                // reach it through the broadcast.
                return FragmentBaoJingXinXiRenShen.newInstance(selectedCalendar, position);
            }

            @Override
            public int getCount() {
                return items.length;
            }
        });
        slidingTabLayout.setViewPager(viewPager, items);

    }

    /**
     * The single path for changing the day: store the calendar, show it as year.month.day, then
     * notify.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        Date date = new Date(calendar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        notifyDateChanged(calendar);
    }

    private void notifyDateChanged(Calendar calendar) {
        Intent intent = new Intent(ACTION_DATE_CHANGED);
        intent.putExtra("date", calendar);
        // The current tab index is sent along with the date. During loadDatas this runs before the
        // pager is attached.
        intent.putExtra("index", slidingTabLayout.getCurrentTab());
        // sendBroadcastSync delivers to registered receivers before returning, so they see the
        // calendar in the state it had when sent.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
    }
}
