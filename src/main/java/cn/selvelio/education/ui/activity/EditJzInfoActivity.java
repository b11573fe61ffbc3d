/*
 * Creates or edits a student's parent record. When the intent carries a SchPatriarch, its fields
 * are filled in. In both modes the relation options are fetched from the server. Picking a
 * relation from the bottom sheet puts its display name in the TextView's text and its code in the
 * TextView's tag, and save posts that tag. The save button is disabled on tap and re-enabled on
 * every validation failure and on both network outcomes, so repeat taps do nothing while a request
 * is in flight. On success the activity refreshes the relatives list, sets RESULT_OK and closes.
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
import cn.selvelio.education.bean.SchPatriarch;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentRelativesList;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditJzInfoActivity extends BaseActivity {
    private EditText mEditName;
    private EditText mEditPhone;
    private TextView mTvGx;
    private TextView mTitle;
    private TextView mTitleRight;
    private ImageView mBack;
    private TextView mTvFaceCollection;
    private TextView mBtnSave;
    /**
     * Null means a new record is being created: no id is sent, defaultContact is "0", and the
     * face-collection row is hidden.
     */
    private SchPatriarch schPatriarch;
    /**
     * Holds the server list once findAllByList succeeds, and falls back to Config.getRelation() if
     * it is still null or empty when the sheet opens.
     */
    private List<BaseTypeEntity> relations;
    private ConstraintLayout mLayoutFaceCollection;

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

        mEditName = findViewById(R.id.edit_name);
        mEditPhone = findViewById(R.id.edit_phone);
        mTvGx = findViewById(R.id.tv_gx);
        mTvFaceCollection = findViewById(R.id.tv_face_collection);
        mBtnSave = findViewById(R.id.btn_save);
        mLayoutFaceCollection = findViewById(R.id.layout_face_collection);

        mTitle.setText("家长信息");

        // 姓名只允许输入字母和汉字
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                String speChat = "[a-zA-Z\u4e00-\u9fa5]+";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(charSequence.toString());
                if (!matcher.matches()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // Filters run in array order, so the character check happens first and the 20-character
        // cap is applied to what remains.
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(20);
        mEditName.setFilters(new InputFilter[]{filter, maxLengthFilter});

        mBack.setOnClickListener(v -> finish());
        mBtnSave.setOnClickListener(view -> {
            // Disabled before save so a second tap is ignored; save re-enables the button on each
            // exit path.
            mBtnSave.setEnabled(false);
            save();
        });
        mTvGx.setOnClickListener(view -> {
            showRelations();
        });
        mTvFaceCollection.setOnClickListener(v -> {
            // Does nothing in create mode or when status is 1. Any other status opens face
            // recognition for this record's id with source type "RELATIVES".
            if (schPatriarch != null) {
                if (schPatriarch.getStatus() != 1) {
                    Intent intent = new Intent(EditJzInfoActivity.this, FaceRecognitionActivity.class);
                    intent.putExtra("sourceId", schPatriarch.getId());
                    intent.putExtra("sourceType", "RELATIVES");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        // Read here rather than in init, so bindData runs after all views have been found.
        schPatriarch = (SchPatriarch) getIntent().getSerializableExtra("schPatriarch");
        if (schPatriarch != null) {
            bindData();
        } else {
            mLayoutFaceCollection.setVisibility(View.GONE);
        }
        // Runs in both modes, so the sheet normally shows the server's options rather than the
        // local fallback.
        findAllByList();
    }

    private void bindData() {
        mEditName.setText(schPatriarch.getPatriarchName());
        mEditPhone.setText(schPatriarch.getContact());
        mTvGx.setText(schPatriarch.getRelationName());
        // The relation code goes into the tag because save sends the tag, not the displayed name.
        mTvGx.setTag(schPatriarch.getRelation());
        // Statuses other than 0, 1 and 2 leave the layout's default label and color.
        if (schPatriarch.getStatus() == 0) {
            mTvFaceCollection.setText("待完善资料");
            mTvFaceCollection.setTextColor(Color.parseColor("#FE8956"));
        } else if (schPatriarch.getStatus() == 1) {
            mTvFaceCollection.setText("未绑定");
            mTvFaceCollection.setTextColor(Color.parseColor("#FE8956"));
        } else if (schPatriarch.getStatus() == 2) {
            mTvFaceCollection.setText("验证通过");
            mTvFaceCollection.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void save() {
        // The checks run in order, and only the first failure is shown; each one restores the
        // button before returning.
        if (TextUtils.isEmpty(mEditName.getText().toString())) {
            showToast("请输入姓名");
            mBtnSave.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            showToast("请输入电话号码");
            mBtnSave.setEnabled(true);
            return;
        }
        // Only the trimmed length is tested. An 11-character entry passes, while a 10-digit one
        // shows the toast.
        if (mEditPhone.getText().toString().trim().length() != 11) {
            showToast("联系电话请输入11位手机号码");
            mBtnSave.setEnabled(true);
            return;
        }
        // The check uses the shown text; the tag is always set together with it in bindData and in
        // the sheet callback.
        if (TextUtils.isEmpty(mTvGx.getText().toString())) {
            showToast("请选择学生关系");
            mBtnSave.setEnabled(true);
            return;
        }
        showLoading();
        String url = Api.getApi("/schPatriarch/save");
        Map<String, Object> params = new HashMap<>();
        // The id is sent only when editing, so a new record is posted without one.
        if (schPatriarch != null) {
            params.put("id", schPatriarch.getId());
        }
        params.put("patriarchName", mEditName.getText().toString());
        params.put("relation", (String) mTvGx.getTag());
        params.put("contact", mEditPhone.getText().toString());
        // Concatenating with "" turns the existing value into its string form; a new record sends
        // "0".
        params.put("defaultContact", schPatriarch == null ? "0" : schPatriarch.getDefaultContact() + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                mBtnSave.setEnabled(true);
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                // Re-enabled before checking success, so the user can retry after a server-side
                // error.
                mBtnSave.setEnabled(true);
                closeLoading();
                if (res.isSuccess()) {
                    showToast("保存成功");
                    // The relatives list is refreshed before finishing, so the previous screen
                    // shows the saved data.
                    FragmentRelativesList.refreshList(EditJzInfoActivity.this);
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
        return R.layout.activity_edit_jz_info;
    }

    private void showRelations() {
        if (relations == null || relations.size() == 0) {
            relations = Config.getRelation();
        }
        // pos indexes the same relations list handed to setListData below, so the tapped row maps
        // to its entity.
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment.Builder(this, (pos, bottomSheetFragment_cp) -> {
            BaseTypeEntity baseTypeEntity = relations.get(pos);
            mTvGx.setText(baseTypeEntity.getBaseName());
            mTvGx.setTag(baseTypeEntity.getBaseCode());
            bottomSheetFragment_cp.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true).create();

        bottomSheetFragment.setListData(relations);
        bottomSheetFragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private void findAllByList() {
        showLoading();
        String url = Api.getApi("/sysCodeType/findAllByList");
        Map<String, Object> params = new HashMap<>();
        params.put("baseTypeCode", "HXSGX");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Replaces any fallback list, so sheets opened after this response show the
                    // server's options.
                    relations = JSON.parseArray(res.getData(), BaseTypeEntity.class);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
