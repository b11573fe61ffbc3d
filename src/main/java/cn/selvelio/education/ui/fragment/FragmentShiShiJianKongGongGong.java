/*
 * Lists monitoring devices page by page, optionally filtered by an area the user picks from a
 * bottom popup. onFirstUserVisible and pull-to-refresh load page 1, and load-more asks for
 * currentPage + 1. Tapping the area card fetches the area list once and caches it in areaList.
 * Picking an area passes its name and id to S.setText on the qy view and reloads. initNet sends
 * the qy view's tag as areaId whenever a tag is set. Each row opens a live preview or a history
 * screen, and which kind of activity it opens depends on the device's monitoring type.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.JianKong;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.JianKongHistoryActivity;
import cn.selvelio.education.ui.activity.JianKongPlaybackActivityEZ;
import cn.selvelio.education.ui.activity.JianKongPreviewActivity;
import cn.selvelio.education.ui.activity.JianKongPreviewActivityEZ;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentShiShiJianKongGongGong extends FragmentRefreshRecycler {

    private boolean isTeacher;

    public static Fragment newInstance() {
        return new FragmentShiShiJianKongGongGong();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, whatever page was loaded last.
        initNet(1);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        isTeacher = MyApplication.isTeacher(activity);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 16dp is converted to pixels once, when the decoration is created.
            private int space = S.dp2px(activity, 16.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // No top offset is set, so cards are separated only by their bottom gap and the
                // first card has no gap above it.
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        ((TextView) emptyView.findViewById(R.id.textView)).setText("暂无内容哦");
        ((TextView) emptyView.findViewById(R.id.add)).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until the first response or error turns it on, so "no
        // content" does not show while page 1 is still loading.
        adapter.isUseEmpty(false);

        view.findViewById(R.id.cardViewQy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a non-empty area list is cached, the popup opens at once; otherwise the
                // areas are fetched first, and the popup opens when they arrive.
                if (S.isNotEmpty(areaList)) {
                    showArea();
                } else {
                    getAllArea(true);
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page follows the last page that loaded successfully; for example, after
                // pages 1 and 2 it asks for 3.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    /**
     * show decides whether a loading dialog appears and whether the popup opens after the fetch.
     */
    private void getAllArea(final boolean show) {
        if (show) {
            showLoading(activity);
        }
        final String url = Api.getApi("/foodCanteenAreaApp/findSchoolArea");
        Map<String, String> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String err) {
                // The loading dialog is closed on every outcome, including when show was false.
                BaseFragment.closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes response) {
                BaseFragment.closeLoading();
                if (response.isSuccess()) {
                    areaList = JSON.parseArray(response.getData(), NameId.class);

                    // An empty result leaves the popup closed and shows no message.
                    if (show && S.isNotEmpty(areaList)) {
                        showArea();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private EasyPopup popupArea;
    private List<NameId> areaList;

    private void showArea() {
        // The popup and its list are built once, from areaList as it stands at that moment, and
        // reused on later taps.
        if (popupArea == null) {
            // Dimming the decor view darkens the whole window behind the popup.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            popupArea = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f).setDimColor(Color.BLACK)
                    .setDimView(decorView)
                    .apply();

            RecyclerView recyclerView = popupArea.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                // One listener serves every row; it finds which area was tapped through the tag
                // that convert sets.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupArea.dismiss();
                        NameId area = (NameId) view.getTag();
                        S.setText(FragmentShiShiJianKongGongGong.this, R.id.qy, area.getName(), area.getId());
                        // onFirstUserVisible is reused here to start the refresh and reload page 1
                        // with the new area filter.
                        onFirstUserVisible();
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    // The tag must be reset on each bind because rows are recycled across items.
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(areaList);

            popupArea.getContentView().findViewById(R.id.cancel).setOnClickListener((view) -> {
                popupArea.dismiss();
            });
        }

        // The popup always opens at the bottom of the window, whether it was just built or reused.
        popupArea.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onFirstUserVisible() {
        // The parent's handling runs before the first refresh starts.
        super.onFirstUserVisible();

        //第一次可见时刷新
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private MyAdapter adapter;
    /**
     * This holds the last page that loaded successfully; it is 0 until page 1 arrives.
     */
    private int currentPage;

    private void initNet(final int page) {
        final String url = Api.getApi("/monitoringInformation/findMonitoringList");
        Map<String, String> param = new HashMap<>();
        // Without a tag no areaId is sent, so the list is not filtered by area.
        if (requireView().findViewById(R.id.qy).getTag() != null) {
            param.put("areaId", String.valueOf(requireView().findViewById(R.id.qy).getTag()));
        }
        param.put("page", page + "");
        // areaType is always sent as "1" from this screen.
        param.put("areaType", "1");

        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String err) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(err);
                // Turning the empty view on here lets an error on page 1 show "no content" instead
                // of a blank list.
                adapter.isUseEmpty(true);
                // Page 1 failures only stop the refresh spinner; only later pages have a load-more
                // footer to mark as failed.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<JianKong> list = JSON.parseArray(response.getData(), JianKong.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // If page 1 does not fill the screen, load-more is turned off, so a short
                        // list never asks for page 2.
                        adapter.disableLoadMoreIfNotFullPage();

                        currentPage = page;
                    } else {
                        // An empty later page ends paging and leaves currentPage as it was; for
                        // example, currentPage 3 with an empty page 4 stays 3 and the footer shows
                        // the end.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            // currentPage advances only on success, so retrying after a failure
                            // asks for the same page again.
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    // A rejected page 1 keeps whatever list was shown; only later pages mark the
                    // load-more footer as failed.
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_shi_shi_jian_kong_gong_gong;
    }

    private class MyAdapter extends BaseQuickAdapter<JianKong, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_shi_shi_jian_kong);
        }

        /**
         * Type 0 passes the whole item to JianKongPreviewActivity; type 1 passes serial number,
         * channel and password to the EZ preview; any other type only shows a toast.
         */
        private View.OnClickListener previewClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JianKong jianKong = (JianKong) view.getTag();
                if (jianKong.getMonitoringType() == 0) {
                    JianKongPreviewActivity.startActivity(activity, jianKong.getAreaName(), jianKong);
                } else if (jianKong.getMonitoringType() == 1) {
                    JianKongPreviewActivityEZ.startActivity(activity, jianKong.getAreaName(), jianKong.getSerialNumber(), jianKong.getChannelNumber(), jianKong.getPassword());
                } else {
                    showToast("未知的监控类型");
                }
            }
        };

        /**
         * History follows the same split: type 0 opens JianKongHistoryActivity, type 1 opens the
         * EZ playback screen, and any other type shows a toast.
         */
        private View.OnClickListener historyClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JianKong jianKong = (JianKong) view.getTag();
                if (jianKong.getMonitoringType() == 0) {
                    JianKongHistoryActivity.startActivity(activity, jianKong.getAreaName(), jianKong);
                } else if (jianKong.getMonitoringType() == 1) {
                    JianKongPlaybackActivityEZ.startActivity(activity, jianKong.getAreaName(), jianKong.getSerialNumber(), jianKong.getChannelNumber(), jianKong.getPassword());
                } else {
                    showToast("未知的监控类型");
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, JianKong item) {
            // The label is fixed because every row on this screen is keyed by area.
            helper.setText(R.id.nameLabel, "区域：");
            helper.setText(R.id.name, item.getAreaName());
            helper.setText(R.id.device, item.getSerialNumber());
            helper.setText(R.id.address, item.getPlace());
            // The card itself ignores taps, so only the preview and history buttons react.
            helper.getView(R.id.cardView).setClickable(false);
            // A button shows only when its flag is exactly 1; any other value hides it.
            helper.setVisible(R.id.preview, item.getViewMonitoring() == 1);
            helper.setVisible(R.id.history, item.getViewReplay() == 1);
            // The item is stored as the tag so the shared listeners know which device was tapped.
            helper.getView(R.id.preview).setTag(item);
            helper.getView(R.id.preview).setOnClickListener(previewClick);
            helper.getView(R.id.history).setTag(item);
            helper.getView(R.id.history).setOnClickListener(historyClick);
        }
    }
}
