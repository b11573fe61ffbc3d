/*
 * Shows the detail of a single notice or news record and then reports it as read. loadDatas reads
 * the "noticeId" and "messageId" extras. A non-empty noticeId takes precedence and is fetched as a
 * notice; otherwise messageId is fetched as news. Each fetch fills the views on success and then
 * calls updateReadStatus. That method re-checks the same two fields in the same order, so the
 * message type it reports matches the record that was loaded.
 */
package cn.selvelio.education.ui.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NewsEntity;
import cn.selvelio.education.bean.NoticeEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知详情
 */
public class NoticeInfoActivity extends BaseActivity {

    /**
     * View references are looked up once in init and used later by the network callbacks.
     */
    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private TextView mTvName;
    private TextView mTvAddress;
    private ImageView mImg;
    private TextView mTvDes;

    /**
     * Set from the intent in loadDatas; updateReadStatus reads these to decide whether a notice or
     * news item is marked.
     */
    private String noticeId;
    private String messageId;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();

        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mTvName = findViewById(R.id.tv_name);
        mTvAddress = findViewById(R.id.tv_address);
        mImg = findViewById(R.id.img);
        mTvDes = findViewById(R.id.tv_des);

        // The back arrow only closes the screen and has no other teardown.
        mBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        noticeId = getIntent().getStringExtra("noticeId");
        messageId = getIntent().getStringExtra("messageId");
        // A notice id wins when both extras are present; when both are empty nothing is requested
        // and only a toast appears.
        if (!TextUtils.isEmpty(noticeId)) {
            findOneNoticeRecord();
        } else if (!TextUtils.isEmpty(messageId)) {
            findOneMessageRecord();
        } else {
            showToast("noticeId 为空");
        }
    }

    /**
     * 查詢通知详情
     */
    private void findOneNoticeRecord() {
        // The loading indicator is closed in both onError and onResponse, so it is never left
        // open.
        showLoading();
        String url = Api.getApi("/messageManagement/findOneNoticeRecord");
        Map<String, String> params = new HashMap<>();
        params.put("noticeId", noticeId);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    NoticeEntity noticeEntity = JSON.parseObject(res.getData(), NoticeEntity.class);
                    if (noticeEntity != null) {
                        // The screen title is set from the type name only for notices; the news
                        // branch leaves it as it is.
                        mTitle.setText(noticeEntity.getTypeName());
                        mTvName.setText(noticeEntity.getTitle());
                        if (!TextUtils.isEmpty(noticeEntity.getSchoolName())) {
                            mTvAddress.setText(noticeEntity.getSchoolName() + "  " + noticeEntity.getCreateTime());
                        } else {
                            // An empty creation time becomes an empty string, so the address line
                            // shows blank text.
                            mTvAddress.setText(TextUtils.isEmpty(noticeEntity.getCreateTime()) ? "" : noticeEntity.getCreateTime());
                        }
                        mTvDes.setText(noticeEntity.getContent());
                        // Read status is sent only after a non-null entity has been rendered, so a
                        // failed or empty fetch leaves the record unread.
                        updateReadStatus();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * 查詢新闻详情
     */
    private void findOneMessageRecord() {
        showLoading();
        String url = Api.getApi("/messageManagement/findOneMessageRecord");
        Map<String, String> params = new HashMap<>();
        params.put("messageId", messageId);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    NewsEntity newsEntity = JSON.parseObject(res.getData(), NewsEntity.class);
                    if (newsEntity != null) {
                        // A news record fills only its title and content; the address line and
                        // image are not touched.
                        mTvName.setText(newsEntity.getTitle());
                        mTvDes.setText(newsEntity.getContent());
                        updateReadStatus();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * 更新读取状态
     */
    private void updateReadStatus() {
        String url = Api.getApi("/messageManagement/updateReadStatus");
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(noticeId)) {
            // A notice id is still sent under the key "messageId", and messageType tells the two
            // kinds apart.
            params.put("messageId", noticeId);
            params.put("messageType", "NOTICE");
        } else if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
            params.put("messageType", "NEWS");
        }
        // "1" is the value written as the read status for both kinds.
        params.put("readStatus", "1");

        // This runs in the background with no loading indicator; the user hears about it only
        // through a toast on failure.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (!res.isSuccess()) {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_notice_info;
    }
}
