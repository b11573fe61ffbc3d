/*
 * Shows a food-safety screen built around a canteen selector and a live-monitoring list. On resume
 * it fetches the user's canteens and, if none is chosen yet, displays the first one as the
 * default. Tapping the selector opens a bottom popup list, fetching the canteens first if none are
 * cached. The chosen canteen's name and code go to S.setText for the shi_tang view. The two entry
 * rows read the code from that view's tag when they open their screens. The monitoring area is
 * rebuilt from a list of strings, and loadDatas always passes null, so it shows a placeholder row.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;

public class ShiPinAnQuanActivity extends BaseActivity {

    /**
     * Static launcher; it only needs a Context, since the screen takes no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ShiPinAnQuanActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the layout is set, so the status bar is already transparent with dark icons
        // when content is first drawn; fitsSystemWindows(false) lets the layout extend under the
        // status bar.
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
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("食品安全");

        // the selected canteen's code is kept as the tag of the shi_tang view
        findViewById(R.id.shi_pu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is read at click time, so the screen opened always gets the most
                // recently selected canteen code.
                ShiPuActivity.startActivity(activity, (String) findViewById(R.id.shi_tang).getTag());
            }
        });

        findViewById(R.id.shi_tang_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShiTangInfoActivity.startActivity(activity, (String) findViewById(R.id.shi_tang).getTag());
            }
        });

        findViewById(R.id.shi_tang_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cached non-empty list opens the popup at once; otherwise the fetch runs with
                // showList true, so the popup opens when the response arrives.
                if (S.isNotEmpty(stList)) {
                    showShiTang();
                } else {
                    getAllShiTang(true);
                }
            }
        });

    }

    /**
     * Null until the first successful fetch; both the popup and the onResume check depend on it.
     */
    private List<NameId> stList;
    /**
     * Created lazily on the first showShiTang call and reused for later calls.
     */
    private EasyPopup popupShiTang;

    private void showShiTang() {
        hideSoftKeyboard();

        // The popup and its adapter are built only once, and the adapter gets stList at that
        // moment; later calls just show the existing popup again.
        if (popupShiTang == null) {
            popupShiTang = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    //指定任意非PopupWindow内容 view作为参照背景view
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    //PopupWindow构建和显示在measure和layout之后，所以想要在初始化时期获取宽高相关就在apply之后吧
                    .apply();
            RecyclerView recyclerView = popupShiTang.findViewById(R.id.recyclerView);
            final BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                // One listener is shared by every row; it recovers the row's NameId from the view
                // tag set in convert.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupShiTang.dismiss();
                        NameId bean = (NameId) v.getTag();
                        // Dismisses first, then passes the chosen name and code to S.setText; the
                        // shi_pu and shi_tang_info clicks later read that code from the shi_tang
                        // tag.
                        S.setText(ShiPinAnQuanActivity.this, R.id.shi_tang, bean.getName(), bean.getCode());
                    }
                };

                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    // Without this tag the shared itemClick could not tell which canteen was
                    // tapped.
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }
            };
            adapter.bindToRecyclerView(recyclerView);

            adapter.setNewData(stList);
            popupShiTang.findViewById(R.id.cancel).setOnClickListener(v -> popupShiTang.dismiss());
        }
        popupShiTang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * showList picks the outcome: true shows a loading indicator and then the popup; false quietly
     * selects the first canteen as the default.
     */
    private void getAllShiTang(boolean showList) {
        if (showList) {
            showLoading();
        }
        String url = Api.getApi("/foodCanteenApp/findUserfoodCanteen");
        // The request is sent with an empty parameter map.
        HashMap params = new HashMap<>();

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                // closeLoading is called on every outcome, including the showList false case where
                // no loading was shown.
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // Replaces stList; an empty result leaves it empty, so the next onResume tries
                    // again.
                    stList = JSON.parseArray(response.getData(), NameId.class);
                    if (S.isNotEmpty(stList)) {
                        if (showList) {
                            showShiTang();
                        } else {
                            // For example, a response of [A, B] displays A and stores A's code as
                            // the selection.
                            S.setText(ShiPinAnQuanActivity.this, R.id.shi_tang, stList.get(0).getName(), stList.get(0).getCode());
                        }
                    } else {
                        showToast("暂无可选食堂");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches on each resume until a non-empty list is held; after that, resuming does not
        // refetch.
        if (stList == null || stList.size() == 0) {
            getAllShiTang(false);
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // Passing null always produces the single placeholder row.
        notifyDataSetChanged(null);
    }

    private void notifyDataSetChanged(List<String> shiShiShiTangList) {
        LinearLayout layout = findViewById(R.id.shi_shi_shi_tang_layout);
        // Cleared first so repeated calls replace the rows instead of stacking them.
        layout.removeAllViews();
        if (S.isNotEmpty(shiShiShiTangList)) {
            for (String itemData : shiShiShiTangList) {
                // Adds one row per entry; inflating with attachToRoot false keeps the layout's
                // parameters, and the row is then added explicitly.
                layout.addView(LayoutInflater.from(activity).inflate(R.layout.item_shi_shi_shi_tang, layout, false));
            }
        } else {
            // For a null or empty list, one row is shown with a blank time and a no-monitor
            // message.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_shi_shi_shi_tang, layout, false);
            S.setText(itemView, R.id.time, "");
            S.setText(itemView, R.id.location, "暂无可查看的监控");
            layout.addView(itemView);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan;
    }
}
