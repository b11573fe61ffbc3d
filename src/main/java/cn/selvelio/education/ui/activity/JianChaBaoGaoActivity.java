/*
 * Hosts a ViewPager of four FragmentJianChaBaoGao pages under a SlidingTabLayout and drives them
 * with two shared selections: a day held in selectedCalendar, and a NameId whose code is kept with
 * the actionText view. loadDatas fetches the NameId list from the foodCanteenApp endpoint, sets
 * today as the day and builds the pager. After that, the previous and next buttons, the time
 * picker and the bottom popup list change these selections. Each change is pushed to the fragments
 * through LocalBroadcastManager as ACTION_DATE_CHANGED or ACTION_TARGET_CHANGED, together with the
 * current tab index. Pages created later read the selection directly when the adapter builds them.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentJianChaBaoGao;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JianChaBaoGaoActivity extends BaseActivity {
    /**
     * Assigned only by setDate, so it stays null until loadDatas has run. Every day button and the
     * picker mutate this one object.
     */
    private Calendar selectedCalendar;
    private TextView selectMonth;

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    /**
     * Filled from the fetch response. While it is null or empty, tapping the action view fetches
     * again instead of opening the popup.
     */
    private List<NameId> stList;

    /**
     * Built on the first showShiTang call and reused for every later show.
     */
    private EasyPopup popupShiTang;

    /**
     * Once the list loads, the stId extra is matched against the NameId codes to preselect that
     * entry. If the extra is absent or matches nothing, the first entry is chosen.
     */
    public static void startActivity(Context context, String stId) {
        Intent intent = new Intent(context, JianChaBaoGaoActivity.class);
        intent.putExtra("stId", stId);
        context.startActivity(intent);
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
        return R.layout.activity_jian_cha_bao_gao;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(v -> finish());

        selectMonth = findViewById(R.id.tv_select_date);
        TextView tvMonthLaster = findViewById(R.id.tv_last_day);
        TextView tvMonthNext = findViewById(R.id.tv_next_day);

        // Steps the shown day back by one and broadcasts it. This button sets no lower bound,
        // unlike the picker's range.
        tvMonthLaster.setOnClickListener(v -> {
            selectedCalendar.add(Calendar.DATE, -1);
            setDate(selectedCalendar);
        });
        tvMonthNext.setOnClickListener(v -> {
            selectedCalendar.add(Calendar.DATE, +1);
            // The date is never allowed to move past the current moment. The Calendar is reset in
            // place, because the tabs hold this same object.
            if (selectedCalendar.after(Calendar.getInstance())) {
                selectedCalendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                setDate(selectedCalendar);
            }
        });
        // The picker is built lazily, then opened on the current selection so its wheels start at
        // the shown day.
        selectMonth.setOnClickListener(v -> {
            if (pvTime == null) {
                initTimePicker();
            }
            pvTime.setDate(selectedCalendar);
            pvTime.show();
        });

        slidingTabLayout = findViewById(R.id.slidingTabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Opens the popup if the list is already loaded. Otherwise it fetches the list with the
        // loading indicator shown, and a non-empty response opens the popup.
        findViewById(R.id.actionView).setOnClickListener(v -> {
            if (S.isNotEmpty(stList)) {
                showShiTang();
            } else {
                getAllShiTang(true);
            }
        });
    }

    private void showShiTang() {
        hideSoftKeyboard();
        if (popupShiTang == null) {
            popupShiTang = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            RecyclerView recyclerView = (RecyclerView) popupShiTang.findViewById(R.id.recyclerView);
            // Each row tags its text view with its own NameId, so the single shared click listener
            // can recover the tapped item without looking up a position.
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupShiTang.dismiss();
                        NameId item = (NameId) v.getTag();
                        setShiTang(item);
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
            adapter.setNewData(stList);

            popupShiTang.findViewById(R.id.cancel).setOnClickListener(v -> popupShiTang.dismiss());
        }
        // Anchored to the bottom of the decor view at full width, with the window behind it dimmed
        // to half black.
        popupShiTang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * showTc decides what a successful fetch does: true opens the popup for the user to choose,
     * and false picks an entry automatically. For example, with stId B and codes A, B, C, the
     * false path selects the second entry; with no stId it selects A.
     */
    private void getAllShiTang(boolean showTc) {
        if (showTc) {
            showLoading();
        }

        final String API = Api.getApi("/foodCanteenApp/findUserfoodCanteen");
        HashMap params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(API, params, new FastJsonCallback(this, API, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // The list is stored before anything is shown, so later taps on the action
                    // view reuse it without another request.
                    stList = JSON.parseArray(res.getData(), NameId.class);
                    if (S.isNotEmpty(stList)) {
                        if (showTc) {
                            showShiTang();
                        } else {
                            NameId nameId = stList.get(0);
                            String stId = getIntent().getStringExtra("stId");
                            if (S.isNotEmpty(stId)) {
                                for (NameId item : stList) {
                                    if (stId.equals(item.getCode())) {
                                        nameId = item;
                                        break;
                                    }
                                }
                            }
                            setShiTang(nameId);
                        }
                    } else {
                        // An empty list sets no selection and only shows a message, so the pages
                        // keep whatever target they had.
                        showToast("\u6682\u65e0\u53ef\u9009\u98df\u5802");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    // 选择食堂
    private void setShiTang(NameId item) {
        // Pages created from now on read the selection through the actionText tag in getCheckItem.
        // Pages that already exist learn of it only through the broadcast sent below.
        S.setText(this, R.id.actionText, item.getName(), item.getCode());
        notifyTargetChanged(item.getCode());
    }

    private TimePickerView pvTime;

    private void initTimePicker() {
        // The picker accepts days from 1 January 2000 up to the moment the picker is built.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen Date overwrites the shared Calendar in place rather than replacing
                // it, and setDate then rebroadcasts it.
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("\u53d6\u6d88").setSubmitText("\u786e\u5b9a")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        getAllShiTang(false);
        // A new Calendar for the current moment becomes the shared selectedCalendar. This runs
        // before getCheckItem, so the pages the adapter builds receive a non-null date. The target
        // may still be unset if the request has not yet answered, in which case it arrives later
        // through the target broadcast.
        setDate(Calendar.getInstance());
        getCheckItem();
    }

    private void getCheckItem() {
        final String[] items = new String[]{
                "\u98df\u6750\u68c0\u67e5",
                "\u98df\u5802\u536b\u751f",
                "\u6d88\u6bd2\u60c5\u51b5",
                "\u5458\u5de5\u65e5\u5e38"
        };
        // A limit equal to the page count keeps all four pages attached once created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(items.length);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // The position, 0 to 3, tells the fragment which of the four tabs it serves. It is
                // paired with the target code read from the actionText tag and the shared
                // Calendar.
                return FragmentJianChaBaoGao.newInstance((String) findViewById(R.id.actionText).getTag(), selectedCalendar, position);
            }

            @Override
            public int getCount() {
                return items.length;
            }
        };
        viewPager.setAdapter(adapter);
        slidingTabLayout.setViewPager(viewPager, items);
    }

    // 设置月份日期
    private void setDate(Calendar calendar) {
        // The passed Calendar itself is kept, not copied, so the caller's object becomes the one
        // that later button presses mutate.
        this.selectedCalendar = calendar;
        Date date = new Date(calendar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        notifyDateChanged(calendar);
    }

    /**
     * These action strings are public so that receivers outside this class can filter on them.
     */
    public static final String ACTION_DATE_CHANGED = "action_date_changed";
    public static final String ACTION_TARGET_CHANGED = "action_target_changed";

    /**
     * sendBroadcastSync runs every matching receiver before it returns, so registered pages
     * already have the new date when setDate finishes. The current tab index is sent along with
     * it.
     */
    private void notifyDateChanged(Calendar calendar) {
        Intent intent = new Intent(ACTION_DATE_CHANGED);
        intent.putExtra("date", calendar);
        intent.putExtra("index", slidingTabLayout.getCurrentTab());
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
    }

    /**
     * Delivered the same way as notifyDateChanged, carrying the selected NameId code as target.
     */
    private void notifyTargetChanged(String target) {
        Intent intent = new Intent(ACTION_TARGET_CHANGED);
        intent.putExtra("target", target);
        intent.putExtra("index", slidingTabLayout.getCurrentTab());
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
    }
}
