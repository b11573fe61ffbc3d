/*
 * Static "more" menu for the food-safety owner, behind a light grey window and a transparent
 * status bar. It wires a back button, the title and four entries, each of which opens another
 * screen. The settings entry takes no extra argument. The check-record, area and recipe entries
 * each pass null as their second argument, unlike the main screen's staff and recipe entries,
 * which pass a canteen id.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;

import com.gyf.immersionbar.ImmersionBar;

public class ShiPinAnQuanOwnerMoreActivity extends BaseActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan_owner_more;
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ShiPinAnQuanOwnerMoreActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Opaque ARGB grey, applied to the window before the content view is set.
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("更多");

        findViewById(R.id.gnsz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShiPinAnQuanOwnerSettingActivity.startActivity(activity);
            }
        });
        findViewById(R.id.jcjl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JianChaBaoGaoActivity.startActivity(activity,null);
            }
        });
        findViewById(R.id.jcqy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OwnerAreaActivity.startActivity(activity,null);
            }
        });
        findViewById(R.id.spjl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShiPuActivity.startActivity(activity,null);
            }
        });

    }
}
