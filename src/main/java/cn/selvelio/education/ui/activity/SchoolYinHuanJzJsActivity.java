/*
 * Shows the same two count-titled tabs as SchoolYinHuanActivity, but lets the user pick the school
 * at runtime. loadDatas fetches the school list and selects the first entry. Tapping the school
 * view opens a bottom popup list, fetching the list first if it is not loaded yet. setSchool
 * stores the choice, shows it and pushes its id into both page fragments.
 * MyAdapter.instantiateItem keeps the fragment fields pointing at the instances the pager actually
 * holds, and reapplies the current id to them. The counts start at zero and change only through
 * updateCount broadcasts.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentSchoolYinHuan;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolYinHuanJzJsActivity extends BaseActivity {

	/**
	 * Has the same string value as SchoolYinHuanActivity.ACTION_UPDATE_COUNT, so both updateCount
	 * methods send identical broadcasts.
	 */
	private static final String ACTION_UPDATE_COUNT = "action_update_count";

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
		intentFilter.addAction(ACTION_UPDATE_COUNT);
	}

	@Override
	protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
		super.onReceiveLocalBroadcast(activity, intent);
		if (ACTION_UPDATE_COUNT.equals(intent.getAction())) {
			// -1 means "not supplied". Only values of zero or more replace the stored counts
			// before the titles are rebuilt.
			int paiCha = intent.getIntExtra("paiCha", -1);
			int jieJue = intent.getIntExtra("jieJue", -1);

			if (paiCha >= 0) {
				this.paiCha = paiCha;
			}
			if (jieJue >= 0) {
				this.jieJue = jieJue;
			}
			title[0] = "已排查（" + this.paiCha + "）";
			title[1] = "已解决（" + this.jieJue + "）";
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
	private String[] title = new String[2];
	private MyAdapter adapter;

	/**
	 * Both fragments are created once; the adapter swaps in any restored instances it shows. That lets setSchool
	 * push the school id into them directly.
	 */
	private FragmentSchoolYinHuan yiPaiCha;
	private FragmentSchoolYinHuan yiJieJue;

	/**
	 * Stays null until a school is selected. loadDatas and instantiateItem use it to decide
	 * whether there is an id to push.
	 */
	private NameId school;
	/**
	 * Filled by the latest successful response. The school view click checks whether it is
	 * non-empty to choose between showing the popup and fetching the list.
	 */
	private List<NameId> schoolList;
	private EasyPopup popupSchool;

	private int paiCha;
	private int jieJue;

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, SchoolYinHuanJzJsActivity.class));
	}

	@Override
	protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
		super.onCreateBeforeSetContentView(savedInstanceState);
		setWindowBgColor(0xFFeeeeee);
		ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_school_yin_huan_jz_js;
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
		findViewById(R.id.schoolView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the list is already loaded, the popup opens at once. Otherwise the list is
				// fetched with a loading dialog, and the response opens the popup instead of
				// picking a school automatically.
				if (S.isNotEmpty(schoolList)) {
					showSchool();
				} else {
					getSchool(true);
				}
			}
		});

		// Both fragments start with an empty id; the real id arrives later through setSchool.
		yiPaiCha = FragmentSchoolYinHuan.newInstance(0, "");
		yiJieJue = FragmentSchoolYinHuan.newInstance(1, "");

		// Unlike SchoolYinHuanActivity, no counts come in with the Intent, so both titles start at
		// zero.
		title[0] = "已排查（0）";
		title[1] = "已解决（0）";

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);

		tabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		tabLayout.setViewPager(viewPager);
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
		// On the first load nothing is selected yet, so the list is fetched. On a later load the
		// school already held is pushed into the fragments again.
		if (school == null) {
			getSchool(false);
		} else {
			setSchool(school);
		}
	}

	/**
	 * displayLoading also selects what the response does. When true (a user tap), it shows the
	 * loading dialog and then the popup. When false (the first load), it shows no dialog and
	 * selects schoolList.get(0).
	 */
	private void getSchool(boolean displayLoading) {
		if (displayLoading) {
			showLoading();
		}
		String api = Api.getApi("/schInformation/findPersonTypeSchoolIdBox");
		Map<String, String> params = new HashMap<>();
		NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
			@Override
			public void onError(String msg) {
				closeLoading();
				showToast(msg);
			}

			@Override
			public void onResponse(HttpRes res) {
				closeLoading();
				if (res.isSuccess()) {
					schoolList = JSON.parseArray(res.getData(), NameId.class);
					if (S.isNotEmpty(schoolList)) {
						if (displayLoading) {
							showSchool();
						} else {
							setSchool(schoolList.get(0));
						}
					} else {
						// On an empty list nothing is selected, so school may stay null and the
						// next tap fetches again.
						showToast("暂无学校");
					}
				} else {
					showToast(res.getMessage());
				}
			}
		});
	}

	private void showSchool() {
		// The popup and its list adapter are built only on the first call, using the schoolList
		// held at that moment. Later calls just show the same popup again.
		if (popupSchool == null) {
			popupSchool = EasyPopup.create()
					.setContentView(activity, R.layout.layout_popup_list)
					.setAnimationStyle(R.style.BottomPopAnim)
					.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
					.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
					.setFocusAndOutsideEnable(true)
					.setBackgroundDimEnable(true)
					.setDimValue(0.5f)
					.setDimColor(Color.BLACK)
					.setDimView((ViewGroup) activity.getWindow().getDecorView())
					.apply();
			RecyclerView view = popupSchool.findViewById(R.id.recyclerView);
			BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
				// One listener is shared by all rows. The tapped row's NameId comes from the view
				// tag that convert sets.
				private View.OnClickListener itemClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupSchool.dismiss();
						NameId school = (NameId) v.getTag();
						setSchool(school);
					}
				};

				@Override
				protected void convert(BaseViewHolder holder, NameId item) {
					holder.setText(R.id.textView, item.getName());

					// The tag is reset on every bind, so a recycled row always reports the item it
					// currently shows.
					holder.getView(R.id.textView).setTag(item);
					holder.getView(R.id.textView).setOnClickListener(itemClick);
				}
			};
			adapter.bindToRecyclerView(view);
			adapter.setNewData(schoolList);

			popupSchool.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupSchool.dismiss());
		}
		popupSchool.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void setSchool(NameId school) {
		this.school = school;
		S.setText(this, R.id.school, school.getName(), school.getId());

		// These fields may already point at restored instances swapped in by instantiateItem, so
		// the id reaches the fragments the pager is displaying.
		yiPaiCha.setSchoolId(school.getId());
		yiJieJue.setSchoolId(school.getId());
	}

	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter() {
			super(getSupportFragmentManager(), 0);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances created in init. Any position other than 0 maps to yiJieJue,
			// which covers both pages since getCount is 2.
			if (position == 0) {
				return yiPaiCha;
			} else {
				return yiJieJue;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The state adapter may hand back a restored fragment rather than calling getItem.
			// Reassigning the field here keeps setSchool aimed at the live instance.
			FragmentSchoolYinHuan fragment = (FragmentSchoolYinHuan) super.instantiateItem(container, position);
			if (position == 0) {
				yiPaiCha = fragment;
			} else {
				yiJieJue = fragment;
			}
			// Before any school is selected, no id is pushed, and the fragment keeps the empty id
			// it was created with.
			if (school != null) {
				fragment.setSchoolId(school.getId());
			}
			return fragment;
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
