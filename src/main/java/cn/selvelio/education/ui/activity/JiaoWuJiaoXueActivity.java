/*
 * Builds a four-column grid menu of teaching-affairs entries whose contents depend on
 * MyApplication.isTeacher, and opens another screen when an entry is tapped. init sets up the
 * status bar, back button, title and grid, fills a list of HomeMenu items and hands it to the
 * adapter. Each item's type number is the only link between the list built in init and the switch
 * in the adapter's onClick. For several types a teacher's tap first calls getTeacherAdminPosition,
 * and the target screen is chosen inside the callback it receives. The context field is set at the
 * start of init and is read by the click handling, so init must run before any tap.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.HomeMenu;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class JiaoWuJiaoXueActivity extends BaseActivity {
    private MyAdapter adapter;
    private Context context;

    /**
     * Static launcher that passes no extras, so any Context can open this screen.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, JiaoWuJiaoXueActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // Kept in a field so the nested adapter's click handler can start activities and query the
        // user's role.
        context = this;

        // Makes the status bar transparent with dark icons; fitsSystemWindows(false) lets the
        // layout draw beneath it.
        ImmersionBar.with(this)
                .statusBarDarkFont(true) //默认为false，原理：设置状态栏字体颜色
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.titleTv)).setText("教务教学");
        // INVISIBLE rather than GONE hides the action view but keeps its space in the title bar.
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four columns: a teacher's seven entries fill rows of 4 and 3, and the five non-teacher
        // entries fill rows of 4 and 1.
        GridLayoutManager glm = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(glm);

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated with a null parent, so layout_* attributes on the header's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_main_activity_fragment_header, null     );
        adapter.addHeaderView(view);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        // 初始化数据
        List<HomeMenu> data = new ArrayList<>();
        // The order of the adds below sets the grid order; teacher-only entries are simply skipped
        // for other users.
        if(MyApplication.isTeacher(context)) {
            HomeMenu menu1 = new HomeMenu();
            menu1.type = 8;
            menu1.name = "教师考勤";
            menu1.iconResId = R.mipmap.ic_menu_jskq;
            data.add(menu1);
        }

        // Both branches add exactly one entry: teachers get type 10, others get type 0, and
        // onClick routes these differently.
        if(MyApplication.isTeacher(context)) {
            HomeMenu menu1 = new HomeMenu();
            menu1.type = 10;
            menu1.name = "学生签到";
            menu1.iconResId = R.mipmap.ic_menu_xsqd;
            data.add(menu1);
        } else {
            HomeMenu menu1 = new HomeMenu();
            menu1.type = 0;
            menu1.name = "签到";
            menu1.iconResId = R.mipmap.ic_menu_qd;
            data.add(menu1);
        }

        // Both branches use type 1 and differ only in the label, because onClick checks the role
        // again when picking the leave screen.
        if(MyApplication.isTeacher(context)) {
            HomeMenu menu1 = new HomeMenu();
            menu1.type = 1;
            menu1.name = "学生请假";
            menu1.iconResId = R.mipmap.ic_menu_qj;
            data.add(menu1);
        } else {
            HomeMenu menu1 = new HomeMenu();
            menu1.type = 1;
            menu1.name = "请假";
            menu1.iconResId = R.mipmap.ic_menu_qj;
            data.add(menu1);
        }

        //班级通知
        if(MyApplication.isTeacher(context)) {
            HomeMenu menu1 = new HomeMenu();
            menu1.type = 9;
            menu1.name = "班级通知";
            menu1.iconResId = R.mipmap.ic_menu_bjtz;
            data.add(menu1);
        }

        // This and the next two entries (types 2, 3, 4) are added for every user.
        HomeMenu menu2 = new HomeMenu();
        menu2.type = 2;
        menu2.name = "课程表";
        menu2.iconResId = R.mipmap.ic_menu_kcb;
        data.add(menu2);

        HomeMenu menu3 = new HomeMenu();
        menu3.type = 3;
        menu3.name = "统考成绩";
        menu3.iconResId = R.mipmap.ic_menu_tkcj;
        data.add(menu3);

        HomeMenu menu4 = new HomeMenu();
        menu4.type = 4;
        menu4.name = "教师评教";
        menu4.iconResId = R.mipmap.ic_menu_xspj;
        data.add(menu4);

        // setNewData replaces whatever list the adapter held with this one.
        adapter.setNewData(data);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jwjx;
    }

    /**
     * Implements OnClickListener itself so one listener instance serves every cell; the tapped
     * item is recovered from the view's tag.
     */
    private class MyAdapter extends BaseQuickAdapter<HomeMenu, com.chad.library.adapter.base.BaseViewHolder> implements View.OnClickListener {

        public MyAdapter() {
            super(R.layout.item_main_menu_item);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, HomeMenu item) {
            helper.setImageResource(R.id.icon, item.iconResId);
            helper.setText(R.id.textView, item.name);
            // The tag is rewritten on every bind, so a recycled cell always carries the item it
            // currently shows.
            helper.getView(R.id.body).setTag(item);
            helper.getView(R.id.body).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Relies on convert having set the tag on this view; a type with no case below does
            // nothing.
            HomeMenu item = (HomeMenu) v.getTag();
            switch (item.type) {
                case 0: {
                    // Type 0 appears only for non-teachers and always opens the sign list with
                    // argument 0.
                    SignListActivity.startActivity(activity, 0);
                    break;
                }
                case 1: {
                    if(MyApplication.isTeacher(context)) {
                        startActivity(new Intent(context, LeaveListForTeacherActivity.class));
                    } else {
                        startActivity(new Intent(context, LeaveListForJzActivity.class));
                    }
                    break;
                }
                case 2: {
                    // Non-teachers open the timetable with true directly; for teachers, position 1
                    // gives false and any other position gives true.
                    if (MyApplication.isTeacher(activity)) {
                        ((MyApplication) activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                            @Override
                            public void onGetUserPosition(int position) {
                                if (position == 1) {
                                    KeChengBiaoActivity.startActivity(activity, false);
                                } else {
                                    KeChengBiaoActivity.startActivity(activity, true);
                                }
                            }
                        });
                    } else {
                        KeChengBiaoActivity.startActivity(activity, true);
                    }
                    break;
                }
                case 3: {
                    // Non-teachers go straight to ChengJiJZActivity; teachers wait for the
                    // position callback, where position 1 opens ChengJiAdminActivity.
                    if (MyApplication.isTeacher(activity)) {
                        ((MyApplication) activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                            @Override
                            public void onGetUserPosition(int position) {
                                if (position == 1) { // 管理员
                                    ChengJiAdminActivity.startActivity(activity);
                                } else {
                                    if (MyApplication.isTeacher(activity)) { // 老师
                                        ChengJiJSActivity.startActivity(activity);
                                    } else { // 家长
                                        ChengJiJZActivity.startActivity(activity);
                                    }
                                }
                            }
                        });
                    } else {
                        ChengJiJZActivity.startActivity(activity);
                    }
                    break;
                }
                case 4: {
                    // Same routing as type 3, but with the PingJiao screens.
                    if (MyApplication.isTeacher(activity)) {
                        ((MyApplication) activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                            @Override
                            public void onGetUserPosition(int position) {
                                if (position == 1) { // 管理员
                                    PingJiaoAdminActivity.startActivity(activity);
                                } else {
                                    if (MyApplication.isTeacher(activity)) { // 老师
                                        PingJiaoJSActivity.startActivity(activity);
                                    } else { // 家长
                                        PingJiaoJZActivity.startActivity(activity);
                                    }
                                }
                            }
                        });
                    } else {
                        PingJiaoJZActivity.startActivity(activity);
                    }
                    break;
                }

                // Type 8 is added only for teachers, so no role check is made here; position 1
                // opens the admin list with 1, otherwise the sign list with 0.
                case 8: {
                    ((MyApplication) activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                        @Override
                        public void onGetUserPosition(int position) {
                            if (position == 1) {
                                AdminStudentSignListActivity.startActivity(context, 1);
                            } else {
                                SignListActivity.startActivity(context, 0);
                            }
                        }
                    });
                    break;
                }

                case 9: {
                    ClassNoticeActivity.startActivity(context);
                    break;
                }

                // Mirrors type 8 with the arguments swapped: position 1 opens the admin list with
                // 0, any other position opens the sign list with 1.
                case 10: {
                    ((MyApplication) activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                        @Override
                        public void onGetUserPosition(int position) {
                            if (position == 1) {
                                AdminStudentSignListActivity.startActivity(context, 0);
                            } else {
                                SignListActivity.startActivity(context, 1);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }
}
