/*
 * Edits the current user's nickname. The launcher passes the current nick, which is prefilled with
 * the cursor at its end and focus requested once the view is posted. The header action then posts
 * the trimmed value together with the stored user id and closes on success.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.SPUtils;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditNickActivity extends BaseActivity {

    /**
     * Null is allowed for nick; init turns a null extra into an empty field.
     */
    public static void startActivity(Context context, String nick) {
        Intent intent = new Intent(context, EditNickActivity.class);
        intent.putExtra("nick", nick);
        context.startActivity(intent);
    }

    /**
     * Resize keeps the input above the keyboard, and always-visible opens the keyboard with the
     * screen.
     */
    private int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;//窗口模式

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Set before the content view so the window shows this color behind the layout from the
        // first frame.
        setWindowBgColor(Color.parseColor("#eeeeee"));

        // With a transparent status bar and fitsSystemWindows(false), the keyboard mode is applied
        // through ImmersionBar's keyboard handling.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .keyboardEnable(true)
                .keyboardMode(mode)
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_nick;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("昵称");
        View actionView = findViewById(R.id.actionView);
        actionView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.actionText)).setText("保存");
        ((ImageView) findViewById(R.id.actionIcon)).setVisibility(View.GONE);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Assigned here and used later by save; the field is declared below init.
        editText = findViewById(R.id.editText);
        String nick = getIntent().getStringExtra("nick");
        if (nick == null) {
            nick = "";
        }
        editText.setText(nick);
        // Puts the caret after the last character, e.g. for nick "Amy" the selection is at index
        // 3.
        Selection.setSelection(editText.getText(), Objects.requireNonNull(editText.getText()).length());
        // Posting defers the focus request until the view is attached and laid out.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the field; saving an empty value is then rejected by save.
                editText.setText("");
            }
        });
    }

    private EditText editText;

    private void save() {
        // Trimmed first, so a nickname made only of spaces counts as empty.
        String value = editText.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            showToast("请输入昵称");
            return;
        }
        showLoading();
        String url = Api.getApi("/circleUserInfo/save");
        Map<String, Object> params = new HashMap<>();
        params.put("name", value);
        // The user id is the value stored under "cuserId", or "" when none is stored.
        params.put("id", (String) SPUtils.get(activity, "cuserId", ""));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("修改成功");
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
