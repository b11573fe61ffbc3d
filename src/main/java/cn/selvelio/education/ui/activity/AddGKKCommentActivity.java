/*
 * Comment input for an open-class post, shown without transition animations and with the keyboard
 * forced visible. The draft for each post is kept in SharedPreferences: onCreate restores it and
 * finish writes it back, so leaving in any way keeps the unsent text. doSave posts the comment
 * with the OPENCLASS type. On success it clears the field before finishing, so the stored draft
 * becomes empty, and it returns RESULT_OK to the caller.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.selvelio.education.R;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.SPUtils;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加公开课评论
 */
public class AddGKKCommentActivity extends FragmentActivity {

    /**
     * SharedPreferences key prefix for the unsent draft of each item. finish() saves the draft and onCreate restores
     * it.
     */
    private static final String KEY_POSTS_COMMENT_INPUT = "postsCommentInput";
    /**
     * Resizes the window for the keyboard and keeps the keyboard shown whenever the screen gains
     * focus.
     */
    private int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

    private String postsId;//帖子id

    private EditText commentEt;//评论内容

    public static void startActivityForResult(Activity activity, String id, int reqCode){
        Intent intent = new Intent(activity, AddGKKCommentActivity.class);
        intent.putExtra("id",id);
        activity.startActivityForResult(intent,reqCode);
        // Disables the opening animation, and finish does the same for closing, so the input
        // appears in place over the caller.
        activity.overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .keyboardEnable(true)
                .keyboardMode(mode) //单独指定软键盘模式
                .init();

        postsId = getIntent().getStringExtra("id");

        setContentView(R.layout.activity_add_posts_comment);


        ImageView submit = findViewById(R.id.submit);
        submit.setColorFilter(Color.parseColor("#555555"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });


        commentEt = findViewById(R.id.commentEt);
        // Drafts are keyed by post id; for example, post "12" uses "postsCommentInput12".
        String inputContent = (String) SPUtils.get(this, KEY_POSTS_COMMENT_INPUT + postsId, "");
        commentEt.setText(inputContent);
        // Puts the cursor after the restored draft so typing continues at its end.
        Selection.setSelection(commentEt.getText(),commentEt.getText().length());
        // A tap on the body view closes the screen, and the draft is saved through finish.
        findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requests focus on a later message-queue pass instead of inside onCreate.
        commentEt.post(new Runnable() {
            @Override
            public void run() {
                commentEt.requestFocus();
            }
        });


    }



    private void doSave() {
        //提交评论
        String comment = commentEt.getText().toString().trim();
        if (TextUtils.isEmpty(comment)){
            Toast.makeText(this,"请输入评论内容",Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Api.getApi("/circleCommentDetails/save");
        Map<String,String> params = new HashMap<>();
        params.put("sourceId",postsId);
        params.put("modularType", "OPENCLASS");
        params.put("content", comment);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()){
                    // Clears the text so that finish stores an empty draft for this post.
                    commentEt.setText("");
                    showToast("评论成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // Saves the trimmed text on every exit path, including a successful submit, a tap on the
        // body view and back navigation.
        SPUtils.put(this, KEY_POSTS_COMMENT_INPUT + postsId,commentEt.getText().toString().trim());
        super.finish();
        overridePendingTransition(0, 0);
    }
}
