/*
 * Lets the user pick a kaoShi, then a keMu and an nj, and passes the three ids to an embedded
 * FragmentChengJiList. The kaoShi comes back from SearchKaoShiActivity through onActivityResult.
 * The keMu and nj lists are fetched on demand from the same findOne endpoint, differing only in
 * the type parameter, and are cached in keMuList and njList. Each list opens in a bottom popup
 * whose item click stores the choice. The fragment is refreshed only once both keMu and nj are
 * set, and picking a different kaoShi clears both choices and both caches so they are fetched
 * again for the new id.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentChengJiList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成绩历史 选择考试 科目 年级
 */
public class ChengJiHistoryActivity extends BaseActivity {

    /**
     * Request code passed to SearchKaoShiActivity and matched in onActivityResult to recognise its
     * reply.
     */
    private final static int REQUEST_CODE_SEARCH_KAO_SHI = 0x01;

    /**
     * Null until the first reply from SearchKaoShiActivity; every keMu or nj request sends its id,
     * which is why both selectors refuse to open without it.
     */
    private NameId kaoShi;
    private NameId keMu;
    /**
     * Holds the keMu choices for the current kaoShi; null means not fetched yet or reset by a
     * newly chosen kaoShi.
     */
    private List<NameId> keMuList;
    private NameId nj;
    /**
     * Holds the nj choices, with the same lifecycle as keMuList.
     */
    private List<NameId> njList;
    /**
     * Created once in init; notifyFragmentDataChanged is the only place that hands it ids.
     */
    private FragmentChengJiList fragment;

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, ChengJiHistoryActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cheng_ji_history;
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

        S.setText(this,R.id.titleTv,"成绩记录");

        findViewById(R.id.kaoShiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current kaoShi name, or an empty string before any choice, to the
                // search screen; the chosen item returns through onActivityResult.
                SearchKaoShiActivity.startActivityForResult(activity, kaoShi == null ? "" : kaoShi.getName(), REQUEST_CODE_SEARCH_KAO_SHI);
            }
        });

        findViewById(R.id.kmView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kaoShi == null) {
                    showToast("请先选择考试");
                    return;
                }
                // A cached list opens the popup at once; otherwise the list is fetched, and
                // because true is passed the popup opens when the response arrives.
                if (S.isNotEmpty(keMuList)) {
                    showKeMu();
                } else {
                    getAllKeMu(true);
                }
            }
        });

        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kaoShi == null) {
                    showToast("请先选择考试");
                    return;
                }
                if (S.isNotEmpty(njList)) {
                    showGrade();
                } else {
                    getAllGrade(true);
                }
            }
        });

        // The fragment starts with no ids and receives them only through
        // notifyFragmentDataChanged.
        fragment = FragmentChengJiList.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    /**
     * 获取所有年级
     */
    private void getAllGrade(boolean showDialog) {
        // showDialog controls both the loading indicator and whether the popup opens after a
        // successful load; with false the list is only cached. Every call in this class passes
        // true.
        if (showDialog) showLoading();
        String url = Api.getApi("/examinationExaminationRecord/findOne");

        Map<String, Object> params = new HashMap<>();
        params.put("id", kaoShi.getId());
        // With type "1" the response is stored in njList; getAllKeMu sends the same URL and id
        // with type "2" and stores the result in keMuList.
        params.put("type", "1");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                // Runs on every outcome, even when showLoading was skipped because showDialog was
                // false.
                closeLoading();
                if (response.isSuccess()) {
                    // Replaces the cache even with an empty list. The click handler reuses only a
                    // list that S.isNotEmpty accepts, so an empty result is requested again on the
                    // next click.
                    njList = JSON.parseArray(response.getData(), NameId.class);
                    if (showDialog) {
                        if (S.isNotEmpty(njList)) {
                            showGrade();
                        } else {
                            showToast("暂无年级");
                        }
                    }
                } else {
                    // On a server-side failure only the message is shown, and the previous cache
                    // stays as it was.
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 获取所有科目
     */
    private void getAllKeMu(boolean showDialog) {
        if (showDialog) showLoading();
        String url = Api.getApi("/examinationExaminationRecord/findOne");
        Map<String, Object> params = new HashMap<>();
        params.put("id", kaoShi.getId());
        params.put("type", "2");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // Same parsing and caching rule as njList: an empty array is stored, shown as
                    // a toast, and fetched again on the next click.
                    keMuList = JSON.parseArray(response.getData(), NameId.class);
                    if (showDialog) {
                        if (S.isNotEmpty(keMuList)) {
                            showKeMu();
                        } else {
                            showToast("暂无科目");
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 显示年级
     */
    private void showGrade() {
        // A new popup is built on every call and filled from njList as it stands. It dims the
        // decor view at half opacity and closes on an outside tap, the cancel button, or an item
        // click.
        EasyPopup popupGrade = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //是否允许背景变暗
                .setBackgroundDimEnable(true)
                //变暗的透明度(0-1)，0为完全透明
                .setDimValue(0.5f)
                //变暗的背景颜色
                .setDimColor(Color.BLACK)
                //变暗的View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        RecyclerView view = popupGrade.findViewById(R.id.recyclerView);
        BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
            // One listener serves every row. It reads the row's NameId back from the view tag that
            // convert sets, so the tag must always match the bound item.
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupGrade.dismiss();
                    nj = (NameId) v.getTag();
                    S.setText(ChengJiHistoryActivity.this,R.id.nj, nj.getName(), nj.getId());
                    // The refresh waits for keMu as well. For example, picking nj first and then
                    // keMu sends setData once, on the keMu click, with all three ids.
                    if (keMu != null) {
                        notifyFragmentDataChanged();
                    }
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                helper.setText(R.id.textView, item.getName());
                // Rows are recycled, so the tag is reset on every bind; otherwise a click could
                // return the item that the row showed earlier.
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        adapter.bindToRecyclerView(view);
        adapter.setNewData(njList);

        popupGrade.getContentView().findViewById(R.id.cancel).setOnClickListener(view1 -> {
            popupGrade.dismiss();
        });

        popupGrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 刷新Fragment
     */
    private void notifyFragmentDataChanged() {
        // Callers check the other choice before calling, and kaoShi is set because both selectors
        // require it. For example, kaoShi id 7, keMu id 3 and nj id 2 give setData(7, 3, 2).
        if (fragment != null) {
            fragment.setData(kaoShi.getId(), keMu.getId(), nj.getId());
        }
    }

    /**
     * 显示科目
     */
    private void showKeMu() {
        EasyPopup popup = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //是否允许背景变暗
                .setBackgroundDimEnable(true)
                //变暗的透明度(0-1)，0为完全透明
                .setDimValue(0.5f)
                //变暗的背景颜色
                .setDimColor(Color.BLACK)
                //变暗的View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        RecyclerView view = popup.findViewById(R.id.recyclerView);
        BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    keMu = (NameId) v.getTag();
                    S.setText(ChengJiHistoryActivity.this,R.id.keMu, keMu.getName(), keMu.getId());
                    // Mirrors the nj popup: the fragment is refreshed only when an nj is already
                    // chosen.
                    if (nj != null) {
                        notifyFragmentDataChanged();
                    }
                }
            };
            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                helper.setText(R.id.textView, item.getName());
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        adapter.bindToRecyclerView(view);
        adapter.setNewData(keMuList);

        popup.getContentView().findViewById(R.id.cancel).setOnClickListener(view1 -> {
            popup.dismiss();
        });

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any reply with a non-null Intent that carries a NameId under
        // "data" is taken as the choice.
        if (requestCode == REQUEST_CODE_SEARCH_KAO_SHI && data != null) {
            NameId insert = (NameId) data.getSerializableExtra("data");
            if (insert == null) {
                return;
            }
            // Choosing the same id again changes nothing and keeps keMu and nj. A different id, or
            // the first choice, replaces kaoShi and resets what depends on it.
            if (kaoShi == null || !kaoShi.getId().equals(insert.getId())) {
                kaoShi = insert;
                S.setText(this,R.id.kaoShiName, kaoShi.getName(), kaoShi.getId());

                // Both choices and caches belonged to the previous kaoShi, so they are cleared and
                // fetched again on the next click. The fragment is not refreshed here and keeps
                // the earlier ids until both keMu and nj are picked again.
                keMu = null;
                keMuList = null;
                S.setText(this,R.id.keMu, "", null);

                nj = null;
                njList = null;
                S.setText(this,R.id.nj, "", null);
            }
        }
    }
}
