/*
 * Lets an administrator browse four pages, 我的, 教师, 学生 and 学校, in a ViewPager with a
 * SlidingTabLayout. All of the pager setup happens in init. The typeList of NameId entries gives
 * the page count and the tab titles, and getItem maps each position to its fragment. The page
 * shown first comes from the "page" extra set by startActivity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.fragment.FragmentAdminStudentList;
import cn.selvelio.education.ui.fragment.FragmentAdminTeacherList;
import cn.selvelio.education.ui.fragment.FragmentSchoolList;
import cn.selvelio.education.ui.fragment.FragmentTeacherList;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class WoDeXueXiaoAdminActivity extends BaseActivity {

    /**
     * page selects the first pager item, in typeList order: 0 我的, 1 教师, 2 学生, 3 学校.
     */
    public static void startActivity(Context activity, int page) {
        Intent intent = new Intent(activity, WoDeXueXiaoAdminActivity.class);
        intent.putExtra("page", page);
        activity.startActivity(intent);
    }

    public static void startActivity(Context activity) {
        startActivity(activity, 0);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Window colour and status-bar styling are applied before the content view is set.
        setWindowBgColor(0xffeeeeee);
        ImmersionBar
                .with(this)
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
        // Order matters: each entry's position is both its tab index and the getItem position that
        // builds its page.
        ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("我的", ""));
        typeList.add(new NameId("教师", ""));
        typeList.add(new NameId("学生", ""));
        typeList.add(new NameId("学校", ""));

        ViewPager viewPager = ((ViewPager) findViewById(R.id.viewPager));
        // Keeping all four pages alive avoids recreating them when switching tabs.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 ("我的") and any unexpected position both fall through to
                // FragmentTeacherList.
                switch (position) {
                    case 1:
                        return FragmentAdminTeacherList.newInstance();
                    case 2:
                        return FragmentAdminStudentList.newInstance();
                    case 3:
                        return FragmentSchoolList.newInstance();
                    case 0:
                    default:
                        return FragmentTeacherList.newInstance();
                }
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });
        SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) findViewById(R.id.slidingTabLayout));
        String[] stringArray = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            stringArray[i] = typeList.get(i).getName();
        }
        // Binding before the page is selected lets the tab strip follow the pager's first
        // selection.
        slidingTabLayout.setViewPager(viewPager, stringArray);
        // The page is set on the pager rather than on the tab layout; the tab strip bound above
        // follows the pager.
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }


    @Override
    protected int getContentViewId() {
        // This layout must provide backIv, viewPager and slidingTabLayout.
        return R.layout.activity_wdxx_admin;
    }
}
