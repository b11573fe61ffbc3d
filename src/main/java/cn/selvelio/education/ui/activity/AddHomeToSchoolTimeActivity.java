/*
 * Runs a screen where the user enters a student's name and a home-to-school walking duration and
 * submits both to the server. The name field only accepts letters and common Chinese characters,
 * up to 20 characters. A tap on save disables the button, then check requires both fields to be
 * non-empty before save posts them. A successful response closes the screen. After a failed check,
 * an error callback or an unsuccessful response, the button is enabled again.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 添加家到学校行走时长设置
 */

public class AddHomeToSchoolTimeActivity extends BaseActivity {


    private ImageView mBack;
    private TextView mTitle;
    private TextView mEditStuName;
    private TextView mTvTime;
    private TextView mBtnSave;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddHomeToSchoolTimeActivity.class);
        context.startActivity(intent);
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
        mEditStuName = findViewById(R.id.edit_stu_name);
        mTvTime = findViewById(R.id.edit_time);
        mBtnSave = findViewById(R.id.btn_save);


        // Android passes each inserted chunk of text as charSequence, and returning "" drops the
        // whole chunk while null keeps it. The pattern must match the entire chunk: "张" is kept,
        // but pasting "张3" or "A B" drops everything. A deletion arrives as empty text, which
        // fails the pattern, but returning "" leaves that deletion as it was.
        InputFilter inputFilter = new InputFilter() {
            Pattern pattern = Pattern.compile("[a-zA-Z\u4E00-\u9FA5]+");

            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                Matcher matcher = pattern.matcher(charSequence.toString());
                if (!matcher.matches()) {
                    return "";
                }

                return null;
            }
        };
        // Filters run in array order, so the character rule is applied before this cap of 20
        // characters.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);

        // setFilters replaces the field's current filter array instead of adding to it.
        mEditStuName.setFilters(new InputFilter[]{inputFilter, lengthFilter});


        mTitle.setText("家到校行走时长设置");

        mBack.setOnClickListener(view -> finish());

        mBtnSave.setOnClickListener(view -> {
            mBtnSave.setEnabled(false);

            if (check()) {
                save();
            } else {
                mBtnSave.setEnabled(true);
            }
        });

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_home_to_school_time;
    }

    private void save() {
        showLoading();
        String url = Api.getApi("/schStudentInfo/updateHomeToSchoolDateNo");
        Map<String, String> params = new HashMap<>();

        params.put("name", mEditStuName.getText().toString().trim());
        // The duration is sent as whatever trimmed text was entered, because check only tests that
        // it is non-empty.
        params.put("homeToSchoolDateNo", mTvTime.getText().toString().trim());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
                mBtnSave.setEnabled(true);
            }

            @Override
            public void onResponse(HttpRes response) {
                // Closing the loading indicator on both outcomes keeps it from outliving the
                // request.
                closeLoading();
                if (response.isSuccess()) {
                    showToast("保存成功");
                    finish();
                } else {
                    mBtnSave.setEnabled(true);
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Returns true when both trimmed fields are non-empty, toasting the first one that is missing;
     * the name is checked before the duration, and the duration's format is not examined.
     */
    private boolean check() {
        String name = mEditStuName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入学生姓名");
            return false;
        }

        if (TextUtils.isEmpty(mTvTime.getText().toString().trim())) {
            showToast("请输入行走时长");
            return false;
        }

        return true;
    }
}
