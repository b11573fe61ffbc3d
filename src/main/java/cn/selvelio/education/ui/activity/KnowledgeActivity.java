/*
 * Shows five knowledge categories as swipeable pages with a sliding tab strip. Each page is a
 * KnowledgeFragment created with its category number 1 to 5. The pager adapter reads the fragment
 * list and the title array by the same position, so both must stay equal in length and in matching
 * order.
 */
package cn.selvelio.education.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.KnowledgeFragment;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class KnowledgeActivity extends BaseActivity {

    private ImageView mBack;
    private SlidingTabLayout mStyleChoiceTab;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    /**
     * Filled in init and shared by reference with both the pager adapter and the tab layout.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Index i is the title of the fragment created with number i + 1.
     */
    private final String[] mTitles = {"校园", "社会", "心理", "交通", "户外活动"};

    @Override
    protected void init() {
        super.init();
        mBack = (ImageView) findViewById(R.id.back);
        mStyleChoiceTab = (SlidingTabLayout) findViewById(R.id.styleChoice_tab);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter  = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Category numbers 1 to 5 pair with title indexes 0 to 4; for example newInstance(3) is
        // the "心理" page.
        mFragments.add(KnowledgeFragment.newInstance(1));
        mFragments.add(KnowledgeFragment.newInstance(2));
        mFragments.add(KnowledgeFragment.newInstance(3));
        mFragments.add(KnowledgeFragment.newInstance(4));
        mFragments.add(KnowledgeFragment.newInstance(5));
        // The tab layout gets the pager, the titles and the same fragment list that the adapter
        // reads.
        mStyleChoiceTab.setViewPager(mViewPager,mTitles,this,mFragments);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_knowledge;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list, not the title array.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 4 map onto the five titles. A fragment added without a matching title
            // would make this index past the array.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }
}
