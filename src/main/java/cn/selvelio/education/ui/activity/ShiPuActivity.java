/*
 * Shows one day's menu for a chosen canteen and lets editors add or remove dishes for future days.
 * The canteen list is fetched first, and the chosen canteen's code becomes the id later read back
 * from the actionText view's tag. The date lives in the shared selectedCalendar. Any change of
 * canteen, date, a deletion or an "added" broadcast ends in iniNet(1). That request fills
 * MyAdapter with meal sections, and each section binds its own FoodAdapter of dishes. Edit
 * controls appear only for dates after today's midnight when the user is both teacher and owner.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.ShiPuCaiPin;
import cn.selvelio.education.bean.ShiPuItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields shared by the outer adapter, the nested dish adapters and the
 * network callbacks, so they all read the same date, canteen and permission flags.
 */
public class ShiPuActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Records the last page that loaded successfully; it is only advanced inside the response
     * callback.
     */
    private int currentPage = 1;
    private TextView selectMonth;
    private TimePickerView pvTime;
    /**
     * The same Calendar instance is changed in place by the previous/next-day buttons and the
     * picker, then handed back to setDate, so every reader sees the current date.
     */
    private Calendar selectedCalendar;
    /**
     * Midnight of the day the screen was created; edit controls compare against it with before().
     * Any time later on the current day already counts as after it, so the current day stays
     * editable.
     */
    private Calendar today;
    private boolean canEdit = true;
    private List<NameId> stList;
    private EasyPopup popupShiTang;
    /**
     * Filled in asynchronously from getUserPosition; rows bound before that callback runs see
     * false and hide their edit controls.
     */
    private boolean isOwner = false;
    private boolean isTeacher = false;
    /**
     * Local broadcast action sent by notifyCaiPinAdded and registered in initIntentFilter, so
     * another screen can make this one reload after a dish is added.
     */
    private static final String ACTION_CAI_PIN_ADDED = "action_cai_pin_added";

    /**
     * The optional "stId" extra names the canteen code to preselect once the canteen list arrives;
     * if no match is found, the first canteen is used.
     */
    public static void startActivity(Context context, String stId) {
        Intent intent = new Intent(context, ShiPuActivity.class);
        intent.putExtra("stId", stId);
        context.startActivity(intent);
    }

    /**
     * Sends the context through LocalBroadcastManager, so only receivers inside this app process
     * get it.
     */
    public static void notifyCaiPinAdded(Context context, ShiPuContext shiPuContext) {
        Intent intent = new Intent(ACTION_CAI_PIN_ADDED);
        intent.putExtra("context", shiPuContext);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_CAI_PIN_ADDED);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_CAI_PIN_ADDED.equals(intent.getAction())) {
            ShiPuContext shiPuContext = (ShiPuContext) intent.getSerializableExtra("context");
            setDate(selectedCalendar);
        }
    }

    /**
     * Runs before the layout is set, so today and isTeacher are ready before any row binds, while
     * isOwner waits for its callback.
     */
    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        // Hour, minute, second and millisecond are zeroed so that today.before(x) is true for any
        // moment on the current day. For example, a selected time of 09:30 today is after
        // 00:00:00.000 today, while yesterday at 09:30 is not.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        isTeacher = MyApplication.isTeacher(activity);
        ((MyApplication) getApplication()).getUserPosition(activity, new MyApplication.UserPositionCallback() {
            @Override
            public void onGetUserPosition(int code) {
                // Only position code 1 grants owner rights; any other code leaves editing hidden.
                isOwner = code == 1;
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pu;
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
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        selectMonth = (TextView) findViewById(R.id.tv_select_date);
        TextView lastDay = (TextView) findViewById(R.id.tv_last_day);
        TextView nextDay = (TextView) findViewById(R.id.tv_next_day);
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shared calendar by one day in place and re-runs setDate so the label
                // and list follow.
                selectedCalendar.add(Calendar.DATE, -1);
                setDate(selectedCalendar);
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCalendar.add(Calendar.DATE, 1);
                setDate(selectedCalendar);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily on the first tap and then reused; each time it opens,
                // it is positioned at the current selection.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the first page for the current canteen and date.
                iniNet(1);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // A spacing of 10dp is computed once when the decoration is created.
            private int space = S.dp2px(activity, 10f);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Fills the list background with light grey; together with the 10dp bottom offset,
                // this shows grey gaps between meal sections.
                c.drawColor(0xffeeeeee);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
            }
        });
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = emptyView.findViewById(R.id.textView);
        TextView emptyAdd = emptyView.findViewById(R.id.add);
        emptyText.setText("暂无食谱信息哦");
        emptyAdd.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Hides the empty view until the first response or error arrives, so no "no menu" message
        // flashes before data loads.
        adapter.isUseEmpty(false);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the canteen list is already loaded, the chooser opens at once; otherwise it
                // is fetched with show=true, and the chooser opens when the response arrives.
                if (S.isNotEmpty(stList)) {
                    showShiTang();
                } else {
                    getAllShiTang(true);
                }
            }
        });
    }

    /**
     * The popup and its adapter are created once and cached; the adapter receives stList at
     * creation time, so the entries shown are those present on the first opening.
     */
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
            RecyclerView recyclerView = popupShiTang.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before switching canteen; setShiTang then stores the canteen
                        // and starts a reload.
                        popupShiTang.dismiss();
                        NameId item = (NameId) v.getTag();
                        setShiTang(item);
                    }
                };

                @Override
                protected void convert(BaseViewHolder holder, NameId item) {
                    holder.setText(R.id.textView, item.getName());
                    holder.getView(R.id.textView).setTag(item);
                    holder.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(stList);
            popupShiTang.findViewById(R.id.cancel).setOnClickListener(v -> popupShiTang.dismiss());
        }
        // Shown anchored to the bottom of the decor view, matching its bottom slide animation and
        // full width.
        popupShiTang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 可选食堂列表
     */
    private void getAllShiTang(boolean show) {
        // Only the user-triggered path shows a loading indicator; the silent first load from
        // loadDatas does not.
        if (show) {
            showLoading();
        }
        String url = Api.getApi("/foodCanteenApp/findUserfoodCanteen");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    stList = JSON.parseArray(res.getData(), NameId.class);
                    if (S.isNotEmpty(stList)) {
                        // With show=true the list is being fetched because the user tapped the
                        // chooser, so it is opened instead of changing the current canteen.
                        if (show) {
                            showShiTang();
                        } else {
                            NameId selectSt = null;
                            // Matches the launch extra against each canteen's code. For example,
                            // with canteens A and B and stId equal to B's code, B is chosen; with
                            // a missing or unknown stId, A, the first entry, is chosen.
                            String stId = getIntent().getStringExtra("stId");
                            if (S.isNotEmpty(stId)) {
                                for (NameId item : stList) {
                                    if (stId.equals(item.getCode())) {
                                        selectSt = item;
                                        break;
                                    }
                                }
                            }
                            if (selectSt != null) {
                                setShiTang(selectSt);
                            } else {
                                setShiTang(stList.get(0));
                            }
                        }
                    } else {
                        // An empty list leaves no canteen selected, so iniNet keeps returning
                        // early.
                        showToast("暂无可选食堂");
                    }
                } else {
                    showToast(res.getMessage());
                }

            }
        });
    }

    private void setShiTang(NameId shiTang) {
        // The canteen code is passed along with the name; iniNet and addClick later read
        // actionText's tag as the canteen id.
        S.setText(this, R.id.actionText, shiTang.getName(), shiTang.getCode());
        notifyTargetChanged(shiTang.getCode());
    }

    /**
     * 切换食堂后刷新
     */
    private void notifyTargetChanged(String stId) {
        // The stId parameter is not read here; the reload takes the canteen from actionText's tag.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so (2000, 0, 1) is January 1 and (2200, 11, 31) below is
        // December 31; together they bound the picker's range.
        startDate.set(2000, 0, 1, 0, 0);

        Calendar endDate = Calendar.getInstance();
        endDate.set(2200, 11, 31, 0, 0);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Writes the picked date into the existing shared calendar instead of replacing
                // it, so references held elsewhere stay in step.
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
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
        setDate(Calendar.getInstance());
    }

    /**
     * The label is updated at once, then a Runnable that calls iniNet(1) is passed to
     * S.startRefresh for the reload.
     */
    private void setDate(Calendar selectedCalandar) {
        this.selectedCalendar = selectedCalandar;
        Date date = new Date(selectedCalandar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    private void iniNet(int page) {
        // Both a chosen canteen and a date are needed to query the menu; without them, the refresh
        // state is stopped and no request is sent.
        if (findViewById(R.id.actionText).getTag() == null || selectedCalendar == null) {
            S.stopRefresh(swipeRefreshLayout);
            return;
        }
        String url = Api.getApi("/foodRecipeRecordApp/findAllRecipeRecord");
        Map<String, Object> params = new HashMap<>();
        params.put("canteenId", (String) findViewById(R.id.actionText).getTag());
        // The label shows dates as yyyy.MM.dd, but the server receives yyyy-MM-dd.
        params.put("currentsDate", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            /**
             * 无网络或网络错误调用
             */
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // After the first answer, success or failure, an empty list shows the "no menu"
                // view.
                adapter.isUseEmpty(true);
                // The page argument is captured by the callback, so the load-more state is only
                // touched for requests beyond page 1.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            /**
             * 请求网络后调用
             */
            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ShiPuItem> list = JSON.parseArray(res.getData(), ShiPuItem.class);
                    // Page 1 replaces the whole list and turns off load-more when the results do
                    // not fill the screen; later pages append, or mark the end when they come back
                    // empty.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Each row is one meal section whose dishes appear in a nested horizontal or grid
     * RecyclerView; the section's add button opens the dish search for that section.
     */
    private class MyAdapter extends BaseQuickAdapter<ShiPuItem, BaseViewHolder> {

        /**
         * Rounded-corner placeholder options with a radius of 5 are built once per adapter
         * instance.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the image URL from the view's tag under the key tag_001 and previews it
                // alone, starting from the view's on-screen bounds.
                String url = (String) v.getTag(R.id.tag_001);
                Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                List<String> urlList = Collections.singletonList(url);
                MyGPreviewActivity.start(activity, bounds, urlList, 0);
            }
        };

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuanCaiLiaoActivity.startActivity(activity);
            }
        };

        private View.OnClickListener addClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShiPuItem item = (ShiPuItem) v.getTag();
                // Packs the current date, canteen id and this section's code as the type; the
                // search screen can then send it back through notifyCaiPinAdded.
                ShiPuContext context = new ShiPuContext();
                context.selectedCalendar = selectedCalendar;
                context.stId = (String) findViewById(R.id.actionText).getTag();
                context.type = item.getCode();
                SearchCaiPinActivity.startActivity(activity, context);
            }
        };

        public MyAdapter() {
            super(R.layout.item_shi_pu_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, ShiPuItem item) {
            holder.setText(R.id.title, item.getName());
            holder.getView(R.id.title).setOnClickListener(infoClick);
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            FoodAdapter innerAdapter = null;
            // Recycled row views keep their nested adapter, so the decoration and adapter are
            // added only the first time. Adding them on every bind would stack spacing
            // decorations.
            if (recyclerView.getAdapter() == null) {
                recyclerView.addItemDecoration(decor);
                innerAdapter = new FoodAdapter();
                innerAdapter.bindToRecyclerView(recyclerView);
            } else {
                innerAdapter = (FoodAdapter) recyclerView.getAdapter();
            }
            innerAdapter.setNewData(item.getAreaList());
            // The add button shows only when the selected date is after today's midnight and the
            // user is both owner and teacher.
            holder.setVisible(R.id.actionView, today.before(selectedCalendar) && isOwner && isTeacher);
            holder.getView(R.id.actionView).setTag(item);
            holder.getView(R.id.actionView).setOnClickListener(addClick);
        }
    }

    /**
     * One decoration instance is shared by every nested dish list; it works out 16dp on first use
     * from the parent's context and then caches it.
     */
    RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        private int space = 0;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (space == 0) {
                space = S.dp2px(parent.getContext(), 16f);
            }
            // Adds 16dp to the right and bottom of every dish cell, and nothing to the top or
            // left.
            outRect.right = outRect.bottom = space;
        }
    };

    /**
     * Binds the dishes of one meal section; deleting goes through a confirmation dialog, and
     * tapping a card previews its photo.
     */
    private class FoodAdapter extends BaseQuickAdapter<ShiPuCaiPin, BaseViewHolder> {

        private View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShiPuCaiPin item = (ShiPuCaiPin) v.getTag();
                // Deletion is keyed by the dish's food id; the dialog asks for confirmation before
                // any request is sent.
                doDelete(item.getFoodId());
            }
        };

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's tag holds the dish image URL set in convert; the preview opens only
                // when S.isNotEmpty accepts it.
                String url = (String) v.getTag();
                if (S.isNotEmpty(url)) {
                    Rect bounds = new Rect();
                    v.getGlobalVisibleRect(bounds);
                    List<String> urlList = Collections.singletonList(url);
                    MyGPreviewActivity.start(ShiPuActivity.this, bounds, urlList, 0);
                }
            }
        };

        public FoodAdapter() {
            super(R.layout.item_shi_pu_list_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, ShiPuCaiPin item) {
            ImageView imageView = holder.getView(R.id.imageView);
            Glide.with(ShiPuActivity.this)
                    .load(item.getFoodImageUrl())
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .priority(Priority.IMMEDIATE)
                    .into(imageView);
            holder.setText(R.id.name, item.getFoodName());
            holder.setText(R.id.price, S.getPriceString(item.getFoodMoney()));
            // Uses the same rule as the section's add button, so delete and add controls appear
            // and disappear together.
            holder.setVisible(R.id.delete, today.before(selectedCalendar) && isOwner && isTeacher);
            holder.getView(R.id.delete).setTag(item);
            holder.getView(R.id.delete).setOnClickListener(deleteClick);
            holder.getView(R.id.cardView).setTag(item.getFoodImageUrl());
            holder.getView(R.id.cardView).setOnClickListener(imageClick);
        }

    }

    private void doDelete(String id) {
        BasicDialog basicDialog = new BasicDialog(this);
        basicDialog.setCancelable(true);
        basicDialog.setEanbleBackKey(true);
        basicDialog.setMsg("删除后不可恢复，确定要删除吗");
        basicDialog.setCancelText("取消");
        basicDialog.setOkText("删除");
        basicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog d) {
                // Only the button reported as 1 sends the delete request; any other choice, cancel
                // or back simply closes the dialog.
                if (which == 1) {
                    doDeleteNet(id);
                }
            }
        });
        basicDialog.show();
    }

    private void doDeleteNet(String id) {
        showLoading();
        String url = Api.getApi("/foodRecipeRecordApp/deleteRecipeRecord");
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("已删除");
                    // After a successful delete, the current date is reloaded so the list matches
                    // the server, rather than removing the item locally.
                    setDate(selectedCalendar);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Serializable so it can travel as an Intent extra, both to the search screen and back inside
     * the "added" broadcast.
     */
    public static class ShiPuContext implements Serializable {
        private static final long serialVersionUID = 5118689337729855039L;

        public Calendar selectedCalendar;
        public String stId;
        /**
         * Holds the meal section's code taken from ShiPuItem.getCode().
         */
        public int type;
    }
}
