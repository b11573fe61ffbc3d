/*
 * Shows the details of one canteen picked from the user's canteen list. On load,
 * getAllShiTang(false) fetches the list and picks the entry whose code matches the "stId" extra,
 * or the first entry. setShiTang then shows that name in the action bar and calls
 * notifyTargetChanged to fetch the detail record, which notifyDataChanged writes into the text
 * fields and five image views. Tapping the action view opens a bottom popup over the cached list,
 * fetching it first when empty. Choosing an entry follows the same setShiTang path, and tapping an
 * image opens a preview of its URL.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.ShiTangInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiTangInfoActivity extends BaseActivity {

    /**
     * stId is compared with each NameId code after the list loads; it only picks the first canteen
     * shown.
     */
    public static void startActivity(Context activity,String stId){
        Intent intent = new Intent(activity,ShiTangInfoActivity.class);
        intent.putExtra("stId",stId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_tang_info;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the content view is set, giving a transparent status bar with dark icons
        // over the layout.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        final View backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final View actionView = findViewById(R.id.actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the list kept from the first load when it has entries; otherwise it
                // fetches again with isShow true, so the popup opens once the list arrives.
                if(S.isNotEmpty(stList)){
                    showShiTang();
                }else{
                    getAllShiTang(true);
                }
            }
        });
    }

    /**
     * The popup and its adapter are built once, on first use, and later calls only show the same
     * instance again. The list is bound to the adapter only at creation time.
     */
    private void showShiTang() {
        hideSoftKeyboard();

        if (popupShiTang == null) {
            popupShiTang = EasyPopup.create()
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

            final RecyclerView recyclerView = popupShiTang.findViewById(R.id.recyclerView);
            final BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {

                // One listener serves every row; the row's NameId comes from the view tag set in
                // convert, so the tag must be set for each bound row.
                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then setShiTang starts the detail request for the
                        // chosen canteen.
                        popupShiTang.dismiss();
                        final NameId item = (NameId) v.getTag();
                        setShiTang(item);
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

            popupShiTang.findViewById(R.id.cancel).setOnClickListener(v -> popupShiTang.dismiss());
        }
        // Anchored to the bottom of the decor view, matching the match-parent width and the bottom
        // slide animation.
        popupShiTang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Null until showShiTang first runs, then kept for the life of the activity.
     */
    private EasyPopup popupShiTang;
    //获取所有食堂
    private void getAllShiTang(boolean isShow) {
        // The loading dialog only shows for a user tap (isShow true); the first silent load still
        // calls closeLoading in both callbacks.
        if(isShow){
            showLoading();
        }
        final String api = Api.getApi("/foodCanteenApp/findUserfoodCanteen");
        final Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance()
                .OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

                    @Override
                    public void onError(final String errorMsg) {
                        closeLoading();
                        showToast(errorMsg);
                    }

                    @Override
                    public void onResponse(final HttpRes res) {
                        closeLoading();
                        if (res.isSuccess()) {
                            // Kept in the field so later taps on the action view open the popup
                            // without another request.
                            stList = JSON.parseArray(res.getData(), NameId.class);
                            if(S.isNotEmpty(stList)){
                                // isShow true means the user asked for the list, so the popup
                                // opens and nothing is selected automatically.
                                if(isShow){
                                    showShiTang();
                                }else{
                                    // 默认选中传入的食堂，未找到时选第一个
                                    NameId nameId = stList.get(0);
                                    // Example: codes [a, b, c] with stId "b" selects b; a missing
                                    // stId or "z" leaves the first entry, a.
                                    final String stId = getIntent().getStringExtra("stId");
                                    if(S.isNotEmpty(stId)){
                                        for (NameId id : stList) {
                                            if(stId.equals(id.getCode())){
                                                nameId = id;
                                                break;
                                            }
                                        }
                                    }
                                    setShiTang(nameId);
                                }
                            }else{
                                // With an empty list, nothing is selected and no detail request is
                                // made, so the detail fields keep their layout contents.
                                showToast("暂无可选食堂");
                            }
                        }else{
                            showToast(res.getMessage());
                        }
                    }
                });
    }

    private void setShiTang(NameId item) {
        S.setText(this, R.id.actionText, item.getName(), item.getCode());
        // The chosen code is sent as the "id" parameter of the detail request.
        notifyTargetChanged(item.getCode());
    }

    /**
     * Each call sends a new detail request with the loading dialog shown, and each successful
     * reply repaints the whole detail area.
     */
    private void notifyTargetChanged(String code) {
        showLoading();
        final String api = Api.getApi("/foodCanteenApp/findOneCanteen");
        final Map<String, String> params = new HashMap<>();
        params.put("id",code);
        NetworkTask.getInstance()
                .OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

                    @Override
                    public void onError(final String errorMsg) {
                        closeLoading();
                        showToast(errorMsg);
                    }

                    @Override
                    public void onResponse(final HttpRes res) {
                        closeLoading();
                        if (res.isSuccess()) {
                            // notifyDataChanged accepts a null record and blanks every field in
                            // that case.
                            final ShiTangInfo data = JSON.parseObject(res.getData(), ShiTangInfo.class);
                            notifyDataChanged(data);
                        }else{
                            showToast(res.getMessage());
                        }
                    }
                });
    }

    /**
     * Null until the first successful list reply; the action view's click handler checks it to
     * decide between reuse and refetch.
     */
    private List<NameId> stList;

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The first load picks a canteen automatically and shows no popup.
        getAllShiTang(false);
    }

    /**
     * Every field and image falls back to "" when item is null, so one call fully clears or fills
     * the detail area.
     */
    private void notifyDataChanged(final ShiTangInfo item) {
        S.setText(this, R.id.xydm,item == null ? "" : item.getSocialCreditCode());
        S.setText(this, R.id.name,item == null ? "" : item.getEnterpriseName());
        S.setText(this, R.id.frName,item == null ? "" : item.getLegalPersonName());
        S.setText(this, R.id.clDate,item == null ? "" : item.getEstablishTime());
        S.setText(this, R.id.jynx,item == null ? "" : item.getContractExpirationTime());

        // One shared listener reads the image URL from tag_001 and ignores an empty one. The
        // view's on-screen bounds, taken from getGlobalVisibleRect, are passed with a one-item
        // list to the preview screen.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag(R.id.tag_001);
                if(S.isNotEmpty(url)){
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    List<String> urlList = Collections.singletonList(url);
                    MyGPreviewActivity.start(ShiTangInfoActivity.this, rect, urlList, 0);
                }
            }
        };

        // An empty model makes the load fail, so the view ends on the default_image error
        // drawable.
        final ImageView faRenZheng = findViewById(R.id.fa_ren_zheng_shu);
        Glide.with(this)
                .load(item == null ? "" : item.getBusinessLicenseImage())
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(faRenZheng);
        // The tag holds the same URL that was loaded, so a tap previews exactly the image shown.
        faRenZheng.setTag(R.id.tag_001,item == null ? "" : item.getBusinessLicenseImage());
        faRenZheng.setOnClickListener(ocl);

        final ImageView xuKeZheng = findViewById(R.id.xu_ke_zheng);
        Glide.with(this)
                .load(item == null ? "" : item.getFoodBusinessLicenseImage())
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(xuKeZheng);
        xuKeZheng.setTag(R.id.tag_001,item == null ? "" : item.getFoodBusinessLicenseImage());
        xuKeZheng.setOnClickListener(ocl);

        final ImageView gongShi = findViewById(R.id.gong_shi);
        Glide.with(this)
                .load(item == null ? "" : item.getBillboardImage())
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(gongShi);
        gongShi.setTag(R.id.tag_001,item == null ? "" : item.getBillboardImage());
        gongShi.setOnClickListener(ocl);

        // Only the first two test-report images are shown. With a one-entry list, bao_gao_1 gets
        // entry 0 and bao_gao_2 gets "", so it keeps the default image and ignores taps. Entries
        // past index 1 are never displayed.
        final ImageView baoGao1 = findViewById(R.id.bao_gao_1);
        Glide.with(this)
                .load(item != null && item.getFoodSafetyTestReportImageList() != null && item.getFoodSafetyTestReportImageList().size() > 0 ? item.getFoodSafetyTestReportImageList().get(0) : "")
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(baoGao1);
        baoGao1.setTag(R.id.tag_001,item != null && item.getFoodSafetyTestReportImageList() != null && item.getFoodSafetyTestReportImageList().size() > 0 ? item.getFoodSafetyTestReportImageList().get(0) : "");
        baoGao1.setOnClickListener(ocl);

        final ImageView baoGao2 = findViewById(R.id.bao_gao_2);
        Glide.with(this)
                .load(item != null && item.getFoodSafetyTestReportImageList() != null && item.getFoodSafetyTestReportImageList().size() > 1 ? item.getFoodSafetyTestReportImageList().get(1) : "")
                .error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .into(baoGao2);
        baoGao2.setTag(R.id.tag_001,item != null && item.getFoodSafetyTestReportImageList() != null && item.getFoodSafetyTestReportImageList().size() > 1 ? item.getFoodSafetyTestReportImageList().get(1) : "");
        baoGao2.setOnClickListener(ocl);

    }
}
