/*
 * Parent-child education detail screen built on `BaseNewsInfoActivity`. It passes the article id
 * through the "id" extra, supplies fixed comment-type, title and type strings through the
 * overridden hooks, and blanks the `qinShan` text after the base setup.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.S;

/**
 * 亲子教育详情
 */
public class QinZiJiaoYuInfoActivity extends BaseNewsInfoActivity {

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, QinZiJiaoYuInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
        // Runs after `super.init()` so the base setup cannot overwrite the cleared text.
        S.setText(this, R.id.qinShan, "");
    }

    @Override
    protected String getCommentType() {
        return "SAFETYKNOWLEDGE";
    }

    @Override
    protected String getTitleText() {
        return "亲子教育";
    }

    @Override
    protected String getType() {
        return "亲子教育";
    }
}
