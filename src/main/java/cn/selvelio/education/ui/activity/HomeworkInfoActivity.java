/*
 * Hosts a single FragmentHomeworkList, built from the "id" extra that startActivity puts in the
 * Intent, inside a frame layout under a "作业" title with a back button.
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
import cn.selvelio.education.ui.fragment.FragmentHomeworkList;

import com.gyf.immersionbar.ImmersionBar;

public class HomeworkInfoActivity extends BaseActivity {

    /**
     * Homework id read from the starting Intent; it is null if the Intent carries no "id" extra.
     */
    private String id;

    public static void startActivity(Context context, String homeWorkId) {
        Intent intent = new Intent(context, HomeworkInfoActivity.class);
        intent.putExtra("id", homeWorkId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before init runs, so the fragment created in init gets the id.
        id = getIntent().getStringExtra("id");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_title_frame_layout;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();

        ImageView backBtn = findViewById(R.id.back);
        TextView tv = findViewById(R.id.title);

        tv.setText("作业");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // commitAllowingStateLoss commits even after the activity state has been saved, accepting
        // that the transaction may be lost if that state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentHomeworkList.newInstance(id)).commitAllowingStateLoss();
    }


}
