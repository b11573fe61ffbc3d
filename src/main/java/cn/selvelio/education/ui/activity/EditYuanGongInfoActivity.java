/*
 * Lets a user add a new staff record or edit an existing one, chosen by the "id" extra: an empty
 * id means add mode, while a non-empty id means the record is fetched, bound to the form, and can
 * then be saved, deleted or sent to face capture. Saving checks each field in form order. If the
 * health-check report image is a local file, it is first uploaded to OSS; the form is then posted
 * to the save endpoint and ACTION_YUAN_GONG_CHANGED is broadcast locally. The report image's state
 * lives in two tags on imageView1: tag_001 holds what is displayed (a local path or a URL) and
 * tag_002 holds the value that is sent. The three date fields share one lazily built picker,
 * routed by actionDateViewId, and the canteen and gender pickers are bottom popups built once and
 * reused.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.YuanGongItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工作人员信息添加与编辑
 */
public class EditYuanGongInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local broadcast action sent after a successful delete; the intent carries the "id" extra
     * this screen was opened with.
     */
    public static final String ACTION_DELETE_YUAN_GONG = "action_delete_yuan_gong";
    /**
     * Local broadcast action sent after a successful save, with no extras.
     */
    public static final String ACTION_YUAN_GONG_CHANGED = "action_yuan_gongS_changed";

    /**
     * A null or empty id opens the screen in add mode; any other value makes it load and edit that
     * record.
     */
    public static void startActivity(Context activity, String id) {
        Intent intent = new Intent(activity, EditYuanGongInfoActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    private View delete;

    /**
     * Request code for picking the health-check report image, matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_TI_JIAN_IMAGE = 1;

    /**
     * Record loaded from the server, which stays null in add mode. Whether it is set decides if
     * the save request carries an "id" and if the delete action is enabled.
     */
    private YuanGongItem entity;
    // 恢复的健康体检图片路径
    private String path1;
    /**
     * Record id from the launching intent; init, loadDatas and onResume each branch on whether it
     * is empty.
     */
    private String id;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // After recreation, the image path stored by onSaveInstanceState is kept here and shown
        // again in loadDatas.
        if (savedInstanceState != null) {
            path1 = savedInstanceState.getString("path1");
        }

        setWindowBgColor(0xffeeeeee);

        id = getIntent().getStringExtra("id");

        // The screen draws under a transparent status bar with dark status-bar icons.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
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

        ((TextView) findViewById(R.id.titleTv)).setText(S.isNotEmpty(id) ? "编辑工作人员" : "添加工作人员");

        // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus ahead of its children, so any
        // touch pulls focus away from the EditText being edited. Returning false leaves the touch
        // to normal scrolling.
        ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // The header's action view serves as the delete button; it stays hidden until a record has
        // loaded and initDeleteBut enables it.
        delete = findViewById(R.id.actionView);
        delete.setVisibility(View.INVISIBLE);
        TextView deleteText = findViewById(R.id.actionText);
        deleteText.setText("删除");
        deleteText.setTextColor(getResources().getColor(R.color.color_delete));
        findViewById(R.id.actionIcon).setVisibility(View.GONE);

        // In edit mode the save button is hidden until findById has bound the record, so saving is
        // only possible once the form holds the loaded values.
        if (S.isNotEmpty(id)) {
            findViewById(R.id.ok).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ok).setVisibility(View.VISIBLE);
        }

        // 姓名过滤
        InputFilter emojiFilter = new InputFilter() {
            // The pattern is tested against the whole inserted text, not just the start..end
            // range. If any character is not an ASCII letter or in the CJK range 4E00 to 9FA5,
            // returning "" drops the entire insertion: pasting "Li Lei" is rejected because of the
            // space, while "LiLei" passes. On a deletion the source is empty and the match fails,
            // but returning "" leaves the deletion unchanged.
            Pattern pattern = Pattern.compile("[a-zA-Z\u4e00-\u9fa5]+");

            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                Matcher matcher = pattern.matcher(charSequence.toString());
                if (!matcher.matches()) {
                    return "";
                }
                return null;
            }
        };
        // Applied after the character filter, this caps the name at 10 chars.
        InputFilter.LengthFilter filter2 = new InputFilter.LengthFilter(10);
        EditText wangmingIv = findViewById(R.id.name);
        wangmingIv.setFilters(new InputFilter[]{emojiFilter, filter2});

        findViewById(R.id.sexView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectSex();
            }
        });

        // All three date rows follow the same steps. Each stores its target view id in
        // actionDateViewId before showing the shared picker, because onTimeSelect reads that field
        // when the user confirms.
        findViewById(R.id.dateView).setOnClickListener(v -> {
            actionDateViewId = R.id.date;
            if (pvTime == null) {
                initTimePicker();
            }

            // The picker opens on the date already in the field, parsed as yyyy-MM-dd, or on today
            // when the field is empty.
            Calendar calendar = Calendar.getInstance();
            String dateStr = S.getText(this, actionDateViewId);
            if (S.isNotEmpty(dateStr)) {
                long time = S.getTimeMillis(dateStr, "yyyy-MM-dd");
                calendar.setTimeInMillis(time);
            }
            pvTime.setDate(calendar);
            pvTime.show();
        });

        // Same steps as the entry date, targeting the contract end date field.
        findViewById(R.id.endDateView).setOnClickListener(v -> {
            actionDateViewId = R.id.endDate;
            if (pvTime == null) {
                initTimePicker();
            }

            Calendar calendar = Calendar.getInstance();
            String dateStr = S.getText(this, actionDateViewId);
            if (S.isNotEmpty(dateStr)) {
                long time = S.getTimeMillis(dateStr, "yyyy-MM-dd");
                calendar.setTimeInMillis(time);
            }
            pvTime.setDate(calendar);
            pvTime.show();
        });

        // Same steps as the entry date, targeting the next health-check date field.
        findViewById(R.id.tiJianView).setOnClickListener(v -> {
            actionDateViewId = R.id.tiJian;
            if (pvTime == null) {
                initTimePicker();
            }

            Calendar calendar = Calendar.getInstance();
            String dateStr = S.getText(this, actionDateViewId);
            if (S.isNotEmpty(dateStr)) {
                long time = S.getTimeMillis(dateStr, "yyyy-MM-dd");
                calendar.setTimeInMillis(time);
            }
            pvTime.setDate(calendar);
            pvTime.show();
        });

        findViewById(R.id.stView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When stList already holds canteens the popup opens at once. Otherwise they are
                // fetched with showPop true, so the popup opens when the data arrives.
                if (S.isNotEmpty(stList)) {
                    showShiTang();
                } else {
                    getAllShiTang(true);
                }
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

        // The face status row only makes sense for an existing record, so it is shown in edit mode
        // only.
        if (S.isNotEmpty(id)) {
            findViewById(R.id.faceStatusView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.faceStatusView).setVisibility(View.GONE);
        }

        // 上传附件
        findViewById(R.id.cardView1).setOnClickListener(this);
        // The remove button stays hidden until doAddImage puts an image in the card.
        findViewById(R.id.remove1).setVisibility(View.GONE);
        findViewById(R.id.remove1).setOnClickListener(this);
    }

    private ProgressDialog progressDialog;

    /**
     * Fields are checked in form order and the method stops at the first empty one with a toast,
     * so one problem is reported per tap. Values are trimmed first, so whitespace-only input
     * counts as empty.
     */
    private void doSave() {
        String name = S.getText(this, R.id.name).trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }
        String phone = S.getText(this, R.id.phone).trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入电话");
            return;
        }
        String age = S.getText(this, R.id.age).trim();
        if (TextUtils.isEmpty(age)) {
            showToast("请输入年龄");
            return;
        }
        String job = S.getText(this, R.id.job).trim();
        if (TextUtils.isEmpty(job)) {
            showToast("请输入职位");
            return;
        }
        String sex = S.getText(this, R.id.sex).trim();
        if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别");
            return;
        }
        String st = S.getText(this, R.id.st).trim();
        if (TextUtils.isEmpty(st)) {
            showToast("请选择所属食堂");
            return;
        }
        String date = S.getText(this, R.id.date).trim();
        if (TextUtils.isEmpty(date)) {
            showToast("请选择入职时间");
            return;
        }
        String endDate = S.getText(this, R.id.endDate).trim();
        if (TextUtils.isEmpty(endDate)) {
            showToast("请选择合同结束时间");
            return;
        }
        String tijian = S.getText(this, R.id.tiJian).trim();
        if (TextUtils.isEmpty(tijian)) {
            showToast("请选择下次体检时间");
            return;
        }
        // The report image is required; localRemove clears tag_001, so after removing the image a
        // new one must be picked before saving.
        Object path1 = findViewById(R.id.imageView1).getTag(R.id.tag_001);
        if (path1 == null) {
            showToast("请上传健康体检报告");
            return;
        }

        showProgressDialog("正在保存", false);
        String path = (String) path1;
        // 判断是否需要上传图片
        if (path.startsWith("http")) {
            // A path starting with "http" is the report URL bound from the loaded record, so
            // nothing is uploaded and the record's stored image value is sent unchanged. Any other
            // value is a local file picked on this screen and is uploaded first.
            findViewById(R.id.imageView1).setTag(R.id.tag_002, entity.getPhysicalExaReportImage());
            nextNet();
        } else {
            uploadPic(path);
        }
    }

    /**
     * Uploads the local report image and, on success, continues into nextNet with the uploaded
     * object name. The progress text reads 1/1 because only one image is sent.
     */
    private void uploadPic(String path) {
        showProgressDialog(String.format("正在上传图片(%s/%s)", 1, 1), false);

        final File picFile = new File(path);
        // With no usable file the upload is skipped and the save stops, so a new image must be
        // picked.
        if (TextUtils.isEmpty(path) || !picFile.isFile()) {
            hideProgressDialog();
            showToast("图片不可用，请重新选择");
            return;
        }

        // File preparation and upload run on a plain background thread. Each upload callback posts
        // back to the UI thread with runOnUiThread because it touches views and the dialog.
        new Thread() {
            private File newFile;
            private String fileName;

            @Override
            public void run() {
                try {
                    // The detected type picks the path: non-gif files are passed through
                    // S.saveImageFileForUpload and its result is uploaded, while gif files go as
                    // they are.
                    String type = S.getImageType(picFile);
                    L.w("getFileType:" + type);
                    if (!type.equals("gif")) {
                        newFile = S.saveImageFileForUpload(picFile);
                    } else {
                        // gif不做任何处理
                        newFile = picFile;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 文件处理失败，直接使用原文件上传
                    newFile = picFile;
                }

                // The object name joins a fixed prefix, the stored "userId" preference (empty when
                // unset), the current millisecond time and the file name. For example, userId 42
                // with a.jpg gives foodSafety_42_<millis>_a.jpg, and the timestamp keeps repeated
                // uploads of the same file apart.
                fileName = "foodSafety_" + (String) SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + newFile.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                // The object is stored under the perpetual-file/ folder, but only the bare
                // fileName, without that folder, is later sent as physicalExaReportImage.
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {
                    }

                    @Override
                    public void onSuccess(PutObjectResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // tag_002 now holds the uploaded name, which nextNet sends in
                                // place of the local path.
                                findViewById(R.id.imageView1).setTag(R.id.tag_002, fileName);
                                nextNet();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the form and tags stay as they are, so tapping save
                                // again repeats the whole upload.
                                hideProgressDialog();
                                showToast("上传失败，请稍后重试");
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Posts every form field to the save endpoint. Values are read again from the views rather
     * than passed from doSave, so the direct path and the after-upload path send the same data.
     */
    private void nextNet() {
        showProgressDialog("正在保存", false);

        String url = Api.getApi("/foodCanteenStaffApp/saveCanteenStaff");
        Map<String, String> params = new HashMap<>();
        // An id is included only when a record was loaded; in add mode the request has no id.
        if (entity != null) {
            params.put("id", entity.getId());
        }
        params.put("name", S.getText(this, R.id.name).trim());
        params.put("contactNumber", S.getText(this, R.id.phone).trim());
        params.put("position", S.getText(this, R.id.job).trim());
        // Gender and canteen are sent from the views' tags rather than their displayed text.
        params.put("gender", "" + findViewById(R.id.sex).getTag());
        params.put("age", S.getText(this, R.id.age).trim());
        params.put("canteenId", "" + findViewById(R.id.st).getTag());
        params.put("entryTime", S.getText(this, R.id.date).trim());
        params.put("contractEndTime", S.getText(this, R.id.endDate).trim());
        params.put("physicalExaTime", S.getText(this, R.id.tiJian).trim());
        params.put("physicalExaReportImage", "" + findViewById(R.id.imageView1).getTag(R.id.tag_002));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                // On success, listeners are told through a local broadcast and the screen closes.
                // On failure the form is kept so it can be corrected and sent again.
                if (res.isSuccess()) {
                    Intent intent = new Intent(ACTION_YUAN_GONG_CHANGED);
                    LocalBroadcastManager.getInstance(EditYuanGongInfoActivity.this).sendBroadcast(intent);
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }

            @Override
            public void onError(String errMsg) {
                hideProgressDialog();
                showToast(errMsg);
            }
        });
    }

    /**
     * One dialog is created lazily and reused; each call only changes its message and cancelable
     * flag, so calling it again while shown just updates the text.
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        if (progressDialog == null) {
            // Uses the Material light dialog theme on API 21 and later and the device-default
            // light theme before that. In both cases the window background is made fully
            // transparent (color 0).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        }

        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);

        // The dialog is shown only while the owner activity is not finishing, and an exception
        // from show() is logged instead of propagating.
        try {
            Activity ownerActivity = progressDialog.getOwnerActivity();
            if (ownerActivity != null && !ownerActivity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Canteens returned by findUserfoodCanteen; null until the first successful fetch.
     */
    private List<NameId> stList;

    /**
     * showPop controls both the loading indicator and whether the popup opens once data arrives. A
     * response with no canteens shows a toast instead.
     */
    private void getAllShiTang(boolean showPop) {
        if (showPop) {
            showLoading();
        }

        String url = Api.getApi("/foodCanteenApp/findUserfoodCanteen");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    stList = JSON.parseArray(res.getData(), NameId.class);
                    if (S.isNotEmpty(stList)) {
                        if (showPop)
                            showShiTang();
                    } else {
                        showToast("暂无可选食堂");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }

            @Override
            public void onError(String errMsg) {
                closeLoading();
                showToast(errMsg);
            }
        });
    }

    private EasyPopup popupSt;

    /**
     * The popup and its adapter are built on the first call, with the stList held at that moment,
     * and then reused; later calls only show it again at the bottom of the window.
     */
    private void showShiTang() {
        hideSoftKeyboard();
        if (popupSt == null) {
            popupSt = EasyPopup.create().setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim).setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();

            RecyclerView recyclerView = popupSt.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                // One listener is shared by all rows. Each row's TextView carries its NameId as a
                // tag, which the click passes as name and code to S.setText for the canteen field.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupSt.dismiss();
                        NameId data = (NameId) v.getTag();
                        S.setText(EditYuanGongInfoActivity.this, R.id.st, data.getName(), data.getCode());
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(stList);

            popupSt.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupSt.dismiss());
        }
        popupSt.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Built once, on the first date tap, and shared by all three date rows.
     */
    private TimePickerView pvTime;
    /**
     * View id of the date field that receives the picked date; each row's click sets it before the
     * picker is shown.
     */
    private int actionDateViewId;

    /**
     * Only the year, month and day wheels are enabled by the type array, and the range spans the
     * years 1900 through 2200. The confirmed date is written as yyyy-MM-dd into the field named by
     * actionDateViewId.
     */
    private void initTimePicker() {
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2200, 11, 31);

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String str = S.getTimeString(date, "yyyy-MM-dd");
                S.setText(EditYuanGongInfoActivity.this, actionDateViewId, str);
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
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(0xffffffff)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)// 点击屏幕其他地方，关闭dialog
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    private EasyPopup popupSex;

    /**
     * Built once and reused. Choosing a row closes the popup, passes 男 with 0 or 女 with 1 to
     * S.setText for the sex field, and sets the matching icon.
     */
    private void showSelectSex() {
        hideSoftKeyboard();
        if (popupSex == null) {
            popupSex = EasyPopup.create().setContentView(activity, R.layout.layout_popup_sex)
                    .setAnimationStyle(R.style.BottomPopAnim).setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();

            popupSex.getContentView().findViewById(R.id.nan).setOnClickListener(view -> {
                popupSex.dismiss();
                S.setText(EditYuanGongInfoActivity.this, R.id.sex, "男", 0);
                S.setGone(this, R.id.sexIcon, true);
                S.setImageRes(this, R.id.sexIcon, R.mipmap.ic_nan);
            });
            popupSex.getContentView().findViewById(R.id.nv).setOnClickListener(view -> {
                popupSex.dismiss();
                S.setText(EditYuanGongInfoActivity.this, R.id.sex, "女", 1);
                S.setGone(this, R.id.sexIcon, true);
                S.setImageRes(this, R.id.sexIcon, R.mipmap.ic_nv);
            });

            popupSex.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupSex.dismiss());
        }
        popupSex.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // In edit mode the record is loaded; a path restored from saved state is then put back
        // into the report image card.
        if (S.isNotEmpty(id)) {
            findById();
        }

        if (S.isNotEmpty(path1)) {
            doAddImage(R.id.imageView1, path1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Add mode has no record to refresh.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // When editing, the record is fetched again on every resume, so the face status is current after
        // returning from face capture. Only the status text is refreshed, and errors are ignored.
        // entity is replaced by the new copy.
        String url2 = Api.getApi("/foodCanteenStaffApp/findOneCanteenStaff");
        Map<String, String> params2 = new HashMap<>();
        params2.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url2, params2, new FastJsonCallback(this, url2, params2) {
            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // The fresh copy also replaces the one loaded by findById, so a later save or
                    // delete uses its id.
                    entity = JSON.parseObject(res.getData(), YuanGongItem.class);
                    if (entity != null) {
                        TextView faceStatus = findViewById(R.id.faceStatus);
                        if (entity.getFaceStatus() == 1) {
                            faceStatus.setText("验证通过");
                            faceStatus.setTextColor(Color.parseColor("#333333"));
                        } else {
                            faceStatus.setText("待采集");
                            faceStatus.setTextColor(getResources().getColor(R.color.colorStatus2));
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    /**
     * Shows an image from a local path or URL with both of Glide's caches bypassed, so a replaced
     * file at the same path is read again. The path is recorded in tag_001, which doSave,
     * onSaveInstanceState and the card click read.
     */
    private void doAddImage(int viewId, String path) {
        ImageView imageView = findViewById(viewId);
        Glide.with(this)
                .load(path)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.IMMEDIATE)
                .into(imageView);

        imageView.setTag(R.id.tag_001, path);

        // Every caller in this screen passes imageView1; whichever image view gets an image has
        // its remove button shown.
        if (viewId == R.id.imageView1) {
            findViewById(R.id.remove1).setVisibility(View.VISIBLE);
        } else if (viewId == R.id.imageView2) {
            findViewById(R.id.remove2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the tag_001 path is stored, and nothing is written when no image is shown.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String path1 = (String) findViewById(R.id.imageView1).getTag(R.id.tag_001);
        if (S.isNotEmpty(path1)) {
            outState.putString("path1", path1);
        }
    }

    /**
     * The delete action is enabled only while a record is loaded; otherwise it is hidden and its
     * listener removed.
     */
    private void initDeleteBut() {
        if (entity != null) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> doDelete());
        } else {
            delete.setVisibility(View.INVISIBLE);
            delete.setOnClickListener(null);
        }
    }

    /**
     * Asks for confirmation in a dialog that is not cancelable by the usual means but still allows
     * the back key; only which == 1 sends the delete request.
     */
    private void doDelete() {
        BasicDialog dialog = new BasicDialog(this);
        dialog.setCancelable(false);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("一旦删除不可恢复，确定要删除该员工吗？");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog dialog) {
                if (which == 1) {
                    doDeleteNet();
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads entity's id; this runs only from the delete action, which initDeleteBut enables only
     * after a record has loaded. The server message is shown as a toast on both success and
     * failure.
     */
    private void doDeleteNet() {
        showLoading();
        String url = Api.getApi("/foodCanteenStaffApp/deleteCanteenStaff");
        Map<String, String> params = new HashMap<>();
        params.put("id", entity.getId());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                showToast(res.getMessage());
                if (res.isSuccess()) {
                    Intent intent = new Intent(ACTION_DELETE_YUAN_GONG);
                    // The broadcast carries the id from the launching intent, not entity's id.
                    intent.putExtra("id", id);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onError(String errMsg) {
                closeLoading();
                showToast(errMsg);
            }
        });
    }

    /**
     * Copies the loaded record into the form and wires the face-capture row. The click listener
     * reads entity when tapped, so it always uses the latest copy.
     */
    private void bindData() {
        if (entity != null) {
            S.setText(this, R.id.name, entity.getName());
            EditText wangmingIv = findViewById(R.id.name);
            // Puts the cursor after the last character of the name.
            Selection.setSelection(wangmingIv.getText(), wangmingIv.getText().length());
            S.setText(this, R.id.phone, entity.getContactNumber());
            S.setText(this, R.id.age, "" + entity.getAge());
            S.setText(this, R.id.job, entity.getPosition());
            // Gender 1 is shown as 女 and 0 as 男; any other value passes an empty text and null to
            // S.setText.
            if (entity.getGender() == 1) {
                S.setText(this, R.id.sex, "女", 1);
            } else if (entity.getGender() == 0) {
                S.setText(this, R.id.sex, "男", 0);
            } else {
                S.setText(this, R.id.sex, "", null);
            }
            S.setText(this, R.id.st, entity.getCanteenName(), entity.getCanteenId());
            S.setText(this, R.id.date, entity.getEntryTime());
            S.setText(this, R.id.endDate, entity.getContractEndTime());
            S.setText(this, R.id.tiJian, entity.getPhysicalExaTime());

            findViewById(R.id.faceStatusView).setVisibility(View.VISIBLE);
            TextView faceStatus = findViewById(R.id.faceStatus);
            if (entity.getFaceStatus() == 1) {
                faceStatus.setText("验证通过");
                faceStatus.setTextColor(Color.parseColor("#333333"));
            } else {
                faceStatus.setText("待采集");
                faceStatus.setTextColor(getResources().getColor(R.color.colorStatus2));
            }

            findViewById(R.id.faceStatusView).setOnClickListener(v -> {
                if (entity == null)
                    return;
                // Face capture is keyed by the record id with source type PERSONNEL. onResume
                // fetches the record again on return, which refreshes the status shown here.
                Intent intent = new Intent(activity, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", entity.getId());
                intent.putExtra("sourceType", "PERSONNEL");
                startActivity(intent);
            });

            // 填充健康体检图片url
            if (S.isNotEmpty(entity.getPhysicalExaReportImageUrl())) {
                doAddImage(R.id.imageView1, entity.getPhysicalExaReportImageUrl());
            }
        }
    }

    /**
     * Loads the record in edit mode, binds the form, enables delete, and only then shows the save
     * button. A null parse result leaves the form empty with save still hidden.
     */
    private void findById() {
        showLoading();
        String url = Api.getApi("/foodCanteenStaffApp/findOneCanteenStaff");
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    entity = JSON.parseObject(res.getData(), YuanGongItem.class);
                    if (entity != null) {
                        bindData();
                        initDeleteBut();
                        findViewById(R.id.ok).setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(res.getMessage());
                }
            }

            @Override
            public void onError(String errMsg) {
                closeLoading();
                showToast(errMsg);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_yuan_gong_info;
    }

    @Override
    public void onClick(View v) {
        // This local id shadows the record id field within this method.
        int id = v.getId();
        // When an image is set, tapping the card previews it, starting from the card's on-screen
        // bounds; otherwise it opens SelectImageActivity with REQUEST_SELECT_TI_JIAN_IMAGE.
        if (id == R.id.cardView1) {
            String path = (String) findViewById(R.id.imageView1).getTag(R.id.tag_001);
            if (S.isNotEmpty(path)) {
                Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                MyGPreviewActivity.start(this, bounds, Collections.singletonList(path), 0);
            } else {
                SelectImageActivity.startActivityForResult(this, true, 1, REQUEST_SELECT_TI_JIAN_IMAGE);
            }

        } else if (id == R.id.remove1) {
            localRemove();
        }
    }

    /**
     * Clears only the local display and tag_001. The stored record is not touched, and doSave then
     * refuses to save until a new image is picked.
     */
    private void localRemove() {
        ImageView imageView = findViewById(R.id.imageView1);
        imageView.setImageDrawable(null);
        imageView.setTag(R.id.tag_001, null);
        findViewById(R.id.remove1).setVisibility(View.GONE);
    }

    /**
     * Only the first path in selectedPicList is used; a cancelled pick or an empty list leaves the
     * current image in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_TI_JIAN_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> resultList = data.getStringArrayListExtra("selectedPicList");
                if (S.isNotEmpty(resultList)) {
                    doAddImage(R.id.imageView1, resultList.get(0));
                }
            }
        }
    }
}
