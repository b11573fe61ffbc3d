/*
 * Runs a two-step booking flow for the ZiXunOrder passed to startActivity. Step 0 shows
 * FragmentZiXunYuYueSelectTime for the order's consultant id. Step 1 shows
 * FragmentZiXunYuYueInputContent with the order and the chosen time. The steps are linked by a
 * local broadcast: onDateSelected sends ACTION_SELECT_TIME with a time in milliseconds, and
 * onReceiveLocalBroadcast receives it because initIntentFilter added that action. A positive time
 * moves the screen to step 1. The order extra must be present, because setPage reads from it as
 * soon as init runs.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.ui.fragment.FragmentZiXunYuYueInputContent;
import cn.selvelio.education.ui.fragment.FragmentZiXunYuYueSelectTime;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

public class XinLiShuDaoYuYueActivity extends BaseActivity {

    /**
     * The sender in onDateSelected and the filter in initIntentFilter must use this same string,
     * or the time never arrives.
     */
    private final static String ACTION_SELECT_TIME = "action_select_time";

    public static void startActivity(Context context, ZiXunOrder order) {
        Intent intent = new Intent(context, XinLiShuDaoYuYueActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * Static, so a fragment can report the chosen time without holding this activity. It goes
     * through LocalBroadcastManager, so only receivers inside this app process get it.
     */
    public static void onDateSelected(Context context, long time) {
        Intent intent = new Intent(ACTION_SELECT_TIME);
        intent.putExtra("time", time);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * -1 means no step is shown yet, so the first setPage(0) from init gets past the equality
     * check in setPage.
     */
    private int currentPage = -1;
    private ZiXunOrder order;
    /**
     * Holds the time taken from the last broadcast; 0 means nothing has been chosen.
     */
    private long selectMillis;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        order = (ZiXunOrder) getIntent().getSerializableExtra("order");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_SELECT_TIME);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_SELECT_TIME.equals(intent.getAction())) {
            // A missing extra reads as 0, and only a value above 0 advances the flow, so a
            // broadcast without a time leaves step 0 on screen.
            selectMillis = intent.getLongExtra("time", 0);
            if (selectMillis > 0) {
                setPage(1);
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        // 返回
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setPage(0);
    }

    private void setPage(int page) {
        // A request for the step already shown does nothing. For example, a second broadcast while
        // step 1 is showing updates selectMillis but keeps the existing input fragment.
        if (currentPage != page) {
            currentPage = page;
            if (page == 0) {
                // inputContentIv switches between the gray icon and the normal icon to match which
                // step is showing.
                S.setImageRes(this, R.id.inputContentIv, R.mipmap.ic_input_content_gray);
                // commitAllowingStateLoss lets the switch go through even if the broadcast arrives
                // after the activity state was saved. The cost is that the change may not be
                // restored afterwards.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
                        .replace(R.id.frameLayout, FragmentZiXunYuYueSelectTime.newInstance(order.getConsultantId()))
                        .commitAllowingStateLoss();
            } else {
                S.setImageRes(this, R.id.inputContentIv, R.mipmap.ic_input_content);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
                        .replace(R.id.frameLayout, FragmentZiXunYuYueInputContent.newInstance(order, selectMillis))
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zi_xun_yu_yue;
    }

}
