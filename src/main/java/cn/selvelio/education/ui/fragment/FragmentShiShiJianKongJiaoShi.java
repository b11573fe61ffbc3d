/*
 * Lists monitoring devices page by page, narrowed to a class that the user picks in two steps,
 * first a grade and then a class, each from a bottom popup. The grade list is fetched on the first
 * tap of the grade card and then reused, while the class list is fetched per grade and dropped
 * whenever another grade is picked. The chosen ids are read back from the tags of the nj and bj
 * views: getAllClass sends the grade id, and initNet sends the class id as areaId. Picking a
 * class, pulling to refresh and first visibility all load page 1, which replaces the rows, while
 * scrolling to the end loads currentPage + 1 and appends.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class FragmentShiShiJianKongJiaoShi extends FragmentRefreshRecycler {
    private boolean isTeacher;
    private MyAdapter adapter;
    /**
     * Cached grades; null until the first grade request succeeds, after which the grade card opens
     * the popup straight from this list.
     */
    private List<NameId> gradeList;
    /**
     * Classes of the currently chosen grade only; set back to null when another grade is picked,
     * so the next class tap fetches that grade's classes.
     */
    private List<NameId> classList;
    /**
     * Last page that loaded successfully. Page 1 always resets it to 1; a later page advances it
     * only when it brings rows, so a failed or empty load-more asks for the same number again.
     */
    private int currentPage;

    public FragmentShiShiJianKongJiaoShi() {
    }

    public static Fragment newInstance() {
        return new FragmentShiShiJianKongJiaoShi();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, which replaces the current rows instead of
        // appending.
        initNet(1);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        isTeacher = MyApplication.isTeacher(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Insets every row by the same space on the left, right and bottom, computed once from 16
        // dp when the decoration is built; rows get no top inset, so the gap between two rows is
        // the upper row's bottom inset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space;

            {
                space = S.dp2px(activity, 16);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until a response or error arrives, so the list does not show
        // the no-content text while the first request is still running.
        adapter.isUseEmpty(false);

        view.findViewById(R.id.cardViewNj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cached list the popup opens at once; otherwise the grades are fetched and
                // the popup opens when they arrive.
                if (S.isNotEmpty(gradeList)) {
                    showGrade();
                } else {
                    getAllGrade(true);
                }
            }
        });
        view.findViewById(R.id.cardViewBj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grade text in nj decides whether a grade is chosen, because the class
                // request needs the grade id from that view's tag.
                String nj = S.getText(FragmentShiShiJianKongJiaoShi.this, R.id.nj).trim();
                if (TextUtils.isEmpty(nj)) {
                    showToast("请先选择年级");
                    return;
                }
                if (S.isNotEmpty(classList)) {
                    showClass();
                } else {
                    getAllClass(true);
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }


    /**
     * Loads the classes of the grade whose id is held in the nj view's tag. With isPop true it
     * shows the loading dialog and opens the class popup once a non-empty list arrives; with false
     * it only caches the list. A failure shows the error or server message and leaves classList
     * unchanged.
     */
    private void getAllClass(boolean isPop) {
        if (isPop) {
            showLoading(activity);
        }
        String url = Api.getApi("/schClassInfo/findUserClassList");
        String nj = String.valueOf(requireView().findViewById(R.id.nj).getTag());
        Map<String, String> params = new HashMap<>();
        params.put("gradeId", nj);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorMsg) {
                BaseFragment.closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                BaseFragment.closeLoading();
                if (httpRes.isSuccess()) {
                    // An empty result is cached but opens no popup.
                    classList = JSON.parseArray(httpRes.getData(), NameId.class);
                    if (isPop && S.isNotEmpty(classList))
                        showClass();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Shows classList in a bottom popup with the rest of the window dimmed; tapping a row stores
     * that class's name and id in the bj view and reloads the device list for it.
     */
    private void showClass() {
        EasyPopup easyPopup = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //设置除了PopupWindow本身之外背景是否允许点击
                .setFocusAndOutsideEnable(true)
                //设置PopupWindow背景是否变暗
                .setBackgroundDimEnable(true)
                //设置PopupWindow背景变暗之后的透明度
                .setDimValue(0.5f)
                //设置PopupWindow背景变暗之后的颜色
                .setDimColor(Color.BLACK)
                //指定需要变暗的View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        RecyclerView popupList = easyPopup.findViewById(R.id.recyclerView);
        BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
            // One listener serves every row: convert puts each row's NameId in the tapped view's
            // tag, and this reads it back.
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    easyPopup.dismiss();
                    NameId tag = (NameId) view.getTag();
                    S.setText(FragmentShiShiJianKongJiaoShi.this, R.id.bj, tag.getName(), tag.getId());
                    // Restarts the refresh, so initNet(1) runs and sends the newly chosen class id
                    // as areaId.
                    onFirstUserVisible();
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                helper.setText(R.id.textView, item.getName());
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        adapter.bindToRecyclerView(popupList);
        adapter.setNewData(classList);
        easyPopup.findViewById(R.id.cancel).setOnClickListener(v -> easyPopup.dismiss());
        easyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Same flow as getAllClass but with no request parameters: showDialog controls both the
     * loading dialog and whether the grade popup opens after a non-empty result.
     */
    private void getAllGrade(boolean showDialog) {
        if (showDialog) {
            showLoading(activity);
        }
        String url = Api.getApi("/schGradeInfoApp/findUserGradeList");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorMsg) {
                BaseFragment.closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                BaseFragment.closeLoading();
                if (httpRes.isSuccess()) {
                    gradeList = JSON.parseArray(httpRes.getData(), NameId.class);
                    if (showDialog && S.isNotEmpty(gradeList))
                        showGrade();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Shows gradeList in the same kind of bottom popup. Picking a grade stores it in nj and clears
     * the chosen class, but does not reload the device list; that happens once a class is picked.
     */
    private void showGrade() {
        EasyPopup easyPopup = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //设置除了PopupWindow本身之外背景是否允许点击
                .setFocusAndOutsideEnable(true)
                //设置PopupWindow背景是否变暗
                .setBackgroundDimEnable(true)
                //设置PopupWindow背景变暗之后的透明度
                .setDimValue(0.5f)
                //设置PopupWindow背景变暗之后的颜色
                .setDimColor(Color.BLACK)
                //指定需要变暗的View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();

        RecyclerView popupList = easyPopup.findViewById(R.id.recyclerView);
        BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    easyPopup.dismiss();
                    NameId tag = (NameId) view.getTag();
                    S.setText(FragmentShiShiJianKongJiaoShi.this, R.id.nj, tag.getName(), tag.getId());
                    // The cached classes belong to the old grade; dropping them makes the next
                    // class tap fetch for the new one.
                    classList = null;
                    // With the bj id cleared, the next initNet sends no areaId.
                    S.setText(FragmentShiShiJianKongJiaoShi.this, R.id.bj, "", null);
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                helper.setText(R.id.textView, item.getName());
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        adapter.bindToRecyclerView(popupList);
        adapter.setNewData(gradeList);
        easyPopup.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> easyPopup.dismiss());
        easyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_shi_shi_jian_kong_jiao_shi;
    }

    /**
     * Starts the refresh indicator with a task that loads page 1; also called after a class is
     * picked, to reload for it.
     */
    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Requests one page of devices: areaId is sent only when the bj view holds a class id, page is
     * the page number as text and areaType is always 0. Page 1 replaces the rows; any later page
     * appends them and drives the adapter's load-more state.
     */
    private void initNet(int page) {
        String url = Api.getApi("/monitoringInformation/findMonitoringList");
        Map<String, String> params = new HashMap<>();
        if (requireView().findViewById(R.id.bj).getTag() != null) {
            params.put("areaId", String.valueOf(requireView().findViewById(R.id.bj).getTag()));
        }
        params.put("page", "" + page);
        params.put("areaType", "0");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorMsg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorMsg);
                // From now on an empty list shows the placeholder text instead of a blank area.
                adapter.isUseEmpty(true);
                // Only a load-more request marks the footer as failed; a failed page 1 just stops
                // the refresh and keeps the old rows.
                if (page > 1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    List<JianKong> data = JSON.parseArray(httpRes.getData(), JianKong.class);
                    if (page == 1) {
                        adapter.setNewData(data);
                        // If the first page does not fill the screen, load-more is switched off.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // Example: with currentPage 2 a load-more asks for page 3; if page 3
                        // brings rows they are appended and currentPage becomes 3, if it is empty
                        // the footer shows the end and currentPage stays 2.
                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                    if (page > 1)
                        adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Binds each device to a row. The preview and history buttons show only when viewMonitoring or
     * viewReplay equals 1, and their clicks pick the screen by monitoringType: 0 passes the whole
     * JianKong, 1 passes its serial number, channel number and password, and any other value shows
     * a toast.
     */
    private class MyAdapter extends BaseQuickAdapter<JianKong, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_shi_shi_jian_kong);
        }

        private View.OnClickListener previewClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JianKong j = (JianKong) v.getTag();
                if (j.getMonitoringType() == 0) {
                    JianKongPreviewActivity.startActivity(activity, j.getAreaName(), j);
                } else if (j.getMonitoringType() == 1) {
                    JianKongPreviewActivityEZ.startActivity(activity, j.getAreaName(), j.getSerialNumber(), j.getChannelNumber(), j.getPassword());
                } else {
                    showToast("未知的监控类型");
                }
            }
        };

        private View.OnClickListener historyClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JianKong j = (JianKong) v.getTag();
                if (j.getMonitoringType() == 0) {
                    JianKongHistoryActivity.startActivity(activity, j.getAreaName(), j);
                } else if (j.getMonitoringType() == 1) {
                    JianKongPlaybackActivityEZ.startActivity(activity, j.getAreaName(), j.getSerialNumber(), j.getChannelNumber(), j.getPassword());
                } else {
                    showToast("未知的监控类型");
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, JianKong item) {
            helper.setText(R.id.nameLabel, "班级：");
            helper.setText(R.id.name, item.getAreaName());
            helper.setText(R.id.device, item.getSerialNumber());
            helper.setText(R.id.address, item.getPlace());

            // The card itself takes no clicks, so only the preview and history buttons react.
            helper.getView(R.id.cardView).setClickable(false);
            helper.setVisible(R.id.preview, item.getViewMonitoring() == 1);
            helper.setVisible(R.id.history, item.getViewReplay() == 1);

            // The item travels in the button tag to the shared listeners, which the adapter
            // creates once rather than per row.
            helper.getView(R.id.preview).setTag(item);
            helper.getView(R.id.preview).setOnClickListener(previewClick);
            helper.getView(R.id.history).setTag(item);
            helper.getView(R.id.history).setOnClickListener(historyClick);
        }
    }
}
