/*
 * Shows per-teacher statistics for one evaluation, narrowed to a single class. The evaluation
 * arrives as a JSON string in the "pingJiao" extra and is parsed before the layout is set. Picking
 * a class follows a chain. getSchoolId feeds getAllGrade, the grade popup sets nj, and then
 * getAllClass and the class popup set bj. Each list is fetched only when first needed and cached
 * in a field. Choosing a grade wipes the class state and the results. Choosing a class calls
 * loadDatas, which runs initNet(1). initNet only stops the refresh until both pingJiao and bj are
 * present. Rows show each teacher's image, name, type and the answerA/B/C values.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评教结果
 */
public class PingJiaoHistoryAdminActivity extends TitleRefreshRecyclerActivity<JSONObject> {

    /**
     * The evaluation object. Its evaluationName fills pjName in init, and its id is sent to the
     * statistics request.
     */
    private JSONObject pingJiao;


    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        // Parsed here, before the content view is set, so that init can already read
        // evaluationName.
        pingJiao = JSON.parseObject(getIntent().getStringExtra("pingJiao"));
    }

    /**
     * Expects a JSON object string that carries at least id and evaluationName, since those are
     * the keys this screen reads.
     */
    public static void startActivity(Context context, String pingJiao) {
        Intent intent = new Intent(context, PingJiaoHistoryAdminActivity.class);
        intent.putExtra("pingJiao", pingJiao);
        context.startActivity(intent);
    }


    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<JSONObject, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 16dp is converted once to pixels for the current display density and reused for
            // every offset call.
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the item at adapter position 0 gets top spacing. The other items receive no
                // extra offset.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = space;
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ping_jiao_history_admin;
    }

    @Override
    protected String getTitleText() {
        return "评教结果";
    }


    @Override
    protected View onCreateHeaderView() {
        // Returning null means the list has no header view.
        return null;
    }

    @Override
    protected void init() {
        super.init();
        S.setText(this, R.id.pjName, pingJiao.getString("evaluationName"));

        // Works through the cheapest available step. If grades are already cached, it shows them.
        // If only the school is known, it fetches grades. Otherwise it fetches the school, whose
        // response chains into the grade fetch and then the popup.
        View.OnClickListener njListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(gradeList)) {
                    showGrade();
                    return;
                }
                if (S.isNotEmpty(schoolId)) {
                    getAllGrade(true);
                    return;
                }
                getSchoolId(true);
            }
        };
        findViewById(R.id.njView).setOnClickListener(njListener);
        View.OnClickListener bjListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the displayed grade text rather than the nj field. That text is set only
                // when a grade is picked, so an empty label means no grade is chosen yet.
                if (TextUtils.isEmpty(S.getText(PingJiaoHistoryAdminActivity.this, R.id.nj).trim())) {
                    showToast("请先选择年级");
                    return;
                }
                if (S.isNotEmpty(classList)) {
                    showClass();
                    return;
                }
                // Classes are fetched per grade, so a cached classList is reused only until a
                // different grade is picked, which sets it to null.
                if (S.isNotEmpty(schoolId)) {
                    getAllClass(true);
                    return;
                }
                showToast("未找到学校信息，暂无法查询");
            }
        };

        findViewById(R.id.bjView).setOnClickListener(bjListener);
    }

    /**
     * Filled by getSchoolId from the response data parsed as a plain string. It is then sent as
     * schoolId to both the grade request and the class request.
     */
    private String schoolId;

    private List<NameId> gradeList;
    private NameId nj;

    /**
     * Classes of the currently selected grade. Set to null whenever the grade changes.
     */
    private List<NameId> classList;
    private NameId bj;

    /**
     * Each popup is built once with its list bound at creation. popupClass is dropped on a grade
     * change so that it is rebuilt around the new classList.
     */
    private EasyPopup popupGrade, popupClass;

    private void showClass() {
        // The adapter receives classList only when the popup is created. A reused popup keeps
        // showing the list it was built with.
        if (popupClass == null) {
            popupClass = EasyPopup.create()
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

            RecyclerView recyclerView = popupClass.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupClass.dismiss();
                        // convert stored the row's NameId in the view tag, so the click reads the
                        // tapped class back from the tag.
                        bj = (NameId) v.getTag();
                        S.setText(PingJiaoHistoryAdminActivity.this, R.id.bj, bj.getName(), bj.getId());
                        // Choosing a class is what starts loading results. No result request is
                        // sent before that.
                        loadDatas();
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(classList);
            popupClass.findViewById(R.id.cancel).setOnClickListener(v -> popupClass.dismiss());
        }
        popupClass.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * When showDialog is true, a loading indicator is shown and a non-empty school id chains
     * straight into getAllGrade(true). When it is false, the id is only cached. Every call shown
     * here passes true.
     */
    private void getSchoolId(boolean showDialog) {
        if (showDialog) {
            showLoading();
        }
        String url = Api.getApi("/schInformation/findTeaNewSchool");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // The response data is parsed as a single string value, not as an object.
                    schoolId = JSON.parseObject(res.getData(), String.class);
                    if (showDialog) {
                        if (S.isNotEmpty(schoolId)) {
                            getAllGrade(true);
                        } else {
                            showToast("暂无学校");
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Sends both schoolId and nj's id. nj is set before this runs, because the class button
     * requires the grade label to be filled first.
     */
    private void getAllClass(boolean showDialog) {
        if (showDialog) {
            showLoading();
        }
        String url = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", schoolId);
        params.put("gradeId", nj.getId());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    classList = JSON.parseArray(res.getData(), NameId.class);
                    if (showDialog) {
                        // An empty class list opens no popup and shows no toast. An empty grade
                        // list, by contrast, shows "暂无年级".
                        if (S.isNotEmpty(classList)) {
                            showClass();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void getAllGrade(boolean showDialog) {
        if (showDialog) {
            showLoading();
        }
        String url = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", schoolId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    gradeList = JSON.parseArray(res.getData(), NameId.class);
                    if (showDialog) {
                        if (S.isNotEmpty(gradeList)) {
                            showGrade();
                        } else {
                            showToast("暂无年级");
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }


    /**
     * Mirrors showClass. Picking a grade, however, does not load results. It resets everything
     * that depends on the grade.
     */
    private void showGrade() {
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
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupGrade.dismiss();
                        nj = (NameId) v.getTag();
                        S.setText(PingJiaoHistoryAdminActivity.this, R.id.nj, nj.getName(), nj.getId());

                        // Clearing the cached classes, the class popup, the chosen class, the
                        // class label and the result list together ensures nothing from the
                        // previous grade remains. The class button then fetches classes for the
                        // new grade.
                        classList = null;
                        popupClass = null;
                        bj = null;
                        S.setText(PingJiaoHistoryAdminActivity.this, R.id.bj, "", null);
                        // The outer activity's adapter must be named explicitly, because the bare
                        // name adapter inside this anonymous adapter refers to the popup's own
                        // adapter.
                        PingJiaoHistoryAdminActivity.this.adapter.setNewData(null);
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(gradeList);
            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupGrade.dismiss());
        }
        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Shows the refresh indicator and then requests page 1 through the supplied Runnable.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Left empty, so the refresh layout keeps its default offset.
     */
    @Override
    protected void setSwipeRefreshLayoutOffset() {

    }

    /**
     * Page number of the last successful load. It is set on page 1 and on every non-empty later
     * page.
     */
    private int currentPage;

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    private void initNet(final int page) {
        // Without an evaluation or a chosen class, no request is sent. The spinner and the
        // load-more state are still closed, so the UI does not stay stuck loading.
        if (pingJiao == null || bj == null) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.loadMoreComplete();
            return;
        }
        String url = Api.getApi("/evaTeaEvaluationAnswer/findEvaluationStatistics");
        Map<String, Object> params = new HashMap<>();
        params.put("evaluationId", pingJiao.getString("id"));
        // Results are filtered by the class name, not by its id.
        params.put("className", bj == null ? "" : bj.getName());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                // The empty view is enabled only once a response or error has arrived, so an empty
                // placeholder does not show before the first load finishes.
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<JSONObject> list = JSON.parseArray(res.getData(), JSONObject.class);
                    // Page 1 replaces the whole list and disables load-more if the results do not
                    // fill the screen. Later pages append, and an empty later page ends load-more.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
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

    @Override
    protected BaseQuickAdapter<JSONObject, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


        public MyAdapter() {
            super(R.layout.item_ping_jiao_info_jz_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView imageView = helper.getView(R.id.headIcon);
            // The image field is loaded by Glide into headIcon, and the request is tied to this
            // activity's lifecycle.
            Glide.with(PingJiaoHistoryAdminActivity.this).load(item.getString("image")).into(imageView);

            helper.setText(R.id.name, item.getString("teacherName"));
            helper.setText(R.id.type, item.getString("teacherType"));
            // The three answer fields are displayed as returned, read as strings.
            helper.setText(R.id.aScore, item.getString("answerA"));
            helper.setText(R.id.bScore, item.getString("answerB"));
            helper.setText(R.id.cScore, item.getString("answerC"));
        }
    }
}
