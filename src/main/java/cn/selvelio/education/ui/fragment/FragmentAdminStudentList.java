/*
 * A fragment that shows a school's students in a paged list, filtered by a grade and a class
 * chosen from two bottom popups. The grade picker loads the school id and then the grade list when
 * first tapped. The class picker needs a grade first, and loads the classes for that grade. Each
 * chosen id reaches the server through the tags of the nj and bj views, which initNet reads on
 * every page request. Local broadcasts either reload page 1 or remove one row without a request.
 * loadDatas fills in the student and face totals.
 */
package cn.selvelio.education.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.StuInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAdminStudentList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * The action string is FragmentTeacherStudentList's simple name plus "_refresh". So
     * refreshList, and any sender using that same string, reaches the receiver registered in
     * initView.
     */
    public static final String ACTION_REFRESH_LIST = FragmentTeacherStudentList.class.getSimpleName() + "_refresh";

    /**
     * Both hold the current choice. initNet sends nj's tag as gradeId and bj's tag as classId.
     * With no tag, String.valueOf sends the text "null".
     */
    private View nj, bj;
    private EasyPopup popupGrade, popupClass;
    private MyAdapter adapter;

    /**
     * Both are cached after the first successful fetch. classList is set back to null whenever a
     * new grade is picked, so classes are fetched again for that grade.
     */
    private List<NameId> gradeList, classList;
    private String schoolId;

    /**
     * Last page that loaded successfully. Load-more asks for currentPage + 1. A page-1 success
     * resets it to 1. A failed or empty later page leaves it unchanged.
     */
    private int currentPage = 1;

    public static FragmentAdminStudentList newInstance() {
        FragmentAdminStudentList fragment = new FragmentAdminStudentList();
        return fragment;
    }

    /**
     * Only takes effect while the receiver is registered, which is from initView until onDestroy.
     * On receipt it reloads page 1 through onFirstUserVisible.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The empty view is inflated without a parent, and its add button is hidden. Only its
        // message shows.
        @SuppressLint("InflateParams") View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无学生信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Keeps the empty view hidden until the first response or error, when initNet sets
        // isUseEmpty(true). This avoids showing "no students" before anything has loaded.
        adapter.isUseEmpty(false);
        // This listener is the one the adapter calls at the end of the list. It asks for the page
        // after currentPage.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);

        nj = view.findViewById(R.id.nj);
        bj = view.findViewById(R.id.bj);
        // Tries the cached grades first. Otherwise it fetches the grades if the school id is
        // known. Otherwise it fetches the school id, which chains into the grade fetch and then
        // the popup because showLoading is true.
        view.findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(gradeList)) {
                    showGrade();
                } else {
                    if (S.isNotEmpty(schoolId)) {
                        getAllGrade(true);
                    } else {
                        getSchoolId(true);
                    }
                }
            }
        });
        view.findViewById(R.id.bjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class picker is refused while the grade view's text is blank. This keeps
                // getAllClass from running without a gradeId. Picking a grade also blanks the
                // class view.
                if (TextUtils.isEmpty(S.getText(FragmentAdminStudentList.this, R.id.nj).trim())) {
                    showToast("请先选择年级");
                    return;
                }
                if (S.isNotEmpty(classList)) {
                    showClass();
                } else {
                    // schoolId is only set by getSchoolId, which is reached through the grade
                    // picker. A class lookup without it only shows a toast.
                    if (S.isNotEmpty(schoolId)) {
                        getAllClass(true);
                    } else {
                        showToast("未找到学校信息，暂无法查询");
                    }
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        intentFilter.addAction("action_delete_student");
        intentFilter.addAction("action_student_changed");
        // Three actions share one receiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                localReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh and a student change both reload page 1 from the server. A delete only
            // edits the loaded rows.
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            } else if ("action_delete_student".equals(intent.getAction())) {
                String studentId = intent.getStringExtra("studentId");
                // A missing extra becomes "" so equals cannot be called on null. "" matches only a
                // row whose id is itself "".
                if (studentId == null) {
                    studentId = "";
                }
                // Only the first row with a matching id is removed. The loop stops there, so
                // duplicates after it stay.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (studentId.equals(adapter.getData().get(i).getId())) {
                        adapter.remove(i);
                        break;
                    }
                }
            } else if ("action_student_changed".equals(intent.getAction())) {
                onFirstUserVisible();
            }
        }
    };

    private void showClass() {
        // The popup and its adapter are built once, with the classList of that moment. Picking a
        // new grade sets popupClass to null, so the next show rebuilds it with the new classes.
        if (popupClass == null) {
            popupClass = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            RecyclerView recyclerView = popupClass.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupClass.dismiss();
                        NameId entity = (NameId) view.getTag();
                        // Writes the chosen class name and id through S.setText, then reloads page
                        // 1 so the list uses the new classId.
                        S.setText(FragmentAdminStudentList.this, R.id.bj, entity.getName(), entity.getId());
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
            baseQuickAdapter.bindToRecyclerView(recyclerView);
            baseQuickAdapter.setNewData(classList);
            popupClass.findViewById(R.id.cancel).setOnClickListener(v -> {
                popupClass.dismiss();
            });
        }
        popupClass.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void getSchoolId(boolean showLoading) {
        // showLoading also decides whether a successful result goes on to load the grades. With
        // false, only schoolId is stored.
        if (showLoading) {
            showLoading(activity);
        }
        String api = Api.getApi("/schInformation/findTeaNewSchool");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // The response data is parsed as a single string id. An empty or missing id
                    // stops the chain with a toast.
                    schoolId = JSON.parseObject(response.getData(), String.class);
                    if (showLoading) {
                        if (S.isNotEmpty(schoolId)) {
                            getAllGrade(true);
                        } else {
                            showToast("暂无学校");
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private void getAllClass(boolean showLoading) {
        if (showLoading) {
            showLoading(activity);
        }
        String api = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        // Uses the grade id kept on the nj view. The click handler checks that a grade name is
        // shown before calling this.
        params.put("gradeId", String.valueOf(nj.getTag()));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // The list is replaced even when empty. The popup opens only for a non-empty
                    // list, and an empty one shows no message.
                    classList = JSON.parseArray(response.getData(), NameId.class);
                    if (showLoading) {
                        if (S.isNotEmpty(classList)) {
                            showClass();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private void getAllGrade(boolean showLoading) {
        if (showLoading) {
            showLoading(activity);
        }
        String api = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, String> params = new HashMap<>();
        // Relies on schoolId, which both callers set or check before calling.
        params.put("schoolId", schoolId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // Same flow as getAllClass, except an empty result shows a "no grades" toast.
                    gradeList = JSON.parseArray(response.getData(), NameId.class);
                    if (showLoading) {
                        if (S.isNotEmpty(gradeList))
                            showGrade();
                        else
                            showToast("暂无年级");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private void showGrade() {
        // Built only once, and only ever called with a non-empty gradeList. getAllGrade is only
        // reached while gradeList is empty, so the popup keeps the first list it was given.
        if (popupGrade == null) {
            popupGrade = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            RecyclerView recyclerView = popupGrade.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a grade does not reload the student list. It resets the class
                        // choice, its cache and its popup, so the user has to pick a class for the
                        // new grade. That class pick is what triggers the reload.
                        popupGrade.dismiss();
                        NameId entity = (NameId) view.getTag();
                        S.setText(FragmentAdminStudentList.this, R.id.nj, entity.getName(), entity.getId());
                        classList = null;
                        popupClass = null;
                        S.setText(FragmentAdminStudentList.this, R.id.bj, "", null);
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            baseQuickAdapter.bindToRecyclerView(recyclerView);
            baseQuickAdapter.setNewData(gradeList);
            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                popupGrade.dismiss();
            });
        }
        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_admin_student_list;
    }

    @Override
    protected void loadDatas() {
        // Sends no parameters. getIntValue yields 0 for a missing key, so absent counts show as
        // "0". A null parse result leaves both counters untouched.
        String api = Api.getApi("/schStudentInfo/countSchoolStudentAndFaceQuantity");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String message) {
                showToast(getActivity(), message);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(response.getData());
                    if (jsonObject != null) {
                        int stuCount = jsonObject.getIntValue("studentCount");
                        int caiJiCount = jsonObject.getIntValue("faceCount");
                        S.setText(FragmentAdminStudentList.this, R.id.sumCount, stuCount + "");
                        S.setText(FragmentAdminStudentList.this, R.id.caiJiCount, caiJiCount + "");
                    }
                } else {
                    showToast(getActivity(), response.getMessage());
                }
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        // Hands S.startRefresh a task that loads page 1. Broadcasts and class picks come through
        // here too, not only the first visible time.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Each call sends the current filter tags and one page number. A page-1 result replaces the
     * data, while a later page appends to it. The adapter's load-more state is set on every
     * result, so the footer never stays in its loading state.
     */
    private void initNet(final int page) {
        String api = Api.getApi("/schStudentInfo/findSchoolAllStudentInfo");
        Map<String, String> params = new HashMap<>();
        params.put("gradeId", String.valueOf(nj.getTag()));
        params.put("classId", String.valueOf(bj.getTag()));
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String message) {
                // Errors also stop the refresh spinner and enable the empty view. A failed first
                // load with no data therefore shows the empty message.
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), message);
                adapter.isUseEmpty(true);
                // loadMoreFail only applies to a load-more request. A failed page 1 leaves the old
                // rows as they were.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<StuEntity> list = JSON.parseArray(response.getData(), StuEntity.class);
                    if (page == 1) {
                        // disableLoadMoreIfNotFullPage turns paging off when the first page does
                        // not fill the screen. Without it, a short list would fire a load-more
                        // request straight away.
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // Example: with currentPage 2, the request is for page 3. Rows append and
                        // currentPage becomes 3. An empty page 3 calls loadMoreEnd and leaves
                        // currentPage at 2. A failure calls loadMoreFail, so a retry asks for page
                        // 3 again.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(getActivity(), response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    /**
     * Rows are numbered, striped, tagged with their StuEntity, and open the student's detail
     * screen when tapped. color1 marks statuses 0 and 3, and color2 marks status 2.
     */
    private class MyAdapter extends BaseQuickAdapter<StuEntity, BaseViewHolder> {

        private int color1 = Color.parseColor("#FE8956");
        private int color2 = Color.parseColor("#333333");

        public MyAdapter() {
            super(R.layout.item_teacher_student_list);
        }

        /**
         * A single listener is shared by all rows. It reads the StuEntity that convert stores as
         * the row tag, and passes its id as "studentId".
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuEntity entity = (StuEntity) v.getTag();
                Intent intent = new Intent(context, StuInfoActivity.class);
                intent.putExtra("studentId", entity.getId());
                startActivity(intent);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, StuEntity item) {
            // The position comes from the adapter, and the shown index is one higher. Example:
            // position 0 shows "1" with the eee background, and position 1 shows "2" with the fff
            // background.
            int position = helper.getAdapterPosition();
            helper.setText(R.id.index, position + 1 + "");
            helper.setText(R.id.name, item.getName());
            // Only gender 1 shows the female label. Every other value, including 0, shows the male
            // label.
            helper.setText(R.id.sex, item.getGender() == 1 ? "女" : "男");
            helper.setText(R.id.className, item.getClassName());
            // Only statuses 0, 2 and 3 set the text and colour. Any other value clears the text.
            if (item.getFaceRecognitionStatus() == 0) {
                helper.setText(R.id.status, "待完善");
                helper.setTextColor(R.id.status, color1);
            } else if (item.getFaceRecognitionStatus() == 2) {
                helper.setText(R.id.status, "已验证");
                helper.setTextColor(R.id.status, color2);
            } else if (item.getFaceRecognitionStatus() == 3) {
                helper.setText(R.id.status, "未通过");
                helper.setTextColor(R.id.status, color1);
            } else {
                helper.setText(R.id.status, "");
            }
            // Every row sets its background explicitly, so a recycled view never keeps the stripe
            // of its old position.
            if (position % 2 == 0) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            }
            // The tag must be set before the listener is attached, because infoClick casts it back
            // to StuEntity on click.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }
}
