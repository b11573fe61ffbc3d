/*
 * Collects the contact details for one consultation booking and posts them to the server. The
 * order and chosen day come in through the fragment arguments. initView pre-fills every field from
 * the order and wires the sex picker and the OK button. doSave checks the required inputs, shows a
 * blocking progress dialog and sends one request. A successful reply closes the host activity; an
 * error or a rejected reply keeps the form open and shows the message. The progress dialog is
 * created once and reused, and onDestroy dismisses it.
 */
package cn.selvelio.education.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.zyyoona7.popup.EasyPopup;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragmentZiXunYuYueInputContent extends LazyFragment {
    private EasyPopup popupSex;
    /**
     * Day picked on the previous step, in epoch millis. Only its calendar date is sent, formatted
     * as yyyy-MM-dd.
     */
    private long selectMillis;
    /**
     * Booking this form edits. It supplies the prefilled values plus the order number and
     * consultant id sent with the request.
     */
    private ZiXunOrder order;
    private ProgressDialog progressDialog;

    /**
     * Packs both values into the arguments bundle under "time" and "order", the same keys onCreate
     * reads back. The order must be Serializable to go through the bundle.
     */
    public static FragmentZiXunYuYueInputContent newInstance(ZiXunOrder order, long millis) {
        FragmentZiXunYuYueInputContent fragment = new FragmentZiXunYuYueInputContent();
        Bundle args = new Bundle();
        args.putLong("time", millis);
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: selectMillis is 0 and order is null. A
        // null order leaves the form empty and unwired in initView.
        if (getArguments() != null) {
            selectMillis = getArguments().getLong("time");
            order = (ZiXunOrder) getArguments().getSerializable("order");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_zi_xun_yu_yue_input_content;
    }

    @Override
    protected void initView(View rootView) {
        // When the order is null nothing is filled and no click listeners are attached, so OK does
        // nothing. doSave can therefore rely on order being non-null.
        if (order != null) {
            S.setText(rootView, R.id.yuYueZiXunShi, "咨询师：" + order.getConsultantName());
            ImageView qrCode = rootView.findViewById(R.id.qRCode);
            Glide.with(this).load(order.getConsultantQrCode()).into(qrCode);
            S.setText(rootView, R.id.phone, order.getTimeTelephone());
            S.setText(rootView, R.id.realName, order.getTimeName());
            S.setText(rootView, R.id.age, order.getTimeAge() + "");
            // A sex value of 0 shows 男 with 0; every other value shows 女 with 1. The popup below
            // uses the same pairs.
            if (order.getTimeSex() == 0) {
                //男
                S.setText(this, R.id.sex, "男", 0);
            } else {
                S.setText(this, R.id.sex, "女", 1);
            }
            S.setText(rootView, R.id.desc, order.getTimeDescribes());
            S.setText(rootView, R.id.xiaoGuo, order.getTimeExpectedEffect());

            rootView.findViewById(R.id.sexView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectSex();
                }
            });
            rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSave();
                }
            });
        }
    }

    @Override
    protected void loadDatas() {

    }

    /**
     * The keyboard is hidden first so the popup at the bottom is not covered by it.
     */
    private void showSelectSex() {
        activity.hideSoftKeyboard();
        if (popupSex == null) {
            // Built only on the first call and then reused, so the three item listeners are
            // attached once. It is full width and dims the activity's decor view with black at
            // 0.5.
            popupSex = EasyPopup.create().setContentView(activity, R.layout.layout_popup_sex).setAnimationStyle(R.style.BottomPopAnim).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK).setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();
            popupSex.getContentView().findViewById(R.id.nan).setOnClickListener(view -> {
                popupSex.dismiss();
                S.setText(this, R.id.sex, "男", 0);

            });
            popupSex.getContentView().findViewById(R.id.nv).setOnClickListener(view -> {
                popupSex.dismiss();
                S.setText(this, R.id.sex, "女", 1);
            });
            popupSex.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> {
                popupSex.dismiss();
            });
        }
        // Shown anchored to the bottom of the decor view on every call, whether the popup was just
        // built or reused.
        popupSex.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks phone, name, age, sex and description in that order and stops at the first blank one
     * with its own toast. The expected-effect field is not checked and may be sent empty.
     */
    private void doSave() {
        if (TextUtils.isEmpty(S.getText(this, R.id.phone).trim())) {
            showToast("请输入联系方式");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.realName).trim())) {
            showToast("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.age).trim())) {
            showToast("请输入年龄");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.sex).trim())) {
            showToast("请选择性别");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.desc).trim())) {
            showToast("请输入问题描述");
            return;
        }
        // Not cancellable, so only hideProgressDialog in one of the two callbacks takes it away.
        showProgressDialog("正在保存", false);
        String TAG = "/payTimeOfAppointment/saveTimeOfAppointment";
        String url = Api.getApi(TAG);

        Map<String, String> params = new HashMap<>();
        params.put("orderId", order.getOrderNo());
        // Converts the selected millis to a date string using the device's default time zone as
        // formatted by the shared helper.
        params.put("currentsDate", S.getTimeString(new Date(selectMillis), "yyyy-MM-dd"));
        params.put("consultantId", order.getConsultantId() + "");
        params.put("name", S.getText(this, R.id.realName).trim());
        params.put("age", S.getText(this, R.id.age).trim());
        // Sex is sent as the tag of the sex view turned into a string. A view with no tag would
        // send the text "null".
        params.put("sex", requireView().findViewById(R.id.sex).getTag() + "");
        params.put("telephone", S.getText(this, R.id.phone).trim());
        params.put("describes", S.getText(this, R.id.desc).trim());
        params.put("expectedEffect", S.getText(this, R.id.xiaoGuo).trim());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                hideProgressDialog();
                showToast(error);
            }

            // Both outcomes dismiss the dialog first. A failed reply shows the server's message
            // and leaves the form open for another try.
            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                if (res.isSuccess()) {
                    showToast("预约成功");
                    // Finishing the host activity ends the whole booking flow, not just this
                    // fragment.
                    requireActivity().finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * The dialog is created on first use with a theme chosen by API level and a transparent window
     * background. Owner, title, message and cancelable are reset on every call, so one instance
     * serves different messages.
     */
    public void showProgressDialog(String content, boolean cancelable) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            final Window dialogWindow = progressDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
            }
        }
        progressDialog.setOwnerActivity(activity);
        progressDialog.setTitle("");
        progressDialog.setMessage(content);
        progressDialog.setCancelable(cancelable);
        // Shows only while the owning activity exists and is not finishing. Any exception thrown
        // while showing is printed and swallowed.
        try {
            Activity olact = progressDialog.getOwnerActivity();
            if ((olact != null) && (!olact.isFinishing()))
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before any dialog exists, because it only dismisses when an instance has been
     * created.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses any dialog still showing so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }
}
