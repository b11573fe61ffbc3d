/*
 * Lets the user pick one of five share scopes, coded 0 to 4, and keep a list of chosen users for
 * scope 4. The scope and list come in through the intent. select ticks the matching icon and moves
 * the list between the banList field and the adapter when scope 4 is entered or left. The
 * add-users row opens SelectUserActivity with banList, onActivityResult shows the returned users,
 * and each row can be deleted. Finishing returns the scope with the adapter's list, or scope 0
 * when scope 4 has no users.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SendScopeUser;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.List;

public class SendScopeActivity extends BaseActivity {
    public static final String KEY_SEND_SCOPE = "sendScope";
    public static final String KEY_BAN_LIST = "banList";
    private static final int REQUEST_CODE_SELECT_USER = 1;
    /**
     * The current scope code. It starts at 0 by field default, and select compares against it
     * before updating it.
     */
    private int sendScope;
    /**
     * Keeps the chosen users while another scope is active, and is what SelectUserActivity
     * receives as its preselection.
     */
    private List<SendScopeUser> banList;
    private MyAdapter adapter;
    private ImageView gk_selectedIv;
    private ImageView bx_selectedIv;
    private ImageView fs_selectedIv;
    private ImageView zj_selectedIv;
    private ImageView pc_selectedIv;
    private TextView addUser;

    public static void startActivityForResult(Activity activity, int sendScope, List<SendScopeUser> banList, int requestCode) {
        Intent intent = new Intent(activity, SendScopeActivity.class);
        intent.putExtra(KEY_SEND_SCOPE, sendScope);
        intent.putExtra(KEY_BAN_LIST, (Serializable) banList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_recycler;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#eeeeee"));
        banList = (List<SendScopeUser>) getIntent().getSerializableExtra(KEY_BAN_LIST);
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("设置分享范围");
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        TextView actionText = (TextView) findViewById(R.id.actionText);
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        actionText.setText("完成");
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Scope 4 with an empty list is reported as scope 0 with no list extra. For
                // example, choosing users and then deleting all of them returns scope 0; any other
                // case sends the scope plus the adapter's data.
                if (sendScope == 4 && adapter.getData().size() == 0) {
                    // 没有选人，回到范围 0
                    intent.putExtra(KEY_SEND_SCOPE, 0);
                } else {
                    intent.putExtra(KEY_SEND_SCOPE, sendScope);
                    intent.putExtra(KEY_BAN_LIST, (Serializable) adapter.getData());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        adapter.openLoadAnimation(1);

        // 头部
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_activity_send_scope_header, null);
        // The scope-1 row is shown only when MyApplication.isTeacher returns true.
        if (MyApplication.isTeacher(activity)){
            header.findViewById(R.id.bx).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.bx).setVisibility(View.GONE);
        }
        gk_selectedIv = (ImageView) header.findViewById(R.id.gk_selectedIv);
        bx_selectedIv = (ImageView) header.findViewById(R.id.bx_selectedIv);
        fs_selectedIv = (ImageView) header.findViewById(R.id.fs_selectedIv);
        zj_selectedIv = (ImageView) header.findViewById(R.id.zj_selectedIv);
        pc_selectedIv = (ImageView) header.findViewById(R.id.pc_selectedIv);

        View.OnClickListener selectClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sendScope = (int) v.getTag();
                select(sendScope);
            }
        };
        // Each row's tag is its scope code, which selectClick passes on to select.
        header.findViewById(R.id.gk).setTag(0);
        header.findViewById(R.id.gk).setOnClickListener(selectClick);
        header.findViewById(R.id.bx).setTag(1);
        header.findViewById(R.id.bx).setOnClickListener(selectClick);
        header.findViewById(R.id.fs).setTag(2);
        header.findViewById(R.id.fs).setOnClickListener(selectClick);
        header.findViewById(R.id.zj).setTag(3);
        header.findViewById(R.id.zj).setOnClickListener(selectClick);
        header.findViewById(R.id.pc).setTag(4);
        header.findViewById(R.id.pc).setOnClickListener(selectClick);

        addUser = (TextView) header.findViewById(R.id.addUser);
        // Tagged 4, so tapping it also switches to scope 4 before opening the picker.
        addUser.setTag(4);
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sendScope = (int) v.getTag();
                select(sendScope);
                // select(4) has already run, so when the picker's result arrives it is shown in
                // the adapter.
                SelectUserActivity.startActivityForResult(SendScopeActivity.this, banList, REQUEST_CODE_SELECT_USER);
            }
        });
        adapter.addHeaderView(header);

        // this.sendScope starts at 0, so an incoming scope 4 counts as entering scope 4 and loads
        // banList into the adapter. An incoming scope from 0 to 3 leaves banList aside for later.
        select(getIntent().getIntExtra(KEY_SEND_SCOPE, 0));
   }

    private void select(int sendScope) {
        // Clears all five icons first; a code outside 0 to 4 leaves none ticked.
        setAllNoSelected();
        switch (sendScope) {
            case 0:
                gk_selectedIv.setImageResource(R.mipmap.ic_select);
                break;
            case 1:
                bx_selectedIv.setImageResource(R.mipmap.ic_select);
                break;
            case 2:
                fs_selectedIv.setImageResource(R.mipmap.ic_select);
                break;
            case 3:
                zj_selectedIv.setImageResource(R.mipmap.ic_select);
                break;
            case 4:
                pc_selectedIv.setImageResource(R.mipmap.ic_select);
                break;
        }
        // The list moves only when scope 4 is entered or left; switching among 0 to 3, or picking
        // 4 again, leaves the adapter alone. For example, going from 4 to 2 saves the shown users
        // into banList and empties the list, and going back from 2 to 4 shows them again.
        if (this.sendScope != 4 && sendScope == 4) {
            // 之前没有选，现在选好友了
            // 添加之前选过的数据
            adapter.setNewData(banList);
            initCount();
        } else if (this.sendScope == 4 && sendScope != 4) {
            // 之前选了好友，现在改了
            // 保存数据
            banList = adapter.getData();
            // 清空
            adapter.setNewData(null);
            initCount();
        }
        // Updated last because the checks above need the previous scope.
        this.sendScope = sendScope;
    }

    private void setAllNoSelected() {
        gk_selectedIv.setImageResource(R.mipmap.ic_no_select);
        bx_selectedIv.setImageResource(R.mipmap.ic_no_select);
        fs_selectedIv.setImageResource(R.mipmap.ic_no_select);
        zj_selectedIv.setImageResource(R.mipmap.ic_no_select);
        pc_selectedIv.setImageResource(R.mipmap.ic_no_select);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_USER && resultCode == RESULT_OK) {
            if (data != null) {
                // The result replaces banList even when the extra is missing, but it is only shown
                // if scope 4 is still active.
                banList = (List<SendScopeUser>) data.getSerializableExtra(SelectUserActivity.KEY_BAN_LIST);
                if (sendScope == 4) {
                    adapter.setNewData(banList);
                    initCount();
                }
            }
        }
    }

    /**
     * A null adapter or an empty list gives the plain label; otherwise the count is appended, e.g.
     * "选择好友(3)" for three users.
     */
    private void initCount() {
        if (adapter == null || adapter.getData().size() == 0) {
            addUser.setText("选择好友");
        } else {
            addUser.setText(String.format("选择好友(%s)", adapter.getData().size()));
        }
    }

    private class MyAdapter extends BaseQuickAdapter<SendScopeUser, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_send_scope_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, SendScopeUser item) {
            helper.setText(R.id.name, item.getName());
            // Storing the row's user on the delete button tells the shared listener which entry to
            // remove.
            helper.getView(R.id.delete).setTag(item);
            helper.getView(R.id.delete).setOnClickListener(deleteClick);
        }

        private View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendScopeUser sendScopeUser = (SendScopeUser) v.getTag();
                // Finds the index at click time, because earlier deletions shift positions. A user
                // no longer in the list gives -1, and nothing happens.
                int position = adapter.getData().indexOf(sendScopeUser);
                if (position >= 0) {
                    adapter.remove(position);
                    initCount();
                }
            }
        };
    }

}
