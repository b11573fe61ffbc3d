/*
 * Fetches every home icon and drops the ones the home grid shows (status "1") as well as the MORE
 * entry itself. The rest are grouped by menuType into one list for FragmentMainHome's adapter.
 * Groups keep the order in which their first menu arrives, and each group opens with a title item,
 * so the grid shows a title row followed by menus five to a row.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentMainHome;

/**
 * 更多: the role's menus that the home grid does not show (status other than "1"), under a title
 * per menu group (TEACHING, SCHOOLSAFETY, others). A tap opens what the home grid opens.
 */
public class MoreMenuActivity extends BaseActivity {
    /**
     * Reused from the home screen, so item layouts and tap handling match it. The span lookup
     * reads it too.
     */
    private FragmentMainHome.MyAdapter adapter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MoreMenuActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_more_menu;
    }

    @Override
    protected void init() {
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.titleTv)).setText("更多");
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        // The grid has five columns. A menu takes one span and any other item type, such as a
        // group title, takes all five, so each title fills its own row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == FragmentMainHome.TYPE_MENU ? 1 : 5;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Assigned here, after the span lookup is installed but before any layout pass asks that
        // lookup for a span size.
        adapter = new FragmentMainHome.MyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadDatas() {
        showLoading();
        String url = Api.getApi("/homeImage/findAllHomePageIcon");
        // The params are empty, so the endpoint is called without filters.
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
                if (!resp.isSuccess()) {
                    showToast(resp.getMessage());
                    return;
                }
                Map<String, List<FragmentMainHome.Item>> groups = new LinkedHashMap<>();
                List<JSONObject> menus = JSON.parseArray(resp.getData(), JSONObject.class);
                // A null data array is treated as empty, and the grid is then cleared.
                for (JSONObject menu : menus == null ? new ArrayList<JSONObject>() : menus) {
                    if ("1".equals(menu.getString("status")) || "MORE".equals(menu.getString("code"))) {
                        continue;
                    }
                    // Menus without a menuType share the "" group, whose title item has an empty
                    // name.
                    String group = menu.getString("menuType") == null ? "" : menu.getString("menuType");
                    // A group's title is added together with its first menu, so a group with no
                    // shown menus gets no title.
                    if (!groups.containsKey(group)) {
                        FragmentMainHome.Item title = new FragmentMainHome.Item(FragmentMainHome.TYPE_TITLE_MENU);
                        title.data = new JSONObject();
                        title.data.put("name", group);
                        groups.put(group, new ArrayList<>());
                        groups.get(group).add(title);
                    }
                    FragmentMainHome.Item item = new FragmentMainHome.Item(FragmentMainHome.TYPE_MENU);
                    item.data = menu;
                    groups.get(group).add(item);
                }
                // Flattens the groups in insertion order. For example, A(TEACHING),
                // B(SCHOOLSAFETY), C(TEACHING) becomes [TEACHING title, A, C, SCHOOLSAFETY title,
                // B].
                List<FragmentMainHome.Item> items = new ArrayList<>();
                for (List<FragmentMainHome.Item> group : groups.values()) {
                    items.addAll(group);
                }
                // Replaces the whole list. A failed response returns earlier and keeps whatever
                // was shown before.
                adapter.setNewData(items);
            }
        });
    }
}
