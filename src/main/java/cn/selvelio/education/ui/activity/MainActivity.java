package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.VersionDetail;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentConversationList;
import cn.selvelio.education.ui.fragment.FragmentJiaXiaoGongYu;
import cn.selvelio.education.ui.fragment.FragmentMainHome;
import cn.selvelio.education.ui.fragment.FragmentMessageCenter;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.FragmentUserCenter;
import cn.selvelio.education.ui.fragment.dialog.NewVersionDialog;
import cn.selvelio.education.utils.SPUtils;

/**
 * 主页: home, posts circle, messages and mine tabs with the unread count. The messages tab shows
 * the conversation list, or the message centre when a push opens it. The mine tab is the user
 * centre (with its role switch) for a dual-role account, else FragmentMine.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String ACTION_REFRESH_UNREAD = "MainActivity_refresh_unread";
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_posts, R.id.tab_message, R.id.tab_mine};

    private Fragment[] fragments;
    private FragmentMessageCenter messageCenter;
    private int current = -1;
    private TextView unreadView;

    /** Asks the running main screen to reload the unread count. */
    public static void refreshUnreadCount(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_UNREAD));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        unreadView = findViewById(R.id.tv_unread);
        boolean userTypeDouble = getSharedPreferences("share_data_edu", MODE_PRIVATE).getBoolean("userType_double", false);
        fragments = new Fragment[]{FragmentMainHome.newInstance(), new FragmentJiaXiaoGongYu(),
                FragmentConversationList.newInstance(),
                userTypeDouble ? new FragmentUserCenter() : new FragmentMine()};
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        selectTab(0);
        // After the first layout, when the message centre's views can be made and switched.
        findViewById(R.id.container).post(() -> handleIntent(getIntent()));
    }

    @Override
    protected void loadDatas() {
        loadUnreadCount();
        checkVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** A push forwarded by PushPopupActivity: "message" opens the news list, "notice" the notices. */
    private void handleIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        if (!"message".equals(type) && !"notice".equals(type)) {
            return;
        }
        int page = "message".equals(type) ? 0 : 1;
        selectTab(2);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (messageCenter == null) {
            messageCenter = FragmentMessageCenter.newInstance();
            ft.add(R.id.container, messageCenter);
        } else {
            ft.show(messageCenter);
        }
        ft.hide(fragments[2]).commitNow();
        messageCenter.onSwitchType(page);
        String noticeId = intent.getStringExtra("noticeId");
        if (!TextUtils.isEmpty(noticeId)) {
            startActivity(new Intent(this, NoticeInfoActivity.class).putExtra("noticeId", noticeId));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (messageCenter != null && messageCenter.isVisible()) {
            ft.hide(messageCenter);
            if (index == 2) {
                ft.show(fragments[2]);
            }
        }
        if (index != current) {
            if (current >= 0) {
                ft.hide(fragments[current]);
            }
            if (fragments[index].isAdded()) {
                ft.show(fragments[index]);
            } else {
                ft.add(R.id.container, fragments[index]);
            }
            current = index;
        }
        ft.commitNow();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    @Override
    public void onBackPressed() {
        if (messageCenter != null && messageCenter.isVisible()) {
            selectTab(2);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initIntentFilter(IntentFilter filter) {
        super.initIntentFilter(filter);
        filter.addAction(ACTION_REFRESH_UNREAD);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_REFRESH_UNREAD.equals(intent.getAction())) {
            loadUnreadCount();
        }
    }

    /** The badge shows the sum of the unread counts of every message type. */
    private void loadUnreadCount() {
        String url = Api.getApi("/messageManagement/findAllMessageType");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onResponse(HttpRes resp) {
                if (!resp.isSuccess() || resp.getData() == null) {
                    return;
                }
                int count = 0;
                JSONArray array = JSON.parseArray(resp.getData());
                for (int i = 0; i < array.size(); i++) {
                    count += array.getJSONObject(i).getIntValue("unreadCount");
                }
                unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
                unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Offers the newest version when the server has a newer one than this app. */
    private void checkVersion() {
        String url = Api.getApi("/appVersion/findNewest");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onResponse(HttpRes resp) {
                if (!resp.isSuccess() || resp.getData() == null || isFinishing()) {
                    return;
                }
                VersionDetail detail = JSON.parseObject(resp.getData(), VersionDetail.class);
                if (detail == null || compareVersion(detail.getVersonName(), getVersionName()) <= 0) {
                    return;
                }
                NewVersionDialog.create(detail, new NewVersionDialog.NewVersionClickListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFuckCancel() {
                        finish();
                    }
                }).show(getSupportFragmentManager(), NewVersionDialog.class.getSimpleName());
            }
        });
    }

    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Compares dotted version names part by part: "1.4.10" is newer than "1.4.6". */
    static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseInt(pa[i]) : 0;
            int y = i < pb.length ? parseInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
