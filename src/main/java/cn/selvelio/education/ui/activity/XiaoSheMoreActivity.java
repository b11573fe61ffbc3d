/*
 * Shows the school's bedtime and wake-up times, and lists each dormitory building with its total
 * and empty bed counts. loadDatas starts two separate requests that do not depend on each other.
 * getTime fills two text views, and getList builds RoomInfo objects from raw JSON.
 * notifyDataSetChanged then rebuilds one row per building in a LinearLayout. Each row carries its
 * RoomInfo as a tag, so the shared roomClick can open ZhuSuInfoActivity with that building's id,
 * name and counts.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.RoomCount;
import cn.selvelio.education.bean.RoomInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校舍-更多
 */

public class XiaoSheMoreActivity extends BaseActivity {


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XiaoSheMoreActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets a light grey window background behind the content.
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this).statusBarDarkFont(true)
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
        ((TextView) findViewById(R.id.titleTv)).setText("更多");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // The two requests can finish in any order. Each one writes only its own views.
        getTime();
        getList();
    }

    private void getList() {
        // The request sends no parameters.
        String api = Api.getApi("/campusSchoolFloorSetApp/countRoomPeopleQty");
        Map<String, Object> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, param, new FastJsonCallback(activity, api, param) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    List<RoomInfo> infos = new ArrayList<>();
                    JSONArray array = JSONArray.parseArray(httpRes.getData());
                    // Checking for null in the loop condition makes missing or unparsable data act
                    // as an empty list, and the rows are then cleared.
                    for (int i = 0; array != null && i < array.size(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        RoomInfo info = new RoomInfo();
                        // A missing floorSetId reads as 0 here.
                        info.setFloorSetId(obj.getLongValue("floorSetId"));
                        info.setFloorSetName(obj.getString("floorSetName"));
                        JSONObject sum = null;
                        // If reading "sum" as an object throws, the error is logged and the
                        // building is kept without counts. Later code shows those counts as 0.
                        try {
                            sum = obj.getJSONObject("sum");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sum != null) {
                            RoomCount count = new RoomCount();
                            // A missing count field reads as 0.
                            count.setNullRoomPeopleQty(sum.getIntValue("nullRoomPeopleQty"));
                            count.setSumRoomPeopleQty(sum.getIntValue("sumRoomPeopleQty"));
                            info.setSum(count);
                        }
                        infos.add(info);
                    }
                    notifyDataSetChanged(infos);
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void getTime() {
        String api = Api.getApi("/schInformation/findSchoolIdDate");
        Map<String, Object> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, param, new FastJsonCallback(activity, api, param) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    JSONObject obj = JSONObject.parseObject(httpRes.getData());
                    // A blank data string parses to null, and then both time fields keep their
                    // layout text.
                    if (obj != null) {
                        String time = obj.getString("bedtime");
                        S.setText(XiaoSheMoreActivity.this, R.id.jiu_qin, time);
                        time = obj.getString("timeToGetup");
                        S.setText(XiaoSheMoreActivity.this, R.id.qi_chuang, time);
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xiao_she_more;
    }

    private View.OnClickListener roomClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoomInfo info = (RoomInfo) v.getTag();
            // The counts are passed as strings, and a building without counts sends "0" for both.
            // The arguments are the total first, then the empty count.
            ZhuSuInfoActivity.startActivity(activity, "" + info.getFloorSetId(), info.getFloorSetName(),
                    info.getSum() == null ? "0" : ("" + info.getSum().getSumRoomPeopleQty()), info.getSum() != null ? "" + info.getSum().getNullRoomPeopleQty() : "0");
        }
    };

    /**
     * All rows are removed first, so calling this again replaces the list instead of adding to it.
     * For example, a building with sum 40 and empty 3 shows "总床位：40    空床位：3".
     */
    private void notifyDataSetChanged(List<RoomInfo> infos) {
        LinearLayout zhusuView = findViewById(R.id.zhu_su_view);
        zhusuView.removeAllViews();
        if (S.isNotEmpty(infos)) {
            for (RoomInfo info : infos) {
                // The row is inflated against the container without being attached, so its layout
                // params come from the LinearLayout; addView attaches it below.
                View v = LayoutInflater.from(activity).inflate(R.layout.item_xiao_she_zhu_su, zhusuView, false);
                S.setText(v, R.id.name, info.getFloorSetName());
                int sum = info.getSum() == null ? 0 : info.getSum().getSumRoomPeopleQty();
                int kong = info.getSum() == null ? 0 : info.getSum().getNullRoomPeopleQty();
                S.setText(v, R.id.desc, String.format("总床位：%s    空床位：%s", sum, kong));
                v.setTag(info);
                v.setOnClickListener(roomClick);
                zhusuView.addView(v);
            }
        }
    }

}
