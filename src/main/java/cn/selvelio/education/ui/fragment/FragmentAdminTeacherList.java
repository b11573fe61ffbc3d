/*
 * Shows an administrator a paged list of a school's teachers with their face-collection status,
 * filtered by a grade and a class picked from two bottom popups. The school id, the grade list and
 * the class list are fetched on demand and cached in fields, in that order, because grades need
 * the school id and classes need both the school id and the chosen grade's tag. Picking a class,
 * pulling to refresh or a refreshList broadcast reloads page one through initNet, while load-more
 * asks for the page after currentPage. A separate request fills the teacher and face totals at the
 * top.
 */
package cn.selvelio.education.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AdminJsInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAdminTeacherList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**刷新列表*/
    public static final String ACTION_REFRESH_LIST = FragmentTeacherList.class.getSimpleName() + "_refresh";
    /**
     * Registered in initView and unregistered in onDestroy, so refreshList only reaches instances
     * between those two calls; each matching broadcast restarts the list from page one through
     * onFirstUserVisible.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_REFRESH_LIST.equals(intent.getAction())){
                onFirstUserVisible();
            }
        }
    };

    /**
     * Sends through the app-local broadcast manager, so only receivers in this process registered
     * for this same action string are reached.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Number of the last page that loaded with data; it only moves forward after such a response,
     * so a failed or empty load-more request is retried with the same page number.
     */
    private int currentPage = 1;
    private MyAdapter adapter;
    /**
     * Grade and class label views; the nj tag supplies gradeId to both the class and teacher
     * queries, and the bj tag supplies classId to the teacher query.
     */
    private View nj, bj;

    public static FragmentAdminTeacherList newInstance() {
        return new FragmentAdminTeacherList();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every card gets 25-pixel side and bottom margins, but only the first item gets a
                // top margin, so neighbouring cards sit 25 pixels apart rather than 50.
                int postion = parent.getChildAdapterPosition(view);
                outRect.top = postion == 0 ? 25 : 0;
                outRect.left = 25;
                outRect.right = 25;
                outRect.bottom = 25;
            }
        });

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        @SuppressLint("InflateParams")
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView old = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        old.setText("暂无教师信息哦");
        add.setVisibility(View.GONE);

        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until the first response or error turns it back on, so it
        // does not flash before any data arrives.
        adapter.isUseEmpty(false);
        // Example: after pages 1 and 2 have loaded, currentPage is 2, so scrolling to the end
        // requests page 3.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);

        nj = view.findViewById(R.id.nj);
        bj = view.findViewById(R.id.bj);

        // Opens the grade popup straight from the cached list; otherwise it fetches the grades,
        // first fetching the school id when that is not known yet, and the fetch itself opens the
        // popup on success.
        view.findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(S.isNotEmpty(gradeList))
                    showGrade();
                else {
                    if(S.isNotEmpty(schoolId))
                        getAllGrade(true);
                    else
                        getSchoolId(true);
                }
            }
        });
        view.findViewById(R.id.bjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Classes depend on the chosen grade, so a blank grade label stops here; this path
                // never fetches the school id, it only reuses one already cached.
                if(TextUtils.isEmpty(S.getText(FragmentAdminTeacherList.this, R.id.nj).trim())) {
                    showToast("请先选择年级");
                    return;
                }

                if(S.isNotEmpty(classList))
                    showClass();
                else {
                    if(S.isNotEmpty(schoolId))
                        getAllClass(true);
                    else
                        showToast("未找到学校信息，暂无法查询");
                }
            }
        });

        /**注册一个本地广播，刷新界面*/
        IntentFilter localFilter = new IntentFilter(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, localFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so that no refresh broadcast reaches this
        // fragment after it is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private List<NameId> classList;
    private EasyPopup popupClass;
    private void showClass() {
        // The popup and its adapter are built once and cached; the adapter receives classList as
        // it stands at build time, which is why choosing a new grade sets popupClass to null so
        // the next call rebuilds it with the new classes.
        if(popupClass == null) {
            popupClass = (EasyPopup) ((EasyPopup) ((EasyPopup) EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true))

                    .setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView()))
                    .apply();

            RecyclerView recyclerView = popupClass.findViewById(R.id.recyclerView);

            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the popup, writes the chosen class name and id to the bj view,
                        // then reloads the teacher list from page one with the new filter.
                        popupClass.dismiss();
                        NameId nameId = (NameId) view.getTag();
                        S.setText(FragmentAdminTeacherList.this, R.id.bj, nameId.getName(), nameId.getId());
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
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(classList);

            popupClass.findViewById(R.id.cancel).setOnClickListener(view -> popupClass.dismiss());
        }

        popupClass.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the classes of the grade whose id sits in the nj tag; with showDialog it shows the
     * loading dialog and opens the class popup when classes come back, otherwise the result is
     * only cached.
     */
    private void getAllClass(boolean showDialog) {
        if(showDialog)
            showLoading(activity);
        String api = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        params.put("gradeId", String.valueOf(nj.getTag()));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                // closeLoading runs on every outcome, including when showDialog was false and no
                // dialog was opened.
                closeLoading();
                if(res.isSuccess()) {
                    classList = JSON.parseArray(res.getData(), NameId.class);
                    if(showDialog && S.isNotEmpty(classList))
                        showClass();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private String schoolId;
    /**
     * Fetches the school id with no parameters and parses the data as a plain string; with
     * showDialog it continues to getAllGrade(true), or shows 暂无学校 when no id came back.
     */
    private void getSchoolId(boolean showDialog) {
        if(showDialog)
            showLoading(activity);
        String api = Api.getApi("/schInformation/findTeaNewSchool");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if(res.isSuccess()) {
                    schoolId = JSON.parseObject(res.getData(), String.class);

                    if(showDialog) {
                        if(S.isNotEmpty(schoolId))
                            getAllGrade(true);
                        else
                            showToast("暂无学校");
                    }

                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Fetches grade names and ids for schoolId into gradeList; with showDialog it opens the grade
     * popup, or shows 暂无年级 when no grades came back.
     */
    private void getAllGrade(boolean showDialog) {
        if(showDialog)
            showLoading(activity);
        String api = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if(res.isSuccess()) {
                    gradeList = JSON.parseArray(res.getData(), NameId.class);

                    if(showDialog) {
                        if(S.isNotEmpty(gradeList))
                            showGrade();
                        else
                            showToast("暂无年级");
                    }

                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private List<NameId> gradeList;
    private EasyPopup popupGrade;
    /**
     * Built once and cached like the class popup, with the grade list bound as it stands at build
     * time.
     */
    private void showGrade() {
        if(popupGrade == null) {
            popupGrade = (EasyPopup) ((EasyPopup) ((EasyPopup) EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true))

                    .setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView()))
                    .apply();

            RecyclerView recyclerView = popupGrade.findViewById(R.id.recyclerView);

            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupGrade.dismiss();
                        NameId nameId = (NameId) view.getTag();
                        // Selecting a grade does not reload the teachers by itself; it clears the
                        // class label and the class cache so the next class tap fetches this
                        // grade's classes.
                        S.setText(FragmentAdminTeacherList.this, R.id.nj, nameId.getName(), nameId.getId());

                        //清除当前已选择的班级信息
                        classList = null;
                        popupClass = null;
                        S.setText(FragmentAdminTeacherList.this, R.id.bj, "", null);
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

            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popupGrade.dismiss());
        }

        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void loadDatas() {
        // Fills the two totals at the top; fastjson's getIntValue yields 0 for a missing key, so
        // an absent count shows as 0. Errors only produce a toast.
        String api = Api.getApi("/schTeacher/countSchoolTeacherAndFaceQuantity");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String msg) {
                BaseFragment.showToast(getActivity(), msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if(res.isSuccess()) {
                    JSONObject object = JSON.parseObject(res.getData());
                    if (object != null) {
                        int teacherCount = object.getIntValue("teacherCount");
                        int faceCount = object.getIntValue("faceCount");
                        S.setText(FragmentAdminTeacherList.this, R.id.sumCount, teacherCount + "");
                        S.setText(FragmentAdminTeacherList.this, R.id.caiJiCount, faceCount + "");
                    }
                } else {
                    BaseFragment.showToast(getActivity(), res.getMessage());
                }
            }
        });
    }

    /**
     * Besides first visibility, the refresh broadcast and class selection call this to restart the
     * list.
     */
    @Override
    public void onFirstUserVisible() {
        //展示刷新并加载第一页
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Requests one page of teachers for the current grade and class tags, which are sent as text
     * through String.valueOf.
     */
    private void initNet(int page) {
        String api = Api.getApi("/schTeacher/findSchoolAllTeacherInfo");
        Map<String, String> params = new HashMap<>();
        params.put("gradeId", String.valueOf(nj.getTag()));
        params.put("classId", String.valueOf(bj.getTag()));
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), msg);
                // The empty view is enabled on errors as well, so an empty list after a failed
                // first load shows the no-teachers message.
                adapter.isUseEmpty(true);
                // Only pages beyond the first have a load-more footer to mark as failed; a failed
                // page one just stops the refresh spinner.
                if(page > 1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if(res.isSuccess()) {
                    List<TeacherInfo> list = JSON.parseArray(res.getData(), TeacherInfo.class);

                    // Page one replaces the data and turns load-more off when the results do not
                    // fill the screen; later pages append and advance currentPage, or end
                    // load-more when an empty page comes back.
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
                            // Example: with currentPage at 2, an empty page 3 calls loadMoreEnd
                            // and leaves currentPage at 2.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), res.getMessage());
                    if(page > 1)
                        adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page one directly, without the start-refresh step that
        // onFirstUserVisible runs first.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_admin_teacher_list;
    }

    /**
     * Binds one teacher card: name, class, phone, type and position, plus the face-collection
     * status written into the views labelled school.
     */
    private class MyAdapter extends BaseQuickAdapter<TeacherInfo, BaseViewHolder> {

        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#333333");

        public MyAdapter() {
            super(R.layout.item_teacher_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, TeacherInfo item) {
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.className, item.getClassName());
            helper.setText(R.id.phone, item.getTel());

            helper.setText(R.id.type, item.getTeacherTypeName());
            helper.setText(R.id.job, item.getTeacherPositionName());

            helper.setText(R.id.schoolLabel, "人脸采集：");
            // Status 2 shows 已验证 in color2; any other status shows 待采集 in color1.
            if(item.getStatus() == 2) {
                helper.setText(R.id.school, "已验证");
                helper.setTextColor(R.id.school, color2);
            } else {
                helper.setText(R.id.school, "待采集");
                helper.setTextColor(R.id.school, color1);
            }

            helper.setGone(R.id.nextIv, false);

            // The teacher id travels in the card's tag; the shared click listener casts it back to
            // String and passes it as the teacherId extra to AdminJsInfoActivity.
            helper.getView(R.id.cardView).setTag(item.getId());
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AdminJsInfoActivity.class);
                intent.putExtra("teacherId", (String) view.getTag());
                startActivity(intent);
            }
        };
    }
}
