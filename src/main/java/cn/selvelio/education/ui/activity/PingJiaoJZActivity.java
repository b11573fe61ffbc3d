/*
 * Lets the user pick one evaluation from a server list, then one class under it, then the teachers
 * to evaluate, and passes that choice with the evaluation's questions to PingJiaoInputJZActivity.
 * On load, getPingJiao(false) picks the first evaluation. setPingJiao then loads classes through
 * initClassNet, which merges entries by classId and selects the first. selectClass then loads
 * teachers through getTeacherNet, which keeps only those with evaluationStatus 0, each
 * preselected. State lives in the fields pingJiao and selectClass and in the JSONObjects the two
 * adapters hold, whose "selected" flag is changed in place. pingJiao must be set before any class,
 * teacher or question request runs, because each one reads its id.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingJiaoJZActivity extends BaseActivity {
    /**
     * Sends no extras, because the screen fetches all of its own data after it starts.
     */
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, PingJiaoJZActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle saveInstance) {
        super.onCreateBeforeSetContentView(saveInstance);
        // With a transparent status bar and fitsSystemWindows(false), the layout draws under the
        // status bar, and the dark font keeps the status icons readable on a light background.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });
        S.setText(this,R.id.titleTv,"教师评教");
        S.setGone(this,R.id.actionIcon,false);
        S.setText(this,R.id.actionText,"评教记录");
        S.setGone(this,R.id.actionView,true);
        // The header action opens the history screen, which is separate from the current selection
        // flow.
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingJiaoHistoryJZActivity.startActivity(activity);
            }
        });

        RecyclerView classRecyclerView = (RecyclerView) findViewById(R.id.classRecyclerView);
        classAdapter = new ClassAdapter();
        classAdapter.bindToRecyclerView(classRecyclerView);
        // The empty view is inflated with no parent, and the adapter shows it in place of rows
        // when its data is empty.
        View classEmptyView = LayoutInflater.from(activity).inflate(R.layout.layout_small_empty,null);
        S.setText(classEmptyView,R.id.textView,"无待评班级");
        classAdapter.setEmptyView(classEmptyView);

        RecyclerView teacherRecyclerView = (RecyclerView) findViewById(R.id.teacherRecyclerView);
        teacherAdapter = new TeacherAdapter();
        teacherAdapter.bindToRecyclerView(teacherRecyclerView);
        View teacherEmptyView = LayoutInflater.from(activity).inflate(R.layout.layout_small_empty,null);
        S.setText(teacherEmptyView,R.id.textView,"该班级无待评教师");
        teacherAdapter.setEmptyView(teacherEmptyView);

        // Reuses the evaluation list that was already fetched. Otherwise it fetches with showPop
        // true, so the picker opens once the reply arrives instead of the first item being chosen
        // silently.
        findViewById(R.id.pingJiaoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(pingJiaoList)){
                    showPingJiao();
                }else {
                    getPingJiao(true);
                }
            }
        });
        // Toggles everything: if every teacher is already selected, all are cleared; otherwise all
        // are set. With no teachers, isAll() is true, so the loop has nothing to change and the
        // header icon shows the selected image.
        findViewById(R.id.jiaoShiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAll()){
                    for (JSONObject jo : teacherAdapter.getData()) {
                        jo.put("selected",false);
                    }
                }else {
                    for (JSONObject jo : teacherAdapter.getData()) {
                        jo.put("selected",true);
                    }
                }
                // The flags were changed in place on the adapter's own objects, so the rows must
                // be redrawn and the header icon checked again.
                teacherAdapter.notifyDataSetChanged();
                checkTeacherSelect();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {goToPingJiao();
            }
        });
    }

    /**
     * Gathers the teachers whose "selected" flag is true and only goes on to fetch questions when
     * at least one was gathered. Otherwise it shows a toast.
     */
    private void goToPingJiao() {
        List<JSONObject> selectTeacherList = new ArrayList<>();
        for (JSONObject jo : teacherAdapter.getData()) {
            if (jo.getBooleanValue("selected")){
                selectTeacherList.add(jo);
            }
        }
        if (S.isNotEmpty(selectTeacherList)){
            getPingJiaoQuestionList(selectTeacherList);
        }else {
            showToast("请至少选择一个教师");
        }
    }

    /**
     * Teachers exist only after setPingJiao has run, so pingJiao is set whenever this is reached
     * from goToPingJiao.
     */
    private void getPingJiaoQuestionList(List<JSONObject> selectTeacherList) {
        showLoading();
        String url = Api.getApi("/evaTeaEvaluationProblem/findEvaluationIdProblem");
        Map<String,String> params = new HashMap<>();
        params.put("evaluationId",pingJiao.getString("id"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this,url,params) {
            @Override
            public void onError(String orgResponse) {
                closeLoading();
                showToast(orgResponse);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()){
                    // If the question list comes back empty, the input screen is not opened and a
                    // toast is shown instead.
                    List<JSONObject> questionList = JSON.parseArray(response.getData(),JSONObject.class);
                    if (S.isNotEmpty(questionList)){
                        String questionListStr = JSON.toJSONString(questionList);
                        String teacherListStr = JSON.toJSONString(selectTeacherList);
                        // Everything is passed as JSON strings: the questions, the selected
                        // teachers, the chosen evaluation and the chosen class with its merged
                        // desc and stuIds.
                        PingJiaoInputJZActivity.startActivity(activity,questionListStr,teacherListStr,pingJiao.toJSONString(),selectClass.toJSONString());
                    }else {
                        showToast("该评教暂无评教选项");
                    }
                }else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private EasyPopup popupPingJiao;
    private List<JSONObject> pingJiaoList;
    /**
     * showPop true shows a loading indicator and opens the picker on success. showPop false is the
     * initial load, which selects the first evaluation without asking.
     */
    private void getPingJiao(final boolean showPop) {
        if (showPop) {
            showLoading();
        }
        String url = Api.getApi("/evaTeaEvaluationRecord/findParentEvaluationBox");
        HashMap<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this,url,params) {
            @Override
            public void onError(String orgResponse) {
                closeLoading();
                showToast(orgResponse);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // The cached list is replaced on each successful reply. That is also what the
                    // picker button checks before deciding whether to fetch again.
                    pingJiaoList = JSON.parseArray(response.getData(), JSONObject.class);
                    if (S.isNotEmpty(pingJiaoList)) {
                        if (showPop) {
                            //显示下面的布局
                            showPingJiao();
                        } else {
                            //自动选择第一个
                            setPingJiao(pingJiaoList.get(0));
                        }
                    }else {
                        showToast("暂无待评的教师评教");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
    /**
     * The popup and its adapter are built only on the first call. Later calls just show the same
     * popup again.
     */
    private void showPingJiao() {
        if (popupPingJiao == null) {
            popupPingJiao = EasyPopup.create()
                    //加载布局
                    .setContentView(activity, R.layout.layout_popup_list)
                    //设置动画
                    .setAnimationStyle(R.style.BottomPopAnim)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                    //设置背景是否昏暗
                    .setBackgroundDimEnable(true)
                    //设置昏暗的程度
                    .setDimValue(0.5f)
                    //设置昏暗的颜色
                    .setDimColor(Color.BLACK)
                    //和setBackgroundDimEnable联合使用，获取需要昏暗的View，在此View基础上昏暗
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    //开始构建
                    .apply();
            RecyclerView recyclerView = (RecyclerView) popupPingJiao.findViewById(R.id.recyclerView);
            BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_popup_list) {
                // One listener is shared by all rows. Each row's evaluation object is stored as
                // the view tag in convert and read back here.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the selection is applied, and applying it
                        // starts a new class request.
                        popupPingJiao.dismiss();
                        JSONObject data = (JSONObject) v.getTag();
                        setPingJiao(data);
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
            adapter.setNewData(pingJiaoList);
            //点击取消关闭弹窗
            popupPingJiao.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                popupPingJiao.dismiss();
            });
        }
        // Anchored to the bottom of the decor view, so it slides up over the whole window using
        // the BottomPopAnim style.
        popupPingJiao.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    private JSONObject pingJiao;
    private void setPingJiao(JSONObject data) {
        // Clearing selectClass keeps onResume from reloading teachers for a class that belongs to
        // the previous evaluation until initClassNet picks a new one.
        this.pingJiao = data;
        this.selectClass = null;
        S.setText(this,R.id.pingJiao,pingJiao.getString("name"));

        //清空班级和老师，重新加载班级
        classAdapter.setNewData(null);
        // Both lists are emptied first, so nothing from the previous evaluation stays visible or
        // can be submitted while the new classes load.
        teacherAdapter.setNewData(null);
        initClassNet();

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The first load chooses an evaluation automatically. The picker is only shown when the
        // user taps it.
        getPingJiao(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Teachers are fetched again whenever the screen comes back to the front, so the status
        // filter is applied again after returning from another screen. On the first start pingJiao
        // is still null, so nothing runs.
        if (pingJiao != null && selectClass != null){
            getTeacherNet();
        }
    }

    /**
     * Keyed by classId as a decimal string. Each value is the first entry seen for that class,
     * which collects the merged desc and stuIds.
     */
    private HashMap<String,JSONObject> classMap = new HashMap<>();
    private ClassAdapter classAdapter;
    private void initClassNet() {

        String url = Api.getApi("/evaTeaEvaluationRecord/findParentEvaluationClass");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", pingJiao.getString("id"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String orgResponse) {
                showToast(orgResponse);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    //同一班级的学生合并为一项
                    List<JSONObject> classList = JSON.parseArray(response.getData(), JSONObject.class);
                    // Cleared on every reply so that classes from an earlier evaluation cannot be
                    // merged into the new list.
                    classMap.clear();
                    if (S.isNotEmpty(classList)) {
                        for (JSONObject jo : classList) {
                            // getLongValue gives 0 when classId is absent, so all such entries
                            // merge under the key "0".
                            long classId = jo.getLongValue("classId");
                            JSONObject _jo = classMap.get("" + classId);
                            // Example: {classId 5, name A, id 11} and then {classId 5, name B, id
                            // 12} give one entry with desc "A/B" and stuIds "11,12". The first
                            // object is kept and changed, and the second is dropped.
                            if (_jo != null) {
                                //合并两个班级，人名相加就可以了
                                String desc = _jo.getString("desc");
                                String stuIds = _jo.getString("stuIds");
                                _jo.put("desc", desc + "/" + jo.getString("name"));
                                _jo.put("stuIds", stuIds + "," + jo.getString("id"));
                            } else {
                                jo.put("desc", jo.getString("name"));
                                jo.put("stuIds", jo.getString("id"));
                                classMap.put("" + classId, jo);
                            }
                        }
                    }
                    // HashMap iteration order is unspecified, so the row order, and therefore the
                    // class picked by default below, need not match the server's order.
                    classAdapter.setNewData(new ArrayList<>(classMap.values()));
                    //默认选中第一个班级
                    if (S.isNotEmpty(classAdapter.getData())){
                        selectClass(classAdapter.getData().get(0));
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private TeacherAdapter teacherAdapter;
    private JSONObject selectClass;
    /**
     * Compared by reference, so tapping the class that is already selected neither redraws nor
     * refetches.
     */
    private void selectClass(JSONObject jsonObject) {
        if (jsonObject == selectClass){
            return;
        }
        this.selectClass = jsonObject;
        // Each row computes its check mark from selectClass in convert, so every row must be
        // rebound when it changes.
        classAdapter.notifyDataSetChanged();

        // Emptied before the request, so the previous class's teachers are not shown while the new
        // ones load.
        teacherAdapter.setNewData(null);
        getTeacherNet();
    }

    private void getTeacherNet() {
        // The class is captured when the request is sent, so the reply can be matched against
        // whatever is selected when it arrives.
        final JSONObject requestClass = selectClass;
        String url = Api.getApi("/evaTeaEvaluationRecord/findClassByTeacher");
        HashMap<String, String> params = new HashMap<>();
        params.put("id",pingJiao.getString("id"));
        params.put("schoolId",selectClass.getString("schoolId"));
        params.put("classId",selectClass.getString("classId"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this,url,params) {
            @Override
            public void onError(String orgResponse) {
                showToast(orgResponse);
            }

            @Override
            public void onResponse(HttpRes response) {
                // A late reply for a class that is no longer selected is dropped, so it cannot
                // overwrite the newer class's teachers. Errors are still shown as toasts for any
                // class.
                if (requestClass != selectClass) {
                    return;
                }
                if (response.isSuccess()) {
                    List<JSONObject> teacherList = JSON.parseArray(response.getData(), JSONObject.class);
                    List<JSONObject> _teacherList = new ArrayList<>();
                    if (S.isNotEmpty(teacherList)){
                        //过滤一下数据，只要evaluationStatus为0的老师
                        for (JSONObject jo : teacherList) {
                            // Only teachers with evaluationStatus 0 are kept, and a missing status
                            // reads as 0. Each kept teacher starts selected, so the header shows
                            // everyone selected after loading.
                            if (jo.getIntValue("evaluationStatus") == 0){
                                jo.put("selected",true);
                                _teacherList.add(jo);
                            }
                        }
                    }
                    teacherAdapter.setNewData(_teacherList);
                    checkTeacherSelect();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Sets the header "select all" icon so that it matches the current flags. It must be called
     * after any change to them.
     */
    private void checkTeacherSelect() {
        if (isAll()){
            S.setImageRes(this,R.id.selectAll,R.mipmap.ic_select);
        }else {
            S.setImageRes(this,R.id.selectAll,R.mipmap.ic_no_select);
        }
    }
    /**
     * Returns false at the first teacher that is not selected. An empty list counts as all
     * selected.
     */
    private boolean isAll() {
        for (JSONObject jo : teacherAdapter.getData()) {
            if (!jo.getBooleanValue("selected")){
                return false;
            }
        }
        return true;
    }
    @Override
    protected int getContentViewId() {
        return R.layout.activity_ping_jiao_jz;
    }

    private class TeacherAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public TeacherAdapter() {
            super(R.layout.item_select_ping_jiao_teacher);
        }

        /**
         * Flips the "selected" flag of the tapped teacher, stored as the row tag, redraws the rows
         * and updates the header icon.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jo = (JSONObject) v.getTag();
                jo.put("selected",!jo.getBooleanValue("selected"));
                TeacherAdapter.this.notifyDataSetChanged();

                checkTeacherSelect();
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView selectedIv = (ImageView) helper.getView(R.id.selectedIv);
            selectedIv.setImageResource(item.getBooleanValue("selected") ? R.mipmap.ic_select : R.mipmap.ic_no_select);

            helper.setText(R.id.name,item.getString("name"));
            helper.setText(R.id.type,item.getString("teacherTypeName"));

            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

    private class ClassAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public ClassAdapter() {
            super(R.layout.item_ping_jiao_jz_class);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jo = (JSONObject) v.getTag();
                selectClass(jo);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView selectedIv = (ImageView) helper.getView(R.id.selectedIv);
            // Reference comparison with selectClass, so only the exact object chosen in
            // selectClass is marked.
            selectedIv.setImageResource(item == selectClass ? R.mipmap.ic_select : R.mipmap.ic_no_select);

            helper.setText(R.id.name,item.getString("className"));
            // Every row shows the same closing date, taken from the current evaluation, so
            // pingJiao must be set whenever class rows are bound.
            helper.setText(R.id.date,"截止到"+pingJiao.getString("closingDate"));
            // desc holds the names joined with "/" by initClassNet, for example "A/B" when two
            // entries share a class.
            helper.setText(R.id.student,item.getString("desc"));

            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }
}
