/*
 * Opens a screen titled by the "title" extra that startActivity puts on the intent. The title
 * bar's action view is hidden, and the list gets a header, an empty layout and a fade-in animation
 * but starts with no data; MyAdapter's convert binds nothing per row.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.HomeMenu;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

public class TitleOnlyActivity extends BaseActivity {
    /**
     * Set to this at the start of init and used for the layout manager and for inflating the
     * header.
     */
    private Context context;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jwjx;
    }

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, TitleOnlyActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the content view is attached; the window background shows wherever the
        // layout leaves the screen uncovered.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
    }

    @Override
    protected void init() {
        context = this;

        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)//状态栏深色字体和图标
                .fitsSystemWindows(false)//fitsSystemWindows(false)，表示Activity全屏，状态栏覆盖在Activity之上
                .transparentStatusBar()//状态栏透明
                .init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.titleTv);
        // A missing extra yields null, which TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));

        // INVISIBLE rather than GONE, so the action view still takes up its space and the title
        // bar keeps its layout.
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        MyAdapter adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(LayoutInflater.from(context).inflate(R.layout.layout_main_activity_fragment_header, null));
        adapter.setEmptyView(R.layout.title_only_activity_empty);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    private class MyAdapter extends BaseQuickAdapter<HomeMenu, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_notice_list, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeMenu item) {

        }
    }
}
