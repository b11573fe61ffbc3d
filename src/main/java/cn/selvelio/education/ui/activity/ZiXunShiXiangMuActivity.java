/*
 * Lists the signed-in user's own consulting projects, free or paid as chosen by an int extra, with
 * edit, delete and detail actions on each card. The list reloads page 1 on every onResume, on
 * pull-to-refresh and when a local delete broadcast arrives. The static adapter deletes through a
 * confirmation dialog and a network call, then sends that broadcast. This lets the activity reload
 * without the adapter touching its list. The screen type is read from the intent both for the
 * title and for the request parameters.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunShiFuWu;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *      desc   : 我的专属服务项目
 * </pre>
 */
public class ZiXunShiXiangMuActivity extends TitleRefreshRecyclerActivity<ZiXunShiFuWu> {
    
    /**
     * 免费咨询
     */
    public static final int TYPE_FREE = 0;
    /**
     * 收费咨询
     */
    public static final int TYPE_PAY = 1;
    
    /**
     * type is expected to be TYPE_FREE or TYPE_PAY. If the extra is missing, the screen falls back
     * to TYPE_FREE.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, ZiXunShiXiangMuActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    
    /**
     * Sent by MyAdapter after a successful delete and handled in onReceiveLocalBroadcast.
     */
    public static final String ACTION_ZI_XUN_XIANG_MU_DELETE = "ACTION_ZI_XUN_XIANG_MU_DELETE";
    
    @Override
    protected void initIntentFilter(IntentFilter filter) {
        super.initIntentFilter(filter);
        // super runs first so the actions registered by the base class stay in the filter.
        filter.addAction(ACTION_ZI_XUN_XIANG_MU_DELETE);
    }
    
    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        // Other actions are left to super; a delete restarts the list from page 1 with the spinner
        // showing.
        if (ACTION_ZI_XUN_XIANG_MU_DELETE.equals(intent.getAction())) {
            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    initNet(1);
                }
            });
        }
    }
    
    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFeeeeee);
    }
    
    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // 16dp on the left, right and bottom of each card, none on top.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            
            private int space = S.dp2px(activity, 16);
            
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
    }
    
    @Override
    protected void onRefresh() {
        initNet(1);
    }
    
    @Override
    protected BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter(activity);
    }
    
    @Override
    protected String getTitleText() {
        // Any value other than TYPE_FREE, TYPE_PAY included, shows the paid title.
        return getIntent().getIntExtra("type", TYPE_FREE) == TYPE_FREE ? "我的免费咨询" : "我的收费咨询";
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, it also covers the first display and returning from
        // the edit screen, so changes made there show up.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }
    
    /**
     * Set only in onResponse when a page is received.
     */
    private int currentPage;
    
    private void initNet(final int page) {
        // The user id comes from saved preferences; if none is stored, an empty creatorId is sent.
        String userId = (String) SPUtils.get(activity, "userId", "");
        
        final String requestApi = Api.getApi("/psyConsultingProjects/findProjectList");
        Map<String, String> params = new HashMap<>();
        params.put("creatorId", userId);
        // The screen's free/paid type goes into the status parameter, e.g. TYPE_PAY becomes "1",
        // while the type parameter is always "2".
        params.put("type", "2");
        params.put("status", "" + getIntent().getIntExtra("type", TYPE_FREE));
        
        NetworkTask.getInstance().OkHttpApi(requestApi, params, new FastJsonCallback(activity, requestApi, params) {
            @Override
            public void onError(final String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                // Only a page after the first has a load-more footer to mark as failed.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }
            
            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ZiXunShiFuWu> dataList =
                            JSON.parseArray(res.getData(), ZiXunShiFuWu.class);
                    if (page == 1) {
                        adapter.setNewData(dataList);
                        // Switches load-more off when page 1 does not fill the screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page ends load-more without advancing currentPage.
                        if (S.isNotEmpty(dataList)) {
                            adapter.addData(dataList);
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
     * Static, so it holds the activity it was given; it uses it to show dialogs, the loading view
     * and toasts and to start other screens.
     */
    public static class MyAdapter extends BaseQuickAdapter<ZiXunShiFuWu, BaseViewHolder> {
        
        private final BaseActivity activity;
        
        public MyAdapter(BaseActivity activity) {
            super(R.layout.item_zi_xun_shi_xiang_mu);
            this.activity = activity;
        }
        
        @Override
        protected void convert(BaseViewHolder helper, ZiXunShiFuWu item) {
            helper.setText(R.id.name, item.getProjectName());
            helper.setText(R.id.price, S.getPriceString(item.getPrice()));
            helper.setText(R.id.timeLong, "/" + item.getDuration() + "分钟");
            // Each clickable view carries its item as a tag so that the three shared listeners can
            // find it.
            helper.getView(R.id.edit).setTag(item);
            helper.getView(R.id.edit).setOnClickListener(editClick);
            helper.getView(R.id.delete).setTag(item);
            helper.getView(R.id.delete).setOnClickListener(deleteClick);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
        
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunShiFuWu info = (ZiXunShiFuWu) v.getTag();
                ZiXunFuWuInfoActivity.startActivity(activity, "" + info.getId(), false);
            }
        };
        
        /**
         * Opens a confirmation dialog that can be dismissed with the back key or by cancelling.
         * Nothing is sent to the server until the user confirms.
         */
        private void doDelete(final String id) {
            BasicDialog dialog = new BasicDialog(activity);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("删除后将无法恢复，确定删除？");
            dialog.setCancelText("取消");
            dialog.setOkText("删除");
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog currentDialog) {
                    // 1: the OK button
                    if (which == 1) {
                        // Cancelling or dismissing the dialog sends no request.
                        doDeleteNet(id);
                    }
                }
            });
            dialog.show();
        }
        
        private View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunShiFuWu info = (ZiXunShiFuWu) v.getTag();
                // The numeric id is sent as a string.
                doDelete("" + info.getId());
            }
        };
        private View.OnClickListener editClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunShiFuWu info = (ZiXunShiFuWu) v.getTag();
                // The whole item is handed to the edit screen rather than just its id.
                EditZiXunXiangMuActivity.startActivity(activity, info);
            }
        };
        
        private void doDeleteNet(final String id) {
            // The loading view stays up until one of the two callbacks closes it.
            activity.showLoading();
            final String requestApi = Api.getApi("/psyConsultingProjects/deleteProject");
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            
            NetworkTask.getInstance().OkHttpApi(requestApi, params, new FastJsonCallback(activity, requestApi, params) {
                @Override
                public void onError(final String msg) {
                    activity.closeLoading();
                    activity.showToast(msg);
                }
                
                @Override
                public void onResponse(HttpRes res) {
                    activity.closeLoading();
                    if (res.isSuccess()) {
                        activity.showToast("已删除");
                        // The row is not removed here. The broadcast makes the activity reload
                        // page 1, so the list matches the server after the delete.
                        Intent intent = new Intent(ACTION_ZI_XUN_XIANG_MU_DELETE);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } else {
                        activity.showToast(res.getMessage());
                    }
                }
            });
        }
    }
}
