/*
 * Lets the user pick a home or school address for a student by typing. Each non-blank edit sends
 * an AMap input-tips query with the current city, the returned tips fill the list, and tapping a
 * tip posts its name and coordinates to the server. On success, the tip's name goes back to the
 * caller in the data extra with RESULT_OK, and the screen closes. The city starts as a fixed
 * default and is replaced by the city from the first successful location fix, after which location
 * stops. The POI search callbacks have empty bodies.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseLocationActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.MapSearchAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAddressActivity extends BaseLocationActivity implements
        PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener,
        TextWatcher, BaseLocationActivity.OnLocationChanged {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_address;
    }


    private ImageView mBack;
    private TextView mTvLabelTitle;
    private TextView mTvLabelTitleDes;
    private EditText mEditSearch;
    private RecyclerView mRecyclerView;
    private MapSearchAdapter adapter;
    private LinearLayoutManager layoutManager;

    // 0 家庭地址 ,1学校地址 不传默认是1
    private int type = 0;

    /**
     * Kept as a string for the request map; a missing studentId extra becomes "0".
     */
    private String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before location starts so the first fix reaches success and
        // can update city.
        setOnLocationChanged(this);
        startLocation();
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mBack = (ImageView) findViewById(R.id.back);
        mTvLabelTitle = (TextView) findViewById(R.id.tv_label_title);
        mTvLabelTitleDes = (TextView) findViewById(R.id.tv_label_title_des);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        studentId = getIntent().getLongExtra("studentId", 0) + "";

        // Read before the title is chosen below and before any save, since doSave sends this
        // value.
        type = getIntent().getIntExtra("type", 1);

        if (type == 0) {
            mTvLabelTitle.setText("添加家庭地址");
        } else if (type == 1) {
            mTvLabelTitle.setText("添加学校地址");
        }

        mBack.setOnClickListener(v -> {
            finish();
        });


        mEditSearch.addTextChangedListener(this);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // The list's size does not depend on its items, so item changes skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MapSearchAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(adapter);
        // Tapping a tip saves it at once; there is no confirmation step.
        adapter.setOnItemClickListener((view, position, obj) -> {
            doSave(obj);
        });

    }

    private void doSave(Tip tip) {
        // A tip without a point has no coordinates to send, so it is rejected before any loading
        // indicator is shown.
        if (tip.getPoint() == null) {
            showToast("请选择具体地址");
            return;
        }
        showLoading();
        String url = Api.getApi("/walkingTrack/addStudentAddess");
        Map<String, String> map = new HashMap<>();
        map.put("studentId", studentId);
        map.put("type", type + "");
        map.put("addess", tip.getName());
        // Coordinates are sent as longitude first, then latitude, joined by a comma, e.g.
        // longitude 113.9 and latitude 22.5 give "113.9,22.5".
        map.put("location", tip.getPoint().getLongitude() + "," + tip.getPoint().getLatitude());
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map) {
            @Override
            public void onError(String msg) {
                // The loading indicator is closed on both the error and response paths so it never
                // stays up.
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    Intent intent = new Intent();
                    // Only the tip's name is returned to the caller; the coordinates go to the
                    // server alone.
                    intent.putExtra("data", tip.getName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * City passed with every tips query; it holds this default until success replaces it with the
     * located city.
     */
    private String city = "深圳市";

    @Override
    protected void loadDatas() {
        super.loadDatas();

    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // When the query fails, the list keeps showing the previous tips.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            List<String> listString = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                listString.add(list.get(i).getName());
            }
            // Replaces the whole list with the new tips rather than appending.
            adapter.setData(list);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newText = s.toString().trim();
        // Blank or whitespace-only text sends no query and leaves the current tips in place.
        if (!TextUtils.isEmpty(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, city);
            // Each change issues its own asynchronous request, and whichever reply arrives last
            // sets the list.
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

    }

    @Override
    public void success(AMapLocation amapLocation) {
        // Location stops after the first successful fix, so city is set only once per screen.
        city = amapLocation.getCity();
        mLocationClient.stopLocation();
    }

    @Override
    public void error() {

    }
}
