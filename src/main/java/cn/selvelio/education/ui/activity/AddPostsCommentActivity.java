/*
 * Shows a comment box for one post and keeps a per-post draft of the typed text in SPUtils. The
 * post id comes in through the "id" extra; a saved draft is loaded into the field with the cursor
 * at its end, and finish() writes the current trimmed text back. A successful submit clears the
 * field before finishing, so the stored draft becomes empty, and returns RESULT_OK.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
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

public class AddPostsCommentActivity extends FragmentActivity {
    private static final String KEY_POSTS_COMMENT_INPUT = "postsCommentInput";
    private EditText commentEt;
    private String postsId;
    // soft input: state always visible | adjust resize
    private int mode = 21;

    /**
     * Turns off the opening animation and asks the caller for a result, so the caller hears when a
     * comment was posted.
     */
    public static void startActivityForResult(Activity activity, String id, int requestCode) {
        Intent intent = new Intent(activity, AddPostsCommentActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, requestCode);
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
                .keyboardMode(mode)
                .init();
        // postsId must be read before the draft key is built below, since the key ends with it.
        postsId = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_add_posts_comment);
        ImageView commentSubmit = findViewById(R.id.submit);
        commentSubmit.setColorFilter(Color.parseColor("#555555"));
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        commentEt = findViewById(R.id.commentEt);

        // The draft is stored under a key of its own for each post.
        String input = (String) SPUtils.get(this, KEY_POSTS_COMMENT_INPUT + postsId, "");
        commentEt.setText(input);
        // Puts the cursor after the restored draft so typing continues at its end.
        Selection.setSelection(commentEt.getText(),commentEt.getText().length());

        // Tapping the area around the box closes the screen, which also saves the draft through
        // finish().
        findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focus is requested after the view is laid out, and with the soft-input mode above the
        // keyboard then opens for the field.
        commentEt.post(new Runnable() {
            @Override
            public void run() {
                commentEt.requestFocus();
            }
        });
    }

    private void doSave() {
        String commentInput = commentEt.getText().toString().trim();
        if (TextUtils.isEmpty(commentInput)) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Api.getApi("/circleCommentDetails/save");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", postsId);
        params.put("content", commentInput);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    // The field is cleared first because finish() stores its text as the draft;
                    // otherwise the posted comment would come back the next time.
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

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // Every way of closing goes through here, so the draft is saved each time; whitespace-only
        // input is stored as an empty draft.
        String input = commentEt.getText().toString().trim();
        SPUtils.put(this, KEY_POSTS_COMMENT_INPUT + postsId, input);
        super.finish();
        overridePendingTransition(0, 0);
    }
}
