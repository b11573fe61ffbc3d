/*
 * Edits one consultation service item (name, price and duration) and saves it with a single
 * network call. startActivity puts the item into the Intent as a Serializable extra.
 * onCreateBeforeSetContentView reads it into item, and init copies its values into the three
 * EditText fields. The Save action runs save(), which checks each field in turn, stops with a
 * toast at the first bad one, and otherwise posts the trimmed text to the save endpoint. The
 * activity finishes only when the server reports success.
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
import cn.selvelio.education.bean.ZiXunShiFuWu;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 编辑咨询服务项目
 */
public class EditZiXunXiangMuActivity extends BaseActivity {
    /**
     * Item being edited, taken from the "item" extra; it is null when no extra was passed, and
     * then the form starts empty and an empty id is sent.
     */
    private ZiXunShiFuWu item;

    private EditText name;
    private EditText price;
    private EditText time;

    public static void startActivity(Context context, ZiXunShiFuWu item) {
        Intent intent = new Intent(context, EditZiXunXiangMuActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        item = (ZiXunShiFuWu) getIntent().getSerializableExtra("item");
        setWindowBgColor(Color.parseColor("#eeeeee"));
        // keyboardEnable with mode (resize plus always-visible input) lets the soft keyboard open
        // with the screen and push the form up rather than cover it.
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
        return R.layout.activity_edit_xi_xun_fu_wu;
    }

    /**
     * A field initializer runs when the instance is constructed, so mode already holds its value
     * when the ImmersionBar setup reads it, even though it is declared further down.
     */
    private int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("编辑咨询信息");

        View actionView = findViewById(R.id.actionView);
        actionView.setVisibility(View.VISIBLE);
        TextView actionText = findViewById(R.id.actionText);
        actionText.setText("保存");
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        ImageView imageView = findViewById(R.id.actionIcon);
        imageView.setVisibility(View.GONE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        name = findViewById(R.id.name);
        price = findViewById(R.id.price);
        time = findViewById(R.id.time);

        // String concatenation turns price and duration into text; with a null item all three
        // fields start blank.
        name.setText(item == null ? "" : item.getProjectName());
        price.setText(item == null ? "" : item.getPrice() + "");
        time.setText(item == null ? "" : item.getDuration() + "");

        // Puts the cursor at the end of the prefilled name. requireNonNull throws at once if the
        // EditText returns no Editable.
        Selection.setSelection(name.getText(), Objects.requireNonNull(name.getText()).length());
        // requestFocus is posted so it runs after the view is attached and laid out, when focus
        // and the keyboard can take effect.
        name.post(new Runnable() {
            @Override
            public void run() {
                name.requestFocus();
            }
        });


        // The delete control clears only the name field; price and duration keep their text.
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name.setText("");
            }
        });
    }

    /**
     * Checks run in a fixed order (name, then price, then duration), and the first failure shows
     * its toast and returns before any loading indicator or request starts.
     */
    private void save() {
        String name = this.name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入服务名称");
            return;
        }
        String price = this.price.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            showToast("请输入服务价格");
            return;
        }
        try {
            // A non-number such as "abc" throws and is rejected by the catch, and "-1" parses but
            // fails the negative check; "12.5" or "0" passes. The trimmed text, not the parsed
            // value, is what gets sent.
            double p = Double.parseDouble(price);
            if (p < 0) {
                showToast("服务价格不合法");
                return;
            }
        } catch (Exception e) {
            showToast("服务价格不合法");
            return;
        }
        String time = this.time.getText().toString().trim();
        if (TextUtils.isEmpty(time)) {
            showToast("请输入服务时长");
            return;
        }
        try {
            // Duration has to be a whole number: "1.5" throws in parseInt and is rejected, "-5"
            // fails the sign check, and "30" passes.
            int t = Integer.parseInt(time);
            if (t < 0) {
                showToast("服务时长不合法");
                return;
            }
        } catch (Exception e) {
            showToast("服务时长不合法");
            return;
        }

        showLoading();
        String url = Api.getApi("/psyConsultingProjects/saveProject");
        Map<String, String> params = new HashMap<>();
        // The id is the existing item's id as a string, or empty when there is no item; the other
        // three parameters are the validated, trimmed field texts.
        params.put("id", item == null ? "" : item.getId() + "");
        params.put("projectName", name);
        params.put("price", price);
        params.put("duration", time);

        // Both outcomes close the loading indicator first. A failed response keeps the screen open
        // with the server's message, so the user can correct the input and try again.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorText) {
                closeLoading();
                showToast(errorText);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("修改成功");
                    finish();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
}
