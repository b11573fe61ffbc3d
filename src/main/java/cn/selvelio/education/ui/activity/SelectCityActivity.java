/*
 * Shows a city list sorted by initial, with an alphabet side bar, a keyword search and a top row
 * for the device's located city, and returns the chosen CityEntity under "bean" with RESULT_OK.
 * init wires the views and calls loadCity. The loaded list is sorted, given a placeholder first
 * row and handed to handler, which builds selectCityAdapter. The location callbacks success and
 * error then rewrite that first row. Typing a keyword shows a second list, filled by the same
 * request with a "pName" filter. The location row and the side bar work only after the full list
 * has loaded.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseLocationActivity;
import cn.selvelio.education.bean.CityEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.SelectCityAdapter;
import cn.selvelio.education.ui.adapter.SelectCitySearchAdapter;
import cn.selvelio.education.ui.widget.SideBar;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseLocationActivity implements SideBar.OnTouchingLetterChangedListener ,BaseLocationActivity.OnLocationChanged{

	/**
	 * Full city list; once it has loaded, index 0 is the location row (initial "☆"), and every
	 * location method edits that row.
	 */
	List<CityEntity> selectCityList=new ArrayList<CityEntity>();
	private TextView mNoData;
	private ListView listView;
	private TextView schooldialog, mCancel;// 中间显示字母的TextView
	private SideBar schoolSidrbar;// 字母索引
	private SelectCityAdapter selectCityAdapter;
	/**
	 * whichFrom and keyWord are handed to SelectCityAdapter when it is created; keyWord also
	 * tracks the latest search text.
	 */
	private String whichFrom="",keyWord;
	private EditText mKeywordView;
	private ListView mSearchListView;
	private RelativeLayout mSearchListLayout;
	private SelectCitySearchAdapter mCitySearchListAdapter;
	/**
	 * Search results; each search response replaces this list, and the item click reads the field,
	 * so it always uses the newest list.
	 */
	private List<CityEntity> mResults= new ArrayList<CityEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity for the success and error location callbacks before location
		// starts.
		setOnLocationChanged(this);
		startLocation();
	}

	@Override
	protected void init() {
		super.init();
		ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_f5f5f5).init();

		listView = (ListView) findViewById(R.id.pinnedSectionListView1);
		schooldialog = (TextView) findViewById(R.id.school_friend_dialog);
		schoolSidrbar = (SideBar) findViewById(R.id.school_friend_sidrbar);
		mCancel = (TextView) findViewById(R.id.cancel);
		mKeywordView = (EditText) findViewById(R.id.edit_search);
		mSearchListLayout = (RelativeLayout) findViewById(R.id.search_list_layout);
		mSearchListView = (ListView) findViewById(R.id.search_listView);
		mNoData = (TextView) findViewById(R.id.no_data);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCitySearchListAdapter = new SelectCitySearchAdapter(this,mResults);
		mSearchListView.setAdapter(mCitySearchListAdapter);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bean", (Serializable) mResults.get(position));
				setResult(RESULT_OK,intent);
				finish();
			}
		});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only rows with a code can be chosen. The location row has an empty code
					// while locating or after a failure, and tapping it in the failed state starts
					// location again.
					if(!TextUtils.isEmpty(selectCityList.get(position).getCode())){
						Intent intent = new Intent();
						intent.putExtra("bean", selectCityList.get(position));
						setResult(RESULT_OK,intent);
						finish();
					}else if(selectCityList.get(position).getName().equals("定位失败")){
						setDingweiIng();
					}
				}
			});
			// 设置右侧触摸监听
	        schoolSidrbar.setTextView(schooldialog);
	        schoolSidrbar.setOnTouchingLetterChangedListener(this);
	        loadCity();
            mKeywordView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String keyword = s.toString();
                    keyWord = keyword;
                    // An empty box hides the search list; any other text shows it and sends a
                    // search, one request per edit.
                    if(TextUtils.isEmpty(keyword)){
                        mSearchListLayout.setVisibility(View.GONE);
                    } else {
                        mSearchListLayout.setVisibility(View.VISIBLE);
                        findInfoAreaManagement(true);
                    }
                }

            });
            // Fills the box when keyWord already holds text, which runs the watcher above and
            // starts a search.
            if(!TextUtils.isEmpty(keyWord)){
                mKeywordView.setText(keyWord);
            }
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
	}

	private void loadCity() {
		findInfoAreaManagement(false);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Position defaults to 0, so "☆", or a touch before the adapter exists, scrolls to the
		// top; -1 from the adapter means the letter has no section, and the list stays where it
		// is.
		int position = 0;
		if (!s.equalsIgnoreCase("☆") && selectCityAdapter != null)
			position = selectCityAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			listView.setSelection(position);
		}
	}
	
	/**
	 * Lets error handle only one failure per location start; it is reset wherever location is
	 * started again.
	 */
	private boolean isFirst = true;

	/**
	 * 已经定位成功
	 * @param city
	 */
	private void setDingweiSuccess(String city) {
		// Does nothing until both the list and the adapter exist, since the location row is added
		// only when the list loads.
		if(selectCityList!=null&&selectCityList.size()!=0&&selectCityAdapter!=null){
			CityEntity c = selectCityList.get(0);
			if(TextUtils.isEmpty(city)){
				c.setCode("");
				c.setName("定位失败");
			}else{
				// Matches by substring: the reported city must contain an entry's name, so a
				// reported "Hangzhou City" matches an entry "Hangzhou", and that entry's code and
				// name go into the location row.
				CityEntity cityEntity = getSelectCity(city);
				if(cityEntity!=null){
					c.setCode(cityEntity.getCode());
					c.setName(cityEntity.getName());
				}else{
					c.setCode(getCode(city));
					c.setName(city);
				}
			}
			c.setInitials("☆");
			// The row is the same object; removing it and adding it back at 0 keeps it first
			// before the adapter is refreshed.
			selectCityList.remove(0);
			selectCityList.add(0, c);
			selectCityAdapter.updateListView(selectCityList);
		}
		
	}
	/**
	 * Scans in list order and returns the code of the first entry whose name the city contains, or
	 * an empty string when none match; an entry with an empty name stops the scan early and yields
	 * the failure text.
	 */
	private String getCode(String city) {
		String result="";
		if(TextUtils.isEmpty(city)){
			return "定位失败";
		}
		for (CityEntity cityEntity:selectCityList){
			String cityName = cityEntity.getName();
			if(TextUtils.isEmpty(cityName)){
				 return "定位失败";
			}
			if(city.contains(cityName)){
				return cityEntity.getCode();
			}
		}
		return result;
	}
	/**
	 * Same scan as getCode but returns the entry itself, or null when the city is empty, when
	 * nothing matches or when an entry with an empty name comes first.
	 */
	private CityEntity getSelectCity(String city) {
		if(TextUtils.isEmpty(city)){
			return null;
		}
		for (CityEntity cityEntity:selectCityList){
			String cityName = cityEntity.getName();
			if(TextUtils.isEmpty(cityName)){
				 return null;
			}
			if(city.contains(cityName)){
				return cityEntity;
			}
		}
		return null;
	}

	/**
	 * 正在定位
	 */
	private void setDingweiIng() {
		// Puts the row back into the locating state and restarts location; isFirst is reset so
		// that the next error is shown again.
		if(selectCityList!=null&&selectCityList.size()!=0){
			CityEntity c = selectCityList.get(0);
			c.setName("正在定位...");
			c.setCode("");
			c.setInitials("☆");
			selectCityList.remove(0);
			selectCityList.add(0, c);
			selectCityAdapter.updateListView(selectCityList);
			isFirst = true;
			startLocation();
		}
	}

	/**
	 * 定位失败
	 */
	private void setFail() {
		
		if(selectCityList!=null&&selectCityList.size()!=0){
			CityEntity c = selectCityList.get(0);
			c.setName("定位失败");
			c.setCode("");
			c.setInitials("☆");
			selectCityList.remove(0);
			selectCityList.add(0, c);
			selectCityAdapter.updateListView(selectCityList);
		}
	}

	@Override
	public void success(AMapLocation loc) {
		// Stops location after the first fix so that later updates don't overwrite the row.
		stopLocation();
		setDingweiSuccess(loc.getCity());
	}

	@Override
	public void error() {
		// Only the first error after each start of location is handled.
		if(isFirst){
			isFirst=false;
			stopLocation();
			setFail();
		}
	}

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is sent once the sorted list is ready; the adapter is created here, and
			// only from then on do the side bar and the location row work.
			if(msg.what==0){
				selectCityAdapter = new SelectCityAdapter(SelectCityActivity.this, selectCityList,whichFrom,keyWord);
				listView.setAdapter(selectCityAdapter);
			}
		}
	};
	/**
	 * Loads the full list when isSearch is false and searches by keyword when it is true. Both
	 * requests send grade "2"; they differ only in the pName filter and in where the response
	 * goes.
	 */
	private void findInfoAreaManagement(final boolean isSearch) {
		String api = Api.getApi("/infoAreaManagement/findInfoAreaManagement");
		// Cancels any in-flight call with the same tag. The full-list load and keyword searches
		// share this tag, so searches skip the cancel until the list has loaded.
		if (!isSearch || selectCityAdapter != null) {
			NetworkTask.getInstance().cancelTag(api);
		}
		Map<String,String> parm = new HashMap<>();
		parm.put("grade","2");
		if (isSearch) {
			parm.put("pName", mKeywordView.getText().toString());
		}
		NetworkTask.getInstance().OkHttpApi(api,parm, new FastJsonCallback(SelectCityActivity.this,api,parm){
			@Override
			public void onError(String errorMessage) {
				showToast(errorMessage);
			}

			@Override
			public void onResponse(HttpRes response) {
				if(response.isSuccess()){
					if (isSearch) {
						mResults = JSON.parseArray(response.getData(),CityEntity.class);
						mCitySearchListAdapter.updateListView(mResults);
					} else {
						selectCityList = JSON.parseArray(response.getData(),CityEntity.class);
						// An empty or missing list leaves the screen without an adapter and starts
						// no location.
						if(selectCityList!=null&&selectCityList.size()>0){
							// Sorted before the location row is added, so that row ends up first
							// whatever the sort does.
							Collections.sort(selectCityList, new PinyinComparator());
							// Location starts only after the list arrives, so the location
							// callbacks always find a row to update.
							isFirst = true;
							startLocation();
							CityEntity c = new CityEntity();
							c.setInitials("☆");
							c.setName("正在定位...");
							c.setCode("");
							selectCityList.add(0, c);
							handler.sendEmptyMessage(0);
						}
					}

				}else{
					showToast(response.getMessage());
				}
			}
		});
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_select_city;
	}

	/**
	 * Orders by initial: "☆" first, then "*", then other initials by string comparison, with "#"
	 * last. For initials B, #, *, A the order is *, A, B, #.
	 */
	class PinyinComparator implements Comparator<CityEntity> {
		 
		public int compare(CityEntity o1, CityEntity o2) {
			if(o1==null){
				Log.i("111111111111","#################");
			}
	         if (o1.getInitials().equals("☆")) {
	             return -1;
	         } else if (o2.getInitials().equals("☆")) {
	             return 1;
	          }else if (o1.getInitials().equals("*")) {
	             return -1;
	          } else if (o2.getInitials().equals("*")) {
	             return 1;
	          } else if (o1.getInitials().equals("#")) {
	             return 1;
	          } else if (o2.getInitials().equals("#")) {
	             return -1;
	          }
	            return o1.getInitials().compareTo(o2.getInitials());

	     }
 
	 }
}
