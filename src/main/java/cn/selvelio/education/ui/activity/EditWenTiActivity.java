/*
 * Lets the user post a question with optional supplementary text, after first asking the server
 * for an existing question with the same wording. The submit button is enabled only while the
 * question field holds more than five characters. doSubmit hides the keyboard, checks the trimmed
 * length and calls findByTitle. If the lookup returns a question, showHint offers to open it or to
 * keep editing; if it returns nothing, doSave posts the new question and closes the screen. The
 * question field keeps the lookup result for the popup's buttons, and the cached
 * InputMethodManager serves both keyboard helpers.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.QuestionAnswer;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class EditWenTiActivity extends BaseActivity {

    public static void startActivity(Context context){
        context.startActivity(new Intent(context, EditWenTiActivity.class));
    }



    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);

        // mode is read here; field initializers run when the object is constructed, before
        // onCreate, so it is already set.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .keyboardEnable(false)
                .keyboardMode(mode)
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_wen_ti;
    }

    private EditText wen_ti, desc;
    private View submit;
    /**
     * ADJUST_PAN keeps the window size and pans to the focused field; ALWAYS_HIDDEN keeps the
     * keyboard closed when the screen opens.
     */
    private int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
    @Override
    protected void init() {
        super.init();
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wen_ti = findViewById(R.id.wen_ti);
        desc = findViewById(R.id.desc);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        wen_ti.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // This counts untrimmed characters, so six spaces enable the button even though
                // doSubmit will reject them.
                submit.setEnabled(s.toString().length() > 5);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S.setGone(EditWenTiActivity.this, R.id.hintView, false);
            }
        });
    }

    private void doSubmit(){
        // Both fields are passed because either one may hold focus when submit is tapped.
        hideSoftInput(wen_ti);
        hideSoftInput(desc);
        // Both checks use trimmed text, which is stricter than the button rule: "      " (six
        // spaces) enables submit but fails here with length 0, and "  abc?  " enables it but fails
        // the second check with trimmed length 4.
        if(S.getText(this, R.id.wen_ti).trim().length() == 0){
            showToast("请输入问题，以问号结尾");
            return;
        }
        if(S.getText(this, R.id.wen_ti).trim().length() < 6){
            showToast("问题不能少于6个字符");
            return;
        }
        findByTitle();
    }

    private QuestionAnswer question;
    private void findByTitle(){
        showLoading();
        // Cleared before each lookup so a failed request does not leave an earlier result behind.
        question = null;
        String url = Api.getApi("/askAnswerProblem/findByProblem");
        Map<String, Object> values = new HashMap<>();
        // The same trimmed text is later sent by doSave, so the lookup and the save use identical
        // wording.
        values.put("problem", S.getText(this, R.id.wen_ti).trim());

        NetworkTask.getInstance().OkHttpApi(url, values, new FastJsonCallback(activity, url, values) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    question = JSON.parseObject(res.getData(), QuestionAnswer.class);
                    // A null parse result counts as "no match" and goes straight to saving; any
                    // non-null result stops the save and shows the popup.
                    if(question != null){
                        showHint();
                    }else{
                        doSave();
                    }
                }else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void doSave(){
        showLoading();
        String url = Api.getApi("/askAnswerProblem/saveProblem");
        Map<String, Object> values = new HashMap<>();
        values.put("problem", S.getText(this, R.id.wen_ti).trim());
        // The supplement is never checked, so an empty string is sent when the field is blank.
        values.put("supplement", S.getText(this, R.id.desc).trim());
        NetworkTask.getInstance().OkHttpApi(url, values, new FastJsonCallback(activity, url, values) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if(res.isSuccess()){
                    showToast("发布成功");
                    finish();
                }else {
                    showToast(res.getMessage());
                }
            }
        });
    }


    /**
     * A fresh popup is built on every call, unlike the cached student popup elsewhere, and it
     * fills its title and answer count from question.
     */
    private void showHint(){
        final EasyPopup popup = EasyPopup.create()
                //加载布局
                .setContentView(activity, R.layout.layout_popup_ti_wen_hint)
                //设置动画
                .setAnimationStyle(R.style.RightInRightOutPopAnim)
                //设置宽高
                .setWidth(-1)
                .setHeight(-2)
                //设置是否获取焦点
                .setFocusAndOutsideEnable(true)
                //是否背景昏暗、以及设置背景昏暗值
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                //设置昏暗颜色
                .setDimColor(0xff000000)
                //设置昏暗的作用范围
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                //应用
                .apply();
        ((TextView)popup.findViewById(R.id.title)).setText(question.getProblem());
        ((TextView)popup.findViewById(R.id.desc)).setText(question.getAnsweredCount() + " 回答");
        popup.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Opens the existing question by its id instead of posting a duplicate.
                WenTiInfoActivity.startActivity(activity, question.getId());
            }
        });
        popup.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Returns focus to the question field and raises the keyboard; submitting again
                // repeats the lookup with the new wording.
                wen_ti.requestFocus();
                showSoftInput(wen_ti);
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }






    /**
     * Fetched lazily on first use and then reused by both helpers; the null check covers
     * getSystemService returning nothing.
     */
    private InputMethodManager mInput;
    public void hideSoftInput(View view){
        if (mInput == null)
            mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInput != null) {
            // Hiding goes through the given view's window token with no flags.
            mInput.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public void showSoftInput(View view){
        if (mInput == null)
            mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInput != null) {
            // SHOW_FORCED asks the keyboard to appear even though the window mode keeps it hidden
            // by default.
            mInput.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
}
