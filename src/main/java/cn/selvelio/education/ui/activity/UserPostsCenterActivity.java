/*
 * Hosts FragmentUserPostsCenter for the user id passed as the "id" extra. A new intent swaps in a
 * fresh fragment only when the id changes.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentUserPostsCenter;

public class UserPostsCenterActivity extends BaseActivity {

    /**
     * Read before the layout is set so init can build the fragment from it.
     */
    private String userId;

    public static void startActivity(Context context, String userId) {
        Intent intent = new Intent(context, UserPostsCenterActivity.class);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#eeeeee"));
        userId = getIntent().getStringExtra("id");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_frame_layout;
    }

    @Override
    protected void init() {
        super.init();
        // commitAllowingStateLoss lets the replace go through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentUserPostsCenter.newInstance(userId)).commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String _id = getIntent().getStringExtra("id");
        // The same id keeps the current fragment and its state; a different id replaces it.
        if (!userId.equals(_id)) {
            userId = _id;
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentUserPostsCenter.newInstance(userId)).commitAllowingStateLoss();
        }
    }

}
