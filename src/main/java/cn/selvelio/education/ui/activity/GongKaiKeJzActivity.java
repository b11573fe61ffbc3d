/*
 * Shows a single public-class list filtered by a grade chosen from a bottom popup. init embeds one
 * FragmentGongKaiKeList, created with "1", into the frame layout and wires the grade selector.
 * Grades are fetched lazily: the first tap on the selector requests them, caches the JSON objects
 * in njList and opens the popup, and later taps reuse the cache. Picking a row stores it in nj,
 * updates the grade label with its baseName and passes its baseCode to the fragment.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentGongKaiKeList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongKaiKeJzActivity  extends BaseActivity{

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GongKaiKeJzActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.titleTv)).setText("公开课");
        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Otherwise the tap fetches the grades, and getAllGrade opens the popup itself
                // once they arrive.
                if (S.isNotEmpty(njList)){
                    showGrade();
                }else {
                    getAllGrade(true);
                }
            }
        });
        // The fragment reference is kept so notifyGradeChanged can pass later grade picks into it;
        // commitAllowingStateLoss lets the transaction commit even after state has been saved.
        fragmentGongKaiKeList = FragmentGongKaiKeList.newInstance("1");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout,fragmentGongKaiKeList)
                .commitAllowingStateLoss();
    }

    /**
     * isShow controls both the loading dialog and whether the popup opens after a successful
     * fetch; with false the grades are only cached. Every call in this file passes true.
     */
    private void getAllGrade(boolean isShow) {
        if (isShow)
            showLoading();
        String url= Api.getApi("/openClassList/gradeBox");
        Map<String,String> map=new HashMap<>();
        // The request sends an empty parameter map.
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity,url,map) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()){

                    // The parsed list replaces any earlier cache, whether or not isShow is set.
                    njList= JSON.parseArray(httpRes.getData(),JSONObject.class);

                    if (isShow){
                        if (S.isNotEmpty(njList)){
                            showGrade();
                        }else {
                            showToast("暂无可选年级");
                        }
                    }

                }else {
                    showToast(httpRes.getMessage());
                }

            }
        });
    }

    /**
     * The selected grade object; null until the user picks a row, and only notifyGradeChanged
     * reads it.
     */
    private JSONObject nj;
    private FragmentGongKaiKeList fragmentGongKaiKeList;

    /**
     * Grade objects as returned by the server, from which this class reads baseName and baseCode;
     * null until the first successful fetch.
     */
    private List<JSONObject> njList;

    private void showGrade() {

        /**
         * 链式调用
         * setContentView       布局文件
         * apply                创建PopupWindow(必须在先于id获取调用)
         * setWidth             宽度
         * setHeight            高度
         * setAnimationStyle    动画
         * setFocusAndOutsideEnable 获取焦点、外部点击事件
         * setBackgroundDimEnable   背景昏暗
         * setDimValue              昏暗度（0-1f）
         * setDimColor              昏暗度色值
         */
        EasyPopup easyPopup = EasyPopup.create()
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

        RecyclerView recyclerView= easyPopup.findViewById(R.id.recyclerView);
        BaseQuickAdapter<JSONObject, BaseViewHolder> adapter=new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_popup_list) {
            @Override
            protected void convert(BaseViewHolder holder, JSONObject nameId) {
                holder.setText(R.id.textView,nameId.getString("baseName"));
                // The row's own JSONObject rides on the view tag so the single shared listener
                // below can tell which grade was tapped.
                holder.getView(R.id.textView).setTag(nameId);
                holder.getView(R.id.textView).setOnClickListener(itemClick);

            }

            // One listener instance serves every row; it closes the popup first, then records the
            // pick and updates the screen.
            private View.OnClickListener itemClick =new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    easyPopup.dismiss();
                    nj=(JSONObject)v.getTag();
                    notifyGradeChanged();
                }
            };

        };

        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(njList);

        // Cancel only dismisses; nj and the fragment's grade stay as they were.
        easyPopup.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> easyPopup.dismiss());
        // Anchored at the bottom of the decor view, matching the BottomPopAnim animation set
        // above.
        easyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    private void notifyGradeChanged() {
        // Requires nj to be set; this is reached only from the row click, right after the pick is
        // stored.
        S.setText(this,R.id.nj,nj.getString("baseName"));
        fragmentGongKaiKeList.setGrade(nj.getString("baseCode"));

    }


    @Override
    protected void loadDatas() {
        // Adds nothing to the base load, so no grade request is made until the selector is tapped.
        super.loadDatas();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_gong_kai_ke_jz;
    }
}
