/*
 * Shows, adds or edits a student record and drives photo capture, deletion and parent reminders
 * from one screen. A studentId extra switches it from add mode to edit mode: the record is then
 * fetched into mStuEntity, bound into the form and refetched on each resume to update the status
 * badge and ok button. School, grade and class are chosen in cascade from bottom popups backed by
 * lazily fetched lists, and picking a school or grade clears everything below it. Teachers get a
 * read-only form whose ok button sends a reminder to the parents, while other users save the form.
 * All server calls go through NetworkTask with FastJsonCallback handlers that close the loading
 * indicator and toast any error.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.SchoolList;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StuInfoActivity extends BaseActivity {

    /**
     * Broadcast locally with the deleted studentId as an extra once a delete succeeds.
     */
    public static final String ACTION_DELETE_STUDENT = "action_delete_student";

    /**
     * The header action view relabelled as a delete button; it stays invisible until initDeleteBut
     * finds both permission and a loaded student.
     */
    private View delete;//删除

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        // Read before the layout is set, because init uses it to pick the title and the ok
        // button's first visibility; a missing or empty value means add mode.
        studentId = getIntent().getStringExtra("studentId");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_stu_info;
    }

    @Override
    protected void init() {
        super.init();
        // This flag only decides in loadDatas whether deletion needs a server check; the other
        // teacher checks in this class call MyApplication.isTeacher instead.
        isTeacher = "TEACHER".equals((String) SPUtils.get(this, "userType", ""));
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(S.isNotEmpty(studentId) ? "宝贝信息" : "添加宝贝");

        delete = findViewById(R.id.actionView);
        delete.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) findViewById(R.id.actionText);
        textView.setText("删除");
        textView.setTextColor(getResources().getColor(R.color.color_delete));
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        // The ok button starts hidden in edit mode and for teachers; onResume later shows it with
        // the right label once the record arrives.
        if (S.isNotEmpty(studentId) || MyApplication.isTeacher(activity)) {
            findViewById(R.id.ok).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ok).setVisibility(View.VISIBLE);
        }

        // 名称过滤器
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Each inserted chunk must be entirely Latin letters or characters in the CJK
                // range U+4E00 to U+9FA5, so pasting "Tom1" is dropped whole rather than trimmed
                // to "Tom".
                String pattern = "[a-zA-Z\u4E00-\u9FA5]+";// 正则表达式
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(source.toString());
                if (!m.matches()) {
                    // Returning an empty string rejects the whole inserted chunk; returning null
                    // keeps it unchanged.
                    return "";
                }
                return null;
            }
        };
        // Applied after the character filter, capping the name at 10 characters.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
        EditText editText = (EditText) findViewById(R.id.name);
        editText.setFilters(new InputFilter[]{inputFilter, lengthFilter});

        findViewById(R.id.sexView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectSex();
            }
        });
        findViewById(R.id.dateView).setOnClickListener(v -> {
            // The date picker is built on first use and then reused.
            if (pvTime == null) {
                initTimePicker();
            }
            Calendar calendar = Calendar.getInstance();
            String value = S.getText(this, R.id.date);
            // The picker opens on the date already shown, parsed as yyyy-MM-dd, or on today when
            // the field is empty.
            if (S.isNotEmpty(value)) {
                calendar.setTimeInMillis(S.getTimeMillis(value, "yyyy-MM-dd"));
            }
            pvTime.setDate(calendar);
            pvTime.show();
        });
        findViewById(R.id.schoolView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached school list when present; otherwise fetches it and opens the
                // popup once it arrives.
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
                String schoolName = S.getText(StuInfoActivity.this, R.id.school).trim();
                // Grades are fetched per school, so a school must be chosen first; the school
                // view's text is what is checked.
                if (TextUtils.isEmpty(schoolName)) {
                    showToast("请先选择学校");
                    return;
                }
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
                String gradeName = S.getText(StuInfoActivity.this, R.id.nj).trim();
                // Classes are fetched per school and grade, so a grade must be chosen first.
                if (TextUtils.isEmpty(gradeName)) {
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
        findViewById(R.id.timeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTime();
            }
        });

        findViewById(R.id.status).setOnClickListener(v -> {
            // In add mode no record exists yet, so there is nothing to capture a photo for.
            if (mStuEntity == null)
                return;
            if (TextUtils.isEmpty(mStuEntity.getName())) {
                showToast("请先完善信息");
                return;
            }
            if (MyApplication.isTeacher(activity)) {
                // An isPayment value of 1 blocks teachers from opening photo capture and only
                // shows a long toast; any other value opens it.
                if (1 == mStuEntity.getIsPayment()) {
                    Toast.makeText(activity, "该学生未开通信息推送服务 暂无法采集照片 请及时通知家长", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(StuInfoActivity.this, FaceRecognitionActivity.class);
                    intent.putExtra("sourceId", mStuEntity.getId());
                    intent.putExtra("sourceType", "STUDEND");
                    startActivity(intent);
                }
                return;
            }

            // For other users an unpaid student first triggers the school fee-setting lookup,
            // whose callback decides between the payment screen and photo capture.
            if (1 == mStuEntity.getIsPayment()) {//未缴费
                showLoading();
                String url = Api.getApi("/appSchoolFeeSetting/findAppSchoolFeeSetting");
                Map<String, String> params = new HashMap<>();
                params.put("schoolId", mStuEntity.getSchoolId());
                NetworkTask.getInstance().OkHttpApi(url, params,
                        new SchoolFeeSettingCallback(this, activity, url, params));

            } else {//已缴费
                Intent intent = new Intent(StuInfoActivity.this, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", mStuEntity.getId());
                intent.putExtra("sourceType", "STUDEND");
                startActivity(intent);
            }
        });
        // The status row stays hidden until a record is loaded; bindData and onResume make it
        // visible.
        findViewById(R.id.statusView).setVisibility(View.GONE);
        // 老师发送提醒，否则保存信息
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.isTeacher(activity)) {
                    doNotice();
                } else {
                    doSave();
                }
            }
        });

        // Teachers get a read-only form: the text fields are disabled and the picker rows stop
        // reacting to taps.
        if (MyApplication.isTeacher(activity)) {
            findViewById(R.id.name).setEnabled(false);
            findViewById(R.id.sexView).setClickable(false);
            findViewById(R.id.dateView).setClickable(false);
            findViewById(R.id.schoolView).setClickable(false);
            findViewById(R.id.njView).setClickable(false);
            findViewById(R.id.bjView).setClickable(false);
            findViewById(R.id.timeView).setClickable(false);
            findViewById(R.id.mjk).setEnabled(false);
        }
    }

    // 发送提醒家长
    private void doNotice() {
        // Reads mStuEntity without a check, so it relies on the ok button being visible only after
        // onResume has loaded the record for a teacher.
        showLoading();
        String url = Api.getApi("/messageManagement/releaseSchMessageRecord");
        Map<String, String> params = new HashMap<>();
        params.put("sourceType", "SYSTEM_NOTIFICATION");
        params.put("sourceId", mStuEntity.getId());
        params.put("creatorId", mStuEntity.getCreatorId());
        params.put("personType", "RELATIVES");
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
                    // Marking the reminder as sent makes the next onResume keep the ok button
                    // hidden, since the button needs a remind status of 1.
                    mStuEntity.setRemindStatus(0);
                    showToast("已发送通知提醒该学生家长");
                    findViewById(R.id.ok).setVisibility(View.GONE);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    // 保存信息
    private void doSave() {
        // Fields are checked in form order (name, sex, birth date, school, grade, class) and the
        // first empty one stops the save with its own toast.
        String name = S.getText(this, R.id.name).trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }
        String sex = S.getText(this, R.id.sex).trim();
        if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别");
            return;
        }
        String date = S.getText(this, R.id.date).trim();
        if (TextUtils.isEmpty(date)) {
            showToast("请选择出生日期");
            return;
        }
        String school = S.getText(this, R.id.school).trim();
        if (TextUtils.isEmpty(school)) {
            showToast("请选择学校");
            return;
        }
        String nj = S.getText(this, R.id.nj).trim();
        if (TextUtils.isEmpty(nj)) {
            showToast("请选择年级");
            return;
        }
        String bj = S.getText(this, R.id.bj).trim();
        if (TextUtils.isEmpty(bj)) {
            showToast("请选择班级");
            return;
        }
        showLoading();
        String url = Api.getApi("/schStudentInfo/save");
        Map<String, String> params = new HashMap<>();
        // The id is sent only in edit mode, so a request without it is a new student.
        if (mStuEntity != null) {
            params.put("id", mStuEntity.getId());
        }
        params.put("name", S.getText(this, R.id.name).trim());
        params.put("placketNo", S.getText(this, R.id.mjk).trim());
        params.put("cardNo", mStuEntity == null ? "" : mStuEntity.getCardNo());
        // Tag values are turned into strings by concatenation, so a view whose tag is unset sends
        // the text "null".
        params.put("gender", findViewById(R.id.sex).getTag() + "");
        params.put("dateOfBirth", S.getText(this, R.id.date).trim());
        params.put("schoolId", findViewById(R.id.school).getTag() + "");
        // Only the class id is sent; the grade id read from the grade view's tag is used only to
        // fetch classes.
        params.put("classId", findViewById(R.id.bj).getTag() + "");
        params.put("parentContact", mStuEntity != null ? mStuEntity.getParentContact() : "");
        // The travel time is left out entirely when no duration has been picked.
        if (findViewById(R.id.time).getTag() != null) {
            params.put("homeToSchoolDateNo", findViewById(R.id.time).getTag() + "");
        }
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Other screens are told via a local broadcast that the student list changed,
                    // and the caller also gets RESULT_OK.
                    Intent intent = new Intent("action_student_changed");
                    LocalBroadcastManager.getInstance(StuInfoActivity.this).sendBroadcast(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Builds a new hours-and-minutes picker on every call and stores the chosen duration as a
     * total number of minutes.
     */
    private void showSelectTime() {
        Calendar now = Calendar.getInstance();
        // The picker opens on 0 hours 30 minutes; only the hour and minute fields of this Calendar
        // are shown.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 30);
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                // A zero duration is refused and the field keeps its previous value.
                if (hour == 0 && minute == 0) {
                    showToast("请设置有效时长");
                    return;
                }
                // For example, 1 hour and 15 minutes gives 60 + 15 = 75, shown as "75分钟" with 75
                // passed alongside as the value.
                int min = hour * 60 + minute;
                S.setText(StuInfoActivity.this, R.id.time, min + "分钟", min);
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#E03236"))
                .setCancelColor(Color.parseColor("#666666"))
                .setLabel("", "", "", "小时", "分钟", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setDate(now)
                .build();
        pvTime.show();
    }

    /**
     * Grades of the chosen school; null means not fetched yet or cleared by a school change.
     */
    private List<NameId> gradeList;

    // 查询学校年纪列表
    private void getAllGrade(boolean isNeedDialog) {
        // With isNeedDialog the list opens in the grade popup once it loads; a successful but
        // empty reply opens nothing and shows no message.
        if (isNeedDialog) {
            showLoading();
        }
        String url = Api.getApi("/schGradeInfoApp/findGradeIdAndName");
        Map<String, String> params = new HashMap<>();
        // Uses the school view's tag as the school id.
        params.put("schoolId", findViewById(R.id.school).getTag() + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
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
                    if (isNeedDialog && S.isNotEmpty(gradeList))
                        showGrade();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Cached grade popup; its adapter keeps the gradeList it was built with, so it is set to null
     * whenever that list is replaced.
     */
    private EasyPopup popupGrade;

    // 显示年纪
    private void showGrade() {
        hideSoftKeyboard();
        // The popup and its adapter are built only once, so later calls reuse the first list
        // unless popupGrade has been reset.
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
            RecyclerView recyclerView = (RecyclerView) popupGrade.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    // One shared listener serves every row; the clicked row's NameId is recovered
                    // from the view tag set just above.
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupGrade.dismiss();
                        NameId tag = (NameId) v.getTag();
                        // The grade view gets the grade name as text and its id as the value later
                        // read back as a tag when classes are fetched.
                        S.setText(StuInfoActivity.this, R.id.nj, tag.getName(), tag.getId());
                        // A new grade invalidates the chosen class, so the cached class list, its
                        // popup and the class field are cleared.
                        classList = null;
                        popupClass = null;
                        S.setText(StuInfoActivity.this, R.id.bj, "", null);
                    }
                };
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(gradeList);
            popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> {
                popupGrade.dismiss();
            });
        }
        // Shown at the bottom of the window whether it was just built or reused.
        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // 查询班级列表
    private List<NameId> classList;

    /**
     * Works like getAllGrade, but needs both the school and the grade chosen, because the request
     * is keyed on both ids.
     */
    private void getAllClass(boolean isNeedDialog) {
        if (isNeedDialog) {
            showLoading();
        }
        String url = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        // Both ids come from view tags; a missing one reaches the server as the text "null".
        params.put("schoolId", findViewById(R.id.school).getTag() + "");
        params.put("gradeId", findViewById(R.id.nj).getTag() + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Replaces the cached class list; the open class popup, if any, still holds
                    // the earlier list until popupClass is reset.
                    classList = JSON.parseArray(res.getData(), NameId.class);
                    if (isNeedDialog && S.isNotEmpty(classList))
                        showClass();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Cached school popup; unlike the grade and class popups it is never reset, since the school
     * list is fetched once.
     */
    private EasyPopup popupSchool;

    // 全部学校
    private void schinformationFindallsel(boolean isNeedShow) {
        if (isNeedShow) {
            showLoading();
        }
        // Requests every selectable school, with no parameters.
        String url = Api.getApi("/schInformation/findAllSel");
        HashMap<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    schoolList = JSON.parseArray(res.getData(), SchoolList.class);
                    // An empty list only produces a hint when the user asked to see it; a silent
                    // prefetch stays quiet.
                    if (isNeedShow) {
                        if (S.isNotEmpty(schoolList)) {
                            showSchool();
                        } else {
                            showToast("暂无学校，请先添加学校");
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Cached class popup, reset whenever a new school or grade is chosen so it is rebuilt from the
     * fresh classList.
     */
    private EasyPopup popupClass;//班级

    // 显示班级
    private void showClass() {
        hideSoftKeyboard();
        // Built once with the classList current at that moment; see the resets made on school and
        // grade selection.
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
            RecyclerView recyclerView = (RecyclerView) popupClass.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupClass.dismiss();
                        NameId tag = (NameId) v.getTag();
                        // The class view's value supplies the classId sent by doSave.
                        S.setText(StuInfoActivity.this, R.id.bj, tag.getName(), tag.getId());
                    }
                };
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(classList);
            popupClass.findViewById(R.id.cancel).setOnClickListener(view -> popupClass.dismiss());
        }
        popupClass.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * All selectable schools, fetched on first tap of the school row and kept for the life of the
     * activity.
     */
    private List<SchoolList> schoolList;
    /**
     * School id used by getShowMenJinKaNet; set from a popup choice or from the loaded record.
     */
    private String selectedSchoolId;

    // 选择学校
    private void showSchool() {
        hideSoftKeyboard();
        // Built once with the school list as it was when the popup first opened.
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
            RecyclerView recyclerView = (RecyclerView) popupSchool.findViewById(R.id.recyclerView);
            BaseQuickAdapter<SchoolList, BaseViewHolder> adapter = new BaseQuickAdapter<SchoolList, BaseViewHolder>(R.layout.item_popup_list) {
                @Override
                protected void convert(BaseViewHolder helper, SchoolList item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupSchool.dismiss();
                        SchoolList tag = (SchoolList) v.getTag();
                        S.setText(StuInfoActivity.this, R.id.school, tag.getName(), tag.getId());
                        // A new school invalidates grade and class, so both lists and both cached
                        // popups are dropped and the two fields blanked; otherwise an old grade
                        // popup would keep offering the previous school's grades.
                        gradeList = null;
                        classList = null;
                        popupGrade = null;
                        popupClass = null;
                        S.setText(StuInfoActivity.this, R.id.nj, "", null);
                        S.setText(StuInfoActivity.this, R.id.bj, "", null);
                        // The access-card row's visibility depends on the school, so it is
                        // rechecked for each new choice.
                        selectedSchoolId = tag.getId();
                        getShowMenJinKaNet();
                    }
                };
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(schoolList);
            popupSchool.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupSchool.dismiss());
        }
        popupSchool.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Birth-date picker, built lazily by initTimePicker and reused afterwards.
     */
    private TimePickerView pvTime;//选择时间

    // 初始化时间选择
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Months are zero-based here, so 0 is January: the range runs from 1900-01-01 to the
        // current moment, and no future birth date can be picked.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Written in the same yyyy-MM-dd form that the date row parses when reopening the
                // picker.
                String value = S.getTimeString(date, "yyyy-MM-dd");
                S.setText(StuInfoActivity.this, R.id.date, value);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Cached sex popup, built on first use.
     */
    private EasyPopup popupSex;//性别

    // 显示性别
    private void showSelectSex() {
        hideSoftKeyboard();
        if (popupSex == null) {
            popupSex = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_sex)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            popupSex.getContentView().findViewById(R.id.nan).setOnClickListener(v -> {
                popupSex.dismiss();
                // The value 2 pairs with "男" and 1 with "女", matching the gender codes bindData
                // reads from the record and the gender doSave sends from the sex view's tag.
                S.setText(this, R.id.sex, "男", 2);
                S.setGone(this, R.id.sexIcon, true);
                S.setImageRes(this, R.id.sexIcon, R.mipmap.ic_nan);
            });
            popupSex.getContentView().findViewById(R.id.nv).setOnClickListener(v -> {
                popupSex.dismiss();
                S.setText(this, R.id.sex, "女", 1);
                S.setGone(this, R.id.sexIcon, true);
                S.setImageRes(this, R.id.sexIcon, R.mipmap.ic_nv);
            });
            popupSex.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popupSex.dismiss());
        }
        popupSex.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Set in init from the stored user type.
     */
    private boolean isTeacher;//老师
    /**
     * Null or empty in add mode; in edit mode it keys the fetch, refresh and delete requests.
     */
    private String studentId;//学生id
    /**
     * Deletion needs both this flag and a loaded record, as checked in initDeleteBut.
     */
    private boolean canDelete = false;

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Teachers must be granted deletion by the server; other users may always delete.
        if (isTeacher)
            getCanDeleteNet();
        else
            canDelete = true;
        // Only edit mode loads a record; add mode starts with an empty form.
        if (S.isNotEmpty(studentId)) {
            findByStudentId();
        }
    }

    /**
     * Asks the server whether the current user may delete students; only the success flag of the
     * reply is used.
     */
    private void getCanDeleteNet() {
        String url = Api.getApi("/schStudentInfo/isDeleteStudentInfo");
        HashMap<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onResponse(HttpRes res) {
                // A failed request leaves canDelete false; an error callback changes nothing at
                // all.
                canDelete = res.isSuccess();
                // Both this reply and findByStudentId call initDeleteBut, so whichever returns
                // second decides; the button appears only when both permission and the record are
                // present.
                initDeleteBut();
            }
        });
    }

    /**
     * Showing the button and wiring its listener happen together, and hiding also removes the
     * listener, so an invisible button cannot start a delete.
     */
    private void initDeleteBut() {
        if (canDelete && mStuEntity != null) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> doDeleteStu());
        } else {
            delete.setVisibility(View.INVISIBLE);
            delete.setOnClickListener(null);
        }
    }

    private void doDeleteStu() {
        // The dialog cannot be dismissed by tapping outside it, but the back key is enabled.
        BasicDialog dialog = new BasicDialog(this);
        dialog.setCancelable(false);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("一旦删除不可恢复，确定要删除该学生吗？");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog dialog) {
                // Only a which value of 1 goes on to delete; any other button just closes the
                // dialog.
                if (which == 1)
                    doDeleteNet();
            }
        });
        dialog.show();
    }

    private void doDeleteNet() {
        showLoading();
        String url = Api.getApi("/schStudentInfo/deleteStudentInfo");
        Map<String, String> params = new HashMap<>();
        // Uses the studentId extra rather than the loaded record's id.
        params.put("studentId", studentId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                // The server message is shown whether or not the delete succeeded.
                showToast(res.getMessage());
                if (res.isSuccess()) {
                    Intent intent = new Intent(ACTION_DELETE_STUDENT);
                    intent.putExtra("studentId", studentId);
                    // Sends the deleted id so listeners can remove that student, then closes the
                    // screen.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Loaded record, null in add mode; package-private so SchoolFeeSettingCallback can read it.
     */
    StuEntity mStuEntity;

    /**
     * Copies every field of the loaded record into the form, pairing each chosen item's display
     * text with its id as the value the save and fetch code reads back.
     */
    private void bindData() {
        if (mStuEntity != null) {
            S.setText(this, R.id.name, mStuEntity.getName());
            EditText editText = (EditText) findViewById(R.id.name);
            // Moves the cursor to the end of the bound name so typing continues after it.
            Selection.setSelection(editText.getText(), editText.getText().length());

            // Gender 1 shows "女", 2 shows "男"; any other value hides the icon and leaves the field
            // empty with 0.
            if (mStuEntity.getGender() == 1) {
                S.setGone(this, R.id.sexIcon, true);
                S.setImageRes(this, R.id.sexIcon, R.mipmap.ic_nv);
                S.setText(this, R.id.sex, "女", 1);
            } else if (mStuEntity.getGender() == 2) {
                S.setGone(this, R.id.sexIcon, true);
                S.setImageRes(this, R.id.sexIcon, R.mipmap.ic_nan);
                S.setText(this, R.id.sex, "男", 2);
            } else {
                S.setGone(this, R.id.sexIcon, false);
                S.setText(this, R.id.sex, "", 0);
            }
            S.setText(this, R.id.date, mStuEntity.getDateOfBirth());
            S.setText(this, R.id.school, mStuEntity.getSchoolName(), mStuEntity.getSchoolId());
            S.setText(this, R.id.nj, mStuEntity.getGradeName(), mStuEntity.getGradeId());
            S.setText(this, R.id.bj, mStuEntity.getClassNameNotStr(), mStuEntity.getClassId());
            // A travel time of 0 or less counts as unset: the field is blanked with a null value,
            // so doSave leaves it out.
            if (mStuEntity.getHomeToSchoolDateNo() > 0) {
                S.setText(this, R.id.time, mStuEntity.getHomeToSchoolDateNo() + "分钟", mStuEntity.getHomeToSchoolDateNo());
            } else {
                S.setText(this, R.id.time, "", null);
            }
            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
            TextView status = (TextView) findViewById(R.id.status);
            // A face-recognition status of 2 is shown as verified; every other value is shown as
            // waiting for capture.
            if (mStuEntity.getFaceRecognitionStatus() == 2) {
                status.setText("验证通过");
                status.setTextColor(Color.parseColor("#333333"));
                status.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
            } else {
                status.setText("待采集");
                status.setTextColor(getResources().getColor(R.color.colorStatus2));
                status.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
            }
            // 门禁卡号
            S.setText(this, R.id.mjk, mStuEntity.getPlacketNo());
        }
    }

    /**
     * Refetches the record on each resume in edit mode, such as after returning from photo capture
     * or payment, but refreshes only the status badge and the ok button, not the form fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (S.isNotEmpty(studentId)) {
            //学生id
            String url = Api.getApi("/schStudentInfo/findByStudentId");
            Map<String, String> params = new HashMap<>();
            params.put("studentId", studentId);
            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
                @Override
                public void onError(String error) {
                    closeLoading();
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes res) {
                    closeLoading();
                    if (res.isSuccess()) {
                        // Replacing the record here also changes the id, card number and parent
                        // contact that doSave sends.
                        mStuEntity = JSON.parseObject(res.getData(), StuEntity.class);
                        if (mStuEntity != null) {

                            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
                            TextView status = (TextView) findViewById(R.id.status);
                            if (mStuEntity.getFaceRecognitionStatus() == 2) {
                                status.setText("验证通过");
                                status.setTextColor(Color.parseColor("#333333"));
                                status.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
                            } else {
                                status.setText("待采集");
                                status.setTextColor(getResources().getColor(R.color.colorStatus2));
                                status.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
                            }

                            // The ok button becomes the reminder for teachers only while the photo
                            // is unverified and the remind status is 1; after doNotice sets it to
                            // 0 the button stays hidden.
                            if (MyApplication.isTeacher(StuInfoActivity.this.activity)) {
                                if (mStuEntity.getFaceRecognitionStatus() != 2 && mStuEntity.getRemindStatus() == 1) {
                                    S.setText(StuInfoActivity.this, R.id.ok, "通知学生采集人脸");
                                    findViewById(R.id.ok).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.ok).setVisibility(View.GONE);
                                }
                            } else {
                                // Non-teachers in edit mode get the button back as a save button,
                                // after init hid it.
                                S.setText(StuInfoActivity.this, R.id.ok, "保存");
                                findViewById(R.id.ok).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showToast(res.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Initial edit-mode load: fills the form, settles the delete button and rechecks the
     * access-card row for the student's own school.
     */
    private void findByStudentId() {
        showLoading();
        String url = Api.getApi("/schStudentInfo/findByStudentId");
        Map<String, String> params = new HashMap<>();
        params.put("studentId", studentId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    mStuEntity = JSON.parseObject(res.getData(), StuEntity.class);
                    if (mStuEntity != null) {
                        bindData();
                        initDeleteBut();
                        // Records the student's school so the access-card check below uses it
                        // before any new school is picked.
                        selectedSchoolId = mStuEntity.getSchoolId();
                        getShowMenJinKaNet();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    // 请求显示门禁卡号
    private void getShowMenJinKaNet() {
        // Decides whether the access-card field is shown for selectedSchoolId; no loading
        // indicator is shown for this request.
        String netUrl = Api.getApi("/schInformation/viewSchoolPlacketNo");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", selectedSchoolId);
        NetworkTask.getInstance().OkHttpApi(netUrl, params, new FastJsonCallback(this, netUrl, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(res.getData());
                    if (jsonObject == null)
                        return;
                    // An isViewPlacketNo of 0 goes to showMenJinKa and any other number to
                    // hideMenJinKa; a missing key leaves the row as it is.
                    Integer integer = jsonObject.getInteger("isViewPlacketNo");
                    if (integer != null) {
                        if (integer == 0) {
                            showMenJinKa();
                        } else {
                            hideMenJinKa();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Passes false to setGone for the access-card row, the opposite of showMenJinKa.
     */
    private void hideMenJinKa() {
        S.setGone(this, R.id.mjkView, false);
    }

    /**
     * Passes true to setGone for the access-card row; called when the school reports 0.
     */
    private void showMenJinKa() {
        S.setGone(this, R.id.mjkView, true);
    }

}
