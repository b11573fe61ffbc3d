/*
 * Shows a vertical list of 102 generated rows split into two groups, with a sticky group title
 * above the list and another below it. init sets up the list, a spacing decoration and a scroll
 * listener, then loads the data. On every scroll the listener reads the first and last visible
 * adapter positions and passes them to the adapter's header and footer methods. Those methods
 * change the titles' text and vertical offset. The group boundaries they test are fixed positions
 * that match the generated data, so changing the data loop means changing those numbers too.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TestActivity.class);

    }

    private ImageView mBack;
    private TextView mTitle;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MyAdapter adapter;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(false)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .init();
        setWindowBgColor(0xffEEEEEE);
        mBack = findViewById(R.id.backIv);
        mTitle = findViewById(R.id.titleTv);
        mBack.setOnClickListener(v -> finish());
        mTitle.setText("测试");

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Ordinary rows are view type 0 and get a 20px gap above them; group title rows (type 1)
        // get no extra offset, so each title sits directly on the row above it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (adapter.getItemViewType(position) == 0) {
                    outRect.top = 20;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The header follows the first visible row and the footer follows the last, so
                // both must be recomputed on every scroll step, not only when scrolling stops.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                adapter.setHeaderWithPosition(firstVisibleItemPosition);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                adapter.setFooterWithPosition(lastVisibleItemPosition);
            }
        });

        // Resulting positions: 0 is the Group1 title, 1 to 50 hold rows "0" to "49", 51 is the
        // Group2 title, 52 holds "50", and 53 to 101 hold "51" to "99". Rows without an itemType
        // key read back as type 0.
        List<JSONObject> mdata = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            if (i == 0) {
                JSONObject object = new JSONObject();
                object.put("name", "Group1");
                object.put("itemType", 1);
                mdata.add(object);
            }
            if (i == 50) {
                JSONObject object = new JSONObject();
                object.put("name", "Group2");
                object.put("itemType", 1);
                mdata.add(object);
            }
            JSONObject object = new JSONObject();
            object.put("name", i + "");
            mdata.add(object);
        }
        adapter.setNewData(mdata);


    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_test;
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        private LinearLayout headerLayout;
        private TextView headerText;
        private LinearLayout footerLayout;
        private TextView footerText;

        public MyAdapter() {
            // No layout id is passed here; each view type gets its layout from the delegate
            // registration below.
            super(null);
            setMultiTypeDelegate(new MultiTypeDelegate<JSONObject>() {
                @Override
                protected int getItemType(JSONObject object) {
                    // fastjson's getIntValue returns 0 when the key is missing, which is how plain
                    // rows end up as type 0.
                    return object.getIntValue("itemType");
                }
            });
            getMultiTypeDelegate()
                    .registerItemType(0, R.layout.item_textview)
                    .registerItemType(1, R.layout.item_textview);
            // findViewById here is the enclosing activity's, so the header and footer are views in
            // the activity layout outside the list. They must already be inflated when the adapter
            // is built, and each must hold its TextView as child 0.
            headerLayout = findViewById(R.id.headerLayout);
            headerText = (TextView) headerLayout.getChildAt(0);
            headerText.setTextColor(Color.RED);
            headerText.setBackgroundColor(0xffEEEEEE);

            footerLayout = findViewById(R.id.footerLayout);
            footerText = (TextView) footerLayout.getChildAt(0);
            footerText.setTextColor(Color.RED);
            footerText.setBackgroundColor(0xffEEEEEE);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Both types use the same layout but are separate view types, so RecyclerView never
            // reuses a title holder for a plain row; that is why the red text set for titles does
            // not need to be undone in the else branch.
            if (helper.getItemViewType() == 1) {
                helper.setBackgroundColor(R.id.textView, 0xffEEEEEE);
                helper.setTextColor(R.id.textView, Color.RED);
                helper.setText(R.id.textView, item.getString("name"));
            } else {
                helper.setBackgroundColor(R.id.textView, Color.WHITE);
                helper.setText(R.id.textView, item.getString("name"));
            }
        }

        public void setHeaderWithPosition(int position) {
            if (getData().size() == 0) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }

            // Positions 0 to 50 belong to Group1 (its title plus rows "0" to "49"), so any first
            // visible position of 51 or more shows Group2.
            if (position < 51) {
                headerText.setText("Group1");
            } else {
                headerText.setText("Group2");
            }
            // The offset is reset on every call, so a shift applied while position 50 was first
            // visible does not remain after scrolling past it.
            headerLayout.setTranslationY(0);
            // Push the sticky header up as the next group's title reaches it
            if (position == 50) {
                View group2 = layoutManager.findViewByPosition(position + 1);
                if (group2 != null) {
                    // Example: a header 60px tall with the Group2 title's top at 40px gives a
                    // translation of -(60 - 40) = -20, lifting the header by 20px so the incoming
                    // title appears to push it.
                    headerLayout.setTranslationY(-(headerLayout.getHeight() - group2.getTop()));
                }
            }
        }

        public void setFooterWithPosition(int position) {
            if (getData().size() == 0) {
                footerLayout.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
            }
            // Position 52 is the first row after the Group2 title, so the footer reads Group1
            // until that row is the last one visible.
            if (position < 52) {
                footerText.setText("Group1");
            } else {
                footerText.setText("Group2");
            }
            footerLayout.setTranslationY(0);
            // Push the sticky footer down as the last visible item enters from the bottom
            if (position == 52) {
                View lastChild = layoutManager.findViewByPosition(position);
                if (lastChild != null) {
                    // Example: with the list 1000px tall and row 52's bottom at 1030px, the footer
                    // moves down 30px, following the part of the row that is still below the
                    // visible area.
                    footerLayout.setTranslationY(lastChild.getBottom() - recyclerView.getHeight());
                }
            }
        }
    }

}
