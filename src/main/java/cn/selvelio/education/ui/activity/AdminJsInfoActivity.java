/*
 * Shows one teacher's details read-only and lets the user open face capture for that teacher.
 * loadDatas picks the source: with no teacherId extra it asks /schTeacher/findAllTeacherInfo and
 * keeps the first record returned, otherwise it fetches that teacher by id. Either successful
 * response stores the record in entity, fills the screen through bindData, and then sends the
 * record's school id to /schInformation/viewSchoolPlacketNo to decide whether the mjkView row is
 * visible. onResume later refetches by entity's id to refresh only the status label, and the
 * status click reads the same entity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminJsInfoActivity extends BaseActivity {

    /**
     * School id of the loaded teacher, copied from entity just before getShowMenJinKaNet sends it
     * as the schoolId parameter.
     */
    private String selectedSchoolId ;
    /**
     * Teacher id from the launching Intent; null or empty makes loadDatas use the list endpoint
     * instead of the lookup by id.
     */
    private String teacherId;
    /**
     * Record currently shown; null until a load succeeds, and the status click does nothing while
     * it is null. Each onResume refetch replaces it.
     */
    private TeacherInfo entity;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        teacherId = getIntent().getStringExtra("teacherId");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar().init();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_js_info;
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
        // Hidden with INVISIBLE rather than GONE, so the ok view still takes its space in the
        // layout.
        findViewById(R.id.ok).setVisibility(View.INVISIBLE);


        // Opening face capture needs a loaded record with a non-empty name; a record with an empty
        // name only gets a toast, otherwise the record's id goes along with the fixed source type
        // TEACHER.
        findViewById(R.id.status).setOnClickListener(v -> {
            if (entity == null) {
                return;
            }
            if (TextUtils.isEmpty(entity.getName())) {
                showToast("请先完善信息");
                return;
            }
            Intent intent = new Intent(this, FaceRecognitionActivity.class);
            intent.putExtra("sourceId", entity.getId());
            intent.putExtra("sourceType", "TEACHER");
            startActivity(intent);
        });
        // Name, phone and mjk fields only display values here, so editing is turned off.
        findViewById(R.id.name).setEnabled(false);
        findViewById(R.id.phone).setEnabled(false);
        findViewById(R.id.mjk).setEnabled(false);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // TextUtils.isEmpty treats a missing extra and an empty string alike, and both lead to the
        // list endpoint.
        if (TextUtils.isEmpty(teacherId)) {
            findAllTeacherInfo();
        } else {
            findByTeacherId();
        }
    }

    private void findAllTeacherInfo() {
        showLoading();

        String url = Api.getApi("/schTeacher/findAllTeacherInfo");
        Map map = new HashMap();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map){
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Only the first element of the returned array is used; a null or empty list
                    // leaves entity and the screen unchanged and skips the school lookup.
                    List<TeacherInfo> entitys = JSON.parseArray(res.getData(), TeacherInfo.class);
                    if (entitys != null && entitys.size() > 0) {
                        entity = entitys.get(0);
                        bindData();
                        // Guards against a null first element; bindData already skips one, but the
                        // school id must not be read from it.
                        if (entity != null) {
                            selectedSchoolId = entity.getSchoolId();
                            getShowMenJinKaNet();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }


    private void findByTeacherId() {
        showLoading();

        String url = Api.getApi("/schTeacher/findByTeacherId");
        Map map = new HashMap();
        map.put("teacherId", teacherId);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map){
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // parseObject yields null for empty data; bindData then does nothing and the
                    // school lookup is skipped.
                    entity = JSON.parseObject(res.getData(), TeacherInfo.class);
                    bindData();
                    if (entity != null) {
                        selectedSchoolId = entity.getSchoolId();
                        getShowMenJinKaNet();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void bindData() {
        if (entity != null) {
            S.setText(this, R.id.name, entity.getName());
            EditText editText = (EditText) findViewById(R.id.name);
            // Puts the cursor after the last character of the name text.
            Selection.setSelection(editText.getText(), editText.getText().length());
            S.setText(this, R.id.phone, entity.getTel());
            S.setText(this, R.id.type, entity.getTeacherTypeName(), entity.getTeacherType());
            S.setText(this, R.id.job, entity.getTeacherPositionName(), entity.getTeacherPosition());

            S.setText(this, R.id.school, entity.getSchoolName(), entity.getSchoolId());
            S.setText(this, R.id.nj, entity.getGradeName(), entity.getGradeId());
            S.setText(this, R.id.bj, entity.getClassNameNotStr(), entity.getClassId());

            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
            TextView tvStatus = (TextView) findViewById(R.id.status);
            // Status 2 shows the passed label in dark text on the 333 outline; every other value,
            // including 0 or an unknown code, shows the pending-collection label in colorStatus2
            // on the fe7533 outline.
            if (entity.getStatus() == 2) {
                tvStatus.setText("验证通过");
                tvStatus.setTextColor(Color.parseColor("#333333"));
                tvStatus.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
            } else {
                tvStatus.setText("待采集");
                tvStatus.setTextColor(getResources().getColor(R.color.colorStatus2));
                tvStatus.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
            }
            S.setText(this, R.id.mjk, entity.getPlacketNo());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume because entity is still null before the first load returns.
        // After that, each return to this screen, for example back from the face capture screen
        // that the status click opens, refetches the record by its id so the status label can
        // change. Only the status row is redrawn here; the other fields keep what bindData wrote
        // even though entity now holds the new record.
        if (entity != null) {
            String url = Api.getApi("/schTeacher/findByTeacherId");
            Map map = new HashMap();
            map.put("teacherId", entity.getId());
            NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map){
                @Override
                public void onError(String msg) {
                    closeLoading();
                    showToast(msg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    closeLoading();
                    if (res.isSuccess()) {
                        entity = JSON.parseObject(res.getData(), TeacherInfo.class);
                        if (entity != null) {
                            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
                            TextView tvStatus = (TextView) findViewById(R.id.status);
                            if (entity.getStatus() == 2) {
                                tvStatus.setText("验证通过");
                                tvStatus.setTextColor(Color.parseColor("#333333"));
                                tvStatus.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
                            } else {
                                tvStatus.setText("待采集");
                                tvStatus.setTextColor(getResources().getColor(R.color.colorStatus2));
                                tvStatus.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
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
     * Sends the school id and reads isViewPlacketNo from the response: 0 shows mjkView, any other
     * number hides it, and a missing value or empty data leaves the row as it was.
     */
    private void getShowMenJinKaNet() {
        String url = Api.getApi("/schInformation/viewSchoolPlacketNo");
        Map<String, String> map = new HashMap<>();
        map.put("schoolId", selectedSchoolId);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(res.getData());
                    if (jsonObject != null) {
                        Integer isView = jsonObject.getInteger("isViewPlacketNo");
                        if (isView != null) {
                            if (isView == 0) {
                                showMenJinKa();
                            } else {
                                hideMenJinKa();
                            }
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void hideMenJinKa() {
        S.setGone(this, R.id.mjkView, false);
    }

    private void showMenJinKa() {
        S.setGone(this, R.id.mjkView, true);
    }
}
