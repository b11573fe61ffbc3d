/*
 * Reuses the shared news detail screen for this category: the overrides give the base screen its
 * type and title text, use "SAFETYKNOWLEDGE" as the comment type, and clear the qinShan text after
 * the base init.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.S;

public class XinLiJianKangInfoActivity extends BaseNewsInfoActivity {
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, XinLiJianKangInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init so the base screen's setup comes first, then the label is emptied.
        S.setText(this, R.id.qinShan, "");
    }

    @Override
    protected String getType() {
        return "心理健康";
    }

    @Override
    protected String getTitleText() {
        return "心理健康";
    }

    @Override
    protected String getCommentType() {
        return "SAFETYKNOWLEDGE";
    }
}
