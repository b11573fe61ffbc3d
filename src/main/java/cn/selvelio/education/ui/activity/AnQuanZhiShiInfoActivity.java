/*
 * Shows the detail page for one safety-knowledge item. It stores the category name, type and id in
 * the intent, supplies the category name as the title and the type from the extras, and tags
 * comments as SAFETYKNOWLEDGE.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 安全知识详情
 */
public class AnQuanZhiShiInfoActivity extends BaseNewsInfoActivity {

    public static void startActivity(Context context, String typeName, String type, String id) {
        Intent intent = new Intent(context, AnQuanZhiShiInfoActivity.class);
        intent.putExtra("typeName", typeName);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("typeName");
    }

    @Override
    protected String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    protected String getCommentType() {
        return "SAFETYKNOWLEDGE";
    }
}
