/*
 * Lets the user choose between two roles, stored as the strings RELATIVES and TEACHER, and returns
 * the choice. The role from the incoming userType extra is preselected. Tapping either role image
 * switches the highlight and userType together. Commit saves the value under userType through
 * SPUtils and returns it to the caller with RESULT_OK.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.utils.SPUtils;

import com.gyf.immersionbar.ImmersionBar;

public class ChangeRoleActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvTitleDes;
    private ImageView mImgRoleParent;
    private TextView mTvRoleParent;
    private ImageView mImgRoleTeacher;
    private TextView mTvRoleTeacher;
    private TextView mBtnCommit;

    /**
     * The chosen role; it stays null until the intent or a tap sets it, and that null is what
     * commit checks.
     */
    private String userType;

    @Override
    public int getContentViewId() {
        return R.layout.activity_change_role;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();

        mTvTitle = findViewById(R.id.tv_title);
        mTvTitleDes = findViewById(R.id.tv_title_des);
        mImgRoleParent = findViewById(R.id.img_role_parent);
        mTvRoleParent = findViewById(R.id.tv_role_parent);
        mImgRoleTeacher = findViewById(R.id.img_role_teacher);
        mTvRoleTeacher = findViewById(R.id.tv_role_teacher);
        mBtnCommit = findViewById(R.id.btn_commit);
        // Only the two images and the commit button take clicks; each role label is set to the
        // same selected state as its image.
        mImgRoleParent.setOnClickListener(this::onClick);
        mImgRoleTeacher.setOnClickListener(this::onClick);
        mBtnCommit.setOnClickListener(this::onClick);

        Intent intent = getIntent();
        userType = intent.getStringExtra("userType");
        // An incoming value other than RELATIVES or TEACHER highlights neither role but stays in
        // userType, so commit would pass it on unchanged.
        if ("RELATIVES".equals(userType)) {
            mImgRoleParent.setSelected(true);
            mTvRoleParent.setSelected(true);
            mImgRoleTeacher.setSelected(false);
            mTvRoleTeacher.setSelected(false);
        } else if ("TEACHER".equals(userType)) {
            mImgRoleParent.setSelected(false);
            mTvRoleParent.setSelected(false);
            mImgRoleTeacher.setSelected(true);
            mTvRoleTeacher.setSelected(true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_role_parent:
                mImgRoleParent.setSelected(true);
                mTvRoleParent.setSelected(true);
                mImgRoleTeacher.setSelected(false);
                mTvRoleTeacher.setSelected(false);
                userType = "RELATIVES";
                break;
            case R.id.img_role_teacher:
                mImgRoleParent.setSelected(false);
                mTvRoleParent.setSelected(false);
                mImgRoleTeacher.setSelected(true);
                mTvRoleTeacher.setSelected(true);
                userType = "TEACHER";
                break;
            case R.id.btn_commit:
                // Commit is refused while no role is known, that is, when no extra was passed and
                // no image has been tapped.
                if (TextUtils.isEmpty(userType)) {
                    showToast("请选择身份");
                    return;
                }

                // The role is saved through SPUtils under userType and also handed back to the
                // caller in the result intent.
                SPUtils.put(this, "userType", userType);
                Intent intent = new Intent();
                intent.putExtra("userType", userType);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
