/*
 * Shows evaluation records for one class chosen by the user, in a FragmentPingJiaoList that fills
 * the frame. loadDatas fetches the class list and selects its first entry. Tapping the class view
 * opens a bottom popup of the classes, and it fetches the list first if none has been loaded.
 * Every selection goes through setClass, which updates the class label and passes the class to the
 * fragment. The class list, the selection and the popup are shared by these steps.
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
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentPingJiaoList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;

/*评教历史记录，可以选择班级*/
public class PingJiaoHistoryJZActivity extends BaseActivity {

    /**
     * Built on the first showClass call and reused after that, so its adapter keeps the list it
     * was given when it was built.
     */
    private EasyPopup classPopup;
    /**
     * Class entries from the server, or null until the first successful response. Each entry is
     * read for its "name" field.
     */
    private List<JSONObject> classList;

    /**
     * Currently chosen class, or null until setClass runs. It is the value handed to the fragment.
     */
    private JSONObject classSelect;

    private FragmentPingJiaoList fragment;

    /**
     * Starts the screen with no extras, because the class is chosen here rather than by the
     * caller.
     */
    public static void startActivity(Context startContext) {
        Intent intent = new Intent(startContext, PingJiaoHistoryJZActivity.class);
        startContext.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ping_jiao_history_select_ban_ji;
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
        S.setText(this, R.id.titleTv, "评教记录");
        // With a loaded list the popup opens at once. Otherwise getMyClass(true) fetches the list
        // and opens the popup when the response arrives, instead of auto-selecting a class.
        findViewById(R.id.classView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(classList)) {
                    showClass();
                } else {
                    getMyClass(true);
                }
            }
        });
        // The fragment is created here because notifyFragmentDataChanged skips the update while it
        // is null. commitAllowingStateLoss lets the transaction go through even after state has
        // been saved.
        fragment = FragmentPingJiaoList.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // With false no loading dialog is shown, and the first class returned is selected
        // automatically.
        getMyClass(false);
    }

    //显示班级选择弹窗
    private void showClass() {
        if (classPopup == null) {
            classPopup = EasyPopup.create()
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
            RecyclerView recyclerView = classPopup.findViewById(R.id.recyclerView);
            BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_popup_list) {

                // One listener serves every row. The clicked class is read back from the view tag
                // that convert sets.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the selection is applied, so the fragment update
                        // happens behind a closed popup.
                        classPopup.dismiss();
                        JSONObject item = (JSONObject) v.getTag();
                        setClass(item);
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, JSONObject item) {
                    helper.setText(R.id.textView, item.getString("name"));
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            // Binds the classList held when the popup is first built. Later fetches assign a new
            // list to the field but do not call setNewData here again.
            adapter.setNewData(classList);
            classPopup.findViewById(R.id.cancel).setOnClickListener(v -> classPopup.dismiss());
        }
        classPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Single entry point for a selection: it stores the class, shows its name, and then pushes it
     * to the fragment.
     */
    private void setClass(JSONObject item) {
        classSelect = item;
        S.setText(this, R.id.className, classSelect.getString("name"));
        notifyFragmentDataChanged();
    }

    /**
     * isShowClassPop chooses both whether a loading dialog appears and what happens on success.
     * With true the popup opens; with false the first class is selected.
     */
    private void getMyClass(boolean isShowClassPop) {
        if (isShowClassPop) showLoading();
        String api = Api.getApi("/evaTeaEvaluationRecord/findStudentClassId");
        HashMap<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Each successful response replaces the whole list. A null or empty array
                    // changes nothing else on screen and shows no message.
                    classList = JSON.parseArray(res.getData(), JSONObject.class);
                    if (S.isNotEmpty(classList)) {
                        if (isShowClassPop) {
                            showClass();
                        } else {
                            // For example, a response with classes [A, B] labels the screen "A"
                            // and loads A's records.
                            setClass(classList.get(0));
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void notifyFragmentDataChanged() {
        if (fragment != null) {
            // Only the class is passed; the second argument is always null from this screen.
            fragment.setData(classSelect, null);
        }
    }
}
