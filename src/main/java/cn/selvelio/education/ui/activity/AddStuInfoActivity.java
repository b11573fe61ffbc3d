/*
 * Screen for entering or editing a student: a form of name, card number, gender, birthday, school,
 * class, default parent contact and travel time, saved to the server in one request. init wires
 * the views, input filters and click handlers. loadDatas then prefetches the parent and school
 * lists and, when a StuEntity arrives in the "bean" extra, fills the form from it. Picked school
 * and class ids and the travel minutes ride in the TextViews' tags, while the lists of choices
 * live in fields that both the fetch methods and the bottom-sheet pickers read. A successful save
 * broadcasts ACTION_STUDENT_CHANGED locally and closes the screen with RESULT_OK.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.SchPatriarchList;
import cn.selvelio.education.bean.SchoolList;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.SegmentControlView;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加学生
 */
public class AddStuInfoActivity extends BaseActivity {

    /**
     * Action of the local broadcast sent once the server accepts a save; receivers register for it
     * through LocalBroadcastManager.
     */
    public static final String ACTION_STUDENT_CHANGED = "action_student_changed";

    private ImageView mBack;
    private TextView mBtnSave;
    private EditText mEditStuName;
    private EditText mEditStuNo;
    private TextView mTitle;
    private TextView mTitleRight;
    private SegmentControlView mTabSegment;
    /**
     * Gender labels: index 0 is male and index 1 female, which save maps to gender codes "2" and
     * "1" and loadDatas maps back from getGender.
     */
    private String[] mSegment = new String[]{"男", "女"};
    private TextView mTvStuBirthday;
    private TextView mTvStuSchool;
    private TextView mTvStuClass;
    private TextView mTvStuParent;
    private TextView mTvStuTime;
    private TextView mTvStuFaceCollection;
    /**
     * Birthday picker, rebuilt by initTimePicker on each opening and kept in a field so a second
     * tap on the birthday row can dismiss it while it shows.
     */
    private TimePickerView pvTime;
    /**
     * Choice lists filled by the fetch methods and read by the pickers; each is replaced wholesale
     * by JSON.parseArray, and an empty list makes the row's click fetch first and then open the
     * picker.
     */
    private List<SchPatriarchList> listSchPatriarch = new ArrayList<>();
    private List<SchoolList> schoolLists = new ArrayList<>();
    private List<NameId> classLists = new ArrayList<>();
    /**
     * Student being edited, taken from the "bean" intent extra; null means a new student, which
     * leaves the id out of the save request and hides the face row.
     */
    private StuEntity mStuEntity;
    private ConstraintLayout mLayoutStuFaceCollection;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mEditStuName = (EditText) findViewById(R.id.edit_stu_name);
        mEditStuNo = (EditText) findViewById(R.id.edit_stu_no);
        mTabSegment = (SegmentControlView) findViewById(R.id.tabSegment);
        mTvStuBirthday = (TextView) findViewById(R.id.tv_stu_birthday);
        mTvStuSchool = (TextView) findViewById(R.id.tv_stu_school);
        mTvStuClass = (TextView) findViewById(R.id.tv_stu_class);
        mTvStuParent = (TextView) findViewById(R.id.tv_stu_parent);
        mTvStuTime = (TextView) findViewById(R.id.tv_stu_time);
        mTvStuFaceCollection = (TextView) findViewById(R.id.tv_stu_face_collection);
        mBtnSave = (TextView) findViewById(R.id.btn_save);
        mLayoutStuFaceCollection = (ConstraintLayout) findViewById(R.id.layout_stu_face_collection);

        mTitle.setText("学生信息");

        // Name filter: the whole inserted chunk src must consist of Latin letters or CJK
        // ideographs in the range 4E00 to 9FA5, or the insertion is dropped by returning an empty
        // string; null keeps it unchanged. Pasting "Li Ming" fails on the space and inserts
        // nothing, while "LiMing" passes. A deletion passes an empty src, which fails the "+"
        // pattern, but returning "" gives the same empty replacement, so deleting still works.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {
                String speChat = "[a-zA-Z\u4e00-\u9fa5]+";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(src.toString());
                if (!matcher.matches()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // Filters run in array order, so the 20-character cap applies only to text the character
        // filter let through.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
        mEditStuName.setFilters(new InputFilter[]{filter, lengthFilter});

        // Card number filter: the same whole-chunk rule as the name, limited to ASCII letters and
        // digits, so "A12-3" is rejected entirely; the cap here is 50 characters.
        InputFilter filter1 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {
                String speChat = "[a-zA-Z0-9]+";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(src.toString());
                if (!matcher.matches()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        InputFilter.LengthFilter lengthFilter1 = new InputFilter.LengthFilter(50);
        mEditStuNo.setFilters(new InputFilter[]{filter1, lengthFilter1});

        mBack.setOnClickListener(v -> finish());

        mTabSegment.setTexts(mSegment);
        // Listener left empty; the chosen gender is read through getSelectedIndex only when
        // saving.
        mTabSegment.setOnSegmentChangedListener(index -> {
        });

        // A tap while the picker shows closes it; otherwise a fresh picker is built, so it opens
        // on the current day again rather than on the last pick.
        mTvStuBirthday.setOnClickListener(v -> {
            if (pvTime != null && pvTime.isShowing()) {
                pvTime.dismiss();
            } else {
                initTimePicker();
                pvTime.show();
            }
        });
        mTvStuTime.setOnClickListener(v -> showSelectTime());
        // Parents are prefetched in loadDatas; if that list is still empty (reply not yet in,
        // failed, or empty), the tap fetches with a spinner and opens the sheet on success.
        mTvStuParent.setOnClickListener(v -> {
            if (listSchPatriarch != null && listSchPatriarch.size() > 0) {
                showSchPatriarch();
            } else {
                findAllSel(true);
            }
        });
        mTvStuSchool.setOnClickListener(v -> {
            if (schoolLists != null && schoolLists.size() > 0) {
                showSchool();
            } else {
                schinformationFindallsel(true);
            }
        });
        // Classes are loaded only after a school is picked; with none loaded, findbyschoolid(true)
        // either fetches and shows them or, when no school is displayed, asks for one.
        mTvStuClass.setOnClickListener(v -> {
            if (classLists != null && classLists.size() > 0) {
                showClass();
            } else {
                findbyschoolid(true);
            }
        });

        // Face capture is offered only for an existing student, whose id becomes sourceId; a tap
        // does nothing when the status is 1.
        mTvStuFaceCollection.setOnClickListener(view -> {
            if (mStuEntity == null) {
                return;
            }
            if (mStuEntity.getFaceRecognitionStatus() != 1) {
                Intent intent = new Intent(this, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", mStuEntity.getId());
                intent.putExtra("sourceType", "STUDEND");
                startActivity(intent);
            }
        });
        mBtnSave.setOnClickListener(v -> save());
    }

    /**
     * Picks the home-to-school travel time on hour and minute wheels and stores it as total
     * minutes. The wheels open at 0 h 30 min of the current day; the date part is never used.
     */
    private void showSelectTime() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 30);
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(AddStuInfoActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // A zero duration is refused and leaves the previous value and tag in place.
                if (hour == 0 && minute == 0) {
                    showToast("请设置有效时长");
                    return;
                }
                // Example: 1 h 15 min gives 75, shown as "75分钟"; the Integer tag is what save
                // sends, so the label text is never parsed back.
                int selectMinute = hour * 60 + minute;
                mTvStuTime.setTag(selectMinute);
                mTvStuTime.setText(selectMinute + "分钟");
            }
        });
        // The flags stand for year, month, day, hour, minute and second, so only the hour and
        // minute wheels appear; the picker is attached inside the activity's content view instead
        // of a dialog.
        timePickerBuilder.setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#E03236"))
                .setCancelColor(Color.parseColor("#666666"))
                .setLabel("", "", "", "小时", "分钟", "")
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.trans))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .isDialog(false)
                .setDate(selectedDate);
        TimePickerView build = timePickerBuilder.build();
        build.show();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_stu_info;
    }

    @Override
    protected void loadDatas() {
        findAllSel(false);
        schinformationFindallsel(false);
        mStuEntity = (StuEntity) getIntent().getSerializableExtra("bean");
        if (mStuEntity != null) {
            mEditStuName.setText(TextUtils.isEmpty(mStuEntity.getName()) ? "" : mStuEntity.getName());
            mEditStuNo.setText(TextUtils.isEmpty(mStuEntity.getCardNo()) ? "" : mStuEntity.getCardNo());
            // Gender 1 selects the second segment (女); any other value, including 0, falls back to
            // the first.
            if (mStuEntity.getGender() == 1) {
                mTabSegment.setSelectedIndex(1);
            } else {
                mTabSegment.setSelectedIndex(0);
            }
            mTvStuBirthday.setText(TextUtils.isEmpty(mStuEntity.getDateOfBirth()) ? "" : mStuEntity.getDateOfBirth());
            // School and class tags are set only together with a non-empty name, so a missing name
            // leaves the tag null for save.
            if (!TextUtils.isEmpty(mStuEntity.getSchoolName())) {
                mTvStuSchool.setText(mStuEntity.getSchoolName());
                mTvStuSchool.setTag(mStuEntity.getSchoolId());
            }
            if (!TextUtils.isEmpty(mStuEntity.getClassName())) {
                mTvStuClass.setText(mStuEntity.getClassName());
                mTvStuClass.setTag(mStuEntity.getClassId());
            }
            if (!TextUtils.isEmpty(mStuEntity.getParentContact())) {
                mTvStuParent.setText(mStuEntity.getParentContact());
            }

            // A time of 0 or less counts as unset: the row stays empty and gets no tag, so save
            // leaves homeToSchoolDateNo out.
            if (mStuEntity.getHomeToSchoolDateNo() > 0) {
                mTvStuTime.setText(mStuEntity.getHomeToSchoolDateNo() + "分钟");
                mTvStuTime.setTag(mStuEntity.getHomeToSchoolDateNo());
            } else {
                mTvStuTime.setText("");
            }
            // Status 1 gets no label here, matching the capture tap that is ignored for it; any
            // status other than 0, 2 or 3 leaves the row's text unchanged.
            if (mStuEntity.getFaceRecognitionStatus() == 0) {
                mTvStuFaceCollection.setText("待完善资料");
                mTvStuFaceCollection.setTextColor(Color.parseColor("#FE8956"));
            } else if (mStuEntity.getFaceRecognitionStatus() == 2) {
                mTvStuFaceCollection.setText("验证通过");
                mTvStuFaceCollection.setTextColor(Color.parseColor("#333333"));
            } else if (mStuEntity.getFaceRecognitionStatus() == 3) {
                mTvStuFaceCollection.setText("验证未通过");
                mTvStuFaceCollection.setTextColor(Color.parseColor("#FE8956"));
            }

        } else {
            // With no student there is no id to pass as sourceId, so the face row is hidden.
            mLayoutStuFaceCollection.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the required fields in the order name, birthday, school, parent, stopping with a
     * toast at the first empty one; card number, class and travel time may stay empty. Then posts
     * all fields in one request under a loading spinner.
     */
    private void save() {
        if (TextUtils.isEmpty(mEditStuName.getText().toString())) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(mTvStuBirthday.getText().toString())) {
            showToast("请选择出生日期");
            return;
        }
        if (TextUtils.isEmpty(mTvStuSchool.getText().toString())) {
            showToast("请选择学校");
            return;
        }
        if (TextUtils.isEmpty(mTvStuParent.getText().toString())) {
            showToast("请选择默认家长联系人");
            return;
        }

        showLoading();
        String url = Api.getApi("/schStudentInfo/save");
        Map<String, String> params = new HashMap<>();
        // The id goes out only when editing; a new student is sent without one.
        if (mStuEntity != null) {
            params.put("id", mStuEntity.getId());
        }
        params.put("name", mEditStuName.getText().toString());
        params.put("cardNo", mEditStuNo.getText().toString());
        // Segment index 0 (男) is sent as "2" and index 1 (女) as "1", the reverse of the lookup in
        // loadDatas.
        params.put("gender", mTabSegment.getSelectedIndex() == 0 ? "2" : "1");
        params.put("dateOfBirth", mTvStuBirthday.getText().toString());
        // School and class go out as the ids held in the tags, not the visible names; with no
        // class picked, or after a school change, the class tag is null.
        params.put("schoolId", (String) mTvStuSchool.getTag());
        params.put("classId", (String) mTvStuClass.getTag());
        // The parent is sent as its displayed text, the same form loadDatas reads from
        // getParentContact.
        params.put("parentContact", (String) mTvStuParent.getText());
        // The tag holds an Integer of minutes, and string concatenation turns 75 into "75".
        if (mTvStuTime.getTag() != null) {
            params.put("homeToSchoolDateNo", "" + mTvStuTime.getTag());
        }

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes responseBean) {
                closeLoading();
                // On success the local broadcast goes out, then RESULT_OK is set before finish; on
                // failure the form stays open and shows the server message.
                if (responseBean.isSuccess()) {
                    Intent intent = new Intent(ACTION_STUDENT_CHANGED);
                    LocalBroadcastManager.getInstance(AddStuInfoActivity.this).sendBroadcast(intent);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(responseBean.getMessage());
                }
            }
        });
    }

    /**
     * Opens a bottom sheet over listSchPatriarch; the callback indexes the field as it is at tap
     * time, so position must match the list the sheet was given.
     */
    private void showSchPatriarch() {
        BottomSheetFragment fragment = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            SchPatriarchList bean = listSchPatriarch.get(position);
            mTvStuParent.setText(bean.getName());
            mTvStuParent.setTag(bean.getId());
            dialog.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        fragment.setListData(listSchPatriarch);
        fragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private void showSchool() {
        BottomSheetFragment fragment = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            SchoolList bean = schoolLists.get(position);
            // Picking a different school clears the class, while re-picking the same school keeps
            // it. Either way the new school's classes are then fetched without opening their
            // sheet, though findbyschoolid still shows its spinner.
            if (!TextUtils.equals(bean.getId(), (String) mTvStuSchool.getTag())) {
                mTvStuClass.setText("");
                mTvStuClass.setTag(null);
            }
            mTvStuSchool.setText(bean.getName());
            mTvStuSchool.setTag(bean.getId());
            findbyschoolid(false);
            dialog.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        fragment.setListData(schoolLists);
        fragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private void showClass() {
        BottomSheetFragment fragment = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            NameId bean = classLists.get(position);
            mTvStuClass.setText(bean.getName());
            mTvStuClass.setTag(bean.getId());
            dialog.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        fragment.setListData(classLists);
        fragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    /**
     * Fetches every parent contact and replaces listSchPatriarch. isShow true means a user tap, so
     * a spinner is shown and the sheet opens when the reply arrives; false is the silent prefetch
     * from loadDatas. An empty successful reply leaves the list empty, so the next tap fetches
     * again.
     */
    private void findAllSel(boolean isShow) {
        if (isShow) {
            showLoading();
        }
        String url = Api.getApi("/schPatriarch/findAllSel");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(AddStuInfoActivity.this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes responseBean) {
                closeLoading();
                if (responseBean.isSuccess()) {
                    listSchPatriarch = JSON.parseArray(responseBean.getData(), SchPatriarchList.class);
                    if (isShow) {
                        showSchPatriarch();
                    }
                } else {
                    showToast(responseBean.getMessage());
                }
            }
        });
    }

    /**
     * Same pattern as findAllSel, for the school list; a successful reply with isShow opens the
     * school sheet.
     */
    private void schinformationFindallsel(boolean isShow) {
        if (isShow) {
            showLoading();
        }
        String url = Api.getApi("/schInformation/findAllSel");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(AddStuInfoActivity.this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes responseBean) {
                closeLoading();
                if (responseBean.isSuccess()) {
                    schoolLists = JSON.parseArray(responseBean.getData(), SchoolList.class);
                    if (isShow) {
                        showSchool();
                    }
                } else {
                    showToast(responseBean.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the classes of the school whose id sits in mTvStuSchool's tag, replacing classLists.
     * It refuses with a toast when no school is displayed and, unlike the other fetches, shows the
     * spinner even when isShow is false.
     */
    private void findbyschoolid(boolean isShow) {
        if (TextUtils.isEmpty(mTvStuSchool.getText().toString())) {
            showToast("请选择学校");
            return;
        }
        showLoading();
        String url = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", (String) mTvStuSchool.getTag());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(AddStuInfoActivity.this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes responseBean) {
                closeLoading();
                if (responseBean.isSuccess()) {
                    classLists = JSON.parseArray(responseBean.getData(), NameId.class);
                    if (isShow) {
                        showClass();
                    }
                } else {
                    showToast(responseBean.getMessage());
                }
            }
        });
    }

    /**
     * Builds the birthday picker with year, month and day wheels, limited to the span from the
     * start of 1900 through the current day and opening on the current day; it is stored in pvTime
     * and shown by the caller.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so month 0 here is January.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                if (mTvStuBirthday != null) {
                    mTvStuBirthday.setText(time);
                }
            }
        });
        timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#E03236"))
                .setCancelColor(Color.parseColor("#666666"))
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.trans))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setDate(selectedDate)
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))//设置外部布局
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate);
        pvTime = timePickerBuilder.build();
    }

    /**
     * Formats as four-digit year, two-digit month and two-digit day joined by hyphens, so day 9 of
     * month 3 ends in "-03-09"; a new formatter is made on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
