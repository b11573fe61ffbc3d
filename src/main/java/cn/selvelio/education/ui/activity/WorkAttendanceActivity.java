/*
 * Shows monthly sign-in statistics with one page per student, a title showing the chosen month and
 * a month picker. listStu and selectedCalendar are shared by the adapter, setDate and the request
 * callback. init installs an adapter with no pages, because listStu is still null, and sets the
 * current month. loadDatas then fetches the students and replaces the adapter, and each page is
 * created with the month current at that time. Later month changes reach existing pages through
 * FragmentQianDaoTongJi.notifyDate, once per student id.
 */
package cn.selvelio.education.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentQianDaoTongJi;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkAttendanceActivity extends BaseActivity implements View.OnClickListener{


	private ImageView mBack;
	private TextView mTitleTime;
	private SlidingTabLayout mStyleChoiceTab;
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	/**
	 * Null until the student request succeeds; MyPagerAdapter and setDate both read it.
	 */
	private List<StuEntity> listStu;

	private TimePickerView pvTime;
	/**
	 * Month being shown, first set to now by init. It is passed to new pages and to the picker
	 * when it opens.
	 */
	private Calendar selectedCalendar;


    @Override
    protected void init() {
        super.init();
	    ImmersionBar
            .with(this)
            .statusBarDarkFont(true, Config.IMMERSIONBAR)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.color_f5f5f5)
            .init();
	    //返回按钮、标题栏时间打开日期控件、tab切换学生
		mBack = (ImageView) findViewById(R.id.back);
		mTitleTime = (TextView) findViewById(R.id.title_time);
		mStyleChoiceTab = (SlidingTabLayout) findViewById(R.id.styleChoice_tab);
		// Tabs size to their own titles, with padding 20, since student names vary in length.
		mStyleChoiceTab.setTabSpaceEqual(false);
		mStyleChoiceTab.setTabPadding(20);

		mTitleTime.setOnClickListener(view -> {
			// The picker is built on first use. selectedCalendar is already set by init's setDate,
			// so setDate on the picker never gets null.
			if(pvTime == null){
				initTimePicker();
			}
			pvTime.setDate(selectedCalendar);
			pvTime.show();
        });
		mBack.setOnClickListener(view -> finish());

		//加载我的学生列表
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		// This adapter reports zero pages until the student list arrives.
		mViewPager.setAdapter(mAdapter);

		// Must come after mTitleTime is found, because setDate writes the title. listStu is still
		// null here, so no page is notified.
		setDate(Calendar.getInstance());
	}

	@Override
	protected void loadDatas() {
		findAllStudentInfo();
	}

	private void initTimePicker() {
		Calendar startDate = Calendar.getInstance();
		// The earliest selectable month is fixed here; Calendar months start at 0, so 0 is
		// January. The end bound is now, so future months cannot be picked.
		startDate.set(2000,0, 1,0,0);
		Calendar endDate = Calendar.getInstance();
		//时间选择器
		pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				// A fresh Calendar wraps the picked Date, so each pick hands setDate its own
				// object.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				setDate(calendar);
			}
		}).setType(new boolean[]{true, true, false, false, false, false})
				.setCancelText("取消")
				.setSubmitText("确定")
				.setSubmitColor(Color.parseColor("#01D89C"))
				.setCancelColor(Color.parseColor("#999999"))
				.setLabel("年", "月", "日", "时", "分", "")
				.isCenterLabel(false)
				.setDividerColor(0)
				.setContentTextSize(16)
				.setLineSpacingMultiplier(2.0f)
				.setTitleBgColor(Color.WHITE)
				.setBgColor(0xFFEEEEEE)
				.setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
				.setDecorView((ViewGroup)getWindow().getDecorView())//非dialog模式下,设置ViewGroup, pickerView将会添加到这个ViewGroup中
				.isDialog(false)//是否显示为对话框样式
				.setRangDate(startDate, endDate)
				.build();
	}

	/**
	 * The title is formatted as "yyyy.MM", a four-digit year, a dot and a two-digit month. Every
	 * student page is told about the new month.
	 */
	private void setDate(Calendar date) {
		// The Calendar is stored as passed in; the picker is later given this same object.
		selectedCalendar = date;
		mTitleTime.setText(S.getTimeString(selectedCalendar.getTime(), "yyyy.MM"));
		// Before the list loads there is nothing to notify; pages created later read
		// selectedCalendar through getItem instead.
		if (S.isNotEmpty(listStu)) {
			// Every student's page is told about the new month, so pages already created stay in step.
			for (StuEntity stu : listStu) {
				FragmentQianDaoTongJi.notifyDate(activity, date, stu.getId());
			}
		}
	}

    /**
     * 查询我的学生
     */
    private void findAllStudentInfo() {
        showLoading();
		// Sent with an empty parameter map, so the server decides which students belong to the
		// user.
		String api = Api.getApi("/schStudentInfo/findAllStudentInfo");
		HashMap<String, String> params = new HashMap<String, String>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(@NonNull HttpRes res) {
                // The loading indicator is closed on both the error and the response path before
                // anything else runs.
                closeLoading();
                if (res.isSuccess()) {
					// parseArray can yield null or an empty list; either leaves listStu without
					// students.
					listStu = JSON.parseArray(res.getData(), StuEntity.class);
					// With no students, the empty adapter from init stays and no tabs are bound.
					if (listStu != null && listStu.size() > 0) {
						// A new adapter is installed so the pager builds its pages from the loaded
						// list, each starting at selectedCalendar.
						mAdapter = new MyPagerAdapter(getSupportFragmentManager());
						mViewPager.setAdapter(mAdapter);
						String[] student = new String[listStu.size()];
						for (int i = 0; i < listStu.size(); i++) {
							student[i] = listStu.get(i).getName();
						}
						// Tab titles are student names in listStu order, matching the adapter
						// positions.
						mStyleChoiceTab.setViewPager(mViewPager,student);
					}
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

	@Override
	public int getContentViewId() {
		return R.layout.activity_work_attendance;
	}

	@Override
	public void onClick(View v) {
	}


	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so the pager can be given this adapter before any
			// data exists.
			return listStu == null ? 0 : listStu.size();
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// Position indexes listStu directly; this is valid because getCount bounds it to the
			// list size.
			StuEntity stuEntity = listStu.get(position);
			return FragmentQianDaoTongJi.newInstance(selectedCalendar, stuEntity.getId());
		}
	}
}
