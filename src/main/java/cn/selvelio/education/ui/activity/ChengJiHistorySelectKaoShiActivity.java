/*
 * Lets the user pick a kaoShi through SearchKaoShiActivity and shows FragmentChengJiList for that
 * kaoShi alone. The choice arrives in onActivityResult. A kaoShi whose id differs from the current
 * one is stored, its name and id are shown, and the fragment is given that id with null keMu and
 * nj ids.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.fragment.FragmentChengJiList;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 成绩历史 选择考试
 */
public class ChengJiHistorySelectKaoShiActivity extends BaseActivity {

    /**
     * Request code passed to SearchKaoShiActivity and matched in onActivityResult.
     */
    private final static int REQUEST_CODE_SEARCH_KAO_SHI = 0x01;

    private NameId kaoShi;
    private FragmentChengJiList fragment;

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, ChengJiHistorySelectKaoShiActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cheng_ji_history_select_kao_shi;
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

        S.setText(this,R.id.titleTv,"历史记录");

        findViewById(R.id.kaoShiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current name, or an empty string before the first choice, to the
                // search screen.
                SearchKaoShiActivity.startActivityForResult(activity, kaoShi == null ? "" : kaoShi.getName(), REQUEST_CODE_SEARCH_KAO_SHI);
            }
        });

        // The fragment gets no ids until a kaoShi is chosen.
        fragment = FragmentChengJiList.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    /**
     * 刷新Fragment
     */
    private void notifyFragmentDataChanged() {
        if (fragment != null) {
            // Only the kaoShi id is sent; the keMu and nj positions are always null here.
            fragment.setData(kaoShi.getId(), null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any reply whose Intent holds a NameId under "data" is used.
        if (requestCode == REQUEST_CODE_SEARCH_KAO_SHI && data != null) {
            NameId insert = (NameId) data.getSerializableExtra("data");
            if (insert == null) {
                return;
            }
            // The first reply always refreshes because kaoShi is null; choosing the same id again
            // skips the refresh.
            if (kaoShi == null || !kaoShi.getId().equals(insert.getId())) {
                kaoShi = insert;
                S.setText(this,R.id.kaoShiName, kaoShi.getName(), kaoShi.getId());
                notifyFragmentDataChanged();
            }
        }
    }
}
