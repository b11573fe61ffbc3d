/*
 * Shows one consultation order passed in through the launching Intent: startActivity puts the
 * order under the "order" key, onCreateBeforeSetContentView reads it back, and init fills the
 * header, profile and description views from it. When no order arrived, only the back button and
 * title are set up. Tapping the card dials the order's telephone number, or shows a toast when
 * there is none.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

public class FuWuZiXunInfoActivity  extends BaseActivity{
    /**
     * Set in onCreateBeforeSetContentView from the "order" extra; null when the extra is missing,
     * and init then skips every order field.
     */
    private ZiXunOrder order;

    public static void startActivity(Context context, ZiXunOrder order){
        Intent intent=new Intent(context,FuWuZiXunInfoActivity.class);
        // The key must match the one read in onCreateBeforeSetContentView; ZiXunOrder travels as a
        // Serializable extra.
        intent.putExtra("order",order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        order= (ZiXunOrder) getIntent().getSerializableExtra("order");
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
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this,R.id.titleTv,"用户咨询详情");
        if (order!=null){
            ImageView head=findViewById(R.id.headIcon);
            Glide.with(this).load(order.getHeadImageName()).into(head);
            S.setText(this,R.id.userNick,order.getTimeName());
            // A sex code of 1 shows 女; any other value, including 0, shows 男.
            S.setText(this,R.id.sex,order.getTimeSex()==1?"女":"男");
            // An age of 12 is shown as "12岁".
            S.setText(this,R.id.age,order.getTimeAge()+"岁");
            S.setText(this,R.id.phone,"电话："+order.getTimeTelephone());
            S.setText(this,R.id.desc,order.getTimeDescribes());
            S.setText(this,R.id.xiaoGuo,order.getTimeExpectedEffect());

            findViewById(R.id.cardView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The telephone is read at click time from the same order that filled the
                    // phone label.
                    if (S.isNotEmpty(order.getTimeTelephone())){
                        S.startCall(activity,order.getTimeTelephone());
                    }else {
                        showToast("电话不存在，暂无法拨号");
                    }
                }
            });
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fu_wu_zi_xun_info;
    }
}
