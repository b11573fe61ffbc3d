/*
 * Shows a timetable screen where the user picks a school and then, optionally, a grade from bottom
 * popup lists, and hands each choice to an embedded list fragment. On load the school list is
 * fetched silently and its first entry is selected. A later tap on the school field reopens the
 * cached list, or fetches it again with a loading dialog if the cache is empty. Grades are fetched
 * for the selected school and cached. Choosing a new school clears that cache and the grade popup,
 * so the next grade tap refetches for the new school. setSchool calls fragment.setData, so it
 * relies on init having created the fragment first.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.selvelio.education.ui.fragment.FragmentKeChengBiaoList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程表
 */
public class KeChengBiaoActivity extends BaseActivity {
    /**
     * Created in init; receives every school and grade selection through setData.
     */
    private FragmentKeChengBiaoList fragment;
    /**
     * Selected school, null until the first setSchool call; getGrade reads its id to build the
     * grade request.
     */
    private NameId school;
    /**
     * School list from the last successful fetch. A non-empty list lets a tap open the popup
     * without a new request.
     */
    private List<NameId> schoolList;
    /**
     * Grades of the current school, set to null by setSchool so a different school never shows
     * stale grades.
     */
    private List<NameId> gradeList;
    /**
     * Built on first show and reused afterwards. Unlike popupGrade it is never reset, so it keeps
     * the adapter created with the school list of its first build.
     */
    private EasyPopup popupSchool;
    /**
     * Rebuilt after every school change, because setSchool drops it together with the grade list
     * its adapter was given.
     */
    private EasyPopup popupGrade;

    /**
     * @param noGrade 是否不显示年级
     */
    public static void startActivity(Context context, boolean noGrade) {
        Intent intent = new Intent(context, KeChengBiaoActivity.class);
        // Read back in init to hide the grade picker entirely.
        intent.putExtra("noGrade", noGrade);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Transparent status bar with dark icons, applied before the content view is set.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false)
                .transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ke_cheng_biao;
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
        S.setText(this, R.id.titleTv, "课程表");
        // With noGrade set only a school can be chosen, so the fragment only ever gets a null
        // grade from setSchool.
        if (getIntent().getBooleanExtra("noGrade", false)) {
            findViewById(R.id.njView).setVisibility(View.GONE);
        }
        findViewById(R.id.schoolView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty cache means no successful fetch yet or an empty result, so it
                // fetches again with a dialog; getSchool(true) opens the popup on success.
                if (S.isNotEmpty(schoolList)) {
                    showSchool();
                } else {
                    getSchool(true);
                }
            }
        });
        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within this class the school label is written only by setSchool. Empty text
                // therefore means no school is selected yet, and getGrade would have no school id
                // to send.
                if (TextUtils.isEmpty(S.getText(KeChengBiaoActivity.this, R.id.school).trim())) {
                    showToast("请先选择学校");
                    return;
                }
                if (S.isNotEmpty(gradeList)) {
                    showGrade();
                } else {
                    getGrade(true);
                }
            }
        });
        fragment = FragmentKeChengBiaoList.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Silent fetch: on success it selects the first school instead of showing the list.
        getSchool(false);
    }

    /**
     * 显示年级列表
     */
    private void showGrade() {
        // Built once per school. After setSchool nulls it, the next call builds a new adapter
        // bound to the new gradeList.
        if (popupGrade == null) {
            popupGrade = EasyPopup.create()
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
            RecyclerView recyclerView = popupGrade.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter =
                    new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                        @Override
                        protected void convert(BaseViewHolder helper, NameId item) {
                            helper.setText(R.id.textView, item.getName());
                            // The tag carries the row's NameId, so the one shared click listener
                            // knows which grade was tapped.
                            helper.getView(R.id.textView).setTag(item);
                            helper.getView(R.id.textView).setOnClickListener(itemClick);
                        }

                        private View.OnClickListener itemClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupGrade.dismiss();
                                NameId nameId = (NameId) v.getTag();
                                S.setText(KeChengBiaoActivity.this, R.id.nj,
                                        nameId.getName(), nameId.getId());
                                // Sends the chosen grade together with the currently selected
                                // school.
                                fragment.setData(school, nameId);
                            }
                        };

                    };
            adapter.bindToRecyclerView(recyclerView);
            // The adapter keeps the list present at build time; only rebuilding the popup swaps
            // it.
            adapter.setNewData(gradeList);
            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popupGrade.dismiss());
        }
        // Shown full width at the bottom of the window, over the dimmed decor view.
        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 查询学校列表
     */
    private void getSchool(boolean showDialog) {
        // showDialog decides two things: whether a loading indicator is shown, and whether success
        // opens the popup (true) or auto-selects the first school (false).
        if (showDialog) {
            showLoading();
        }
        String url = Api.getApi("/schInformation/findPersonTypeSchoolIdBox");
        Map<String, String> requestParams = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, requestParams, new FastJsonCallback(activity, url, requestParams) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Replaced on every successful response, even with an empty list, so a later
                    // tap triggers a new request.
                    schoolList = JSON.parseArray(res.getData(), NameId.class);
                    if (S.isNotEmpty(schoolList)) {
                        if (showDialog) {
                            showSchool();
                        } else {
                            // Silent path. For a result [A, B], A is selected and the fragment is
                            // told school A with no grade.
                            setSchool(schoolList.get(0));
                        }
                    } else {
                        // When the list is empty on either path, no school gets selected and no
                        // popup opens.
                        showToast("暂无学校");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * 查询年级列表
     */
    private void getGrade(boolean showDialog) {
        if (showDialog) {
            showLoading();
        }
        String url = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, String> requestParams = new HashMap<>();
        // The school id is sent as a string. school must be non-null here, which the grade tap
        // guards through the school label.
        requestParams.put("schoolId", school.getId() + "");
        NetworkTask.getInstance().OkHttpApi(url, requestParams, new FastJsonCallback(activity, url, requestParams) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    gradeList = JSON.parseArray(res.getData(), NameId.class);
                    // This is only ever called with true. An empty result opens nothing and leaves
                    // the cache empty, so the next tap asks the server again.
                    if (showDialog && S.isNotEmpty(gradeList)) {
                        showGrade();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * 显示学校列表
     */
    private void showSchool() {
        if (popupSchool == null) {
            popupSchool = EasyPopup.create()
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
            RecyclerView recyclerView = popupSchool.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter =
                    new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                        @Override
                        protected void convert(BaseViewHolder helper, NameId item) {
                            helper.setText(R.id.textView, item.getName());
                            helper.getView(R.id.textView).setTag(item);
                            helper.getView(R.id.textView).setOnClickListener(itemClick);
                        }

                        private View.OnClickListener itemClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupSchool.dismiss();
                                NameId nameId = (NameId) v.getTag();
                                // A manual pick goes through the same setSchool path as the
                                // automatic first selection.
                                setSchool(nameId);
                            }
                        };

                    };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(schoolList);
            popupSchool.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popupSchool.dismiss());
        }
        popupSchool.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Stores the school, shows its name on the label (also passing its id), and resets all grade
     * state before reloading the fragment with school only.
     */
    private void setSchool(NameId nameId) {
        this.school = nameId;
        S.setText(KeChengBiaoActivity.this, R.id.school,
                nameId.getName(), nameId.getId());
        gradeList = null;
        // Forces showGrade to build a new popup, since the old adapter still holds the previous
        // school's grades.
        popupGrade = null;
        // Clears the grade label so it no longer shows a grade of the previous school.
        S.setText(KeChengBiaoActivity.this, R.id.nj, "", null);
        // Null grade: the fragment loads for the whole school until a grade is picked.
        fragment.setData(nameId, null);
    }

}
