/*
 * Shows the server's list of TravelPathSheBei records as cards, with pull-to-refresh, an add
 * action that opens EditTravelPathSheBeiActivity, and a delete button and address row on each
 * card. onResume and the swipe gesture both call iniNet(1). iniNet parses the response with
 * fastjson and hands the list to the adapter. A delete goes from doDelete's confirm dialog to
 * doDeleteNet and then reloads page 1. The swipeRefreshLayout and adapter fields are assigned in
 * init and used by every network callback, so init must have run before any request is made.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.TravelPathSheBei;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelPathSheBeiActivity extends BaseActivity {

    /**
     * Assigned in init; each network callback stops its indicator, and onResume and a successful
     * delete restart it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;

    /**
     * Opens the screen with no extras; the list comes from the server, not from the intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TravelPathSheBeiActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs before the layout is set. fitsSystemWindows(false) with a transparent status bar lets
     * content draw under the status bar, which is why init pushes the refresh spinner down by the
     * status bar height.
     */
    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#EEEEEE"));
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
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

        ((TextView) findViewById(R.id.titleTv)).setText("设备信息");

        ImageView actionIcon = findViewById(R.id.actionIcon);
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.ic_menu_add);
        ((TextView) findViewById(R.id.actionText)).setText("添加");
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTravelPathSheBeiActivity.startActivity(activity);
            }
        });


        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The spinner starts below the status bar and the title bar instead of under them. For
        // example, a start offset of -40 px, a 72 px status bar and a 132 px title give 164, with
        // the end at 344.
        int offset = (int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height));
        offset = (int) (offset + getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, offset, offset + 180);
        // A manual pull always reloads the first page, which replaces the whole list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        // The adapter is bound to the RecyclerView first, so the header and empty views added
        // below attach to that list.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Inflated with a null parent and added as the first row, above every record.
        View headView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(headView);
        // Adds a 35 px inset on the left, right and bottom of every child, the header included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = 35;
                outRect.right = 35;
                outRect.bottom = 35;
            }
        });

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView message = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        message.setText("暂无设备信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until a response or error arrives, so it does not show
        // during the first load. Both callbacks turn it on.
        adapter.isUseEmpty(false);
    }

    /**
     * Reloads page 1 every time the screen comes back, so a record added in
     * EditTravelPathSheBeiActivity shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    /**
     * The last page loaded without error. It is only written after data is applied, and an empty
     * later page leaves it unchanged.
     */
    private int currentPage = 1;

    /**
     * page 1 replaces the adapter data; a higher page appends to it. The request itself carries no
     * parameters.
     */
    private void iniNet(final int page) {
        final String api = Api.getApi("/schStudentCardInfo/findByStudentCardInfoList");
        Map<String, Object> maps = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, maps, new FastJsonCallback(activity, api, maps) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                // The empty view is enabled even on error, so a failed first load shows the empty
                // message instead of a blank list.
                adapter.isUseEmpty(true);
                // Load-more state only matters for pages after the first; page 1 is reported
                // through the refresh spinner alone.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<TravelPathSheBei> list = JSON.parseArray(response.getData(), TravelPathSheBei.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns load-more off when the first page is too short to fill the screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page marks the end of the data rather than a failure.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Shows a cancellable confirm dialog. Only the button reported as which == 1 leads to the
     * network delete, so any other button or dismissal changes nothing.
     */
    private void doDelete(final String id, final String studentId) {
        BasicDialog dialog = new BasicDialog(TravelPathSheBeiActivity.this);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("删除后将无法查看实时定位，确定删除？");
        dialog.setCancelText("取消");
        dialog.setOkText("删除");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog basicDialog) {
                // 1 is the confirm button
                if (which == 1) {
                    doDeleteNet(id, studentId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the record id and student id as strings. On success it restarts the refresh and
     * reloads page 1, so the deleted card disappears without local list editing.
     */
    private void doDeleteNet(final String id, final String studentId) {
        showLoading();
        final String api = Api.getApi("/schStudentCardInfo/deleteStudentCardInfo");
        Map<String, Object> maps = new HashMap<>();
        maps.put("id", id);
        maps.put("studentId", studentId);
        NetworkTask.getInstance().OkHttpApi(api, maps, new FastJsonCallback(activity, api, maps) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("已删除");
                    S.startRefresh(swipeRefreshLayout, new Runnable() {
                        @Override
                        public void run() {
                            iniNet(1);
                        }
                    });
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * An inner class, so it can read the activity's resources and call doDelete.
     */
    private class MyAdapter extends BaseQuickAdapter<TravelPathSheBei, BaseViewHolder> {

        /**
         * Resolved once per adapter: color1 marks normal or online states, and color2 marks
         * abnormal or offline ones.
         */
        private int color1 = getResources().getColor(R.color.colorAccent);
        private int color2 = getResources().getColor(R.color.colorStatus2);

        public MyAdapter() {
            super(R.layout.item_travel_path_she_bei);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TravelPathSheBei item) {
            helper.setText(R.id.studentName, item.getStudentName());
            helper.setText(R.id.code, item.getImei());
            helper.setText(R.id.dianLiang, S.isNotEmpty(item.getBattery()) ? item.getBattery() : "未知");
            // gpsStatus 0 means normal. A null value or any other number shows abnormal, and the
            // null check comes before unboxing so a missing value cannot throw.
            helper.setText(R.id.gps, item.getGpsStatus() != null && item.getGpsStatus() == 0 ? "正常" : "异常");
            helper.setTextColor(R.id.gps, item.getGpsStatus() != null && item.getGpsStatus() == 0 ? color1 : color2);
            helper.setText(R.id.jiaTingDiZhi, item.getFamilyAddess());
            helper.setText(R.id.xueXiaoDiZHi, item.getSchoolAddess());
            ImageView statusIv = helper.getView(R.id.statusIv);
            // The same rule as GPS: only cardStatus 0 is online, and a null status counts as
            // offline.
            if (item.getCardStatus() != null && item.getCardStatus() == 0) {
                helper.setBackgroundRes(R.id.statusView, R.drawable.selector_c_2_line_bg_01d89c);
                statusIv.setImageResource(R.mipmap.ic_online);
                helper.setTextColor(R.id.statusTv, color1);
                helper.setText(R.id.statusTv, "在线");
            } else {
                helper.setBackgroundRes(R.id.statusView, R.drawable.shape_c_2_line_fe7533);
                statusIv.setImageResource(R.mipmap.ic_offline);
                helper.setTextColor(R.id.statusTv, color2);
                helper.setText(R.id.statusTv, "离线");
            }

            // The row's record is stored as the view tag, so one shared listener serves every row.
            // Tags are reset on each bind, so recycled views always point to the record now shown.
            helper.getView(R.id.delete).setTag(item);
            helper.getView(R.id.delete).setOnClickListener(deleteClick);
            helper.getView(R.id.jiaTingDiZhiView).setTag(item);
            helper.getView(R.id.jiaTingDiZhiView).setOnClickListener(infoClick);

        }

        /**
         * Opens SearchAddressActivity with type 0 and the student id of the tapped row's record.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TravelPathSheBei item = (TravelPathSheBei) v.getTag();
                Intent intent = new Intent(activity, SearchAddressActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("studentId", item.getStudentId());
                startActivity(intent);
            }
        };

        private View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TravelPathSheBei item = (TravelPathSheBei) v.getTag();
                // Appending "" turns both ids into Strings for the request map whatever their
                // field types are.
                doDelete(item.getId() + "", item.getStudentId() + "");
            }
        };

    }

}
