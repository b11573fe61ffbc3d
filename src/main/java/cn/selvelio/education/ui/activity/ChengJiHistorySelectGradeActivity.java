/*
 * Shows FragmentChengJiList for a kaoShi and keMu fixed by the caller and lets the user pick only
 * the nj. Both NameId objects arrive as Serializable extras through startActivity, and the title
 * line shows them joined by "~". The nj list is fetched once from the findOne endpoint with type
 * "1" and cached. Each pick from the bottom popup passes the three ids to the fragment.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentChengJiList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChengJiHistorySelectGradeActivity extends BaseActivity {

    /**
     * Both fields are read from the intent and never reassigned, so njList stays valid for the
     * lifetime of this screen once it is filled.
     */
    private NameId kaoShi;
    private NameId keMu;
    private NameId nj;
    /**
     * Null until the first successful fetch; an empty result is stored too and requested again on
     * the next click.
     */
    private List<NameId> njList;
    private FragmentChengJiList fragment;

    /**
     * Both values travel as Serializable extras under the keys "kaoShi" and "keMu", which
     * onCreateBeforeSetContentView reads back.
     */
    public static void startActivity(Context activity, NameId kaoShi, NameId keMu) {
        Intent intent = new Intent(activity, ChengJiHistorySelectGradeActivity.class);
        intent.putExtra("kaoShi", kaoShi);
        intent.putExtra("keMu", keMu);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read during creation, so the fields are set before any click handler can run.
        kaoShi = (NameId) getIntent().getSerializableExtra("kaoShi");
        keMu = (NameId) getIntent().getSerializableExtra("keMu");
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cheng_ji_history_select_grade;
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

        S.setText(this,R.id.titleTv,"统计详情");
        // Both extras are dereferenced here, so the caller must pass non-null values for both.
        S.setText(this,R.id.kaoShiName, keMu.getName() + "~" + kaoShi.getName());

        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kaoShi == null) {
                    showToast("请先选择考试");
                    return;
                }
                // Reuses the cached list when S.isNotEmpty accepts it; otherwise fetches it, and
                // the popup opens after the response arrives.
                if (S.isNotEmpty(njList)) {
                    showGrade();
                } else {
                    getAllGrade(true);
                }
            }
        });

        // Until the first nj pick this activity gives the fragment no ids.
        fragment = FragmentChengJiList.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    /**
     * 获取所有年级
     */
    private void getAllGrade(boolean showDialog) {
        // showDialog controls the loading indicator and whether the popup opens after loading; the
        // only call passes true.
        if (showDialog) showLoading();
        String url = Api.getApi("/examinationExaminationRecord/findOne");

        Map<String, Object> params = new HashMap<>();
        params.put("id", kaoShi.getId());
        // This is the same request ChengJiHistoryActivity sends for its nj list.
        params.put("type", "1");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                // Runs on every outcome, whether or not loading was shown.
                closeLoading();
                if (response.isSuccess()) {
                    // Replaces the cache with the parsed NameId array, even when it is empty.
                    njList = JSON.parseArray(response.getData(), NameId.class);
                    if (showDialog) {
                        if (S.isNotEmpty(njList)) {
                            showGrade();
                        } else {
                            showToast("暂无年级");
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 显示年级
     */
    private void showGrade() {
        // A new popup is built on every call and filled from njList. It closes on an outside tap,
        // the cancel button, or an item click.
        EasyPopup popupGrade = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //是否允许背景变暗
                .setBackgroundDimEnable(true)
                //变暗的透明度(0-1)，0为完全透明
                .setDimValue(0.5f)
                //变暗的背景颜色
                .setDimColor(Color.BLACK)
                //变暗的View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        RecyclerView view = popupGrade.findViewById(R.id.recyclerView);
        BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
            // One shared listener reads the row's NameId from the tag that convert rebinds on
            // every bind, so recycled rows report the item they currently show.
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupGrade.dismiss();
                    nj = (NameId) v.getTag();
                    S.setText(ChengJiHistorySelectGradeActivity.this,R.id.nj, nj.getName(), nj.getId());
                    // keMu comes from the intent, so every pick refreshes the fragment; picking
                    // the same nj again sends the same ids again.
                    if (keMu != null) {
                        notifyFragmentDataChanged();
                    }
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                helper.setText(R.id.textView, item.getName());
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        adapter.bindToRecyclerView(view);
        adapter.setNewData(njList);

        popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(view1 -> {
            popupGrade.dismiss();
        });

        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 刷新Fragment
     */
    private void notifyFragmentDataChanged() {
        if (fragment != null) {
            // For example, a kaoShi with id 7, a keMu with id 3 and a picked nj with id 2 give
            // setData(7, 3, 2).
            fragment.setData(kaoShi.getId(), keMu.getId(), nj.getId());
        }
    }

}
