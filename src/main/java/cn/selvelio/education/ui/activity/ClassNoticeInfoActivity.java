/*
 * Shows one class notice. The "id" extra is read before the layout is set, and init then places
 * FragmentClassNoticeList.newInstance(id) in the frameLayout container under the standard
 * back-and-title bar.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.ui.fragment.FragmentClassNoticeList;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 班级通知详情
 */
public class ClassNoticeInfoActivity extends BaseActivity {


    private String id;

    /**
     * Puts id under the "id" key that onCreateBeforeSetContentView reads back.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, ClassNoticeInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before init runs, so the fragment below always gets it; it is null if the screen
        // was launched without the extra.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)  //状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();

        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("班级通知");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // replace leaves one fragment in the container, and commitAllowingStateLoss does not throw
        // if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentClassNoticeList.newInstance(id)).commitAllowingStateLoss();
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_title_frame_layout;
    }

}
