/*
 * Lists safety knowledge by category. It fetches the categories with base type code "AQZS" and
 * builds one FragmentAnQuanZhiShi page per category, with tab titles taken from the category
 * names. A bottom popup lists the same categories, and tapping one jumps to its tab. typeList is
 * shared by the pager adapter, the tab titles and the popup, so all three follow the same order.
 * The menu button is wired up only after a successful load, which means the popup is never built
 * from an empty, unloaded list.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentAnQuanZhiShi;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全知识
 */
public class AnQuanZhiShiActivity extends BaseActivity {

    /**
     * Built on the first menu tap and reused afterwards.
     */
    private EasyPopup popupAllType;

    /**
     * Starts out empty and is replaced by the parsed server list. Its order decides both the page
     * index and the tab index.
     */
    private List<NameId> typeList = new ArrayList<>();

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AnQuanZhiShiActivity.class));
    }

    @Override
    protected void init() {
        super.init();
        // The status bar is made transparent with dark icons, and the layout is not fitted to the
        // system windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("安全知识");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        final String apiUrl = Api.getApi("/infoSafetyKnowledge/findAllSel");
        Map<String, Object> params = new HashMap<>();
        params.put("baseTypeCode", "AQZS");
        NetworkTask.getInstance().OkHttpApi(apiUrl, params, new FastJsonCallback(activity, apiUrl, params) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    typeList = JSON.parseArray(res.getData(), NameId.class);
                    // parseArray can return null, for example for empty data. Falling back to an
                    // empty list keeps the size-based code below from throwing.
                    if (typeList == null) {
                        typeList = new ArrayList<>();
                    }
                    ViewPager viewPager = findViewById(R.id.viewPager);
                    // Keeping every category page alive avoids reloading a page when the user
                    // swipes back to it. ViewPager raises any value below 1 to its default of 1.
                    viewPager.setOffscreenPageLimit(typeList.size());
                    // BEHAVIOR_SET_USER_VISIBLE_HINT makes the adapter call setUserVisibleHint on
                    // each page as it becomes current.
                    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                        @Override
                        public int getCount() {
                            return typeList.size();
                        }

                        @Override
                        public Fragment getItem(int position) {
                            return FragmentAnQuanZhiShi.newInstance(typeList.get(position).getName(), typeList.get(position).getCode());
                        }
                    });
                    SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
                    // Titles are copied in typeList order, so tab i matches page i.
                    String[] tabText = new String[typeList.size()];
                    for (int i = 0; i < typeList.size(); i++) {
                        tabText[i] = typeList.get(i).getName();
                    }
                    slidingTabLayout.setViewPager(viewPager, tabText);
                    // Attached only on success, so tapping the menu before the data arrives does
                    // nothing.
                    findViewById(R.id.menuIv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAllType();
                        }
                    });
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Builds the dimmed bottom popup the first time and shows it at the bottom of the window on
     * every call.
     */
    private void showAllType() {
        if (popupAllType == null) {
            popupAllType = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_an_quan_zhi_shi_all_type)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            RecyclerView recyclerView = popupAllType.findViewById(R.id.recyclerView);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                // With space at 16dp, each item gets an 8dp gap on the right and a 16dp gap below.
                private int space = S.dp2px(activity, 16f);
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = space / 2;
                    outRect.bottom = space;
                }
            });
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_an_quan_zhi_shi_all_type) {
                // One listener is shared by all rows. The row's NameId travels in the view tag set
                // in convert.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupAllType.dismiss();
                        NameId nameId = (NameId) v.getTag();
                        // The adapter's data is typeList, so the index found here is also the tab
                        // index. indexOf depends on NameId equality and returns -1 if the item is
                        // not found.
                        int position = getData().indexOf(nameId);
                        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
                        slidingTabLayout.setCurrentTab(position, true);
                    }
                };
                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            // The adapter is handed the list as it stands the first time the popup is built.
            adapter.setNewData(typeList);
            popupAllType.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupAllType.dismiss());
        }
        popupAllType.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_an_quan_zhi_shi;
    }
}
