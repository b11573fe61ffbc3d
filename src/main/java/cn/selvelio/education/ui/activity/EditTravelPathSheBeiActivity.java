/*
 * Lets the user pick a student from a list fetched from the server and save a device code for that
 * student. Tapping the student field loads the list on first use and then shows it in a bottom
 * popup. Choosing a row passes the student's name and id to S.setHint and S.setText for the
 * studentName view. The ok button runs doSave, which checks both fields and posts the student id,
 * read back from the studentName view's tag, together with the trimmed code, then closes the
 * screen on success. The stuList and popupStu fields carry state between these steps.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.WalkTrackStudent;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTravelPathSheBeiActivity extends BaseActivity {

    /**
     * Uses a plain intent with no extras, so the screen gets its data only from its own requests.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context, EditTravelPathSheBeiActivity.class));
    }


    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the content view is attached; 0xffeeeeee is a fully opaque ARGB colour.
        setWindowBgColor(0xffeeeeee);

        // Dark status-bar icons over a transparent bar; with fitsSystemWindows(false) the layout
        // itself has to leave room for the status bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_travel_path_she_bei;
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
        S.setText(this, R.id.titleTv, "添加设备");

        findViewById(R.id.studentNameView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap fetches the list with showDialog true, so the popup opens once
                // loading finishes; later taps reuse stuList when it passes the S.isNotEmpty
                // check.
                if(S.isNotEmpty(stuList)){
                    showStu();
                }else{
                    getAllStu(true);
                }
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }


    /**
     * Null until the first successful load; each successful response replaces it.
     */
    private List<WalkTrackStudent> stuList;

    //学生列表
    private void getAllStu(boolean showDialog){
        // showDialog controls both the loading indicator and whether the popup opens when the data
        // arrives.
        if(showDialog)showLoading();
        String url = Api.getApi("/walkingTrack/findAllStudentId");
        Map<String, Object> values = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, values, new FastJsonCallback(activity, url, values) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if(res.isSuccess()){
                    // Parsed as a JSON array from the data payload; an empty array leaves the
                    // popup closed even when showDialog is true.
                    stuList = JSON.parseArray(res.getData(), WalkTrackStudent.class);
                    if(showDialog && S.isNotEmpty(stuList))showStu();
                }else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /** 学生 **/
    private EasyPopup popupStu;
    private void showStu() {
        hideSoftKeyboard();
        // The popup and adapter are built only once, and the adapter is handed stuList at that
        // moment, so reassigning stuList later does not change the rows of an already-built popup.
        if (popupStu == null) {
            //1.构建
            popupStu = EasyPopup.create()
                    //加载布局
                    .setContentView(activity, R.layout.layout_popup_list)
                    //设置动画
                    .setAnimationStyle(R.style.BottomPopAnim)
                    //设置宽高
                    .setWidth(-1)
                    .setHeight(-2)
                    //设置是否获取焦点
                    .setFocusAndOutsideEnable(true)
                    //是否背景昏暗、以及设置背景昏暗值
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    //设置昏暗颜色
                    .setDimColor(0xff000000)
                    //设置昏暗的作用范围
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    //2.应用
                    .apply();

            final RecyclerView recyclerView = popupStu.findViewById(R.id.recyclerView);
            BaseQuickAdapter<WalkTrackStudent,BaseViewHolder> adapter = new BaseQuickAdapter<WalkTrackStudent, BaseViewHolder>(R.layout.item_popup_list) {
                @Override
                protected void convert(BaseViewHolder helper, WalkTrackStudent item) {
                    helper.setText(R.id.textView, item.getStudentName());
                    // The tag carries the row's item, so the single shared listener below can tell
                    // which student was tapped.
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }

                // Every row shares this one listener; it dismisses the popup first, then reads the
                // student back from the clicked view's tag.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupStu.dismiss();
                        WalkTrackStudent item = (WalkTrackStudent) v.getTag();
                        S.setHint(EditTravelPathSheBeiActivity.this, R.id.studentName, item.getStudentName());
                        // The numeric id is turned into a String by concatenation; doSave later
                        // reads the studentName view's tag to send as studentId.
                        S.setText(EditTravelPathSheBeiActivity.this, R.id.studentName, item.getStudentName(), item.getStudentId() + "");
                    }
                };
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(stuList);

            popupStu.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popupStu.dismiss());
        }
        // Shown at the bottom of the decor view on every call, whether the popup was just built or
        // reused.
        popupStu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void doSave(){
        // Checks run in order, student first and then code, and both use trimmed text, so
        // whitespace alone counts as empty.
        if(TextUtils.isEmpty(S.getText(this, R.id.studentName).trim())){
            showToast("请选择学生");
            return;
        }
        if(TextUtils.isEmpty(S.getText(this, R.id.code).trim())){
            showToast("请输入设备编号");
            return;
        }
        showLoading();
        String url = Api.getApi("/schStudentCardInfo/saveStudentCardInfo");
        Map<String, Object> values = new HashMap<>();
        values.put("studentId", String.valueOf(findViewById(R.id.studentName).getTag()));
        // The code is trimmed again here, so the value sent is the same one that passed the check
        // above.
        values.put("cardNo", S.getText(this, R.id.code).trim());
        NetworkTask.getInstance().OkHttpApi(url, values, new FastJsonCallback(this, url, values) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if(res.isSuccess()){
                    showToast("保存成功");
                    // The screen closes only on success; on failure it stays open with the inputs
                    // intact so the user can retry.
                    finish();
                }else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
