/*
 * Shows the detail of one order by putting a FragmentOrderInfoList for that order into the frame
 * below a titled bar.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.OrderItem;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.ui.fragment.FragmentOrderInfoList;

import com.gyf.immersionbar.ImmersionBar;

public class OrderInfoActivity extends BaseActivity {

    /**
     * The order is stored as an intent extra and read back with getSerializableExtra in init.
     */
    public static void startActivity(Context context, OrderItem order) {
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_title_frame_layout;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("订单明细");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Null if the activity was started without the "order" extra; the value is passed on to
        // the fragment as it is.
        OrderItem order = (OrderItem) getIntent().getSerializableExtra("order");
        // commitAllowingStateLoss lets the fragment swap go through even if the activity's state
        // has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentOrderInfoList.newInstance(order)).commitAllowingStateLoss();
    }
}
