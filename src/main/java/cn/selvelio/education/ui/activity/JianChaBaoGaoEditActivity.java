/*
 * Edits the reports of one type as ViewPager pages, one FragmentJianChaBaoGaoEdit per entry in
 * list. Each entry is a report id, and a trailing null entry stands for a blank new report. The
 * type and stId come from the BaoGaoData extra, which also chooses the title. Pages change the
 * list through the static addNewPage and deletePage helpers, whose local broadcasts are handled in
 * onReceiveLocalBroadcast. Every change rebuilds the adapter through notifyDataSetChanged and
 * selects a tab.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaoGaoData;
import cn.selvelio.education.ui.fragment.FragmentJianChaBaoGaoEdit;
import cn.selvelio.education.utils.S;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class JianChaBaoGaoEditActivity extends BaseActivity {

    /**
     * These are the BaoGaoData.type values the title switch recognises. Any other non-empty type
     * leaves the title as the layout sets it.
     */
    public static final String TYPE_SHI_CAI = "FOOD_INGREDIENTS";

    public static final String TYPE_SHI_TANG_WEI_SHENG = "CANTEEN_HYGIENC";
    public static final String TYPE_SHI_TANG_XIAO_DU = "DISINFECT";
    public static final String TYPE_SHI_TANG_YUAN_GONG = "PERSONNEL";

    public static void startActivity(Context context, BaoGaoData data) {
        Intent intent = new Intent(context, JianChaBaoGaoEditActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Report ids in tab order. After loadDatas, the last element is null and stands for the
     * new-report page.
     */
    private ArrayList<String> list = new ArrayList<>();
    private BaoGaoData data;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private MyAdapter adapter;

    private static final String ACTION_ADD_NEW_PAGE = "action_add_new_page";
    /**
     * Sent with sendBroadcast rather than the sync variant, so the list changes after the caller
     * has returned.
     */
    public static void addNewPage(Context context, String id) {
        Intent intent = new Intent(ACTION_ADD_NEW_PAGE);
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static final String ACTION_DELETE_PAGE = "action_delete_page";
    public static void deletePage(Context context, int position) {
        Intent intent = new Intent(ACTION_DELETE_PAGE);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_ADD_NEW_PAGE);
        intentFilter.addAction(ACTION_DELETE_PAGE);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_ADD_NEW_PAGE.equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            // The id is inserted just before the trailing null, so the blank page stays last and
            // the new report is selected as the second-to-last tab. For example, adding B to [A,
            // null] gives [A, B, null] and selects index 1.
            list.add(list.size() - 1, id);
            notifyDataSetChanged(list.size() - 1);
        } else if (ACTION_DELETE_PAGE.equals(intent.getAction())) {
            int position = intent.getIntExtra("position", -1);
            // A missing position (default -1) or one out of range is ignored. After a removal, the
            // tab before the removed one is selected, or tab 0 when the first was removed;
            // removing index 2 of [A, B, C, null] selects index 1.
            if (position >= 0 && position < list.size()) {
                list.remove(position);
                notifyDataSetChanged(Math.max(0, position - 1));
            }
        }
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        data = (BaoGaoData) getIntent().getSerializableExtra("data");
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_cai_jian_cha;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(v -> finish());

        // A missing extra or an empty type gets the generic title; otherwise the title is chosen
        // by type.
        if (data == null || !S.isNotEmpty(data.type)) {
            S.setText(this, R.id.titleTv, "\u68c0\u67e5\u62a5\u544a");
        } else {
            switch (data.type) {
                case TYPE_SHI_CAI:
                    S.setText(this, R.id.titleTv, "\u98df\u6750\u68c0\u67e5\u62a5\u544a");
                    break;
                case TYPE_SHI_TANG_WEI_SHENG:
                    S.setText(this, R.id.titleTv, "\u98df\u5802\u536b\u751f\u62a5\u544a");
                    break;
                case TYPE_SHI_TANG_XIAO_DU:
                    S.setText(this, R.id.titleTv, "\u98df\u5802\u6d88\u6bd2\u62a5\u544a");
                    break;
                case TYPE_SHI_TANG_YUAN_GONG:
                    S.setText(this, R.id.titleTv, "\u5de5\u4f5c\u4eba\u5458\u62a5\u544a");
                    break;
            }
        }
        viewPager = findViewById(R.id.viewPager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.slidingTabLayout);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Order matters here: the existing report id goes first and the null entry last, which
        // gives either one tab or two.
        if (data != null && S.isNotEmpty(data.reportId)) {
            list.add(data.reportId);
        }
        list.add(null);
        notifyDataSetChanged(0);
    }

    private void notifyDataSetChanged(int position) {
        // A fresh adapter, together with getItemPosition returning POSITION_NONE, makes the pager
        // call getItem again for every page, so page positions and ids match the edited list.
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setCurrentTab(position);
        // The tab strip re-reads its titles only after the current tab is set. The offscreen limit
        // equal to the list size keeps every page attached.
        tabLayout.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(list.size());
    }

    private class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter() {
            super(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public FragmentJianChaBaoGaoEdit getItem(int position) {
            // Each page gets a new BaoGaoData carrying only type, stId and its own report id, so
            // pages do not share the activity's data object. When the extra was absent, type and
            // stId are empty strings.
            String reportId = list.get(position);
            BaoGaoData data = new BaoGaoData();
            data.type = JianChaBaoGaoEditActivity.this.data == null ? "" : JianChaBaoGaoEditActivity.this.data.type;
            data.stId = JianChaBaoGaoEditActivity.this.data == null ? "" : JianChaBaoGaoEditActivity.this.data.stId;
            data.reportId = reportId;
            return FragmentJianChaBaoGaoEdit.newInstance(data, position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null or empty id labels the blank page. Other pages are numbered by position
            // starting from 1.
            return TextUtils.isEmpty(list.get(position)) ? "\u65b0\u62a5\u544a" : "\u62a5\u544a" + (position + 1);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
