/*
 * Screen that hosts `FragmentQinZiJiaoYu` inside the shared title-bar/frame layout. It wires a
 * back button, a fixed title and a right-hand action labelled "咨询" that opens
 * `XinLiZiXunActivity`.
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
import cn.selvelio.education.ui.fragment.FragmentQinZiJiaoYu;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 亲子教育
 */
public class QinZiJiaoYuActivity extends BaseActivity {
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, QinZiJiaoYuActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Status-bar styling is applied before the content view is set, unlike
        // `PostsComplaintActivity`, which does it in `init`. Dark icons are conditioned on
        // `Config.IMMERSIONBAR`.
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR)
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
        S.setText(this, R.id.titleTv, "亲子教育");
        ImageView actionIcon = findViewById(R.id.actionIcon);
        TextView actionText = findViewById(R.id.actionText);
        View actionView = findViewById(R.id.actionView);

        actionIcon.setImageResource(R.mipmap.ic_zi_xun);
        actionText.setText("咨询");
        // The action view is made visible only here; other users of the same layout can keep it
        // hidden.
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinLiZiXunActivity.startActivity(activity);
            }
        });

        // `commitAllowingStateLoss` lets the replace go through even if state was already saved,
        // at the cost that the transaction may be lost if the activity is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, FragmentQinZiJiaoYu.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_layout_frame_layout;
    }
}
