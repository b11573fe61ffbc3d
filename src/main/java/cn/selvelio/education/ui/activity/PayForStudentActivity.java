/*
 * Lists a student's or all students' payable fee items page by page, lets the user pick a package
 * per student and a payment channel, then creates an order on the server and pays it through
 * WeChat, Alipay or the in-app vault balance. loadDatas and the load-more listener feed initNet,
 * which fills MyAdapter with StudentPayInfo rows; row clicks write selection, mealIndex, price and
 * payType back into those rows. doCommit turns the selected rows into a createOrder request, keeps
 * the returned id in orders, and either goes straight to doPayOrderNet or, for the vault channel,
 * through checkPayPwd and the six-digit password popup first. Alipay runs PayTask on a background
 * thread, while the WeChat result comes back later as a local broadcast handled by onResp. With an
 * "id" extra the screen switches to a single-student layout where each row carries its own channel
 * choice and commit button and the shared bottom bar is hidden.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.StudentMeal;
import cn.selvelio.education.bean.StudentPayInfo;
import cn.selvelio.education.bean.WXPayInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyyoona7.popup.EasyPopup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 给学生缴费
 */
public class PayForStudentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Last page that loaded successfully; load-more asks for page + 1, and the field only advances
     * after a successful, non-empty response, so a failed page is requested again on the next
     * scroll.
     */
    private int page;
    /**
     * Read from the "id" extra; a non-empty value selects single-student mode in init, in the
     * MyAdapter constructor and in convert, and the value is sent as the studentId query parameter
     * on every list request.
     */
    private String studentId;

    private ImageView wxIv;
    private ImageView zfbIv;
    private ImageView xjkIv;

    private int payType = 0;//微信0\支付宝1\小金库2

    /**
     * Opens the screen without a student id, which gives the multi-student list with the shared
     * bottom bar.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PayForStudentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for one student; the id ends up in studentId and switches the rows to the
     * single-student layout.
     */
    public static void startActivity(Context context, String studentId) {
        Intent intent = new Intent(context, PayForStudentActivity.class);
        intent.putExtra("id", studentId);
        context.startActivity(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction("action_wx_pay_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_wx_pay_response".equals(intent.getAction())) {
            // Missing extras fall back to errCode 100 and type -1; type -1 is not the WeChat pay
            // command, so onResp then shows nothing.
            int code = intent.getIntExtra("errCode", 100);
            int type = intent.getIntExtra("type", -1);
            onResp(type, code);
        }
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        // Runs before init, so studentId is already set when init and the MyAdapter constructor
        // pick the layout, and the WeChat API object is ready before any payment can start.
        super.onCreateBeforeSetContentView(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        studentId = getIntent().getStringExtra("id");
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_white).init();
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(v -> finish());
        mTitle = findViewById(R.id.title);
        mTitle.setText("支付");

        mTitleRight = findViewById(R.id.title_right);
        // The "明细" link is set up with a listener but kept invisible, so it takes space and cannot
        // be tapped.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setText("明细");
        mTitleRight.setTextColor(Color.parseColor("#00C6AF"));
        mTitleRight.setOnClickListener(vv -> OrderCenterActivity.startActivity(this));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        // Pull-to-refresh is disabled; the layout is used only as a loading spinner that loadDatas
        // starts and initNet stops.
        swipeRefreshLayout.setEnabled(false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Loads the page after the last one that succeeded; initNet records the new page
                // only on success.
                initNet(page + 1);
            }
        }, recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Gives every item 30px on the left, right and bottom, and a 30px top only to the first
        // item, so neighbouring items are separated by a single 30px gap rather than 60px.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = 30;
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 30;
                } else {
                    outRect.top = 0;
                }
                outRect.right = 30;
                outRect.bottom = 30;
            }
        });

        wxIv = findViewById(R.id.wxIv);
        zfbIv = findViewById(R.id.zfbIv);
        xjkIv = findViewById(R.id.xjkIv);
        // WeChat is the default channel in the bottom bar.
        initPayType(0);

        findViewById(R.id.wxView).setOnClickListener(this);
        findViewById(R.id.zfbView).setOnClickListener(this);
        findViewById(R.id.xjkView).setOnClickListener(this);

        findViewById(R.id.commit).setOnClickListener(this);

        // In single-student mode each row has its own channel picker and commit button, so the
        // shared bottom bar with the total and commit is removed.
        if (S.isNotEmpty(studentId)) {
            swipeRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.bottomView).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the channel and ticks its icon; any value other than 0 or 1 ticks the vault icon.
     */
    private void initPayType(int position) {
        payType = position;
        if (payType == 0) {
            wxIv.setImageResource(R.mipmap.ic_select);
            zfbIv.setImageResource(R.mipmap.ic_no_select);
            xjkIv.setImageResource(R.mipmap.ic_no_select);
        } else if (payType == 1) {
            wxIv.setImageResource(R.mipmap.ic_no_select);
            zfbIv.setImageResource(R.mipmap.ic_select);
            xjkIv.setImageResource(R.mipmap.ic_no_select);
        } else {
            wxIv.setImageResource(R.mipmap.ic_no_select);
            zfbIv.setImageResource(R.mipmap.ic_no_select);
            xjkIv.setImageResource(R.mipmap.ic_select);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_pay_for_student;
    }

    @Override
    protected void loadDatas() {
        // Posted so the spinner is set after the layout is attached; it then requests page 1.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                initNet(1);
            }
        });
    }

    /**
     * Requests one page of payable items. The parameter shadows the page field, so the field is
     * written through PayForStudentActivity.this only once a page has been accepted.
     */
    private void initNet(final int page) {
        String api = Api.getApi("/paymentStudentMember/findAllPaymentStudentMember");
        Map<String, String> params = new HashMap<>();
        params.put("pages", page + "");
        params.put("studentId", studentId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                // Both outcomes stop the spinner first; loadMoreFail applies only to load-more
                // pages, because page 1 is not driven by the load-more footer.
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<StudentPayInfo> list = JSON.parseArray(res.getData(), StudentPayInfo.class);
                    // Page 1 replaces the whole list; disableLoadMoreIfNotFullPage turns load-more
                    // off when the rows do not fill the screen, so a short first page does not
                    // trigger another request.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        PayForStudentActivity.this.page = page;
                    } else {
                        // An empty later page ends load-more and leaves page unchanged, while a
                        // non-empty page is appended and becomes the new last page.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            PayForStudentActivity.this.page = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxView:
                initPayType(0);
                break;
            case R.id.zfbView:
                initPayType(1);
                break;
            case R.id.xjkView:
                initPayType(2);
                break;

            case R.id.commit:
                doCommit();
                break;
        }
    }

    /**
     * Builds one {studentId, setMeal} object for each row that is selected and has a chosen
     * package with a positive price. For example, if two of three rows are ticked with packages,
     * the array holds two objects and count is 2.
     */
    private void doCommit() {
        JSONArray jsonArray = new JSONArray();
        int count = 0;
        for (int i = 0; i < adapter.getData().size(); i++) {
            StudentPayInfo info = adapter.getData().get(i);
            // A row with mealIndex of -1 or a zero price is skipped even when it is ticked.
            if (info.isSelected() && info.getMealIndex() >= 0 && info.getPrice() > 0) {
                try {
                    StudentMeal setMeal = info.getSetMealInfo().get(info.getMealIndex());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("studentId", Long.valueOf(info.getStudentId()));
                    jsonObject.put("setMeal", Integer.valueOf(setMeal.getSetMeal()));
                    jsonArray.add(jsonObject);
                    count += 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Nothing submittable means no request is sent, only a prompt to pick a student and
        // package.
        if (count == 0) {
            showToast("请至少选择一个要购买的学生和套餐");
            return;
        }
        // The detail array is sent as a string nested inside the outer object, not as a JSON array
        // field.
        String jsonDetail = jsonArray.toJSONString();
        showLoading();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderType", "SERVICE_FEE");
        jsonObject.put("jsonDetail", jsonDetail);
        String jsonData = S.getBadString(jsonObject.toJSONString());

        final String api_step = Api.getApi("/treasuryPayment/createOrder");
        Map<String, String> params_step = new HashMap<>();
        params_step.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(api_step, params_step, new FastJsonCallback(activity, api_step, params_step) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                // Only a success that carries a non-empty orders value moves on; the spinner stays
                // up, because doPayOrderNet or checkPayPwd closes it later. Every other outcome
                // closes it here and shows the server message.
                if (res.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(res.getData());
                    // Kept in a field because the vault path reaches doPayOrderNet only after the
                    // asynchronous password check and popup.
                    orders = jsonObject.getString("orders");
                    if (S.isNotEmpty(orders)) {
                        if (payType == 2) {
                            checkPayPwd();
                        } else {
                            doPayOrderNet(orders, null);
                        }
                        return;
                    }

                }
                closeLoading();
                showToast(res.getMessage());
            }
        });
    }

    /**
     * Asks the server whether the user already has a payment password; success opens the popup to
     * enter it, and any other response opens the flow for setting a new one.
     */
    private void checkPayPwd() {
        showLoading();
        final String api = Api.getApi("/sysUser/setPasswordOrNot");
        HashMap<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    //已有支付密码
                    showInputPayPwd(true, false);
                } else {
                    showInputPayPwd(false, false);
                    //设置支付密码
                }
            }
        });
    }

    private EasyPopup popupPayPwd;
    /**
     * Digits typed in pay mode or in the first round of setting a password; also compared against
     * pwdCheck in doSavePwdFirst.
     */
    private String pwd;
    /**
     * Digits typed in the confirmation round of setting a password.
     */
    private String pwdCheck;
    private ImageView[] pwds;
    /**
     * True while the popup collects an existing password for payment; append then pays instead of
     * saving.
     */
    private boolean pay;
    /**
     * True while the popup is in the confirmation round of the set-password flow.
     */
    private boolean reCheck;

    /**
     * Builds a fresh popup on every call. (true, any) enters an existing password, (false, false)
     * starts setting one, and (false, true) asks for the same digits again.
     */
    private void showInputPayPwd(boolean pay1, boolean reCheck1) {
        hideSoftKeyboard();
        popupPayPwd = EasyPopup.create().setContentView(activity, R.layout.layout_popup_pay_pwd).setAnimationStyle(R.style.BottomPopAnim).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK).setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();

        TextView titleView = popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        if (pay1) {
            titleView.setText("输入小金库支付密码");
        } else if (reCheck1) {
            titleView.setText("请再次输入支付密码");
        } else {
            titleView.setText("设置小金库支付密码");
        }

        // Only pay mode offers the forgotten-password link; INVISIBLE keeps its space in the other
        // modes.
        if (pay1) {
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.VISIBLE);
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetXJKPayPwdActivity.startActivity(activity);
                }
            });
        } else {
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.INVISIBLE);
        }

        // Six dot images mirror how many digits have been typed; append and removeC redraw them.
        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit comes from the key's own label text, so every number key must show
                // exactly one digit.
                String num = ((TextView) v).getText().toString();
                append(num);
            }
        };
        popupPayPwd.getContentView().findViewById(R.id.number0).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number1).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number2).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number3).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number4).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number5).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number6).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number7).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number8).setOnClickListener(click);
        popupPayPwd.getContentView().findViewById(R.id.number9).setOnClickListener(click);

        popupPayPwd.getContentView().findViewById(R.id.numberC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeC();
            }
        });

        this.reCheck = reCheck1;
        this.pay = pay1;
        // Clears only the buffer the new mode writes to; the confirmation round keeps pwd so
        // doSavePwdFirst can compare both entries.
        if (pay1 || !reCheck1) {
            pwd = "";
        } else {
            pwdCheck = "";
        }
        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes the last digit of the active buffer and redraws the dots; an empty buffer returns
     * without changes.
     */
    private void removeC() {
        String str;
        if (pay || !reCheck) {
            if (pwd.length() == 0) return;
            str = pwd.substring(0, pwd.length() - 1);
            pwd = str;
        } else {
            if (pwdCheck.length() == 0) return;
            str = pwdCheck.substring(0, pwdCheck.length() - 1);
            pwdCheck = str;
        }

        for (int i = 0; i < pwds.length; i++) {
            if (i < str.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                // Resource 0 clears the image, so positions at or beyond the length show no dot.
                pwds[i].setImageResource(0);
            }
        }
    }

    /**
     * Adds one digit to the active buffer and redraws the dots. At six digits the popup closes,
     * and what follows depends on the mode: pay mode sends the payment, the first set round
     * reopens the popup for confirmation, and the confirmation round goes on to doSavePwdFirst.
     */
    private void append(String num) {
        String str;
        if (pay || !reCheck) {
            pwd += num;
            str = pwd;
        } else {
            pwdCheck += num;
            str = pwdCheck;
        }

        for (int i = 0; i < pwds.length; i++) {
            if (i < str.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }

        // The popup is dismissed at exactly six digits, so a seventh digit cannot be typed into
        // this buffer.
        if (str.length() == 6) {
            popupPayPwd.dismiss();
            if (pay) {
                doPayOrderNet(orders, str.substring(0, 6));
            } else {
                if (reCheck) {
                    //检查输入的两次密码一致不，然后将这个密码保存到小金库
                    doSavePwdFirst();
                } else {
                    showInputPayPwd(false, true);
                }
            }
        }
    }

    /**
     * A mismatch restarts the set flow from the first entry, which also clears pwd. A match
     * encodes pwd with DES3.encode, saves it, and then pays with the same digits so the user does
     * not type them a third time.
     */
    private void doSavePwdFirst() {
        if (!pwdCheck.equals(pwd)) {
            showToast("两次输入密码不一致");
            showInputPayPwd(false, false);
            return;
        }
        showLoading();
        final String api = Api.getApi("/sysUser/fastupdatePaymentPassword");
        Map<String, String> params = new HashMap<>();
        try {
            params.put("paymentPassword", DES3.encode("YOUR_DES3_KEY", pwd));
        } catch (Exception e) {
            // If encoding throws, the paymentPassword parameter is absent and the request is still
            // sent.
            e.printStackTrace();
        }
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Pays the order created earlier with the newly saved password; pwd holds
                    // exactly six digits at this point.
                    doPayOrderNet(orders, pwd.substring(0, 6));
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Order id returned by createOrder; it is written in doCommit's callback and passed to
     * doPayOrderNet, directly or after the password popup.
     */
    private String orders;

    /**
     * Second server step: payType maps to the names "WeiXin", "AliPay" or "SMALLVAULT". For the
     * first two, payPwd is null, and fastjson's default serialization leaves null map entries out
     * of jsonData.
     */
    private void doPayOrderNet(String orders, String payPwd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("paymentType", payType == 0 ? "WeiXin" : (payType == 1 ? "AliPay" : "SMALLVAULT"));
        jsonObject.put("orders", orders);
        jsonObject.put("payPwd", payPwd);
        String jsonData = S.getBadString(jsonObject.toJSONString());
        final String api = Api.getApi("/treasuryPayment/createPaymentOrder");
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                // Alipay needs the signed orderInfo string and WeChat needs the prepay fields. The
                // vault channel is settled by the server call itself, so success finishes the
                // screen right away. An Alipay response without orderInfo shows nothing.
                if (res.isSuccess()) {
                    if (payType == 1) {
                        JSONObject jsonObject = JSONObject.parseObject(res.getData());
                        if (jsonObject != null) {
                            String signStr = jsonObject.getString("orderInfo");
                            if (S.isNotEmpty(signStr)) {
                                startAliPay(signStr);
                            }
                        }
                    } else if (payType == 0) {
                        //微信支付
                        WXPayInfo info = JSON.parseObject(res.getData(), WXPayInfo.class);
                        if (info != null) {
                            startWXPay(info);
                        }
                    } else {
                        showToast("支付完成");
                        finish();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on the thread-pool executor and the
     * result is handled back on the main thread in onPostExecute.
     */
    private void startAliPay(final String orderString) {
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                PayTask alipay = new PayTask(PayForStudentActivity.this);
                return alipay.payV2(orderString, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (S.isNotEmpty(result)) {
                    L.w(Arrays.toString(result.keySet().toArray()));
                    L.w(Arrays.toString(result.values().toArray()));
                    // Only resultStatus "9000" counts as a completed payment and closes the
                    // screen; any other status shows the memo text if one is present.
                    if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                        showToast("支付完成");
                        finish();
                    } else {
                        if (S.isNotEmpty(result.get("memo"))) {
                            showToast(result.get("memo"));
                        }
                    }
                } else {
                    showToast("支付失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Created in onCreateBeforeSetContentView and used by startWXPay to hand the request to
     * WeChat.
     */
    private IWXAPI api;

    /**
     * Copies the server-supplied prepay fields into a PayReq and sends it; the outcome is handled
     * in onResp when the action_wx_pay_response broadcast arrives.
     */
    private void startWXPay(WXPayInfo info) {
        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId = info.getPrepayid();
        request.packageValue = info.getPackages();
        request.nonceStr = info.getNoncestr();
        request.timeStamp = info.getTimestamp();
        request.sign = info.getSign();
        api.sendReq(request);
    }

    /**
     * Reacts only to WeChat pay responses. ERR_OK finishes the screen, while user cancel and
     * ERR_COMM both report a cancellation, and other codes such as the fallback 100 show nothing.
     */
    public void onResp(int type, int code) {
        L.w("onPayFinish, errCode = " + code);
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (code == BaseResp.ErrCode.ERR_OK) {
                showToast("支付完成");
                finish();
            } else if (code == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                showToast("支付失败，请确认账号是否已登录");
            } else if (code == BaseResp.ErrCode.ERR_SENT_FAILED) {
                showToast("支付失败，请检查网络连接");
            } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                showToast("支付取消");
            } else if (code == BaseResp.ErrCode.ERR_COMM) {
                showToast("支付取消");
            }
        }
    }

    /**
     * The row layout is fixed when the adapter is built, from whether studentId is set, and
     * convert uses the same test to pick the matching binder.
     */
    private class MyAdapter extends BaseQuickAdapter<StudentPayInfo, BaseViewHolder> {

        public MyAdapter() {
            super(S.isNotEmpty(studentId) ? R.layout.item_pay_for_student_single : R.layout.item_pay_for_student);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentPayInfo item) {
            if (S.isNotEmpty(studentId)) {
                convertSingle(helper, item);
            } else {
                convertList(helper, item);
            }
        }

        //查看学生费用情况
        private void convertSingle(BaseViewHolder helper, final StudentPayInfo item) {
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.sex, item.getGender() == 1 ? "女" : "男");
            helper.setText(R.id.className, item.getClassName());
            helper.setText(R.id.icNo, item.getSchoolName());
            if (item.getGender() == 1) {
                helper.setImageResource(R.id.sexIcon, R.mipmap.ic_nv);
            } else {
                helper.setImageResource(R.id.sexIcon, R.mipmap.ic_nan);
            }

            ImageView pic = helper.getView(R.id.pic);
            // The photo skips the memory cache and keeps only the decoded resource on disk.
            Glide.with(PayForStudentActivity.this)
                    .load(item.getStudentImage())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .priority(Priority.IMMEDIATE)
                    .into(pic);

            View menu1 = helper.getView(R.id.menu1);
            View menu2 = helper.getView(R.id.menu2);
            View menu3 = helper.getView(R.id.menu3);
            menu1.setTag(R.id.tag_001, item);
            menu1.setTag(R.id.tag_002, helper);
            menu2.setTag(R.id.tag_001, item);
            menu2.setTag(R.id.tag_002, helper);
            menu3.setTag(R.id.tag_001, item);
            menu3.setTag(R.id.tag_002, helper);
            menu1.setOnClickListener(menuClick);
            menu2.setOnClickListener(menuClick);
            menu3.setOnClickListener(menuClick);

            //套餐数量可能只有一两个，菜单也要根据套餐显示
            if (S.isNotEmpty(item.getSetMealInfo())) {
                if (item.getSetMealInfo().size() >= 3) {
                    menu1.setVisibility(View.VISIBLE);
                    helper.setText(R.id.menu1Name, item.getSetMealInfo().get(0).getSetMealName());
                    helper.setText(R.id.menu1Price, S.getPriceString(item.getSetMealInfo().get(0).getSetMealAmount()));
                    menu2.setVisibility(View.VISIBLE);
                    helper.setText(R.id.menu2Name, item.getSetMealInfo().get(1).getSetMealName());
                    helper.setText(R.id.menu2Price, S.getPriceString(item.getSetMealInfo().get(1).getSetMealAmount()));
                    menu3.setVisibility(View.VISIBLE);
                    helper.setText(R.id.menu3Name, item.getSetMealInfo().get(2).getSetMealName());
                    helper.setText(R.id.menu3Price, S.getPriceString(item.getSetMealInfo().get(2).getSetMealAmount()));
                } else if (item.getSetMealInfo().size() == 2) {
                    menu1.setVisibility(View.VISIBLE);
                    helper.setText(R.id.menu1Name, item.getSetMealInfo().get(0).getSetMealName());
                    helper.setText(R.id.menu1Price, S.getPriceString(item.getSetMealInfo().get(0).getSetMealAmount()));
                    menu2.setVisibility(View.VISIBLE);
                    helper.setText(R.id.menu2Name, item.getSetMealInfo().get(1).getSetMealName());
                    helper.setText(R.id.menu2Price, S.getPriceString(item.getSetMealInfo().get(1).getSetMealAmount()));
                    menu3.setVisibility(View.INVISIBLE);
                } else {
                    menu1.setVisibility(View.VISIBLE);
                    helper.setText(R.id.menu1Name, item.getSetMealInfo().get(0).getSetMealName());
                    helper.setText(R.id.menu1Price, S.getPriceString(item.getSetMealInfo().get(0).getSetMealAmount()));
                    menu2.setVisibility(View.INVISIBLE);
                    menu3.setVisibility(View.INVISIBLE);
                }
            } else {
                menu1.setVisibility(View.INVISIBLE);
                menu2.setVisibility(View.INVISIBLE);
                menu3.setVisibility(View.INVISIBLE);
            }
            // A row with no choice yet selects its first package; through select this also writes
            // mealIndex 0 and that package's price into the item.
            if (item.getMealIndex() < 0) {
                select(item, helper, 0);
            } else {
                select(item, helper, item.getMealIndex());
            }

            ImageView wxIv = helper.getView(R.id.wxIv);
            ImageView zfbIv = helper.getView(R.id.zfbIv);
            ImageView xjkIv = helper.getView(R.id.xjkIv);
            // Shows the channel stored on the item, which stays separate from the activity's
            // payType until this row's commit is pressed.
            if (item.getPayType() == 0) {
                wxIv.setImageResource(R.mipmap.ic_select);
                zfbIv.setImageResource(R.mipmap.ic_no_select);
                xjkIv.setImageResource(R.mipmap.ic_no_select);
            } else if (item.getPayType() == 1) {
                wxIv.setImageResource(R.mipmap.ic_no_select);
                zfbIv.setImageResource(R.mipmap.ic_select);
                xjkIv.setImageResource(R.mipmap.ic_no_select);
            } else {
                wxIv.setImageResource(R.mipmap.ic_no_select);
                zfbIv.setImageResource(R.mipmap.ic_no_select);
                xjkIv.setImageResource(R.mipmap.ic_select);
            }
            helper.getView(R.id.wxView).setTag(R.id.tag_001, item);
            helper.getView(R.id.wxView).setTag(R.id.tag_002, helper);
            helper.getView(R.id.wxView).setOnClickListener(payTypeClick);
            helper.getView(R.id.zfbView).setTag(R.id.tag_001, item);
            helper.getView(R.id.zfbView).setTag(R.id.tag_002, helper);
            helper.getView(R.id.zfbView).setOnClickListener(payTypeClick);
            helper.getView(R.id.xjkView).setTag(R.id.tag_001, item);
            helper.getView(R.id.xjkView).setTag(R.id.tag_002, helper);
            helper.getView(R.id.xjkView).setOnClickListener(payTypeClick);
            helper.getView(R.id.commit).setTag(R.id.tag_001, item);
            helper.getView(R.id.commit).setOnClickListener(commitClick);
        }

        //查看待付款项目列表
        private void convertList(BaseViewHolder helper, StudentPayInfo item) {
            helper.setText(R.id.studentName, item.getName());
            helper.setText(R.id.dateInfo, getDateInfo(item));
            helper.setText(R.id.price, S.getPriceString(item.getPrice()));

            TextView menu1 = helper.getView(R.id.menu1);
            TextView menu2 = helper.getView(R.id.menu2);
            TextView menu3 = helper.getView(R.id.menu3);
            menu1.setTag(R.id.tag_001, item);
            menu1.setTag(R.id.tag_002, helper);
            menu2.setTag(R.id.tag_001, item);
            menu2.setTag(R.id.tag_002, helper);
            menu3.setTag(R.id.tag_001, item);
            menu3.setTag(R.id.tag_002, helper);
            menu1.setOnClickListener(menuClick);
            menu2.setOnClickListener(menuClick);
            menu3.setOnClickListener(menuClick);

            //套餐数量可能只有一两个，菜单也要根据套餐显示
            if (S.isNotEmpty(item.getSetMealInfo())) {
                if (item.getSetMealInfo().size() >= 3) {
                    menu1.setVisibility(View.VISIBLE);
                    menu1.setText(item.getSetMealInfo().get(0).getSetMealName());
                    menu2.setVisibility(View.VISIBLE);
                    menu2.setText(item.getSetMealInfo().get(1).getSetMealName());
                    menu3.setVisibility(View.VISIBLE);
                    menu3.setText(item.getSetMealInfo().get(2).getSetMealName());
                } else if (item.getSetMealInfo().size() == 2) {
                    menu1.setVisibility(View.VISIBLE);
                    menu1.setText(item.getSetMealInfo().get(0).getSetMealName());
                    menu2.setVisibility(View.VISIBLE);
                    menu2.setText(item.getSetMealInfo().get(1).getSetMealName());
                    menu3.setVisibility(View.INVISIBLE);
                } else {
                    menu1.setVisibility(View.VISIBLE);
                    menu1.setText(item.getSetMealInfo().get(0).getSetMealName());
                    menu2.setVisibility(View.INVISIBLE);
                    menu3.setVisibility(View.INVISIBLE);
                }
            } else {
                menu1.setVisibility(View.INVISIBLE);
                menu2.setVisibility(View.INVISIBLE);
                menu3.setVisibility(View.INVISIBLE);
            }
            if (item.getMealIndex() < 0) {
                select(item, helper, 0);
            } else {
                select(item, helper, item.getMealIndex());
            }

            if (item.isSelected()) {
                helper.setImageResource(R.id.selectedIv, R.mipmap.ic_select);
            } else {
                helper.setImageResource(R.id.selectedIv, R.mipmap.ic_no_select);
            }
            helper.getView(R.id.item_main).setTag(R.id.tag_001, item);
            helper.getView(R.id.item_main).setTag(R.id.tag_002, helper);
            helper.getView(R.id.item_main).setOnClickListener(itemClick);
        }

        private CharSequence getDateInfo(StudentPayInfo item) {
            return item.getMsgInfo();
        }

        /**
         * Highlights the box at index and resets the other two; an index of 3 or more gives all
         * three boxes the highlighted background. mealIndex and price are stored only when index
         * lies inside the package list. For example, with amounts [100, 180] and index 1, the item
         * gets mealIndex 1 and price 180.
         */
        private void select(StudentPayInfo item, BaseViewHolder helper, int index) {
            // A null package list or a negative index leaves both the views and the item
            // untouched.
            if (item.getSetMealInfo() == null) return;
            if (index < 0) return;
            View menu1 = helper.getView(R.id.menu1);
            View menu2 = helper.getView(R.id.menu2);
            View menu3 = helper.getView(R.id.menu3);
            switch (index) {
                case 0:
                    menu1.setBackgroundResource(R.drawable.pay_menu_bg);
                    menu2.setBackgroundResource(R.drawable.pay_menu_bg_2);
                    menu3.setBackgroundResource(R.drawable.pay_menu_bg_2);
                    break;
                case 1:
                    menu2.setBackgroundResource(R.drawable.pay_menu_bg);
                    menu1.setBackgroundResource(R.drawable.pay_menu_bg_2);
                    menu3.setBackgroundResource(R.drawable.pay_menu_bg_2);
                    break;
                case 2:
                    menu3.setBackgroundResource(R.drawable.pay_menu_bg);
                    menu1.setBackgroundResource(R.drawable.pay_menu_bg_2);
                    menu2.setBackgroundResource(R.drawable.pay_menu_bg_2);
                    break;
                default:
                    menu3.setBackgroundResource(R.drawable.pay_menu_bg);
                    menu1.setBackgroundResource(R.drawable.pay_menu_bg);
                    menu2.setBackgroundResource(R.drawable.pay_menu_bg);
                    break;
            }
            if (index < item.getSetMealInfo().size()) {
                item.setMealIndex(index);
                double price = item.getSetMealInfo().get(index).getSetMealAmount();
                item.setPrice(price);
                TextView priceTV = helper.getView(R.id.price);
                // getView gives null when the row layout has no price view, so the text is updated
                // only where one exists.
                if (priceTV != null)
                    priceTV.setText(S.getPriceString(price));
            }
        }

        /**
         * Single-mode commit: copies the row's channel into the activity-wide payType and ticks
         * the row, then doCommit submits every ticked row that has a package.
         */
        private View.OnClickListener commitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final StudentPayInfo item = (StudentPayInfo) v.getTag(R.id.tag_001);
                payType = item.getPayType();
                item.setSelected(true);
                doCommit();
            }
        };
        /**
         * Picks the package index from which box was tapped, then selects it, ticks the row and
         * refreshes the total.
         */
        private View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final StudentPayInfo item = (StudentPayInfo) v.getTag(R.id.tag_001);
                final BaseViewHolder helper = (BaseViewHolder) v.getTag(R.id.tag_002);
                int index = 0;
                if (v.getId() == R.id.menu1) {
                    index = 0;
                } else if (v.getId() == R.id.menu2) {
                    index = 1;
                } else if (v.getId() == R.id.menu3) {
                    index = 2;
                }

                select(item, helper, index);
                item.setSelected(true);
                // The tick image is optional because the single-student layout is used without it
                // as well.
                ImageView radio = helper.getView(R.id.selectedIv);
                if (radio != null) radio.setImageResource(R.mipmap.ic_select);
                notifyTotalPriceChanged();
            }
        };
        /**
         * Toggles the row's tick and refreshes the total; the chosen package and price are kept,
         * so ticking the row again restores its amount.
         */
        private View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final StudentPayInfo item = (StudentPayInfo) v.getTag(R.id.tag_001);
                final BaseViewHolder helper = (BaseViewHolder) v.getTag(R.id.tag_002);

                item.setSelected(!item.isSelected());
                if (item.isSelected()) {
                    helper.setImageResource(R.id.selectedIv, R.mipmap.ic_select);
                } else {
                    helper.setImageResource(R.id.selectedIv, R.mipmap.ic_no_select);
                }
                notifyTotalPriceChanged();
            }
        };
        /**
         * Changes only the row's own channel and icons; the activity's payType is copied from the
         * row in commitClick.
         */
        private View.OnClickListener payTypeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentPayInfo item = (StudentPayInfo) v.getTag(R.id.tag_001);
                final BaseViewHolder helper = (BaseViewHolder) v.getTag(R.id.tag_002);

                ImageView wxIv = helper.getView(R.id.wxIv);
                ImageView zfbIv = helper.getView(R.id.zfbIv);
                ImageView xjkIv = helper.getView(R.id.xjkIv);
                if (v.getId() == R.id.wxView) {
                    item.setPayType(0);
                    wxIv.setImageResource(R.mipmap.ic_select);
                    zfbIv.setImageResource(R.mipmap.ic_no_select);
                    xjkIv.setImageResource(R.mipmap.ic_no_select);
                } else if (v.getId() == R.id.zfbView) {
                    item.setPayType(1);
                    wxIv.setImageResource(R.mipmap.ic_no_select);
                    zfbIv.setImageResource(R.mipmap.ic_select);
                    xjkIv.setImageResource(R.mipmap.ic_no_select);
                } else if (v.getId() == R.id.xjkView) {
                    item.setPayType(2);
                    wxIv.setImageResource(R.mipmap.ic_no_select);
                    zfbIv.setImageResource(R.mipmap.ic_no_select);
                    xjkIv.setImageResource(R.mipmap.ic_select);
                }
            }
        };
    }

    /**
     * Sums the price of every ticked row into the money view. Ticked rows at 100 and 180 with an
     * unticked one at 50 give 280, and unticked rows keep their price for when they are ticked
     * again.
     */
    private void notifyTotalPriceChanged() {
        double price = 0;
        for (StudentPayInfo item : adapter.getData()) {
            if (item.isSelected()) {
                price += item.getPrice();
            }
        }
        S.setText(this, R.id.money, S.getPriceString(price));
    }
}
