/*
 * Shows a teacher chosen by teacherId, deletes that teacher after a confirmation dialog, and opens
 * AddOrEditTeacherActivity with the loaded record for editing. loadDatas takes the id from the
 * intent. Each onResume reloads the record when the id is non-empty, so edits made on the next
 * screen appear on return. Deletion sends the same id to the server and closes the screen once the
 * server reports success.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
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
import cn.selvelio.education.ui.widget.BasicDialog;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 教师 修改/查看
 */
public class TeacherInfoForJZActivity extends BaseActivity {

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
    private TextView mBtnSave;

    /**
     * Set by bindData; the save button forwards whatever value it holds when tapped.
     */
    private TeacherInfo teacherInfo;
    private String teacherId;

    @Override
    public int getContentViewId() {
        return R.layout.activity_teacher_info_jz;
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
        mBtnSave = findViewById(R.id.btn_save);

        mTitle.setText("教师信息");
        mTitleRight.setText("删除");
        mTitleRight.setTextColor(getResources().getColor(R.color.color_delete));

        mBack.setOnClickListener(v -> finish());

        mTitleRight.setOnClickListener(v -> {
            BasicDialog basicDialog = new BasicDialog(this);
            // Touching outside the dialog does not dismiss it; back-key handling is configured on
            // its own through setEanbleBackKey.
            basicDialog.setCancelable(false);
            basicDialog.setEanbleBackKey(true);
            basicDialog.setMsg("确定要删除吗");
            basicDialog.setCancelText("取消");
            basicDialog.setOkText("确定");
            basicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int index, BasicDialog basicDialog) {
                    // Only index 1 starts the delete request; any other index does nothing in this
                    // listener.
                    if (index == 1) {
                        deleteById();
                    }
                }
            });
            basicDialog.show();
        });
        mBtnSave.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddOrEditTeacherActivity.class);
            intent.putExtra("teacherInfo", teacherInfo);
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
        // With no teacherId nothing is loaded, and the fields keep their layout text.
        if (!TextUtils.isEmpty(teacherId)) {
            findByTeacherId();
        }
    }

    /**
     * Loads one teacher by teacherId. Loading is closed on both paths, and a successful response
     * that parses to null keeps the current views.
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

    private void bindData(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
        // Keeps teacherId in step with the loaded record; deleteById sends this id.
        this.teacherId = teacherInfo.getId();
        mTvName.setText(teacherInfo.getName());
        mTvType.setText(teacherInfo.getTeacherTypeName());
        mTvZw.setText(teacherInfo.getTeacherPositionName());
        mTvPhone.setText(teacherInfo.getTel());
        mTvCardNo.setText(teacherInfo.getCardNumber());
        mTvClass.setText(teacherInfo.getClassName());
        mTvSchool.setText(teacherInfo.getSchoolName());
    }

    // 删除
    final void deleteById() {
        showLoading();
        String api = Api.getApi("/schTeacher/deleteById");
        Map<String, Object> params = new HashMap<>();
        params.put("teacherId", teacherId);
        params.put("peopleType", "RELATIVES");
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
                    // The server message is shown on either outcome; only success also finishes
                    // the screen. The teacher list that opens this screen reloads in its onResume.
                    showToast(response.getMessage());
                    finish();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
}
