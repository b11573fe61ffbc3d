/*
 * Shows one teacher's profile and face-collection status, reloading it from the server on every
 * onResume. loadDatas takes teacherId from the intent. With an id the screen queries that teacher;
 * otherwise it queries all teachers and shows the first, or opens AddOrEditTeacherActivity when
 * none exist. bindData keeps the loaded TeacherInfo and its id, so later resumes query by id. The
 * title action passes the loaded record to AddOrEditTeacherActivity, and the face-collection row
 * opens FaceRecognitionActivity for that teacher.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师 修改/查看
 */
public class TeacherInfoActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private TextView mTvName;
    private TextView mTvType;
    private TextView mTvZw;
    private TextView mTvPhone;
    private TextView mTvCardNo;
    private TextView mTvClass;
    private TextView mTvSchool;
    private TextView mTvFaceCollection;

    /**
     * Null until a load succeeds; both click handlers check it before use.
     */
    private TeacherInfo teacherInfo;
    /**
     * Starts as the intent extra and is replaced with the loaded teacher's id in bindData.
     */
    private String teacherId;

    @Override
    public int getContentViewId() {
        return R.layout.activity_teacher_info;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mTvName = findViewById(R.id.tv_name);
        mTvType = findViewById(R.id.tv_type);
        mTvZw = findViewById(R.id.tv_zw);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvCardNo = findViewById(R.id.tv_card_no);
        mTvClass = findViewById(R.id.tv_class);
        mTvSchool = findViewById(R.id.tv_school);
        mTvFaceCollection = findViewById(R.id.tv_face_collection);

        mTitle.setText("教师信息");
        mTitleRight.setText("修改");
        mTitleRight.setTextColor(Color.parseColor("#00C6AF"));

        mBack.setOnClickListener(v -> finish());

        mTitleRight.setOnClickListener(v -> {
            // Editing needs loaded data, so a tap before the first successful load only shows a
            // toast.
            if (teacherInfo == null) {
                showToast("获取数据失败");
                return;
            }
            Intent intent = new Intent(this, AddOrEditTeacherActivity.class);
            intent.putExtra("teacherInfo", teacherInfo);
            startActivity(intent);
        });

        mTvFaceCollection.setOnClickListener(v -> {
            // 0 待完善资料 1 未绑定 2 验证通过
            if (teacherInfo == null || teacherInfo.getStatus() == 1) {
                return;
            }
            Intent intent = new Intent(this, FaceRecognitionActivity.class);
            // The person is identified by the loaded id together with source type "TEACHER"; no
            // other extras are sent.
            intent.putExtra("sourceId", teacherInfo.getId());
            intent.putExtra("sourceType", "TEACHER");
            startActivity(intent);
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        teacherId = getIntent().getStringExtra("teacherId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 有 teacherId 查询该教师, 否则查询全部教师
        if (!TextUtils.isEmpty(teacherId)) {
            findByTeacherId();
        } else {
            findAllTeacherInfo();
        }
    }

    /**
     * Requests every teacher with no parameters and shows the first entry. The loading indicator
     * is closed on both the error path and the response path.
     */
    private void findAllTeacherInfo() {
        showLoading();
        String api = Api.getApi("/schTeacher/findAllTeacherInfo");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    List<TeacherInfo> list = JSON.parseArray(response.getData(), TeacherInfo.class);
                    if (list != null && list.size() > 0) {
                        // When several teachers come back, only index 0 is displayed.
                        bindData(list.get(0));
                    } else {
                        // When no teacher exists, the add screen opens; on return, onResume runs
                        // this query again.
                        startActivity(new Intent(TeacherInfoActivity.this, AddOrEditTeacherActivity.class));
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Queries one teacher by the current teacherId. A successful response whose data parses to
     * null leaves the views as they were.
     */
    private void findByTeacherId() {
        showLoading();
        String api = Api.getApi("/schTeacher/findByTeacherId");
        Map<String, Object> params = new HashMap<>();
        params.put("teacherId", teacherId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    TeacherInfo teacherInfo = JSON.parseObject(response.getData(), TeacherInfo.class);
                    if (teacherInfo != null) {
                        bindData(teacherInfo);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Besides filling the text views, this stores the record and its id, so later onResume calls
     * use findByTeacherId.
     */
    private void bindData(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
        this.teacherId = teacherInfo.getId();
        mTvName.setText(teacherInfo.getName());
        mTvType.setText(teacherInfo.getTeacherTypeName());
        mTvZw.setText(teacherInfo.getTeacherPositionName());
        mTvPhone.setText(teacherInfo.getTel());
        mTvCardNo.setText(teacherInfo.getCardNumber());
        mTvClass.setText(teacherInfo.getClassName());
        mTvSchool.setText(teacherInfo.getSchoolName());
        // 0 待完善资料 1 未绑定 2 验证通过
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
}
