/*
 * Shows a month-filtered, paged list of reward-received bill entries next to the user's total
 * rewards. init wires the list adapter, its empty view, load-more and a month picker. loadDatas
 * seeds the current month through setDate, which stores it in selectedCalendar, shows it and
 * requests page 1; later pages come from the load-more listener at currentPage + 1. Every list
 * request reads selectedCalendar, so setDate must run before any paging. onResume separately
 * fetches the financial summary, decrypts it and shows the reward total.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.UserMoneyInfo;
import cn.selvelio.education.bean.ZhangDanItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuoShangActivity extends BaseActivity {
    /**
     * Display form of the selected month ("yyyy.MM") shown in dateTv; the request builds its own
     * "yyyy-MM" form from selectedCalendar instead.
     */
    private String dateString;
    /**
     * Month currently filtered; it sets both the picker's starting position and the
     * transactionTime request parameter, and stays null until setDate first runs.
     */
    private Calendar selectedCalendar;

    /**
     * Built lazily on the first tap of the date view and reused afterwards.
     */
    private TimePickerView pvTime;

    private MyAdapter adapter;

    /**
     * Last page that loaded successfully; it only advances on success, so a failed load-more
     * retries the same page number.
     */
    private int currentPage;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HuoShangActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_huo_shang;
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
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("累计获赏");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        // Reuses the order-list empty layout with a custom message and its add button hidden.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无获赏信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until a response or error arrives, so the "no rewards" message
        // does not flash before the first load; both callbacks turn it back on.
        adapter.isUseEmpty(false);
        // Asks for the page after the last successful one, e.g. currentPage 2 requests page 3.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);

        findViewById(R.id.date_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap builds the picker; every tap repositions it to
                // selectedCalendar so it opens on the month being shown.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });
    }

    /**
     * Builds a year-and-month-only picker (only the first two type flags are true) ranging from a
     * fixed start up to the present moment, so future months cannot be chosen; a selection goes
     * through setDate and reloads page 1.
     */
    private void initTimePicker() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(2000, 0, 1, 0, 0);
        Calendar endCal = Calendar.getInstance();

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startCal, endCal)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Starts on the current month, which also triggers the first page request.
        setDate(Calendar.getInstance());
    }

    /**
     * Stores the month, updates the label and restarts the list from page 1, so changing month
     * discards earlier pages.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        dateString = S.getTimeString(calendar.getTime(), "yyyy.MM");

        S.setText(this, R.id.dateTv, dateString);
        initNet(1);
    }

    /**
     * Requests one page of reward entries for the selected month. Page 1 replaces the list, resets
     * currentPage to 1 and turns load-more off when the rows do not fill the screen; later pages
     * append and advance currentPage, or end load-more when the page comes back empty. Errors on
     * later pages mark load-more as failed so its footer can retry.
     */
    private void initNet(final int page) {
        final String api = Api.getApi("/treasuryBillForm/findYearBillForm");//分页查询财务单表
        Map<String, String> map = new HashMap<>();
        map.put("orderType", "CIRCLE_GETREWARD");
        // Same month as dateString but dash-separated, as the server filter expects.
        map.put("transactionTime", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        map.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ZhangDanItem> datas = JSON.parseArray(res.getData(), ZhangDanItem.class);
                    // A first page replaces the data even when it is empty, which lets the empty
                    // view show.
                    if (page == 1) {
                        adapter.setNewData(datas);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page means the server has no more rows, so load-more
                        // stops for this month.
                        if (S.isNotEmpty(datas)) {
                            adapter.addData(datas);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    // Only load-more requests have a footer to fail; a failed first page just
                    // shows the toast.
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The summary is refetched on every return to the foreground, independent of the list
        // paging.
        initNet();
    }

    /**
     * No-argument overload: fetches the financial summary, whose data is DES3-encrypted, decodes
     * it and parses a UserMoneyInfo. A decode or parse failure is printed and leaves the total
     * label unchanged.
     */
    private void initNet() {
        String api = Api.getApi("/treasurySummary/findOneTreasurySummary");
        HashMap<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {

                    UserMoneyInfo userMoneyInfo = null;
                    try {
                        userMoneyInfo = JSON.parseObject(DES3.decode("YOUR_DES3_KEY", res.getData()), UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMoneyInfo != null) {
                        S.setText(HuoShangActivity.this, R.id.zzcTv, S.getPriceString(userMoneyInfo.getGetRewardTotal()));
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Binds each ZhangDanItem row: a payment icon or avatar, title, optional description, time and
     * formatted amount.
     */
    private class MyAdapter extends BaseQuickAdapter<ZhangDanItem, BaseViewHolder> {

        /**
         * One shared circle-crop option for all avatar loads.
         */
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_huo_shang_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, ZhangDanItem item) {
            ImageView imageView = holder.getView(R.id.headIv);
            // Clears any pending Glide request on this recycled view first, so a late avatar load
            // cannot overwrite the payment icon set below.
            Glide.with(HuoShangActivity.this).clear(imageView);
            // Known payment types get a fixed icon; any other value, including null, falls through
            // to loading the avatar.
            if ("AliPay".equals(item.getPaymentType())) {
                imageView.setImageResource(R.mipmap.ic_zfb);
            } else if ("WeiXin".equals(item.getPaymentType())) {
                imageView.setImageResource(R.mipmap.ic_wx);
            } else if ("SMALLVAULT".equals(item.getPaymentType())) {
                imageView.setImageResource(R.mipmap.ic_xjk_pay);
            } else if ("ApplePay".equals(item.getPaymentType())) {
                imageView.setImageResource(R.mipmap.ic_ios_pay);
            } else {
                Glide.with(HuoShangActivity.this).load(item.getLoginAvatar()).apply(requestOptions).into(imageView);
            }
            holder.setText(R.id.name, item.getTitle());
            // In this adapter library setGone(id, true) makes the view visible, so the description
            // is shown only when it has content.
            if (S.isNotEmpty(item.getContent())) {
                holder.setGone(R.id.desc, true);
                holder.setText(R.id.desc, item.getContent());
            } else {
                holder.setGone(R.id.desc, false);
            }
            holder.setText(R.id.time, item.getStrDate());
            holder.setText(R.id.money, S.getPriceString(item.getMoney()));
        }
    }
}
