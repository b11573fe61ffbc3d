/*
 * Shows a four-page pager for a school returned by the server: a statistics page at position 0,
 * then three FragmentSchoolYinHuan pages. init sets the titles and click handlers but leaves the
 * pager without an adapter. loadDatas requests the school list, keeps the first entry as school,
 * and only then creates the adapter and attaches the tab strip, because MyAdapter.getItem reads
 * school. The zhiDu button does nothing until that response has set school.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShuangChongYuFangSchool;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentSchoolYinHuan;
import cn.selvelio.education.ui.fragment.FragmentYinHuanTongJi;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScyfAdminActivity extends BaseActivity {

	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	/**
	 * Its four entries fix the page count and the tab labels, and the position order here must
	 * match the branches in MyAdapter.getItem.
	 */
	private List<String> title = new ArrayList<>();
	private MyAdapter adapter;

	/**
	 * Stays null until a non-empty response arrives. MyAdapter dereferences it without a check, so
	 * the adapter is created only after this field is assigned.
	 */
	private ShuangChongYuFangSchool school;

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, ScyfAdminActivity.class));
	}

	@Override
	protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
		super.onCreateBeforeSetContentView(savedInstanceState);
		setWindowBgColor(0xFFeeeeee);
		ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_scyf_zhi_ban;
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

		findViewById(R.id.zhiDu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before the response, or after an empty or failed one, are ignored.
				if (school != null) {
					AnQuanZhiDuActivity.startActivity(activity, school.getSchoolId() + "");
				}
			}
		});

		// Clearing first keeps exactly four entries even if init runs more than once.
		title.clear();
		title.add("统计");
		title.add("待维修");
		title.add("已排查");
		title.add("已解决");

		findViewById(R.id.addReport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditSchoolYinHuanActivity.startActivity(activity, null);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();

		String api = Api.getApi("/preventionRecord/obtainSchool");
		Map<String, String> params = new HashMap<>();
		NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
			@Override
			public void onError(String msg) {
				showToast(msg);
			}

			@Override
			public void onResponse(HttpRes res) {
				if (res.isSuccess()) {
					List<ShuangChongYuFangSchool> list = JSON.parseArray(res.getData(), ShuangChongYuFangSchool.class);
					// Only the first school in the list is used. An empty or failed response
					// leaves the pager without an adapter and the tab strip unattached.
					if (S.isNotEmpty(list)) {
						school = list.get(0);
						S.setText(ScyfAdminActivity.this, R.id.school, school.getSchoolName());

						// A new adapter is set on each successful response. tabLayout is looked up
						// only here, so it stays null until the first success.
						adapter = new MyAdapter();
						viewPager.setAdapter(adapter);
						tabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
						tabLayout.setViewPager(viewPager);
					} else {
						showToast("未获取到负责的学校信息");
					}
				} else {
					showToast(res.getMessage());
				}
			}
		});
	}

	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter() {
			super(getSupportFragmentManager(), 0);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// The numeric school id is turned into a String by concatenating it with "".
				return FragmentYinHuanTongJi.newInstance(school.getSchoolId() + "");
			} else {
				// Positions 1 to 3 are passed straight through as the fragment's index. For
				// example, the tab at position 2 gets newInstance(2, id).
				return FragmentSchoolYinHuan.newInstance(position, school.getSchoolId() + "");
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public int getCount() {
			return title.size();
		}
	}
}
