/*
 * Runs a form that adds a teacher, or edits one when a TeacherInfo arrives in the "teacherInfo"
 * intent extra. Each picker field (type, position, school, class) shows a display name as its text
 * and keeps the matching code or id in its view tag. save() checks the texts and sends the tags.
 * Picker options are fetched from the server on the first tap, kept in a list field, and shown in
 * a BottomSheetFragment whose click position indexes that same list. Choosing a school clears the
 * class and refetches that school's classes, so a school must be chosen before a class.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
import cn.selvelio.education.ui.fragment.FragmentTeacherList;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddOrEditTeacherActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private EditText mEditName;
    private TextView mTvType;
    private TextView mTvZw;
    private EditText mEditPhone;
    private EditText mEditCardNo;
    private TextView mTvClass;
    private TextView mTvSchool;
    private TextView mTvFaceCollection;
    private ConstraintLayout mLayoutCardNo, mLayoutFaceCollection;
    private TextView mBtnSave;

    /**
     * Null in add mode and set in edit mode; it decides the title, whether save() sends an "id",
     * and whether the face-collection row can be tapped.
     */
    private TeacherInfo teacherInfo;
    /**
     * Starts empty and is replaced by each successful school fetch; an empty list makes the next
     * school tap fetch again instead of opening the picker.
     */
    private List<SchoolList> schoolLists = new ArrayList<>();
    private List<NameId> classLists = new ArrayList<>();
    /**
     * Null until the first successful type fetch, so the tap handler checks for both null and
     * empty.
     */
    private List<BaseTypeEntity> mTeacherTypes;
    private List<BaseTypeEntity> mTeacherPosition;

    @Override
    protected void init() {
        super.init();
        teacherInfo = (TeacherInfo) getIntent().getSerializableExtra("teacherInfo");
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mEditName = findViewById(R.id.edit_name);
        mTvType = findViewById(R.id.tv_type);
        mTvZw = findViewById(R.id.tv_zw);
        mEditPhone = findViewById(R.id.edit_phone);
        mEditCardNo = findViewById(R.id.edit_card_no);
        mTvClass = findViewById(R.id.tv_class);
        mTvSchool = findViewById(R.id.tv_school);
        mTvFaceCollection = findViewById(R.id.tv_face_collection);
        mBtnSave = findViewById(R.id.btn_save);
        mLayoutCardNo = findViewById(R.id.layout_card_no);
        mLayoutFaceCollection = findViewById(R.id.layout_face_collection);
        // Users of type "RELATIVES" do not see the card-number and face-collection rows, but
        // save() still sends whatever text the card field holds, including a number filled in by
        // bindData.
        String userType = (String) SPUtils.get(this, "userType", "");
        if ("RELATIVES".equals(userType)) {
            mLayoutCardNo.setVisibility(View.GONE);
            mLayoutFaceCollection.setVisibility(View.GONE);
        } else {
            mLayoutCardNo.setVisibility(View.VISIBLE);
            mLayoutFaceCollection.setVisibility(View.VISIBLE);
        }
        // bindData must run after every view has been found above, because it writes into all of
        // them.
        if (teacherInfo == null) {
            mTitle.setText("添加教师信息");
        } else {
            mTitle.setText("修改教师信息");
            bindData(teacherInfo);
        }
        // Accepts an insertion only if every inserted character is a Latin letter or a CJK
        // ideograph; otherwise the whole chunk is dropped, so pasting "Li3" inserts nothing at
        // all.
        InputFilter inputFilter = new InputFilter() {
            String reg = "[a-zA-Z\u4e00-\u9fa5]+";

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.matches()) {
                    // Returning null keeps the inserted text unchanged.
                    return null;
                }
                // An empty source, as in a deletion, also fails the "+" pattern and lands here,
                // but replacing an empty insertion with "" changes nothing.
                return "";
            }
        };
        // The length filter runs after the character filter and caps the name at 20 characters.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
        mEditName.setFilters(new InputFilter[]{inputFilter, lengthFilter});
        mBack.setOnClickListener(v -> finish());
        mBtnSave.setOnClickListener(v -> save());
        // The first tap fetches the options and opens the sheet when they arrive (showDialog
        // true); later taps reuse the cached list.
        mTvType.setOnClickListener(v -> {
            if (mTeacherTypes == null || mTeacherTypes.size() == 0) {
                findType(true, 1);
            } else {
                showType(1);
            }
        });
        mTvZw.setOnClickListener(v -> {
            if (mTeacherPosition == null || mTeacherPosition.size() == 0) {
                findType(true, 2);
            } else {
                showType(2);
            }
        });
        // A failed fetch leaves schoolLists empty, so the next tap requests it again.
        mTvSchool.setOnClickListener(v -> {
            if (schoolLists == null || schoolLists.size() <= 0) {
                schinformationFindallsel(true);
            } else {
                showSchool();
            }
        });
        // With no school chosen, findbyschoolid shows a prompt and returns without a request.
        mTvClass.setOnClickListener(v -> {
            if (classLists == null || classLists.size() <= 0) {
                findbyschoolid(true);
            } else {
                showClass();
            }
        });
        mTvFaceCollection.setOnClickListener(v -> {
            // Opens face recognition only in edit mode and only when the status is not 1, passing
            // the teacher id and the fixed source type "TEACHER".
            if (teacherInfo != null && teacherInfo.getStatus() != 1) {
                Intent intent = new Intent(this, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", teacherInfo.getId());
                intent.putExtra("sourceType", "TEACHER");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    /**
     * Text fields get the names and tags get the codes or ids, matching what save() reads: text
     * for checking, tag for sending.
     */
    private void bindData(TeacherInfo teacherInfo) {
        mEditName.setText(teacherInfo.getName());
        mTvType.setText(teacherInfo.getTeacherTypeName());
        mTvType.setTag(teacherInfo.getTeacherType());
        mTvZw.setText(teacherInfo.getTeacherPositionName());
        mTvZw.setTag(teacherInfo.getTeacherPosition());
        mEditPhone.setText(teacherInfo.getTel());
        mEditCardNo.setText(teacherInfo.getCardNumber());
        mTvClass.setText(teacherInfo.getClassName());
        mTvClass.setTag(teacherInfo.getClassId());
        mTvSchool.setText(teacherInfo.getSchoolName());
        mTvSchool.setTag(teacherInfo.getSchoolId());
        // Only statuses 0, 1 and 2 are mapped; any other value leaves the row's text and colour as
        // the layout sets them.
        if (teacherInfo.getStatus() == 0) {
            mTvFaceCollection.setText("待完善资料");
            mTvFaceCollection.setTextColor(Color.parseColor("#F5A727"));
        } else if (teacherInfo.getStatus() == 1) {
            mTvFaceCollection.setText("未绑定");
            mTvFaceCollection.setTextColor(Color.parseColor("#F5A727"));
        } else if (teacherInfo.getStatus() == 2) {
            mTvFaceCollection.setText("验证通过");
            mTvFaceCollection.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void showType(int type) {
        // The click position indexes mTeacherTypes or mTeacherPosition, chosen by the same type
        // value that picks the list passed to setListData below, so the list shown and the list
        // read stay the same.
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            if (type == 1) {
                BaseTypeEntity teacherType = mTeacherTypes.get(position);
                mTvType.setText(teacherType.getBaseName());
                mTvType.setTag(teacherType.getBaseCode());
            } else if (type == 2) {
                BaseTypeEntity teacherType = mTeacherPosition.get(position);
                mTvZw.setText(teacherType.getBaseName());
                mTvZw.setTag(teacherType.getBaseCode());
            }
            dialog.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        // Types other than 1 or 2 set no list data.
        if (type == 1) {
            bottomSheetFragment.setListData(mTeacherTypes);
        } else if (type == 2) {
            bottomSheetFragment.setListData(mTeacherPosition);
        }
        bottomSheetFragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private void showSchool() {
        // After a new school is picked, the class text and tag are cleared, and
        // findbyschoolid(false) reloads classLists in the background so the next class tap lists
        // the new school's classes rather than the old one's.
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            SchoolList schoolList = schoolLists.get(position);
            mTvSchool.setText(schoolList.getName());
            mTvSchool.setTag(schoolList.getId());
            //清空班级
            mTvClass.setText("");
            mTvClass.setTag(null);
            findbyschoolid(false);
            dialog.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        bottomSheetFragment.setListData(schoolLists);
        bottomSheetFragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private void showClass() {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            NameId nameId = classLists.get(position);
            mTvClass.setText(nameId.getName());
            mTvClass.setTag(nameId.getId());
            dialog.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();
        bottomSheetFragment.setListData(classLists);
        bottomSheetFragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    /**
     * 查询类型列表
     */
    private void findType(final boolean showDialog, final int type) {
        // The loading indicator is shown only for a tap-driven fetch, yet closeLoading runs in
        // every callback.
        if (showDialog) showLoading();
        String url = Api.getApi("/sysCodeType/findAllByList");
        Map<String, String> params = new HashMap<>();
        // Type 1 asks for the code list "JSLX" (teacher types) and type 2 for "JSZW" (teacher
        // positions); the same type value later picks which field stores the result.
        if (type == 1) {
            params.put("baseTypeCode", "JSLX");
        } else if (type == 2) {
            params.put("baseTypeCode", "JSZW");
        }
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // A failed response leaves the cached list as it was, so the next tap fetches
                    // again.
                    if (type == 1) {
                        mTeacherTypes = JSON.parseArray(httpRes.getData(), BaseTypeEntity.class);
                    } else if (type == 2) {
                        mTeacherPosition = JSON.parseArray(httpRes.getData(), BaseTypeEntity.class);
                    }
                    // Opens the sheet only for a fetch started by a tap, now that its list is
                    // filled.
                    if (showDialog) showType(type);
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * 获取全部学校信息
     */
    private void schinformationFindallsel(final boolean showDialog) {
        if (showDialog) showLoading();
        String url = Api.getApi("/schInformation/findAllSel");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // The whole list is replaced, not merged.
                    schoolLists = JSON.parseArray(httpRes.getData(), SchoolList.class);
                    if (showDialog) showSchool();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * 通过学校获取班级列表
     */
    private void findbyschoolid(final boolean showDialog) {
        // The school text is checked rather than the tag, so a school must have been chosen in the
        // picker or set by bindData.
        String schoolName = mTvSchool.getText().toString();
        if (TextUtils.isEmpty(schoolName)) {
            showToast("请选择学校");
            return;
        }
        // Unlike the other fetches, loading is shown even when showDialog is false, as in the
        // background reload after picking a school.
        showLoading();
        String url = Api.getApi("/schClassInfo/findBySchoolId");
        Map<String, String> params = new HashMap<>();
        // The tag holds the id of the chosen school, set by showSchool or bindData.
        String schoolId = (String) mTvSchool.getTag();
        params.put("schoolId", schoolId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    classLists = JSON.parseArray(httpRes.getData(), NameId.class);
                    if (showDialog) showClass();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * 保存
     */
    private void save() {
        // Checks run in the order the form shows them, and the first empty field stops the save
        // with its own prompt.
        String name = mEditName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入教师姓名");
            return;
        }
        String type = mTvType.getText().toString();
        if (TextUtils.isEmpty(type)) {
            showToast("请选择教师类型");
            return;
        }
        String position = mTvZw.getText().toString();
        if (TextUtils.isEmpty(position)) {
            showToast("请选择教师职务");
            return;
        }
        String tel = mEditPhone.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入联系电话");
            return;
        }
        // Trimming comes after the empty check, so for "  13800000000 " the length checked is 11
        // and the save goes on; only the length is checked, not the characters.
        tel = tel.trim();
        if (tel.length() != 11) {
            showToast("联系电话请输入11位手机号码");
            return;
        }
        String schoolName = mTvSchool.getText().toString();
        if (TextUtils.isEmpty(schoolName)) {
            showToast("请选择所属学校");
            return;
        }
        String className = mTvClass.getText().toString();
        if (TextUtils.isEmpty(className)) {
            showToast("请选择所属班级");
            return;
        }
        // All pickers are read through their tags, which hold the codes and ids, while the checks
        // above looked only at their texts.
        showLoading();
        String url = Api.getApi("/schTeacher/save");
        Map<String, String> params = new HashMap<>();
        // Sending "id" turns the save into an update of that teacher; without it the server
        // receives a new teacher.
        if (teacherInfo != null) {
            params.put("id", teacherInfo.getId());
        }
        params.put("name", name);
        params.put("teacherType", (String) mTvType.getTag());
        params.put("teacherPosition", (String) mTvZw.getTag());
        String cardNumber = mEditCardNo.getText().toString();
        params.put("cardNumber", cardNumber == null ? "" : mEditCardNo.getText().toString());
        params.put("tel", tel);
        params.put("classId", (String) mTvClass.getTag());
        params.put("schoolId", (String) mTvSchool.getTag());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("保存成功");
                    // The teacher list is asked to refresh and RESULT_OK is set before the screen
                    // closes, so the caller can react to the change.
                    FragmentTeacherList.refreshList(AddOrEditTeacherActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_or_edit_teacher;
    }
}
