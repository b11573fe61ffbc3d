/*
 * Builds the user's "Mine" profile page. It sets up click navigation for its panels, then decides
 * which panels to show and refreshes remote data each time the page becomes visible. The stored
 * user type picks the member card and payment panel through setType. A second position check picks
 * between the service panel and the consulting/test order panels and fetches their badge counts.
 * Independent requests fill in the profile header and the money summary. All network callbacks
 * write straight into the fragment's view, so they expect that view to still exist when the
 * response arrives.
 */
package cn.selvelio.education.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsUserInfo;
import cn.selvelio.education.bean.UserMoneyInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.DraftActivity;
import cn.selvelio.education.ui.activity.FeedBackListActivity;
import cn.selvelio.education.ui.activity.FollowAndFansActivity;
import cn.selvelio.education.ui.activity.PayForStudentActivity;
import cn.selvelio.education.ui.activity.SettingActivity;
import cn.selvelio.education.ui.activity.UserInfoActivity;
import cn.selvelio.education.ui.activity.WebViewActivity;
import cn.selvelio.education.ui.activity.WoDeBaoBeiActivity;
import cn.selvelio.education.ui.activity.WoDeCeShiActivity;
import cn.selvelio.education.ui.activity.WoDeTouGaoActivity;
import cn.selvelio.education.ui.activity.WoDeXueXiaoActivity;
import cn.selvelio.education.ui.activity.WoDeXueXiaoAdminActivity;
import cn.selvelio.education.ui.activity.WoDeZiXunActivity;
import cn.selvelio.education.ui.activity.XianJinActivity;
import cn.selvelio.education.ui.activity.XiaoHuaHuaActivity;
import cn.selvelio.education.ui.activity.XiaoJinKuActivity;
import cn.selvelio.education.ui.activity.XueBiActivity;
import cn.selvelio.education.ui.activity.ZXSWoDeFuWuActivity;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The only state kept across visits is the userType field, which lets onVisible skip re-applying
 * an unchanged type.
 */
public class FragmentMine extends BaseFragment {


    /**
     * Plain factory with no arguments bundle; every instance starts with the same empty state.
     */
    public static Fragment newInstance() {
        return new FragmentMine();
    }

    /**
     * Only wires listeners and sets starting visibility; no data is read here. Panels whose
     * visibility depends on the user's role start hidden and are revealed later from onVisible.
     */
    @Override
    protected void initView(View view) {
        view.findViewById(R.id.settingView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        view.findViewById(R.id.tou_gao_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeTouGaoActivity.startActivity(context);
            }
        });
        view.findViewById(R.id.guan_zhu_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowAndFansActivity.startActivity(context,0);
            }
        });
        view.findViewById(R.id.fen_si_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowAndFansActivity.startActivity(context,1);
            }
        });
        view.findViewById(R.id.caoGaoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraftActivity.startActivity(context);
            }
        });
        view.findViewById(R.id.jianYiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FeedBackListActivity.class));
            }
        });
        view.findViewById(R.id.shouCeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user type is read at click time rather than cached, so the manual always
                // matches the currently stored type; an empty stored value still opens the page
                // with an empty personType.
                String userType = (String) SPUtils.get(requireContext(), "userType", "");
                // For a stored type of TEACHER the query ends in
                // textType=OPERATION_MANUAL&personType=TEACHER, appended to the protocol_url
                // string resource.
                String url = getString(R.string.protocol_url) + "?textType=OPERATION_MANUAL&personType="+userType;
                L.w(url);
                WebViewActivity.start(requireContext(), url,"产品使用说明",true);
            }
        });

        //会员卡
        view.findViewById(R.id.jzMemberCard).setVisibility(View.GONE);
        // All three member cards start hidden, so nothing role-specific flashes before setType has
        // run in onVisible and chosen which one to reveal.
        view.findViewById(R.id.jsMemberCard).setVisibility(View.GONE);
        view.findViewById(R.id.adminMemberCard).setVisibility(View.GONE);
        // Views that share one target activity are told apart only by the integer passed: 0, 1 and
        // 2 here for studentViewJZ, jzViewJZ and schoolViewJZ.
        view.findViewById(R.id.studentViewJZ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeBaoBeiActivity.startActivity(activity, 0);
            }
        });
        view.findViewById(R.id.jzViewJZ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeBaoBeiActivity.startActivity(activity,1);
            }
        });
        view.findViewById(R.id.schoolViewJZ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeBaoBeiActivity.startActivity(activity,2);
            }
        });
            //老师
        view.findViewById(R.id.teacherViewJS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoActivity.startActivity(activity,0);
            }
        });
        view.findViewById(R.id.studentViewJS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoActivity.startActivity(activity,1);
            }
        });
        view.findViewById(R.id.jzViewJS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoActivity.startActivity(activity,2);
            }
        });
        view.findViewById(R.id.schoolViewJS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoActivity.startActivity(activity,3);
            }
        });
            //管理员
        view.findViewById(R.id.mineViewADMIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoAdminActivity.startActivity(activity,0);
            }
        });
        view.findViewById(R.id.teacherViewADMIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoAdminActivity.startActivity(activity,1);
            }
        });
        view.findViewById(R.id.studentViewADMIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoAdminActivity.startActivity(activity,2);
            }
        });
        view.findViewById(R.id.schoolViewADMIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeXueXiaoAdminActivity.startActivity(activity,3);
            }
        });

        //function cards
        view.findViewById(R.id.wdddCard).setVisibility(View.GONE);
        // The three function cards start hidden; the position callback in onVisible reveals either
        // the service card alone or the consulting and test cards together.
        view.findViewById(R.id.xlzxCard).setVisibility(View.GONE);
        view.findViewById(R.id.xlcsCard).setVisibility(View.GONE);
        // Consulting order entries pass 0, 1 and 2; their badges are filled by getCountNet.
        view.findViewById(R.id.daiZhiFu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeZiXunActivity.startActivity(activity, 0);
            }
        });
        view.findViewById(R.id.daiZiXun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeZiXunActivity.startActivity(activity, 1);
            }
        });
        view.findViewById(R.id.yiWanCheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeZiXunActivity.startActivity(activity, 2);
            }
        });
        // Test order entries pass 0, 1 and 2; their badges are filled by getCountNet2.
        view.findViewById(R.id.daiZhiFuTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeCeShiActivity.startActivity(activity, 0);
            }
        });
        view.findViewById(R.id.daiCeShiTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeCeShiActivity.startActivity(activity, 1);
            }
        });
        view.findViewById(R.id.yiWanChengTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeCeShiActivity.startActivity(activity, 2);
            }
        });
        // Service entries pass 0, 1 and 2; their badges are filled by getCountNet3.
        view.findViewById(R.id.jinRiFuWu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZXSWoDeFuWuActivity.startActivity(activity, 0);
            }
        });
        view.findViewById(R.id.daiFuWu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZXSWoDeFuWuActivity.startActivity(activity, 1);
            }
        });
        view.findViewById(R.id.yiFuWu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZXSWoDeFuWuActivity.startActivity(activity, 2);
            }
        });


            //缴费
        S.setGone(view, R.id.jiao_fei_layout, false);
        // Before this, jiao_fei_layout is passed a false flag as its starting state; setType later
        // passes true or false for it depending on whether the user is a teacher.
        view.findViewById(R.id.xianJinView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XianJinActivity.startActivity(activity);
            }
        });
        view.findViewById(R.id.xueBiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XueBiActivity.startActivity(activity);
            }
        });
        view.findViewById(R.id.duiXianView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoHuaHuaActivity.startActivity(activity);
            }
        });
        view.findViewById(R.id.jiao_fei_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayForStudentActivity.startActivity(activity);
            }
        });
        // Unlike its neighbours, this entry opens nothing and only shows a fixed toast.
        view.findViewById(R.id.chong_zhi_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("您暂无需要充值的学生卡");
            }
        });

        // The xjkView entry opens XiaoJinKuActivity; its displayed totals come from initXJKNet.
        view.findViewById(R.id.xjkView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoJinKuActivity.startActivity(activity);
            }
        });
    }

    /**
     * Runs on every return to the page, so all of its requests are re-sent each time. The order
     * is: apply the user type, fetch the profile, fetch the money summary, then ask the
     * application for the position that picks the order panels.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        // The status bar is made transparent with light text each time the page appears, because
        // other pages may have changed it.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        String userType = (String) SPUtils.get(context, "userType","");
        if(S.isNotEmpty(userType)){
            // The setType call is skipped when the stored type equals the cached field. Example:
            // the first visit with TEACHER applies it; later visits with TEACHER do nothing until
            // the stored value changes.
            if(!userType.equals(this.userType)) {
               setType(userType);
            }
        }else{
            // An empty stored type falls back to RELATIVES on every visit, because this branch
            // does not compare against the cached field.
            setType("RELATIVES");
        }
        // These requests do not depend on each other, so their callbacks may arrive in any order.
        initInfo();
        initXJKNet();
        ((MyApplication)activity.getApplication()).getXinLiShuDaoPosition(activity, new MyApplication.UserPositionCallback() {
            @Override
            public void onGetUserPosition(int isXinLiShuDao) {
                // A value of 1 flags wdddCard true and the two consulting/test cards false, then
                // clears the three service badges before fetching their counts. That keeps stale
                // numbers from showing until the response comes back.
                if(isXinLiShuDao==1){
                    S.setGone(requireView(), R.id.wdddCard, true);
                    S.setGone(requireView(), R.id.xlzxCard, false);
                    S.setGone(requireView(), R.id.xlcsCard, false);

                    S.setVisible(requireView(), R.id.jinRiFuWuCount, false);
                    S.setVisible(requireView(), R.id.daiFuWuCount, false);
                    S.setVisible(requireView(), R.id.yiFuWuCount, false);

                    getCountNet3();
                }else{
                    // Any other value inverts the card flags and clears all six consulting and
                    // test badges. It then starts two separate count requests, one for consulting
                    // orders and one for tests.
                    S.setGone(requireView(), R.id.wdddCard, false);
                    S.setGone(requireView(), R.id.xlzxCard, true);
                    S.setGone(requireView(), R.id.xlcsCard, true);

                    S.setVisible(requireView(), R.id.daiZhiFuCount, false);
                    S.setVisible(requireView(), R.id.daiZiXunCount, false);
                    S.setVisible(requireView(), R.id.daiPingJiaCount, false);

                    S.setVisible(requireView(), R.id.daiZhiFuTestCount, false);
                    S.setVisible(requireView(), R.id.daiCeShiTestCount, false);
                    S.setVisible(requireView(), R.id.yiWanChengTestCount, false);

                    getCountNet();
                    getCountNet2();
                }
            }
        });
    }

    /**
     * Holds the type most recently applied by setType; it is null until the first visit, so the
     * first non-empty stored type is always applied.
     */
    private String userType;
    /**
     * Records the type first, so a repeat call with the same value from onVisible is skipped even
     * while the teacher branch is still waiting on its asynchronous admin check.
     */
    private void setType(String userType){
        this.userType = userType;

        // The flag needs both the hash comparison and an exact, case-sensitive equals match, so
        // values such as teacher or RELATIVES fall through to the default branch.
        boolean isTeach = userType.hashCode() == -721594430 && userType.equals("TEACHER");
        // Maps the flag to a switch key: 0 for a teacher, -1 for everything else, which only the
        // default branch handles.
        int sw = isTeach ? 0 : -1;
        switch (sw) {
            // Non-teachers (including the RELATIVES fallback) flag jzMemberCard true, the teacher
            // and admin cards false, and the payment layout true.
            default:
                S.setGone(requireView(), R.id.jzMemberCard, true);
                S.setGone(requireView(), R.id.jsMemberCard, false);
                S.setGone(requireView(), R.id.adminMemberCard, false);

                S.setGone(requireView(), R.id.jiao_fei_layout, true);
                break;
            case 0:
                ((MyApplication)activity.getApplication()).getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                    @Override
                    public void onGetUserPosition(int isAdmin) {
                        // Admin teachers get adminMemberCard flagged true; all other teachers get
                        // jsMemberCard. jzMemberCard is false in both cases.
                        if(isAdmin==1){
                            S.setGone(requireView(), R.id.jzMemberCard, false);
                            S.setGone(requireView(), R.id.jsMemberCard, false);
                            S.setGone(requireView(), R.id.adminMemberCard, true);
                        }else{
                            S.setGone(requireView(), R.id.jzMemberCard, false);
                            S.setGone(requireView(), R.id.jsMemberCard, true);
                            S.setGone(requireView(), R.id.adminMemberCard, false);
                        }
                    }
                });

                // Teachers get the payment layout flag set to false, the opposite of the default
                // branch.
                S.setGone(requireView(), R.id.jiao_fei_layout, false);
                break;
        }
    }


    /**
     * Fetches the money summary with an empty parameter map and fills three labels: cash, learning
     * currency and flowers.
     */
    private void initXJKNet(){
        String url = Api.getApi("/treasurySummary/findOneTreasurySummary");
        Map<String,Object> params = new HashMap<>();

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params){
            @Override
            public void onError(String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    UserMoneyInfo userMoneyInfo = null;
                    try{
                        // response data is DES3-encrypted
                        String decode = DES3.decode("YOUR_DES3_KEY", response.getData());
                        // The decoded text is parsed into UserMoneyInfo; any failure in decoding
                        // or parsing lands in the catch below.
                        userMoneyInfo = JSON.parseObject(decode, UserMoneyInfo.class);
                    }catch (Exception e){
                        // On failure userMoneyInfo stays null, so the labels keep whatever they
                        // showed before and the user only sees the parse-failure toast.
                        e.printStackTrace();
                        showToast("数据解析失败");
                    }
                    if(userMoneyInfo != null){
                        // Cash goes through S.getPriceString, while the other two counts are shown
                        // as raw numbers turned into strings by concatenation.
                        S.setText(requireView(), R.id.xianJin, S.getPriceString(userMoneyInfo.getCashTotal()));
                        S.setText(requireView(), R.id.xueBi, ""+userMoneyInfo.getLearningCurrency());
                        S.setText(requireView(), R.id.duiXian, ""+userMoneyInfo.getTotalFlowers());
                    }
                } else {
                    // A response that is not successful shows the server's message and leaves the
                    // labels unchanged.
                    showToast(response.getMessage());
                }
            }
        });
    }
    
    /**
     * Used only when the position check returns 1. It calls the same endpoint as getCountNet but
     * reads the jrzx, dzx and ywc keys into the three service badges.
     */
    private void getCountNet3() {
        final String url = Api.getApi("/paymentOrder/OrderConsultingCount");
        Map<String,Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    String jsonString = response.getData();
                    // If the data is null, JSON.parseObject returns null, and the first
                    // getIntValue call throws inside the try below. The exception is caught, so
                    // every badge keeps its earlier cleared state.
                    JSONObject jb = JSON.parseObject(jsonString);

                    try{
                        // getIntValue returns 0 for a missing key, so an absent count behaves like
                        // zero. Example: jrzx of 3 sets the text to "3" and passes true, while 0
                        // passes false and leaves the text alone.
                        if (jb.getIntValue("jrzx") > 0) {
                            S.setText(FragmentMine.this, R.id.jinRiFuWuCount, "" + jb.getIntValue("jrzx"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.jinRiFuWuCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.jinRiFuWuCount, false);
                        }

                        if (jb.getIntValue("dzx") > 0) {
                            S.setText(FragmentMine.this, R.id.daiFuWuCount, "" + jb.getIntValue("dzx"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiFuWuCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiFuWuCount, false);
                        }

                        if (jb.getIntValue("ywc") > 0) {
                            S.setText(FragmentMine.this, R.id.yiFuWuCount, "" + jb.getIntValue("ywc"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.yiFuWuCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.yiFuWuCount, false);
                        }
                    }catch (Exception e){
                        // Exceptions are only printed; no toast is shown for a bad count payload.
                        e.printStackTrace();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
    
    /**
     * Same endpoint as getCountNet3, but reads dzf, dzx and ywc for the consulting order badges.
     * Each badge gets text only when its count is positive.
     */
    private void getCountNet() {
        final String url = Api.getApi("/paymentOrder/OrderConsultingCount");
        Map<String,Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    String jsonString = response.getData();
                    JSONObject jb = JSON.parseObject(jsonString);
                    try{
                        if (jb.getIntValue("dzf") > 0) {
                            S.setText(FragmentMine.this, R.id.daiZhiFuCount, "" + jb.getIntValue("dzf"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiZhiFuCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiZhiFuCount, false);
                        }

                        if (jb.getIntValue("dzx") > 0) {
                            S.setText(FragmentMine.this, R.id.daiZiXunCount, "" + jb.getIntValue("dzx"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiZiXunCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiZiXunCount, false);
                        }

                        if (jb.getIntValue("ywc") > 0) {
                            // The ywc count is written into the daiPingJiaCount badge, which sits
                            // under the yiWanCheng entry.
                            S.setText(FragmentMine.this, R.id.daiPingJiaCount, "" + jb.getIntValue("ywc"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiPingJiaCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiPingJiaCount, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Queries the test order endpoint and reads dzf, dcs and ywc into the three test badges, using
     * the same positive-count rule as the consulting badges.
     */
    private void getCountNet2() {
        final String url = Api.getApi("/paymentOrder/OrderTestCount");
        Map<String,Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    String jsonString = response.getData();
                    JSONObject jb = JSON.parseObject(jsonString);
                    try{
                        if (jb.getIntValue("dzf") > 0) {
                            S.setText(FragmentMine.this, R.id.daiZhiFuTestCount, "" + jb.getIntValue("dzf"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiZhiFuTestCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiZhiFuTestCount, false);
                        }

                        // dcs is read only by this method; the other two keys share names with the
                        // consulting counts but come from a different endpoint.
                        if (jb.getIntValue("dcs") > 0) {
                            S.setText(FragmentMine.this, R.id.daiCeShiTestCount, "" + jb.getIntValue("dcs"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiCeShiTestCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.daiCeShiTestCount, false);
                        }

                        if (jb.getIntValue("ywc") > 0) {
                            S.setText(FragmentMine.this, R.id.yiWanChengTestCount, "" + jb.getIntValue("ywc"));
                            S.setVisible(FragmentMine.this.requireView(), R.id.yiWanChengTestCount, true);
                        } else {
                            S.setVisible(FragmentMine.this.requireView(), R.id.yiWanChengTestCount, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }


    @Override
    protected void loadDatas() {


    }

    /**
     * Supplies fragment_mine as the layout resource for BaseFragment.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_mine;
    }

    /**
     * Requests the profile of the stored cuserId, sending an empty id when none is stored. This
     * callback is built with context while the others use activity.
     */
    private void initInfo(){
        String url = Api.getApi("/circleUserInfo/findOneCircleUserInfo");
        Map<String,Object> params = new HashMap<>();
        params.put("id", (String) SPUtils.get(context, "cuserId", ""));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {
            @Override
            public void onError(String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                // Unlike the other requests, a response that is not successful is ignored
                // silently, and the header keeps its previous contents.
                if (response.isSuccess()) {
                    String jsonString = response.getData();
                    PostsUserInfo postsUserInfo = JSON.parseObject(jsonString, PostsUserInfo.class);
                    // The header is filled only when parsing yields an object.
                    if(postsUserInfo != null) {
                        notifyDataChanged(postsUserInfo);
                    }
                }
            }
        });
    }

    /**
     * Redraws the whole header on every successful profile fetch, so it must run on a live view;
     * requireView throws otherwise.
     */
    private void notifyDataChanged(PostsUserInfo info) {
        ImageView headIcon = requireView().findViewById(R.id.headIcon);
        // Glide binds the load to this fragment, so the image request follows the fragment's
        // lifecycle.
        Glide.with(this).load(info.getHeadImageName()).into(headIcon);
        // The listeners are set again on each refresh, replacing the earlier ones; avatar and
        // nickname both open the same user info page.
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
            }
        });

        S.setText(this,R.id.nick,info.getName());
        requireView().findViewById(R.id.nick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
            }
        });
        // The four counts are turned into strings by concatenating with an empty string before
        // being set as label text.
        S.setText(this,R.id.tou_gao_count,""+info.getContributionCount());
        S.setText(this,R.id.guan_zhu_count,""+info.getFollowCount());
        S.setText(this,R.id.fen_si_count,""+info.getFansCount());
        S.setText(this,R.id.huo_zan_count,""+info.getLikedCount());
    }
}
