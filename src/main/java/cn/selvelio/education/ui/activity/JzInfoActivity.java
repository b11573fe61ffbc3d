/*
 * Shows one parent record for viewing and editing, or a blank form for adding one: a non-empty
 * "patriarchId" extra means edit mode and its absence means add mode. In edit mode loadDatas calls
 * findByStudentId, which fetches the record into schPatriarch, fills the form, reveals the delete
 * action and shows the save button for non-teachers. onResume fetches the record again and
 * refreshes only the status badge. Relation choices are loaded on first tap into a cached list and
 * shown in a bottom popup. doSave posts the form, and deletion is confirmed in a dialog and then
 * announced through a local broadcast.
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaseTypeEntity;
import cn.selvelio.education.bean.SchPatriarch;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentRelativesList;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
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
 * 家长信息 / 添加家长
 */
public class JzInfoActivity extends BaseActivity {

    /**
     * Local broadcast action sent after a successful delete; the intent carries the deleted
     * "patriarchId" extra so listeners know which entry went away.
     */
    public static final String ACTION_DELETE_RELATIVES = "action_delete_jz"; //删除家长广播

    /**
     * Read from the launching intent; empty or null selects add mode throughout the screen.
     */
    private String patriarchId;
    /**
     * Stays null until a findById response parses; doSave, initDeleteBut and the status click all
     * branch on it being null.
     */
    private SchPatriarch schPatriarch;
    private View delete;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets a light grey window background before the layout is inflated.
        setWindowBgColor(0xffeeeeee);
        patriarchId = getIntent().getStringExtra("patriarchId");
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText(S.isNotEmpty(patriarchId) ? "家长信息" : "添加家长");

        // The toolbar action view is reused as the delete button; it stays invisible until
        // initDeleteBut runs after a record loads.
        delete = findViewById(R.id.actionView);
        delete.setVisibility(View.INVISIBLE);
        TextView actionText = (TextView) findViewById(R.id.actionText);
        actionText.setText("删除");
        actionText.setTextColor(getResources().getColor(R.color.color_delete));
        findViewById(R.id.actionIcon).setVisibility(View.GONE);

        //新增家长且非老师时显示保存按钮
        boolean isEnable = S.isNotEmpty(patriarchId) || MyApplication.isTeacher(activity) ? false : true;
        findViewById(R.id.ok).setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);

        //姓名只允许输入字母和汉字
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The filter judges each inserted chunk as a whole: typing "张" or pasting "Ann" is
                // kept (null return), but pasting "Ann 2" drops the entire chunk because the space
                // and digit fail the match. On deletion the source is empty, "+" needs one
                // character, and returning "" leaves the deletion unchanged.
                String speChat = "[a-zA-Z\u4e00-\u9fa5]+";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.matches()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // Added after the character filter in the array, so the 10-character cap applies to text
        // that already passed it.
        InputFilter.LengthFilter LengthFilter = new InputFilter.LengthFilter(10);
        EditText editText = findViewById(R.id.name);
        editText.setFilters(new InputFilter[]{inputFilter,LengthFilter});

        findViewById(R.id.schoolView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached relation list when present; otherwise fetches it, and the fetch
                // opens the popup itself once data arrives.
                if (S.isNotEmpty(typeEntityList)) {
                    showType();
                } else {
                    schinformationFindallsel(true);
                }
            }
        });

        findViewById(R.id.status).setOnClickListener(v -> {
            // Face capture is ignored until a record is loaded, and always for teachers.
            if (schPatriarch == null || MyApplication.isTeacher(activity)) {
                return;
            }
            if (TextUtils.isEmpty(schPatriarch.getPatriarchName())) {
                showToast("请先完善家长信息");
                return;
            }
            // Face capture is tied to this parent's server id, with "RELATIVES" as its source
            // type.
            Intent intent = new Intent(this, FaceRecognitionActivity.class);
            intent.putExtra("sourceId", schPatriarch.getId());
            intent.putExtra("sourceType", "RELATIVES");
            startActivity(intent);
        });
        // The status badge stays hidden in add mode; bindData and onResume reveal it once a record
        // exists.
        findViewById(R.id.statusView).setVisibility(View.GONE);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSave();
            }
        });

        // Teachers get a read-only form: both text fields are disabled and the relation picker
        // stops responding to taps.
        if (MyApplication.isTeacher(activity)) {
            findViewById(R.id.name).setEnabled(false);
            findViewById(R.id.phone).setEnabled(false);
            findViewById(R.id.schoolView).setClickable(false);
        }

    }

    private void doSave() {
        // Fields are checked in form order, name, phone, then relation, and only the first empty
        // one is reported.
        if (TextUtils.isEmpty(S.getText(this, R.id.name).trim())) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.phone).trim())) {
            showToast("请选择联系电话");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.school).trim())) {
            showToast("请选择关系");
            return;
        }
        // Disabling save stops duplicate submissions while the request is in flight; both
        // callbacks turn it back on.
        findViewById(R.id.ok).setEnabled(false);
        showLoading();
        final String url = Api.getApi("/schPatriarch/save");
        Map<String, String> params = new HashMap<>();
        // An id is sent only when a record was loaded, so a new parent is posted without one.
        if (schPatriarch != null) {
            params.put("id", schPatriarch.getId());
        }
        params.put("patriarchName", S.getText(this, R.id.name).trim());
        // The relation code comes from the tag of the relation view, not its visible text; the
        // popup selection and bindData both pass the code to S.setText alongside the name.
        params.put("relation", findViewById(R.id.school).getTag() + "");
        params.put("contact", S.getText(this, R.id.phone).trim());
        // A new parent is sent with "0"; an edited one keeps its existing defaultContact value.
        params.put("defaultContact", schPatriarch == null ? "0" : (schPatriarch.getDefaultContact() + ""));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                findViewById(R.id.ok).setEnabled(true);
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                findViewById(R.id.ok).setEnabled(true);
                closeLoading();
                if (httpRes.isSuccess()) {
                    showToast("保存成功");
                    // After a successful save the parent list fragment is asked to refresh,
                    // RESULT_OK is returned to the caller, and the screen closes.
                    FragmentRelativesList.refreshList(activity);
                    setResult(RESULT_OK);
                    JzInfoActivity.this.finish();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void schinformationFindallsel(final boolean showDialog) {
        if (showDialog) {
            showLoading();
        }
        showLoading();
        // Loads the relation codes of base type "HXSGX" and stores them in typeEntityList.
        final String url = Api.getApi("/sysCodeType/findAllByList");
        Map<String, String> params = new HashMap<>();
        params.put("baseTypeCode", "HXSGX");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    typeEntityList = JSON.parseArray(httpRes.getData(), BaseTypeEntity.class);
                    // With showDialog set, the popup opens only when the response held at least
                    // one entry; an empty list is cached without any message.
                    if (showDialog) {
                        if (S.isNotEmpty(typeEntityList)) {
                            showType();
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private EasyPopup popupType;
    private List<BaseTypeEntity> typeEntityList;

    /**
     * The popup and its adapter are built once, on the first call. Data is handed to the adapter
     * only at that point, so later calls redisplay the same entries even if typeEntityList is
     * reassigned.
     */
    private void showType() {
        hideSoftKeyboard();
        if (popupType == null) {
            popupType = EasyPopup.create()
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
            RecyclerView recyclerView = (RecyclerView) popupType.findViewById(R.id.recyclerView);
            BaseQuickAdapter adapter = new BaseQuickAdapter<BaseTypeEntity, BaseViewHolder>(R.layout.item_popup_list) {

                // One shared listener serves every row; each row's view carries its entity as the
                // tag, so a tap can read the chosen name and code.
                View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupType.dismiss();
                        BaseTypeEntity temp = (BaseTypeEntity) view.getTag();
                        // Writes the chosen name and its code to the relation view; doSave reads
                        // that view's tag as the relation.
                        S.setText(activity, R.id.school, temp.getBaseName(), temp.getBaseCode());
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

            adapter.setNewData(typeEntityList);
            popupType.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupType.dismiss());
        }
        popupType.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Only edit mode fetches a record; add mode starts with a blank form.
        if (S.isNotEmpty(patriarchId)) {
            findByStudentId();
        }
    }

    private void initDeleteBut() {
        // Delete is offered only to non-teachers and only after a record has loaded.
        if (MyApplication.isTeacher(activity) || schPatriarch == null) {
            delete.setVisibility(View.INVISIBLE);
            delete.setOnClickListener(null);
        } else {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> {
                doDeleteStu();
            });
        }
    }

    private void doDeleteStu() {
        BasicDialog dialog = new BasicDialog(this);
        dialog.setCancelable(false);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("一旦删除不可恢复，确定要删除该家长吗？");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog dialog) {
                // Only the button reported as 1 starts the delete request.
                if (which == 1) {
                    doDeleteNet();
                }
            }
        });
        dialog.show();
    }

    private void doDeleteNet() {
        showLoading();
        final String url_del = Api.getApi("/schPatriarch/deletePatriarch");
        Map<String, String> params = new HashMap<>();
        // Deletion uses the id from the launching intent rather than schPatriarch, so it does not
        // depend on the loaded record.
        params.put("patriarchId", patriarchId);
        NetworkTask.getInstance().OkHttpApi(url_del, params, new FastJsonCallback(activity, url_del, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                // The server message is shown whether the delete succeeded or not; only success
                // broadcasts and closes the screen.
                showToast(httpRes.getMessage());
                if (httpRes.isSuccess()) {
                    Intent intent = new Intent(ACTION_DELETE_RELATIVES);
                    intent.putExtra("patriarchId", patriarchId);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    JzInfoActivity.this.finish();
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_jz_info;
    }

    /**
     * Does nothing when no record has loaded. Otherwise it fills name, phone and relation, moves
     * the cursor to the end of the name, and colours the status badge: status 2 shows "验证通过", and
     * any other value shows "待采集".
     */
    private void bindData() {
        if (schPatriarch != null) {
            S.setText(this, R.id.name, schPatriarch.getPatriarchName());
            EditText editText = findViewById(R.id.name);
            // Places the cursor after the last character so typing appends to the loaded name.
            Selection.setSelection(editText.getText(), editText.getText().length());
            S.setText(this, R.id.phone, schPatriarch.getContact());
            S.setText(this, R.id.school, schPatriarch.getRelationName(), schPatriarch.getRelation());

            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
            TextView statusView = (TextView) findViewById(R.id.status);
            if (schPatriarch.getStatus() == 2) {
                statusView.setText("验证通过");
                statusView.setTextColor(Color.parseColor("#333333"));
                statusView.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
            } else {
                statusView.setText("待采集");
                statusView.setTextColor(getResources().getColor(R.color.colorStatus2));
                statusView.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In edit mode each resume fetches the record again, for example on returning from face
        // capture. Only schPatriarch and the status badge are refreshed, so text typed into the
        // form is not overwritten.
        if (S.isNotEmpty(patriarchId)) {
            final String url = Api.getApi("/schPatriarch/findById");
            Map<String, String> params = new HashMap<>();
            params.put("serialId", patriarchId);
            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
                @Override
                public void onError(String error) {
                    closeLoading();
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes httpRes) {
                    closeLoading();
                    if (httpRes.isSuccess()) {
                        schPatriarch = JSON.parseObject(httpRes.getData(), SchPatriarch.class);
                        if (schPatriarch != null) {
                            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
                            TextView statusView = (TextView) findViewById(R.id.status);
                            if (schPatriarch.getStatus() == 2) {
                                statusView.setText("验证通过");
                                statusView.setTextColor(Color.parseColor("#333333"));
                                statusView.setBackgroundResource(R.drawable.selector_c_100_line_bg_333);
                            } else {
                                statusView.setText("待采集");
                                statusView.setTextColor(getResources().getColor(R.color.colorStatus2));
                                statusView.setBackgroundResource(R.drawable.selector_c_100_line_bg_fe7533);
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
     * Initial edit-mode load. Unlike the onResume fetch, it fills every field, sets up the delete
     * button and shows the save button for non-teachers, since init hid save in edit mode.
     */
    private void findByStudentId() {
        showLoading();
        final String url = Api.getApi("/schPatriarch/findById");
        Map<String, String> params = new HashMap<>();
        params.put("serialId", patriarchId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    schPatriarch = JSON.parseObject(httpRes.getData(), SchPatriarch.class);
                    if (schPatriarch != null) {
                        bindData();
                        initDeleteBut();
                        if (!MyApplication.isTeacher(activity)) {
                            findViewById(R.id.ok).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }


}
