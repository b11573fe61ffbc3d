/*
 * Shows one tab of a school's hazard records as a paged, pull-to-refresh list. Each instance is
 * created with a tab position and a school id. The position picks the status filter sent to
 * /preventionRecord/findschoolPrevention, and tabs 2 and up also add a day chosen with
 * previous/next buttons or a date picker. setDate stores the day and starts a page-1 reload
 * through initNet, whose callback replaces or appends adapter data and tracks currentPage. Each
 * card can pass or report its record, open a completion screen, and show a nested grid of images
 * or a video cover that opens a preview, and a local broadcast lets other screens force a reload
 * back to today.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.YinHuanItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.FinishSchoolYinHuanActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.SchoolYinHuanActivity;
import cn.selvelio.education.ui.fragment.dialog.InputTextDialog;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class FragmentSchoolYinHuan extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Scoping the action with the class's simple name keeps it apart from refresh broadcasts named
     * after other classes.
     */
    private static final String ACTION_REFRESH_LIST = "refreshList_" + FragmentSchoolYinHuan.class.getSimpleName();

    /**
     * Static hook for other screens: the broadcast reaches localReceiver in every instance whose
     * view is currently registered, and each one resets to today and reloads page 1.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * position is the tab index read back in onCreate: 0 sends no status filter, 1 to 3 map to
     * statuses "2", "1" and "0", and 2 or more also enable the day selector. An empty schoolId
     * makes every load stop at once and show only the empty view.
     */
    public static FragmentSchoolYinHuan newInstance(int position, String schoolId) {
        FragmentSchoolYinHuan fragment = new FragmentSchoolYinHuan();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("id", schoolId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * currentPage is the last page that loaded with data; load-more asks for currentPage + 1, so
     * the counter only advances when a page brings rows.
     */
    private int position, currentPage = 1;

    private String schoolId;
    /**
     * Day used as the currentsDate filter on tabs 2 and up. It is null until the first setDate,
     * and it is the same object that the arrow buttons and the picker change in place.
     */
    private Calendar selectedCalendar;
    private TimePickerView pvTime;
    /**
     * When true, onVisible reloads with the stored day; setDate clears it.
     */
    private boolean needRefresh = false;
    private TextView selectMonth;
    /**
     * Set by the application callback in onCreate; while it stays 0 the save button is hidden.
     */
    private int userPosition = 0;

    private MyAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; without them position stays 0 and schoolId stays null.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            schoolId = getArguments().getString("id");
        }
        ((MyApplication) activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
            @Override
            public void onGetUserPosition(int position) {
                userPosition = position;
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_school_yin_huan;
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    @Override
    public void onFirstUserVisible() {
        setDate(Calendar.getInstance());
    }

    private void initNet(int page) {
        // Without a school id no request is sent: the spinner stops and the empty view is switched
        // on so the list shows its placeholder.
        if (TextUtils.isEmpty(schoolId)) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.isUseEmpty(true);
        } else {
            String url = Api.getApi("/preventionRecord/findschoolPrevention");
            Map<String, String> params = new HashMap<>();
            params.put("schoolId", schoolId);
            // Tab position to status filter: 1 sends "2", 2 sends "1", 3 sends "0"; tab 0 has no
            // case and sends no status at all.
            switch (position) {
                case 1:
                    params.put("status", "2");
                    break;
                case 2:
                    params.put("status", "1");
                    break;
                case 3:
                    params.put("status", "0");
                    break;
            }

            // Only dated tabs send a day, written in yyyy-MM-dd form; selectedCalendar has to be
            // set by setDate before this runs.
            if (position >= 2) {
                params.put("currentsDate", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM-dd"));
            }


            // Pages are 1-based, and page 1 is used for every fresh load.
            params.put("page", "" + page);
            NetworkTask.getInstance().OkHttpApi(url, params,
                    new FastJsonCallback(getActivity(), url, params) {
                        @Override
                        public void onError(String message) {
                            // On a network error the spinner stops and the empty view is allowed;
                            // only a load-more attempt is reported to the adapter as failed.
                            S.stopRefresh(swipeRefreshLayout);
                            BaseFragment.showToast(FragmentSchoolYinHuan.this.getActivity(), message);
                            adapter.isUseEmpty(true);
                            if (page > 1) {
                                adapter.loadMoreFail();
                            }


                        }

                        @Override
                        public void onResponse(HttpRes res) {
                            S.stopRefresh(swipeRefreshLayout);
                            adapter.isUseEmpty(true);
                            if (res.isSuccess()) {
                                // The response data is parsed as a JSON array of YinHuanItem.
                                List<YinHuanItem> list = JSON.parseArray(res.getData(), YinHuanItem.class);
                                // Page 1 replaces the whole list and resets currentPage;
                                // disableLoadMoreIfNotFullPage turns load-more off when the first
                                // page does not fill the screen.
                                if (page == 1) {
                                    adapter.setNewData(list);
                                    adapter.disableLoadMoreIfNotFullPage();
                                    currentPage = page;
                                } else {
                                    // A later page with rows is appended and becomes currentPage;
                                    // an empty page means the end, so loadMoreEnd stops further
                                    // requests.
                                    if (S.isNotEmpty(list)) {
                                        adapter.addData(list);
                                        currentPage = page;
                                        adapter.loadMoreComplete();
                                    } else {
                                        adapter.loadMoreEnd();
                                    }
                                }

                                //只需要更新一个数量
                                if (position == 0) {
                                    // Tab 0 reports its loaded row count in the first slot and tab
                                    // 1 in the second, passing -1 for the slot it leaves alone;
                                    // tabs 2 and 3 report nothing. The count covers all pages
                                    // loaded so far, so pages of 10 and 4 rows report 14.
                                    SchoolYinHuanActivity.updateCount(FragmentSchoolYinHuan.this.activity, adapter.getData().size(), -1, position);
                                } else if (position == 1) {
                                    SchoolYinHuanActivity.updateCount(FragmentSchoolYinHuan.this.activity, -1, adapter.getData().size(), position);
                                }

                            } else {
                                BaseFragment.showToast(FragmentSchoolYinHuan.this.getActivity(), res.getMessage());
                                // A server-side failure keeps the current rows; as in onError,
                                // only a load-more attempt is marked failed.
                                if (page > 1) {
                                    adapter.loadMoreFail();
                                }
                            }
                        }
                    });


        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads on return only when a refresh was flagged.
        if (needRefresh) {
            setDate(selectedCalendar);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Only tabs 2 and up get the day bar; lower tabs hide it and never set selectMonth, which
        // is why setDate checks it for null.
        if (position >= 2) {
            View dateLayout = view.findViewById(R.id.layout_date_change);
            dateLayout.setVisibility(View.VISIBLE);
            selectMonth = view.findViewById(R.id.tv_select_date);
            TextView lastMonth = view.findViewById(R.id.tv_last_day);
            TextView nextMonth = view.findViewById(R.id.tv_next_day);
            lastMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the shared calendar back one day in place and reloads. Calendar.add
                    // rolls across month and year borders, so the 1st of a month becomes the last
                    // day of the month before.
                    selectedCalendar.add(Calendar.DATE, -1);
                    setDate(selectedCalendar);
                }
            });
            nextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves forward one day, but a day later than now is not loaded: the field is
                    // replaced by a fresh Calendar for the current moment, with no reload and no
                    // label change.
                    selectedCalendar.add(Calendar.DATE, 1);
                    if (selectedCalendar.after(Calendar.getInstance())) {
                        selectedCalendar = Calendar.getInstance();
                    } else {
                        setDate(selectedCalendar);
                    }
                }
            });
            selectMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is built on the first tap, reused afterwards, and opened on the
                    // stored day.
                    if (pvTime == null) {
                        initTimePicker();
                    }
                    pvTime.setDate(selectedCalendar);
                    pvTime.show();
                }
            });
        } else {
            view.findViewById(R.id.layout_date_change).setVisibility(View.GONE);
        }


        // The adapter is created here, so initNet and its callbacks depend on initView having run
        // first.
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed raw-pixel gaps around each card: 35 on both sides and 20 above and below, so two
        // neighbouring cards sit 40 px apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = 35;
                outRect.right = 35;
                outRect.top = 20;
                outRect.bottom = 20;
            }
        });

        // Empty placeholder with this screen's message and its add button hidden. It starts
        // disabled so it does not show before the first response; every load result turns it back
        // on.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无隐患信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);
        // Load-more requests call onLoadMoreRequested on this fragment.
        adapter.setOnLoadMoreListener(this, recyclerView);

        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        // Paired with the unregister in onDestroyView. The registration happens when the view is
        // created, the removal when the view is destroyed.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }


    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // The picker's range runs from the fixed start set here to the moment the picker is built.
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();

        //时间选择器
        pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A confirmed pick overwrites the shared calendar in place and reloads; the range
                // end is fixed when the picker is built, which limits how late a pick can be.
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
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) activity.getWindow().getDecorView())
                .isDialog(false)// 弹出为Dialog 模式，false则为嵌套在继承Activity内，传true会在PickerView上面盖一层dialog
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
    }

    private void setDate(Calendar calendar) {
        // Stores the calendar itself, not a copy, so later in-place changes by the arrows or the
        // picker act on this same object.
        selectedCalendar = calendar;
        // Only dated tabs have the label; the other tabs still reload.
        if (selectMonth != null) {
            Date date = new Date(calendar.getTimeInMillis());
            selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        }
        needRefresh = false;
        // Clears the flag and hands S.startRefresh a task that reloads page 1 for the new day.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }


    /**
     * Listens for ACTION_REFRESH_LIST and restarts the tab on today's date, dropping any day the
     * user picked.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH_LIST.equals(action)) {
                onFirstUserVisible();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    public void setSchoolId(String schoolId) {
        // The new school is loaded at once only when a day has already been set; before that the
        // id is just stored for the first load.
        this.schoolId = schoolId;
        // Kept in the arguments too, so that an id set before onCreate is not lost there.
        getArguments().putString("id", schoolId);
        if (selectedCalendar != null) {
            setDate(selectedCalendar);
        }
    }

    /**
     * Binds one card per hazard record. Its click listeners are shared by all rows and find their
     * record through the view tag that convert sets on each bind.
     */
    protected class MyAdapter extends BaseQuickAdapter<YinHuanItem, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_school_yin_huan);
        }


        /**
         * Pass action: sets the record to status "0" with an empty report text. On success the
         * record's pass and report flags are zeroed so the redraw hides both buttons; the record
         * stays in this tab's list.
         */
        private View.OnClickListener tongGuoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YinHuanItem item = (YinHuanItem) v.getTag();
                String url = Api.getApi("/preventionRecord/updateStatus");
                Map<String, String> params = new HashMap<>();
                params.put("id", item.getId());
                params.put("status", "0");
                params.put("reportDescription", "");

                NetworkTask.getInstance().OkHttpApi(url, params,
                        new FastJsonCallback(activity, url, params) {
                            @Override
                            public void onError(String message) {
                                FragmentSchoolYinHuan.this.showToast(message);
                            }

                            @Override
                            public void onResponse(HttpRes res) {
                                if (res.isSuccess()) {
                                    FragmentSchoolYinHuan.this.showToast("已通过");
                                    item.setViewReport(0);
                                    item.setViewTransit(0);
                                    MyAdapter.this.notifyDataSetChanged();
                                } else {
                                    FragmentSchoolYinHuan.this.showToast(res.getMessage());
                                }
                            }
                        });
            }
        };
        /**
         * Report action: asks for a reason in a text dialog first, then sends it through
         * doShangBaoNet.
         */
        private View.OnClickListener shangBaoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YinHuanItem item = (YinHuanItem) v.getTag();
                InputTextDialog.OnOkClickListener listener = new InputTextDialog.OnOkClickListener() {
                    @Override
                    public void onOkClick(InputTextDialog inputDialog, String text) {
                        doShangBaoNet(item, text);
                    }
                };
                InputTextDialog dialog = new InputTextDialog();
                dialog.title("请输入上报原因").hint("上报原因")
                        .maxLines(5).inputType(InputType.TYPE_CLASS_TEXT).okClickListener(listener);
                dialog.show(getChildFragmentManager(), null);
            }
        };
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YinHuanItem item = (YinHuanItem) v.getTag();
            }
        };
        private View.OnClickListener saveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YinHuanItem item = (YinHuanItem) v.getTag();
                // Opens the completion screen for the record tagged on the button; convert only
                // wires this button on tabs 0 and 1.
                FinishSchoolYinHuanActivity.startActivity(activity, item);
            }
        };

        /**
         * Sends status "2" with the typed reason. Success hides both action buttons as the pass
         * action does; the reason is not stored on the item, so the report panel only shows it
         * after a later load.
         */
        private void doShangBaoNet(YinHuanItem item, String reason) {
            String url = Api.getApi("/preventionRecord/updateStatus");
            Map<String, String> params = new HashMap<>();
            params.put("id", item.getId());
            params.put("status", "2");
            params.put("reportDescription", reason);

            NetworkTask.getInstance().OkHttpApi(url, params,
                    new FastJsonCallback(activity, url, params) {
                        @Override
                        public void onError(String message) {
                            FragmentSchoolYinHuan.this.showToast(message);
                        }

                        @Override
                        public void onResponse(HttpRes res) {
                            if (res.isSuccess()) {
                                FragmentSchoolYinHuan.this.showToast("已上报");
                                item.setViewReport(0);
                                item.setViewTransit(0);
                                MyAdapter.this.notifyDataSetChanged();
                            } else {
                                FragmentSchoolYinHuan.this.showToast(res.getMessage());
                            }
                        }
                    });
        }

        @Override
        protected void convert(BaseViewHolder helper, YinHuanItem item) {
            helper.setText(R.id.number, item.getProjectNo());
            helper.setText(R.id.name, item.getProjectName());
            helper.setText(R.id.location, item.getPosition());

            helper.setText(R.id.level, item.getUrgency());
            // Badge colour comes from the first keyword that matches, tested in this order; text
            // matching none gets grey.
            if (item.getUrgency().contains("低")) {
                helper.setBackgroundColor(R.id.level, 0xff1dadff);
            } else if (item.getUrgency().contains("一般")) {
                helper.setBackgroundColor(R.id.level, 0xfff7cf13);
            } else if (item.getUrgency().contains("较大")) {
                helper.setBackgroundColor(R.id.level, 0xffff7e1f);
            } else if (item.getUrgency().contains("重大")) {
                helper.setBackgroundColor(R.id.level, 0xffff4b3d);
            } else {
                helper.setBackgroundColor(R.id.level, 0xff888888);
            }

            helper.setText(R.id.master, item.getReceiverName());
            helper.setText(R.id.desc, item.getDangerDescription());
            helper.setText(R.id.time, item.getCreateTime());

            helper.setText(R.id.descResponse, item.getSolveDescription());
            helper.setText(R.id.timeResponse, item.getSolveDateTime());

            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            // The hazard media grid is filled for every card; the response grid only on dated
            // tabs.
            initRecyclerView(helper, recyclerView, item, item.getDangerVideosUrlList(), item.getDangerImagesUrlList());
            // Dated tabs show the response section with its own media and never the save button.
            // Clearing the response grid's touch listener stops its touches from being passed on
            // to the card.
            if (position >= 2) {
                helper.setGone(R.id.save, false);
                helper.setGone(R.id.responseView, true);
                RecyclerView recyclerViewResponse = helper.getView(R.id.recyclerViewResponse);
                initRecyclerView(helper, recyclerViewResponse, item, item.getSolveVideosUrlList(), item.getSolveImagesUrlList());
                recyclerViewResponse.setOnTouchListener(null);
            } else {
                // On tabs 0 and 1 the save button shows only for a teacher whose userPosition is
                // 1; the row's record is tagged for saveClick.
                helper.setGone(R.id.save, MyApplication.isTeacher(activity) && userPosition == 1);
                helper.getView(R.id.save).setTag(item);
                helper.getView(R.id.save).setOnClickListener(saveClick);
                helper.setGone(R.id.responseView, false);
            }

            // The report panel appears only when the record carries report text.
            if (TextUtils.isEmpty(item.getReportDescription())) {
                helper.setGone(R.id.shangBaoView, false);
            } else {
                helper.setGone(R.id.shangBaoView, true);
                helper.setText(R.id.shangBaoDesc, item.getReportDescription());
            }

            // Each action button shows only when its flag is exactly 1; any other value, including
            // the 0 set after a successful action, hides it.
            helper.setGone(R.id.tongGuo, item.getViewTransit() == 1);
            helper.setGone(R.id.shangBao, item.getViewReport() == 1);

            helper.getView(R.id.tongGuo).setTag(item);
            helper.getView(R.id.tongGuo).setOnClickListener(tongGuoClick);
            helper.getView(R.id.shangBao).setTag(item);
            helper.getView(R.id.shangBao).setOnClickListener(shangBaoClick);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }

        /**
         * One decoration instance shared by every media grid, adding 16 dp (converted with the
         * activity's density) to the right of and below each cell.
         */
        private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = outRect.bottom = space;
            }
        };

        /**
         * Fills the media grid of one card. The adapter, decoration and touch forwarding are
         * attached only the first time a given RecyclerView is seen, so a recycled row reuses them
         * instead of stacking decorations.
         */
        private void initRecyclerView(BaseViewHolder helper, RecyclerView recyclerView, YinHuanItem yinHuanItem, List<String> videos, List<String> images) {
            ImageAdapter imageAdapter = (ImageAdapter) recyclerView.getAdapter();
            if (imageAdapter == null) {
                imageAdapter = new ImageAdapter();
                imageAdapter.bindToRecyclerView(recyclerView);
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 把触摸事件换算到父布局坐标后转交给 cardView
                        float x = event.getX(), y = event.getY();
                        // The offset turns grid-relative coordinates into parent coordinates: a
                        // touch at x 10 in a grid whose left edge is at 40 becomes 50.
                        x = x + recyclerView.getLeft();
                        y = y + recyclerView.getTop();
                        // The card's return value becomes this listener's, so when the card
                        // handles the touch the grid skips its own handling of it.
                        MotionEvent event1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                        View cardView = helper.getView(R.id.cardView);
                        return cardView.onTouchEvent(event1);
                    }
                });
            }
            // The record is kept on the grid's adapter so each cell's click can pass the project
            // name to the video preview.
            imageAdapter.yinHuanItem = yinHuanItem;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Nothing is filled when the grid has no layout manager; the cast expects a
            // GridLayoutManager.
            if (layoutManager != null) {
                MySpanSizeLookUp lookup;
                // The span lookup is installed once per grid and only its size is changed on each
                // bind.
                if (layoutManager.getSpanSizeLookup() instanceof MySpanSizeLookUp) {
                    lookup = (MySpanSizeLookUp) layoutManager.getSpanSizeLookup();
                } else {
                    lookup = new MySpanSizeLookUp();
                    layoutManager.setSpanSizeLookup(lookup);
                }

                // Visibility depends on images only: with no images the grid is hidden even when
                // videos exist.
                if (S.isNotEmpty(images)) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    return;
                }

                List<Image> imageList;
                // With a video, a single cell of span size 3 is shown with the first image as its
                // cover; otherwise every image gets its own one-span cell. For 2 videos and 4
                // images that is one cell; for no videos and 4 images, four cells.
                if (S.isNotEmpty(videos)) {
                    //有视频。显示1张
                    lookup.size = 3;
                    imageList = new ArrayList<>(1);
                    Image image = new Image();
                    image.type = 1;
                    image.urlVideo = videos.get(0);
                    if (S.isNotEmpty(images)) {
                        image.url = images.get(0);
                    }
                    imageList.add(image);
                } else {
                    //全部显示多张
                    lookup.size = 1;
                    imageList = new ArrayList<>(images.size());
                    for (int i = 0; i < images.size(); i++) {
                        Image image = new Image();
                        image.type = 0;
                        image.url = images.get(i);
                        imageList.add(image);
                    }
                }
                imageAdapter.setNewData(imageList);
            }
        }
    }

    /**
     * Returns the same span size for every cell; initRecyclerView sets it to 3 for a video cover
     * and 1 for images.
     */
    private static class MySpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {
        private int size;

        @Override
        public int getSpanSize(int position) {
            return size;
        }
    }

    /**
     * Media cells for one card. All cells share one click listener, which reads the record and the
     * Image from the two view tags set in convert.
     */
    private class ImageAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {
        /**
         * Set by initRecyclerView before each setNewData and tagged onto each cell so a click
         * knows its record.
         */
        private YinHuanItem yinHuanItem;

        public ImageAdapter() {
            super(R.layout.item_image_or_video);
        }

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YinHuanItem bean = (YinHuanItem) v.getTag(R.id.tag_001);
                Image image = (Image) v.getTag(R.id.tag_002);
                Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                // Type 1 opens the video preview with the cover url, the video url and the project
                // name; other cells open the image preview on just that one image. Both get the
                // cell's on-screen bounds.
                if (image.type == 1) {
                    MyGPreviewVideoActivity.startVideo(requireActivity(), bounds, image.url, image.urlVideo, bean.getProjectName(), 0L);
                } else {
                    MyGPreviewActivity.start(FragmentSchoolYinHuan.this, bounds, Collections.singletonList(image.url), 0);
                }
            }
        };

        /**
         * Placeholder and rounded corners of radius 5, built once per adapter and applied to every
         * cell.
         */
        private RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(context, 5));

        @Override
        protected void convert(BaseViewHolder helper, Image item) {
            ImageView iv = helper.getView(R.id.imageView);
            Glide.with(FragmentSchoolYinHuan.this).load(item.url).apply(imageOptions).into(iv);
            iv.setTag(R.id.tag_001, yinHuanItem);
            iv.setTag(R.id.tag_002, item);
            iv.setOnClickListener(imageClick);
            ((ConstraintLayout.LayoutParams) iv.getLayoutParams()).dimensionRatio = item.type == 1 ? "7:4" : "1:1";
            helper.setGone(R.id.play, item.type == 1);
        }
    }

    /**
     * One media cell: type 1 is a video with url as its cover and urlVideo as the video address,
     * type 0 a plain image in url.
     */
    private class Image {
        public int type;
        public String url;
        public String urlVideo;
    }
}
