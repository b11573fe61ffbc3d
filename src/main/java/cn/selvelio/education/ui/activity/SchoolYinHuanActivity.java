/*
 * Shows two tabs of FragmentSchoolYinHuan pages for one id passed in the start Intent, with tab
 * titles that carry two counts. startActivity packs the id, name and both counts into the Intent;
 * onCreateBeforeSetContentView reads the counts and init builds the titles, the pager and the tab
 * strip. Other code can call updateCount to send a local broadcast, which onReceiveLocalBroadcast
 * turns into new title text and a delayed tab refresh. The "add" action view is shown or hidden
 * only once MyApplication reports a position.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentSchoolYinHuan;
import cn.selvelio.education.utils.S;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

public class SchoolYinHuanActivity extends BaseActivity {

	public static final String ACTION_UPDATE_COUNT = "action_update_count";

	/**
	 * The broadcast is sent synchronously, so receivers registered in this process run before the
	 * call returns. A negative paiCha or jieJue leaves that count unchanged, because the receiver
	 * only accepts values of zero or more.
	 */
	public static void updateCount(Context context, int paiCha, int jieJue, int index) {
		Intent intent = new Intent(ACTION_UPDATE_COUNT);
		intent.putExtra("paiCha", paiCha);
		intent.putExtra("jieJue", jieJue);
		intent.putExtra("index", index);
		LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
	}

	@Override
	protected void initIntentFilter(IntentFilter intentFilter) {
		super.initIntentFilter(intentFilter);
		// The action is added to the filter that BaseActivity passes in, so broadcasts from
		// updateCount arrive in onReceiveLocalBroadcast.
		intentFilter.addAction(ACTION_UPDATE_COUNT);
	}

	@Override
	protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
		super.onReceiveLocalBroadcast(activity, intent);
		if (ACTION_UPDATE_COUNT.equals(intent.getAction())) {
			// A missing extra reads as -1, and the checks below treat that as "keep the current
			// value". For example, updateCount(ctx, 3, -1, 0) sets paiCha to 3 and leaves jieJue
			// as it was.
			int paiCha = intent.getIntExtra("paiCha", -1);
			int jieJue = intent.getIntExtra("jieJue", -1);

			if (paiCha >= 0) {
				this.paiCha = paiCha;
			}
			if (jieJue >= 0) {
				this.jieJue = jieJue;
			}
			// getPageTitle reads this array, so rewriting the entries is enough to change the
			// labels, but the tab strip only redraws them after notifyDataSetChanged.
			title[0] = "已排查（" + this.paiCha + "）";
			title[1] = "已解决（" + this.jieJue + "）";
			// The refresh runs 500 ms later on the tab view's queue. Each broadcast posts its own
			// refresh, and each one reads whatever titles are current when it runs.
			tabLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					tabLayout.notifyDataSetChanged();
				}
			}, 500);
		}
	}

	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	/**
	 * Holds exactly two entries, and its length is the page count MyAdapter reports.
	 */
	private String[] title = new String[2];
	private MyAdapter adapter;

	/**
	 * These are the last known counts. They start from the Intent extras and are overwritten only
	 * by non-negative broadcast values.
	 */
	private int paiCha;
	private int jieJue;

	/**
	 * MyAdapter.getItem reads id back for every page. name becomes the screen title, with a fixed
	 * fallback when it is null or empty.
	 */
	public static void startActivity(Context context, String id, String name, int paiCha, int jieJue) {
		Intent intent = new Intent(context, SchoolYinHuanActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("paiCha", paiCha);
		intent.putExtra("jieJue", jieJue);
		context.startActivity(intent);
	}

	@Override
	protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
		super.onCreateBeforeSetContentView(savedInstanceState);
		// Both counts default to 0 when the caller did not put them in the Intent.
		paiCha = getIntent().getIntExtra("paiCha", 0);
		jieJue = getIntent().getIntExtra("jieJue", 0);
		setWindowBgColor(0xFFeeeeee);
		ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_school_yin_huan;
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

		String name = getIntent().getStringExtra("name");
		S.setText(this, R.id.titleTv, TextUtils.isEmpty(name) ? "隐患预防" : name);

		((MyApplication) getApplication()).getShuangChongYuFangPosition(activity, new MyApplication.UserPositionCallback() {
			@Override
			public void onGetUserPosition(int position) {
				if (position == 1) {
					findViewById(R.id.actionView).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.actionView).setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditSchoolYinHuanActivity.startActivity(activity, null, null, null);
			}
		});
		S.setText(this, R.id.actionText, "添加");
		S.setGone(this, R.id.actionIcon, true);

		// The titles are filled in before the adapter is attached, so the first getPageTitle calls
		// return counts rather than null.
		title[0] = "已排查（" + paiCha + "）";
		title[1] = "已解决（" + jieJue + "）";

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);

		tabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		// The pager already has its adapter at this point, and setViewPager reads it to build one
		// tab per page.
		tabLayout.setViewPager(viewPager);
	}

	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter() {
			super(getSupportFragmentManager(), 0);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment with its page index (0 or 1) and the id from the
			// start Intent.
			return FragmentSchoolYinHuan.newInstance(position, getIntent().getStringExtra("id"));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public int getCount() {
			return title.length;
		}
	}
}
