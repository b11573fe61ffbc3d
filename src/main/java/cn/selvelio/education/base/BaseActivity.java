/*
 * Base for the app's activities. onCreate runs the pre-layout hook, sets the layout from
 * getContentViewId, calls init and then loadDatas, and finally registers a local receiver that
 * finishes the activity on a logout broadcast. It also provides toast, keyboard and loading-dialog
 * helpers, and forwards permission results to XPermissionUtils. onDestroy unregisters the receiver
 * and closes the shared loading dialog.
 */
package cn.selvelio.education.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.permission.XPermissionUtils;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one slot is shared by all BaseActivity instances; showing loading in one activity
     * replaces whatever another activity had open.
     */
    public static QMUITipDialog loadDialog;
    /**
     * Set to this in onCreate before any hook runs, and used as the context for the receiver and
     * the dialog builder.
     */
    public BaseActivity activity;
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                onReceiveLocalBroadcast(activity, intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Runs before setContentView, so subclasses can change window settings here; no views are
        // inflated yet.
        onCreateBeforeSetContentView(savedInstanceState);
        setContentView(getContentViewId());
        // init and then loadDatas run after the layout is set, so both can look up views.
        init();
        loadDatas();
        registerLocalBroadcastReceiver();
    }

    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {

    }

    protected abstract int getContentViewId();

    protected void loadDatas() {

    }

    protected void init() {

    }

    protected void registerLocalBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        initIntentFilter(filter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, filter);
    }

    /**
     * Adds only the logout action; an override must call super to keep logout finishing the
     * activity.
     */
    protected void initIntentFilter(IntentFilter filter) {
        filter.addAction("action_user_logout");
    }

    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        String action = intent.getAction();
        if ("action_user_logout".equals(action)) {
            BaseActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering or from closing the dialog are ignored, so both steps run
        // even if one of them throws.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
        } catch (Exception e) {
        }
        try {
            closeLoading();
        } catch (Exception e) {
        }
    }

    public void toast(String message) {
        // Skips the toast once the activity is finishing; showToast below has no such check.
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideSoftKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        showLoading("正在加载");
    }

    /**
     * Any dialog already showing is dismissed first, so at most one tracked loading dialog is
     * open.
     */
    public void showLoading(String msg) {
        if (loadDialog != null && loadDialog.isShowing()) {
            closeLoading();
        }
        loadDialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadDialog.show();
    }

    public void closeLoading() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        loadDialog = null;
    }

    public void setWindowBgColor(int colorId) {
        // The argument is used directly as an ARGB color value; a color resource id must be
        // resolved before calling.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(colorId));
    }
}
