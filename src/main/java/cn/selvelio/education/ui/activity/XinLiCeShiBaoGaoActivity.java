/*
 * Shows the report returned after a psychology test. A header at the top holds the test name, test
 * time, score and HTML content, and a two-column grid sits below it. The report arrives as a
 * Serializable extra, which is read before the content view is set. init then builds the grid,
 * attaches the header and fills it in only when the report is present.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.XinLiCeShiReport;
import cn.selvelio.education.utils.S;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

/**
 * <p>
 *     心理测试报告
 * </p>
 */
public class XinLiCeShiBaoGaoActivity extends BaseActivity {

    private MyAdapter adapter;

    /**
     * The report goes in under the key "report", and it is read back with getSerializableExtra, so
     * XinLiCeShiReport must be Serializable.
     */
    public static void startActivity(Context context, XinLiCeShiReport report) {
        Intent intent = new Intent(context, XinLiCeShiBaoGaoActivity.class);
        intent.putExtra("report", report);
        context.startActivity(intent);
    }

    private XinLiCeShiReport report;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // This is null if the extra is missing; init checks for that before filling the header.
        report = (XinLiCeShiReport) getIntent().getSerializableExtra("report");
        // Makes the status bar transparent with light icons, and with fitsSystemWindows(false) the
        // layout draws underneath it.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        ((ImageView)findViewById(R.id.backIv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Subtracting the header count gives a negative value for the header row, so only
                // grid items get padding. With one header, position 0 gives -1 and gets no offset,
                // while position 1 gives 0 and gets 20px on every side. The adapter is assigned
                // below, before any layout pass calls this.
                if (parent.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount() >= 0) {
                    outRect.top = 20;
                    outRect.bottom = 20;
                    outRect.left = 20;
                    outRect.right = 20;
                }
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Inflated without a parent; the adapter then places it as the header row.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_ce_shi_bao_gao_header, null);
        adapter.setHeaderView(headerView);
        if (report != null) {
            S.setText(headerView, R.id.titleContent, report.getName());
            S.setText(headerView, R.id.time, "测试时间：" + report.getCurrentsDate());
            S.setText(headerView, R.id.scoreDesc, "您目前的测试得分：" + report.getScore() + "分");
            // The content is HTML and is rendered as styled text through Html.fromHtml.
            S.setText(headerView, R.id.content, Html.fromHtml(report.getContent()));
        }
    }

    private View headerView;

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ce_shi_bao_gao;
    }

    /**
     * Grid adapter for String items in the item_ce_shi_bao_gao layout.
     */
    private class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ce_shi_bao_gao);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }
}
