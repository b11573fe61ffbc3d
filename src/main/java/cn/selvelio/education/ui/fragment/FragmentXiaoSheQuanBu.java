/*
 * Shows school-building safety data for one chosen building and one chosen day, as a list of
 * floors in which each floor holds a grid of rooms coloured by status. When the fragment is first
 * visible, the building list loads without a popup and its first entry becomes the selection.
 * onBuildingChanged then hands off to setDate, which starts the refresh that ends in initNet.
 * buildingItem and selectedCalendar are shared state read by initNet and by the room click, so
 * both a building change and a picked date pass through setDate before the floors are requested
 * again. The building popup and the date picker are built on first use and then reused.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.FloorItem;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.RoomItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.RoomInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXiaoSheQuanBu extends FragmentRefreshRecycler {

    private MyAdapter adapter;
    /**
     * Cached buildings. When this holds entries, the building button opens the popup straight away
     * instead of fetching the list again.
     */
    private List<NameId> buildingList;
    /**
     * The selected building. It stays null until a building list with at least one entry arrives,
     * and initNet refuses to query while it is null.
     */
    private NameId buildingItem;
    private TextView dateTv;

    public static FragmentXiaoSheQuanBu newInstance() {
        return new FragmentXiaoSheQuanBu();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // The empty view is attached now but switched off until a floor request returns, so the
        // no-information message does not flash before the first load. Both callbacks in initNet
        // switch it on.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = emptyView.findViewById(R.id.textView);
        TextView emptyAdd = emptyView.findViewById(R.id.add);
        emptyText.setText("暂无校舍安全信息哦");
        emptyAdd.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);

        dateTv = view.findViewById(R.id.dateTv);
        // The day defaults to today. The label uses dots, while requests format the same day with
        // dashes.
        selectedCalendar = Calendar.getInstance();
        dateTv.setText(S.getTimeString(selectedCalendar.getTime(), "yyyy.MM.dd"));

        view.findViewById(R.id.dateView).setOnClickListener(v -> {
            // The picker is built on the first tap only, and it is reset to the current selection
            // every time it opens.
            if (pvTime == null) {
                initTimePicker();
            }
            pvTime.setDate(selectedCalendar);
            pvTime.show();
        });

        view.findViewById(R.id.buildingView).setOnClickListener(v -> {
            if (S.isNotEmpty(buildingList)) {
                showBuilding();
            } else {
                getBuildingList(true);
            }
        });

    }

    /**
     * showPopup tells the two callers apart. A building tap shows a loading dialog, then opens the
     * popup and leaves the selection alone. The first-visible load shows no dialog, picks the
     * first building and goes on to fetch its floors. An error or an unsuccessful response leaves
     * buildingList and buildingItem as they were.
     */
    private void getBuildingList(boolean showPopup) {
        if (showPopup)
            showLoading(activity);
        String url = Api.getApi("/campusFloorManageApp/findCreatorIdAllCampusFloorManage");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {
            @Override
            public void onError(String errorText) {
                closeLoading();
                showToast(errorText);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    buildingList = JSON.parseArray(res.getData(), NameId.class);
                    if (showPopup && S.isNotEmpty(buildingList)) {
                        showBuilding();
                    }
                    if (!showPopup) {
                        // An empty list sets buildingItem to null, so onBuildingChanged returns
                        // early and no floor request starts.
                        buildingItem = S.isNotEmpty(buildingList) ? buildingList.get(0) : null;
                        onBuildingChanged();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Runs after the selection changes. It updates the building label and calls setDate with the
     * day already chosen, so the floors reload through the same path as a date pick.
     */
    private void onBuildingChanged() {
        if (buildingItem == null) {
            return;
        }
        S.setText(this, R.id.buildingTv, buildingItem.getName());
        setDate(selectedCalendar);
    }

    private EasyPopup popupBuilding;

    /**
     * The popup and its adapter are created on the first call only, and buildingList is handed to
     * that adapter at that moment. Later calls just show the same window again at the bottom of
     * the screen.
     */
    private void showBuilding() {
        if (popupBuilding == null) {
            popupBuilding = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    //允许背景变暗
                    .setBackgroundDimEnable(true)
                    //变暗的透明度(0-1)，0为完全透明
                    .setDimValue(0.5f)
                    //变暗的背景颜色
                    .setDimColor(Color.BLACK)
                    //指定任意 ViewGroup背景变暗
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            RecyclerView recyclerView = (RecyclerView) popupBuilding.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                @Override
                protected void convert(BaseViewHolder holder, NameId item) {
                    holder.setText(R.id.textView, item.getName());
                    // The row's NameId travels in the view tag, so one listener serves every row.
                    holder.getView(R.id.textView).setTag(item);
                    holder.getView(R.id.textView).setOnClickListener(itemClick);
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the popup, then adopts the tapped building. onBuildingChanged
                        // then reloads the floors for the day already selected.
                        popupBuilding.dismiss();
                        buildingItem = (NameId) v.getTag();
                        onBuildingChanged();
                    }
                };
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(buildingList);

            popupBuilding.findViewById(R.id.cancel).setOnClickListener(v -> popupBuilding.dismiss());
        }

        popupBuilding.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private TimePickerView pvTime;
    /**
     * The selected day. setDate replaces it with a new Calendar rather than changing it in place,
     * and initNet and roomClick read it to format the request date.
     */
    private Calendar selectedCalendar;

    /**
     * Builds a picker with only year, month and day columns. Its range runs from startDate to
     * endDate, and endDate is the current time when the picker is first built, so later days
     * cannot be chosen. A pick becomes a new Calendar and goes to setDate.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间的label文字，false则每项item全部都带有label
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(0xFFFFFFFF)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) activity.getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Stores the day and updates its label even when no building is selected. Only when a building
     * is set does it show the refresh spinner and run initNet.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        dateTv.setText(S.getTimeString(selectedCalendar.getTime(), "yyyy.MM.dd"));

        if (buildingItem == null) {
            return;
        } else {

            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    initNet();
                }
            });

        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Loads the buildings without a popup. This leads through onBuildingChanged and setDate to
        // the first floor request.
        getBuildingList(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the query for the current building and day.
        initNet();
    }

    /**
     * Requests the floors for pid (the building id) and strDate (the day as yyyy-MM-dd) and
     * replaces the list. Without a building it stops the spinner and shows a toast instead.
     */
    private void initNet() {
        if (buildingItem == null) {
            showToast("无宿舍楼，暂不能查看");
            S.stopRefresh(swipeRefreshLayout);
            return;
        }
        String url = Api.getApi("/campusSchoolFloorSetApp/findAllSchoolFloorSet");
        Map<String, String> params = new HashMap<>();
        params.put("pid", buildingItem == null ? "" : buildingItem.getId());
        params.put("strDate", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorText) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorText);
                adapter.isUseEmpty(true);
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                // From here on, an empty result shows the empty message. An unsuccessful response
                // only shows a toast and keeps the floors already shown.
                adapter.isUseEmpty(true);

                if (res.isSuccess()) {

                    List<FloorItem> floorList = JSON.parseArray(res.getData(), FloorItem.class);
                    adapter.setNewData(floorList);

                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_xiao_she_quan_bu;
    }

    /**
     * Binds one floor row. Each row holds its own nested RecyclerView of rooms.
     */
    private class MyAdapter extends BaseQuickAdapter<FloorItem, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_xiao_she_quan_bu);
        }

        @Override
        protected void convert(BaseViewHolder holder, FloorItem item) {
            holder.setText(R.id.number, item.getFloorName());

            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            RoomAdapter adapter;
            // A recycled row already has its RoomAdapter and decoration, so only a new row gets
            // them. Offsets from several decorations add up, so adding the decoration on every
            // bind would turn the 15 gap into 30 after a second bind.
            if (recyclerView.getAdapter() == null) {
                recyclerView.addItemDecoration(decor);
                recyclerView.setHasFixedSize(true);
                adapter = new RoomAdapter();
                adapter.bindToRecyclerView(recyclerView);
            } else {
                adapter = (RoomAdapter) recyclerView.getAdapter();
            }
            // Swapping the data on the reused adapter is enough to show this floor's rooms.
            adapter.setNewData(item.getRoomList());
        }

        /**
         * One decoration instance is shared by every room list. It leaves 15 px to the right of
         * and below each room.
         */
        private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = 15;
                outRect.right = 15;
            }
        };

        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");
    }

    private class RoomAdapter extends BaseQuickAdapter<RoomItem, BaseViewHolder> {
        public RoomAdapter() {
            super(R.layout.item_xiao_she_quan_bu_room);
        }

        @Override
        protected void convert(BaseViewHolder holder, RoomItem item) {
            holder.setText(R.id.room, item.getRoomName());
            // Status 1 gets the green background, and any other value gets the orange one.
            if (item.getStatus() == 1) {
                holder.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_bg_00d885);
            } else {
                holder.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_bg_fe7533);
            }
            // The RoomItem goes in the tag so the fragment-wide roomClick listener can read it.
            holder.getView(R.id.item_main).setTag(item);
            holder.getView(R.id.item_main).setOnClickListener(roomClick);
        }
    }

    private View.OnClickListener roomClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the room details screen from the current selection. It passes the building
            // name, the room id turned into a string, the selected day as yyyy-MM-dd, and a title
            // made of the building name, the room name and the room suffix.
            RoomItem item = (RoomItem) v.getTag();

            String buildingName = buildingItem == null ? "" : buildingItem.getName();
            String roomId = item.getRoomId() + "";
            String date = S.getTimeString(selectedCalendar.getTime(), "yyyy-MM-dd");

            String title = buildingItem.getName() + item.getRoomName() + "室";
            RoomInfoActivity.startActivity(activity, buildingName, roomId, date, title);
        }
    };

}
