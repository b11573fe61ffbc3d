/*
 * Lets the user write an answer to a question passed in as text and id, and posts it to the
 * saveAnswer API. The submit button is enabled only while the answer has non-blank text. doSubmit
 * hides the keyboard, checks the text again, and on success raises the static
 * WenTiInfoActivity.refresh flag before closing.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class EditHuiDaActivity extends BaseActivity {

    /**
     * The question text is only displayed; the id travels as sourceId in the request.
     */
    public static void startActivity(Context context, String question, String questionId) {
        Intent intent = new Intent(context, EditHuiDaActivity.class);
        intent.putExtra("question", question);
        intent.putExtra("id", questionId);
        context.startActivity(intent);
    }

    private TextView wen_ti;
    private EditText desc;

    /**
     * The soft keyboard pans the window instead of resizing it and stays hidden when the page
     * opens. The mode is handed to ImmersionBar with its own keyboard handling turned off.
     */
    private int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .keyboardEnable(false)
                .keyboardMode(mode)
                .init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
        wen_ti = findViewById(R.id.wen_ti);
        desc = findViewById(R.id.desc);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> doSubmit());
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "  " disables submit.
                submit.setEnabled(s.toString().trim().length() > 0);
            }
        });
        wen_ti.setText(getIntent().getStringExtra("question"));
    }

    private void doSubmit() {
        hideSoftInput(desc);
        // The blank check runs again here because the watcher only reacts to text changes, so a
        // click before any typing still cannot send an empty answer.
        if (S.getText(activity,R.id.desc).trim().length() == 0) {
            showToast("请输入回答");
            return;
        }
        showLoading();
        String api = Api.getApi("/askAnswerAnswer/saveAnswer");
        Map<String,String> body = new HashMap<>();
        body.put("sourceId", getIntent().getStringExtra("id"));
        body.put("answerContent", S.getText(activity,R.id.desc).trim());
        NetworkTask.getInstance().OkHttpApi(api, body, new FastJsonCallback(activity, api, body) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // The static refresh flag is raised only on success, before the page closes.
                    WenTiInfoActivity.refresh = true;
                    showToast("发布成功");
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private InputMethodManager mInput;
    private View submit;

    /**
     * The InputMethodManager is fetched on first use and kept in mInput for both helpers.
     */
    public void hideSoftInput(View v) {
        if (mInput == null) mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInput != null) mInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showSoftInput(View v) {
        if (mInput == null) mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard on the given view even when the user did not
        // explicitly request it.
        if (mInput != null) mInput.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_hui_da;
    }
}
