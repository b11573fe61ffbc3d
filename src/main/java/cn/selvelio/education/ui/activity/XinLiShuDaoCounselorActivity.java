/*
 * Counselor dashboard showing the signed-in counselor's avatar and two lists of consulting
 * projects, one requested with status 1 and one with status 0. init creates the two adapters and
 * binds them to their RecyclerViews; onResume then loads the counselor record for the avatar and
 * calls initNet, which requests both project lists for the stored user id. A local broadcast
 * reporting a deleted project calls initNet again, so both lists stay current. Responses write
 * into the adapters, which is why init has to run before any request is sent.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunShiFuWu;
import cn.selvelio.education.bean.ZiXunShiInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XinLiShuDaoCounselorActivity extends BaseActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, XinLiShuDaoCounselorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Reloads both lists when another screen reports that a project was deleted.
        intentFilter.addAction("ACTION_ZI_XUN_XIANG_MU_DELETE");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("ACTION_ZI_XUN_XIANG_MU_DELETE".equals(intent.getAction())) {
            initNet();
        }
    }

    /**
     * Both lists reuse the adapter from ZiXunShiXiangMuActivity; payAdapter receives the status 1
     * results and freeAdapter the status 0 results.
     */
    private ZiXunShiXiangMuActivity.MyAdapter payAdapter, freeAdapter;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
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
        RecyclerView payRecycler = findViewById(R.id.payRecycler);
        RecyclerView freeRecycler = findViewById(R.id.freeRecycler);
        // Each item gets 16dp on the left, right and bottom, and only the first item also gets
        // 16dp on top, so the gap between items is 16dp rather than 32dp.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        };
        // One decoration instance serves both lists, since it keeps no per-list state.
        payRecycler.addItemDecoration(itemDecoration);
        freeRecycler.addItemDecoration(itemDecoration);
        payAdapter = new ZiXunShiXiangMuActivity.MyAdapter(activity);
        freeAdapter = new ZiXunShiXiangMuActivity.MyAdapter(activity);
        payAdapter.bindToRecyclerView(payRecycler);
        freeAdapter.bindToRecyclerView(freeRecycler);
        // Shown whenever a list is empty, including after a response returns no projects.
        payAdapter.setEmptyView(R.layout.layout_small_empty);
        freeAdapter.setEmptyView(R.layout.layout_small_empty);
        findViewById(R.id.headMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCounselorInfoActivity.startActivity(activity);
            }
        });
        findViewById(R.id.myPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1 for the paid entry and 0 for the free entry, the same values used as
                // status in getPayNet and getFreeNet.
                ZiXunShiXiangMuActivity.startActivity(activity, 1);
            }
        });
        findViewById(R.id.myFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunShiXiangMuActivity.startActivity(activity, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends no parameters and only updates the avatar, cropped to a circle by Glide; a null
        // record leaves the avatar unchanged.
        String url = Api.getApi("/psyConsultant/findOneConsultant");
        Map<String, String> parmams = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, parmams, new FastJsonCallback(activity, url, parmams) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    ZiXunShiInfo item = JSON.parseObject(response.getData(), ZiXunShiInfo.class);
                    if (item != null) {
                        ImageView headView = findViewById(R.id.headMenu);
                        RequestOptions options = new RequestOptions().transform(new CircleCrop());
                        Glide.with(XinLiShuDaoCounselorActivity.this).load(item.getHeadImageName()).apply(options).into(headView);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
        // Both lists are reloaded on every resume, so changes made on the project screens show up
        // on return.
        initNet();
    }

    private void initNet() {
        getPayNet();
        getFreeNet();
    }

    /**
     * Requests type 2 projects with status 1 for the stored user id, which defaults to "" if none
     * is stored; setNewData replaces the whole list.
     */
    private void getPayNet() {
        String creatorId = (String) SPUtils.get(activity, "userId", "");
        String url = Api.getApi("/psyConsultingProjects/findProjectList");
        Map<String, String> parmams = new HashMap<>();
        parmams.put("creatorId", creatorId);
        parmams.put("type", 2 + "");
        parmams.put("status", 1 + "");
        NetworkTask.getInstance().OkHttpApi(url, parmams, new FastJsonCallback(activity, url, parmams) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    List<ZiXunShiFuWu> array = JSON.parseArray(response.getData(), ZiXunShiFuWu.class);
                    payAdapter.setNewData(array);
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Same request as getPayNet except status 0, and the result replaces the free list.
     */
    private void getFreeNet() {
        String creatorId = (String) SPUtils.get(activity, "userId", "");
        String url = Api.getApi("/psyConsultingProjects/findProjectList");
        Map<String, String> parmams = new HashMap<>();
        parmams.put("creatorId", creatorId);
        parmams.put("type", 2 + "");
        parmams.put("status", 0 + "");
        NetworkTask.getInstance().OkHttpApi(url, parmams, new FastJsonCallback(activity, url, parmams) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    List<ZiXunShiFuWu> array = JSON.parseArray(response.getData(), ZiXunShiFuWu.class);
                    freeAdapter.setNewData(array);
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xin_li_shu_dao_counselor;
    }
}
