/*
 * Configures BaseNewsInfoActivity for one kind of news: the launcher passes the item id as the id
 * extra, and the overrides supply the comment type SAFETYKNOWLEDGE plus the title and type label.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

public class AnQuanZhaoWenInfoActivity extends BaseNewsInfoActivity {

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, AnQuanZhaoWenInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected String getCommentType() {
        return "SAFETYKNOWLEDGE";
    }

    @Override
    protected String getTitleText() {
        return "安全新闻";
    }

    @Override
    protected String getType() {
        return "安全新闻";
    }
}
