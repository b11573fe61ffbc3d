/*
 * Handles taps on system push notifications from the Alibaba push SDK by routing into
 * `MainActivity` based on the extras map, then closing itself. The "message" type forwards its
 * type. The "notice" type also forwards `msgId` as "noticeId", but only when that id is non-empty.
 * Any other type just opens `MainActivity` with no extras.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

/**
 * 处理系统通知的点击，按通知类型跳转到主页
 */
public class PushPopupActivity extends AndroidPopupActivity {

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.e("PushPopupActivity", "onSysNoticeOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // With no extras nothing is launched; the activity only closes.
        if (extraMap == null) {
            finish();
            return;
        }
        String type = extraMap.get("type");
        if ("message".equals(type)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", type);
            startActivity(intent);

        } else if ("notice".equals(type)) {
            String msgId = extraMap.get("msgId");
            if (!TextUtils.isEmpty(msgId)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("noticeId", msgId);
                intent.putExtra("type", type);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

}
