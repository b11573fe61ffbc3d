/*
 * Shows the details of one school passed in by the launching Intent and lets the user delete it on
 * the server. loadDatas reads the SchoolInfoEntity extra into mSchoolInfoEntity and fills the
 * name, address, logo and introduction views that init bound. The title bar's right text opens a
 * confirmation dialog. Confirming calls deleteById, which posts the school's id and, on success,
 * broadcasts that id locally and closes the screen.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SchoolInfoEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SchoolInfoActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private TextView mTvName;
    private TextView mTvAddress;
    private ImageView mImg;
    private TextView mTvDes;

    /**
     * School shown on this screen, taken from the "schoolInfoEntity" Serializable extra. It is
     * null when the extra is missing, in which case the views stay empty and delete does nothing.
     */
    private SchoolInfoEntity mSchoolInfoEntity;
    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();
        mBack = (ImageView) findViewById(R.id.back);
        mTitle =  (TextView) findViewById(R.id.title);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mImg = (ImageView) findViewById(R.id.img);
        mTvDes = (TextView) findViewById(R.id.tv_des);

        mTitle.setText("学校信息");
        mTitleRight.setText("删除");
        mTitleRight.setTextColor(getResources().getColor(R.color.color_delete));
        mBack.setOnClickListener(view -> {
            finish();
        });
        mTitleRight.setOnClickListener(view -> {
            // Without a loaded school there is nothing to delete, so the tap is ignored.
            if (mSchoolInfoEntity != null) {
                BasicDialog dialog = new BasicDialog(this);
                // Taps outside the dialog don't dismiss it.
                dialog.setCancelable(false);
                dialog.setEanbleBackKey(true);
                dialog.setMsg("确定要删除吗");
                dialog.setCancelText("取消");
                dialog.setOkText("确定");
                dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                    @Override
                    public void onClick(int code, BasicDialog dialog) {
                        // Only code 1 starts the deletion; any other code sends no request.
                        if (code == 1) {
                            deleteById();
                        }
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        mSchoolInfoEntity = (SchoolInfoEntity) getIntent().getSerializableExtra("schoolInfoEntity");
        if (mSchoolInfoEntity != null) {
            mTvName.setText(mSchoolInfoEntity.getName());
            // The address joins city, county and detailed address with no separator. A null part
            // appears as the text "null", because Java string concatenation turns null into that
            // text.
            mTvAddress.setText("学校地址："+mSchoolInfoEntity.getCity()+mSchoolInfoEntity.getAreaCounty()+mSchoolInfoEntity.getDetailedAddress());
            if (!TextUtils.isEmpty(mSchoolInfoEntity.getLogoAccessUrl())) {
                RequestOptions mRequestOptions = new RequestOptions();
                // Logo corners are rounded with radius 2 and margin 0, and banner1 shows while
                // loading or if loading fails. With no URL the image view is removed from the
                // layout instead.
                mRequestOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(2,0))
                        .placeholder(R.mipmap.banner1).error(R.mipmap.banner1);
                Glide.with(this).load(mSchoolInfoEntity.getLogoAccessUrl()).apply(mRequestOptions).into(mImg);
            } else {
                mImg.setVisibility(View.GONE);
            }
            mTvDes.setText(mSchoolInfoEntity.getIntroduce());
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_school_info;
    }
    /**
     * In this class it is reached only through the confirmed dialog, which opens only when
     * mSchoolInfoEntity is set, so getId reads from a non-null entity.
     */
    final void deleteById() {
        showLoading();
        String url = Api.getApi("/schInformation/delete");
        Map<String,String> map = new HashMap<>();
        map.put("schInfoId", mSchoolInfoEntity.getId());
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map) {
            @Override
            public void onError(String message) {
                SchoolInfoActivity.this.closeLoading();
                SchoolInfoActivity.this.showToast(message);

            }

            @Override
            public void onResponse(HttpRes res) {
                SchoolInfoActivity.this.closeLoading();
                if (res.isSuccess()) {
                    SchoolInfoActivity.this.showToast(res.getMessage());
                    // The local broadcast "action_delete_school" carries the deleted id under
                    // "id", so any receiver registered for that action in this app can remove the
                    // school from its list.
                    Intent intent = new Intent("action_delete_school");
                    intent.putExtra("id", mSchoolInfoEntity.getId());
                    LocalBroadcastManager.getInstance(SchoolInfoActivity.this).sendBroadcast(intent);
                    finish();
                } else {
                    SchoolInfoActivity.this.showToast(res.getMessage());
                }
            }
        });
    }
}
