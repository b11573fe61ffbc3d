/*
 * Shows and edits one teacher's record. After init wires the click handlers, loadDatas fetches the
 * teacher either by the "teacherId" extra or, when that extra is empty, as the first entry of a
 * list request, and bindData copies it into the form. Type, position, school, grade and class are
 * chosen from bottom popups whose lists are fetched on first tap and then cached in fields;
 * choosing a school drops the cached grade and class data, and choosing a grade drops the class
 * data, so each level reloads for its new parent. doSave validates the fields and posts them,
 * reading the chosen ids from view tags, then refreshes two teacher list fragments and closes.
 * onResume re-fetches the teacher to update only the face-collection status, and a per-school flag
 * decides whether the mjk field is shown.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaseTypeEntity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.SchoolList;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentAdminTeacherList;
import cn.selvelio.education.ui.fragment.FragmentTeacherList;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides the BaseActivity hooks: onCreateBeforeSetContentView reads the intent, init wires the
 * views, loadDatas starts the first fetch and getContentViewId names the layout.
 */
public class JsInfoActivity extends BaseActivity {


    /**
     * Taken from the launching intent; null or empty makes loadDatas call findAllTeacherInfo
     * instead of findByTeacherId.
     */
    private String teacherId;
    /**
     * Built on the first showType or showJob call and reused afterwards; these two are never
     * reset, so their rows stay as first loaded.
     */
    private EasyPopup popupType;
    private EasyPopup popupJob;
    /**
     * Cached option lists; while null or empty, the next tap on the matching view fetches them
     * instead of opening a popup.
     */
    private List<BaseTypeEntity> typeList;
    private List<BaseTypeEntity> jobList;
    /**
     * The loaded teacher; null until a fetch succeeds. While it is null, the save and status taps
     * return at once and onResume sends no request. Its id and cardNumber are sent back by doSave.
     */
    private TeacherInfo entity;
    /**
     * School id sent by getShowMenJinKaNet; set from the loaded teacher or from a school picked in
     * the popup. doSave sends the school view's tag, not this field.
     */
    private String selectedSchoolId;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Opaque light grey window background (alpha FF, RGB EEEEEE).
        setWindowBgColor(0xFFEEEEEE);
        // May be null when the extra is absent; TextUtils.isEmpty in loadDatas treats null and ""
        // alike.
        teacherId = getIntent().getStringExtra("teacherId");
        // Transparent status bar with dark icons; fitsSystemWindows(false) lets the layout draw
        // under it.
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

        ((TextView) findViewById(R.id.titleTv)).setText("教师信息");
        findViewById(R.id.ok).setVisibility(View.VISIBLE);
        // Only letters and Chinese characters are accepted in the name field
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern is tested against the whole inserted source, not just start..end, so
                // one character outside ASCII letters or the CJK range U+4E00 to U+9FA5 rejects
                // the entire insertion.
                Pattern pattern = Pattern.compile("[a-zA-Z\u4e00-\u9fa5]+");
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.matches()) {
                    // Returning "" replaces the insertion with nothing: pasting "Li3" inserts
                    // nothing, while "Li" is kept. A deletion arrives with an empty source, and ""
                    // leaves it a deletion.
                    return "";
                }
                // null tells the framework to accept source unchanged.
                return null;
            }
        };
        // Filters run in array order, so the character check comes first and this one then caps
        // the total at 10 characters.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
        EditText editText = findViewById(R.id.name);
        editText.setFilters(new InputFilter[]{inputFilter, lengthFilter});

        findViewById(R.id.typeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached list opens at once; otherwise getAllType(true) fetches it and opens the
                // popup only when the response arrives with rows.
                if (S.isNotEmpty(typeList)) {
                    showType();
                } else {
                    getAllType(true);
                }
            }
        });

        findViewById(R.id.jobView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(jobList)) {
                    showJob();
                } else {
                    getAllJob(true);
                }
            }
        });

        findViewById(R.id.schoolView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schools are fetched once and never cleared, so later taps reuse the first list.
                if (S.isNotEmpty(schoolList)) {
                    showSchool();
                } else {
                    schinformationFindallsel(true);
                }
            }
        });

        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grades are requested by the school view's tag, so a school has to be shown
                // before the grade picker may open.
                if (TextUtils.isEmpty(S.getText(JsInfoActivity.this, R.id.school).trim())) {
                    showToast("请先选择学校");
                    return;
                }
                // gradeList is nulled whenever a new school is picked, which forces this branch to
                // refetch with the new school id.
                if (S.isNotEmpty(gradeList)) {
                    showGrade();
                } else {
                    getAllGrade(true);
                }
            }
        });

        findViewById(R.id.bjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAllClass sends both the school and grade tags, so a grade is required first.
                if (TextUtils.isEmpty(S.getText(JsInfoActivity.this, R.id.nj).trim())) {
                    showToast("请先选择年级");
                    return;
                }
                if (S.isNotEmpty(classList)) {
                    showClass();
                } else {
                    getAllClass(true);
                }
            }
        });

        findViewById(R.id.status).setOnClickListener(v -> {
            // Ignores taps until a teacher has loaded.
            if (entity == null) {
                return;
            }
            // Checks the name stored on the loaded record, not the text in the name field, so an
            // unsaved name still blocks face collection.
            if(TextUtils.isEmpty(entity.getName())){
                showToast("请先完善信息");
                return;
            }
            // Passes the teacher id and a fixed source type; when the user comes back, onResume
            // refreshes the status label.
            Intent intent = new Intent(this, FaceRecognitionActivity.class);
            intent.putExtra("sourceId", entity.getId());
            intent.putExtra("sourceType", "TEACHER");
            startActivity(intent);
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * Checks name, phone, type, position, school, grade and class in that order on their trimmed
     * text; the first empty one shows its own toast and stops, so only one message appears per
     * tap. The mjk text is optional and is sent whether or not its view is shown.
     */
    private void doSave() {
        if (entity == null) {
            return;
        }

        if (TextUtils.isEmpty(S.getText(this, R.id.name).trim())) {
            showToast("请输入教师姓名");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.phone).trim())) {
            showToast("请输入联系电话");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.type).trim())) {
            showToast("请选择教师类型");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.job).trim())) {
            showToast("请选择教师职务");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.school).trim())) {
            showToast("请选择学校");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.nj).trim())) {
            showToast("请选择年级");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.bj).trim())) {
            showToast("请选择班级");
            return;
        }
        // Each callback below closes this loading indicator, on error and on response alike.
        showLoading();
        String api = Api.getApi("/schTeacher/save");
        Map<String, String> params = new HashMap<>();
        if (entity != null) {
            // The teacher's id is sent with the fields, so the request targets the loaded record.
            params.put("id", entity.getId());
        }
        params.put("name", S.getText(this, R.id.name).trim());
        params.put("placketNo", S.getText(this, R.id.mjk).trim());
        params.put("tel", S.getText(this, R.id.phone).trim());
        // Type and position send the baseCode held in the view tag, school and class send their
        // ids; the grade id itself is not part of the request.
        params.put("teacherType", String.valueOf(findViewById(R.id.type).getTag()));
        params.put("teacherPosition", String.valueOf(findViewById(R.id.job).getTag()));
        // The card number cannot be edited on this screen; the loaded value is sent back as it
        // was.
        params.put("cardNumber", entity == null ? "" : entity.getCardNumber());
        params.put("schoolId", String.valueOf(findViewById(R.id.school).getTag()));
        params.put("classId", String.valueOf(findViewById(R.id.bj).getTag()));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // Both teacher list fragments are told to refresh before this activity
                    // finishes, so whichever list screen is underneath shows the change.
                    FragmentTeacherList.refreshList(JsInfoActivity.this.activity);
                    FragmentAdminTeacherList.refreshList(JsInfoActivity.this.activity);
                    finish();
                } else {
                    // On a failed save the activity stays open with the user's input intact.
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Class popup and its data; both are nulled when a grade or school is picked, so the next tap
     * builds a new popup from fresh rows.
     */
    private EasyPopup popupClass;
    private List<NameId> classList;

    /**
     * The popup and adapter are built only once and the list is handed over at creation, which is
     * why upstream picks null popupClass instead of updating its rows.
     */
    private void showClass() {
        hideSoftKeyboard();
        if (popupClass == null) {
            // Full-width bottom sheet that dims the decor view to 50% black and closes on an
            // outside touch.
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
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                // One listener serves every row; the tapped item travels in the row's view tag,
                // set in convert.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupClass.dismiss();
                        NameId item = (NameId) v.getTag();
                        // The name is shown in the class view, and the id given here is what
                        // doSave later reads from that view's tag as classId.
                        S.setText(JsInfoActivity.this, R.id.bj, item.getName(), item.getId());
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    // The tag is how the shared listener knows which item was tapped.
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(classList);
            popupClass.findViewById(R.id.cancel).setOnClickListener(v1 -> popupClass.dismiss());
        }
        // Anchored to the bottom of the decor view, matching the bottom slide animation.
        popupClass.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }


    /**
     * Fetches the classes for the school and grade currently shown, read from those views' tags.
     * An empty result opens nothing and shows no message.
     */
    private void getAllClass(boolean show) {
        // Every caller in this class passes true; with false the list would be cached without
        // showing the indicator or the popup.
        if (show) {
            showLoading();
        }
        String api = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", String.valueOf(findViewById(R.id.school).getTag()));
        params.put("gradeId", String.valueOf(findViewById(R.id.nj).getTag()));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // The cache is replaced even by an empty list, and an empty list sends the
                    // next tap back here.
                    classList = JSON.parseArray(httpRes.getData(), NameId.class);
                    if (show && S.isNotEmpty(classList)) {
                        showClass();
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Grade popup and data; both are nulled when a school is picked.
     */
    private EasyPopup popupGrade;
    private List<NameId> gradeList;

    /**
     * Fetches grades for the school in the school view's tag; unlike the class request, an empty
     * result shows a toast that there are no grades.
     */
    private void getAllGrade(boolean show) {
        if (show) {
            showLoading();
        }
        String api = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", String.valueOf(findViewById(R.id.school).getTag()));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    gradeList = JSON.parseArray(httpRes.getData(), NameId.class);
                    if (show) {
                        if (S.isNotEmpty(gradeList)) {
                            showGrade();
                        } else {
                            showToast("暂无年级");
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Schools offered in the popup; loaded once and never reset.
     */
    private List<SchoolList> schoolList;

    /**
     * Sends no parameters and fetches every selectable school; an empty result shows a toast
     * asking to add a school first.
     */
    private void schinformationFindallsel(boolean show) {
        if (show) {
            showLoading();
        }
        String api = Api.getApi("/schInformation/findAllSel");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    schoolList = JSON.parseArray(httpRes.getData(), SchoolList.class);
                    if (show) {
                        if (S.isNotEmpty(schoolList)) {
                            showSchool();
                        } else {
                            showToast("暂无学校，请先添加学校");
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Created on the first showSchool call and then reused.
     */
    private EasyPopup popupSchool;

    /**
     * Same one-time popup construction as showClass, filled with gradeList as it was when the
     * popup was first built.
     */
    private void showGrade() {
        hideSoftKeyboard();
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
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupGrade.dismiss();
                        NameId item = (NameId) v.getTag();
                        S.setText(JsInfoActivity.this, R.id.nj, item.getName(), item.getId());
                        // A new grade invalidates the class: its list and popup are dropped and
                        // the class view is emptied, so doSave refuses to save until a class of
                        // the new grade is chosen.
                        classList = null;
                        popupClass = null;
                        S.setText(JsInfoActivity.this, R.id.bj, "", null);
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
            // The cancel button is reached through the content view; either way it only dismisses.
            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(v1 -> popupGrade.dismiss());
        }
        popupGrade.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same one-time popup construction, filled with schoolList; the pick handler also resets the
     * lower levels.
     */
    private void showSchool() {
        hideSoftKeyboard();
        if (popupSchool == null) {
            popupSchool = EasyPopup.create()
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

            RecyclerView recyclerView = popupSchool.findViewById(R.id.recyclerView);
            BaseQuickAdapter<SchoolList, BaseViewHolder> adapter = new BaseQuickAdapter<SchoolList, BaseViewHolder>(R.layout.item_popup_list) {
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupSchool.dismiss();
                        SchoolList item = (SchoolList) v.getTag();
                        S.setText(JsInfoActivity.this, R.id.school, item.getName(), item.getId());
                        // Clears both levels below the school. For example, picking school A,
                        // grade 3 and a class, then school B, leaves grade and class empty until
                        // both are chosen again for B.
                        gradeList = null;
                        classList = null;
                        popupGrade = null;
                        popupClass = null;
                        S.setText(JsInfoActivity.this, R.id.nj, "", null);
                        S.setText(JsInfoActivity.this, R.id.bj, "", null);

                        // Keeps the id for the mjk check, which decides whether that field is
                        // shown for the new school; the mjk text itself is not cleared.
                        selectedSchoolId = item.getId();
                        getShowMenJinKaNet();
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, SchoolList item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(schoolList);
            popupSchool.getContentView().findViewById(R.id.cancel).setOnClickListener(v1 -> popupSchool.dismiss());
        }
        popupSchool.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Type options come from the code-type endpoint under the code given below. getAllJob differs
     * only in that code and in the list it fills.
     */
    private void getAllType(boolean show) {
        if (show) {
            showLoading();
        }
        String api = Api.getApi("/sysCodeType/findAllByList");
        Map<String, String> params = new HashMap<>();
        params.put("baseTypeCode", "JSLX");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    typeList = JSON.parseArray(httpRes.getData(), BaseTypeEntity.class);
                    // An empty list opens nothing and shows no message, and the next tap fetches
                    // again.
                    if (show && S.isNotEmpty(typeList)) {
                        showType();
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void getAllJob(boolean show) {
        if (show) {
            showLoading();
        }
        String api = Api.getApi("/sysCodeType/findAllByList");
        Map<String, String> params = new HashMap<>();
        params.put("baseTypeCode", "JSZW");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    jobList = JSON.parseArray(httpRes.getData(), BaseTypeEntity.class);
                    if (show && S.isNotEmpty(jobList)) {
                        showJob();
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void showType() {
        hideSoftKeyboard();
        if (popupType == null) {
            popupType = EasyPopup.create()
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

            RecyclerView recyclerView = popupType.findViewById(R.id.recyclerView);
            BaseQuickAdapter<BaseTypeEntity, BaseViewHolder> adapter = new BaseQuickAdapter<BaseTypeEntity, BaseViewHolder>(R.layout.item_popup_list) {
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupType.dismiss();
                        BaseTypeEntity item = (BaseTypeEntity) v.getTag();
                        // Shows baseName; baseCode is what doSave sends as teacherType from this
                        // view's tag.
                        S.setText(JsInfoActivity.this, R.id.type, item.getBaseName(), item.getBaseCode());
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, BaseTypeEntity item) {
                    helper.setText(R.id.textView, item.getBaseName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(typeList);
            popupType.findViewById(R.id.cancel).setOnClickListener(v1 -> popupType.dismiss());
        }
        popupType.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    private void showJob() {
        hideSoftKeyboard();
        if (popupJob == null) {
            popupJob = EasyPopup.create()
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

            RecyclerView recyclerView = popupJob.findViewById(R.id.recyclerView);
            BaseQuickAdapter<BaseTypeEntity, BaseViewHolder> adapter = new BaseQuickAdapter<BaseTypeEntity, BaseViewHolder>(R.layout.item_popup_list) {
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupJob.dismiss();
                        BaseTypeEntity item = (BaseTypeEntity) v.getTag();
                        // Shows baseName; baseCode is what doSave sends as teacherPosition.
                        S.setText(JsInfoActivity.this, R.id.job, item.getBaseName(), item.getBaseCode());
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, BaseTypeEntity item) {
                    helper.setText(R.id.textView, item.getBaseName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(jobList);
            popupJob.findViewById(R.id.cancel).setOnClickListener(v1 -> popupJob.dismiss());
        }
        popupJob.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        if (TextUtils.isEmpty(teacherId)) {
            findAllTeacherInfo();
        } else {
            findByTeacherId();
        }
    }

    /**
     * Takes the first teacher of the returned list. A missing or empty list leaves entity null and
     * the form blank, which keeps save and face collection inactive.
     */
    private void findAllTeacherInfo() {
        showLoading();
        String api = Api.getApi("/schTeacher/findAllTeacherInfo");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    List<TeacherInfo> list = JSON.parseArray(httpRes.getData(), TeacherInfo.class);
                    if (list != null && list.size() > 0) {
                        entity = list.get(0);
                        bindData();
                        // The first element itself may be null, so bindData checks it too and the
                        // school lookup runs only for a real teacher.
                        if (entity != null) {
                            selectedSchoolId = entity.getSchoolId();
                            getShowMenJinKaNet();
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void findByTeacherId() {
        showLoading();
        String api = Api.getApi("/schTeacher/findByTeacherId");
        Map<String, String> params = new HashMap<>();
        params.put("teacherId", teacherId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // If the parsed result is null, bindData does nothing and the school check
                    // below is skipped.
                    entity = JSON.parseObject(httpRes.getData(), TeacherInfo.class);
                    bindData();
                    if (entity != null) {
                        selectedSchoolId = entity.getSchoolId();
                        getShowMenJinKaNet();
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Copies every field from entity, giving the selection views both a name and an id, so a
     * teacher can be saved, or have classes requested, without picking anything again.
     */
    private void bindData() {
        if (entity != null) {
            S.setText(this, R.id.name, entity.getName());
            EditText editText = findViewById(R.id.name);
            // Moves the cursor to the end of the filled name so typing continues after it.
            Selection.setSelection(editText.getText(), editText.getText().length());

            S.setText(this, R.id.phone, entity.getTel());
            S.setText(this, R.id.type, entity.getTeacherTypeName(), entity.getTeacherType());
            S.setText(this, R.id.job, entity.getTeacherPositionName(), entity.getTeacherPosition());
            S.setText(this, R.id.school, entity.getSchoolName(), entity.getSchoolId());
            S.setText(this, R.id.nj, entity.getGradeName(), entity.getGradeId());
            S.setText(this, R.id.bj, entity.getClassNameNotStr(), entity.getClassId());

            // The status row stays hidden until a teacher is bound.
            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
            TextView statusTv = findViewById(R.id.status);
            // Status 2 shows the passed label in grey with the grey outline; any other value shows
            // the pending-collection label in colorStatus2 with the orange outline. onResume
            // repeats this same mapping.
            if (entity.getStatus() == 2) {
                statusTv.setText("验证通过");
                statusTv.setTextColor(Color.parseColor("#333333"));
                statusTv.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
            } else {
                statusTv.setText("待采集");
                statusTv.setTextColor(getResources().getColor(R.color.colorStatus2));
                statusTv.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
            }

            // Only the text is set here; whether the mjk row is visible is decided separately by
            // getShowMenJinKaNet.
            S.setText(this, R.id.mjk, entity.getPlacketNo());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (entity != null) {
            String api = Api.getApi("/schTeacher/findByTeacherId");
            Map<String, String> params = new HashMap<>();
            params.put("teacherId", entity.getId());
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
                @Override
                public void onError(String err) {
                    closeLoading();
                    showToast(err);
                }

                @Override
                public void onResponse(HttpRes httpRes) {
                    closeLoading();
                    if (httpRes.isSuccess()) {
                        // Replaces entity, so a later save sends the id and card number from this
                        // latest response.
                        entity = JSON.parseObject(httpRes.getData(), TeacherInfo.class);
                        if (entity != null) {
                            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
                            TextView statusTv = findViewById(R.id.status);
                            if (entity.getStatus() == 2) {
                                statusTv.setText("验证通过");
                                statusTv.setTextColor(Color.parseColor("#333333"));
                                statusTv.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
                            } else {
                                statusTv.setText("待采集");
                                statusTv.setTextColor(getResources().getColor(R.color.colorStatus2));
                                statusTv.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
                            }
                        }
                    } else {
                        showToast(httpRes.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether the selected school displays the mjk field. It shows no loading
     * indicator and runs alongside the other requests.
     */
    private void getShowMenJinKaNet() {
        String api = Api.getApi("/schInformation/viewSchoolPlacketNo");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", selectedSchoolId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String err) {
                showToast(err);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(httpRes.getData());
                    if (jsonObject != null) {
                        // 0 shows the mjk row and any other number hides it; a missing flag or
                        // missing data leaves the row as it is.
                        Integer viewPlacketNo = jsonObject.getInteger("isViewPlacketNo");
                        if (viewPlacketNo != null) {
                            if (viewPlacketNo == 0) {
                                showMenJinKa();
                            } else {
                                hideMenJinKa();
                            }
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void hideMenJinKa() {
        // Counterpart of showMenJinKa, used for any non-zero flag; the two pass opposite booleans
        // for the same view.
        S.setGone(this, R.id.mjkView, false);
    }

    private void showMenJinKa() {
        S.setGone(this, R.id.mjkView, true);
    }

    @Override
    public int getContentViewId() {
        // Layout whose views every findViewById call and S helper call in this class look up.
        return R.layout.activity_js_info;
    }
}
