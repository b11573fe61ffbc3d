/*
 * Acts as a menu screen. It shows activity_xin_li_shu_dao_user under a transparent status bar with
 * dark status-bar icons, then gives each entry in that layout a click listener that opens another
 * activity with no extras. Some entries share a target: xlcs and rmcsCard both open
 * XinLiCeShiActivity, and xljk, jxzt and jxztCard all open XinLiJianKangActivity. init looks views
 * up with findViewById, so it depends on the layout from getContentViewId already being in place.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

public class XinLiShuDaoUserActivity extends BaseActivity {

    /**
     * Launch helper for other screens; the Intent carries no extras, so this screen needs no input
     * to open.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XinLiShuDaoUserActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // fitsSystemWindows(false) with a transparent status bar lets content draw under the
        // status bar, so any top spacing has to come from the layout itself.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        // 返回键
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to whatever started it.
                finish();
            }
        });

        S.setText(this, R.id.titleTv, "心理疏导");

        // The listeners pass the inherited activity field as the Context, because inside an
        // anonymous listener this refers to the listener, not the Activity.
        findViewById(R.id.zxsCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZiXunShiListActivity.startActivity(activity);
            }
        });
        // 心理测试
        findViewById(R.id.xlcs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinLiCeShiActivity.startActivity(activity);
            }
        });

        // 心理咨询
        findViewById(R.id.xlzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinLiZiXunActivity.startActivity(activity);
            }
        });

        // 亲子教育
        findViewById(R.id.qzjy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QinZiJiaoYuActivity.startActivity(activity);
            }
        });

        // 心理健康
        findViewById(R.id.xljk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinLiJianKangActivity.startActivity(activity);
            }
        });

        // 热门测试
        findViewById(R.id.rmcsCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry leads to the same screen as the xlcs entry above.
                XinLiCeShiActivity.startActivity(activity);
            }
        });

        // jxzt and jxztCard are two separate views with the same target, so tapping either one
        // behaves like tapping xljk.
        findViewById(R.id.jxzt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinLiJianKangActivity.startActivity(activity);
            }
        });

        findViewById(R.id.jxztCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinLiJianKangActivity.startActivity(activity);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xin_li_shu_dao_user;
    }

}
