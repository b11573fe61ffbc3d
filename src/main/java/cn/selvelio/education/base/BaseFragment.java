/*
 * Base for fragments hosted in a BaseActivity. onAttach stores the host as activity and context,
 * onCreateView inflates getContentView, and onViewCreated calls initView and then loadDatas.
 * Lifecycle and visibility callbacks are forwarded to an ImmersionProxy, and the ImmersionOwner
 * hooks are left empty. Loading dialogs use a static field separate from BaseActivity's, so the
 * two classes' showLoading and closeLoading do not affect each other.
 */
package cn.selvelio.education.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.components.ImmersionOwner;
import com.gyf.immersionbar.components.ImmersionProxy;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends Fragment implements FragmentBackHandler, ImmersionOwner {
    public Context context;
    public BaseActivity activity;
    /**
     * Created along with this fragment; each lifecycle override below passes its event on to this
     * proxy.
     */
    private ImmersionProxy mImmersionProxy = new ImmersionProxy(this);
    /**
     * Static and shared by every BaseFragment; BaseActivity.closeLoading does not touch it.
     */
    public static QMUITipDialog loadDialog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mImmersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImmersionProxy.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.context = context;
        } else {
            // Thrown for any other host, because activity would otherwise stay null and showToast
            // would fail.
            throw new RuntimeException("请在BaseActivity及其子类中使用");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentView(), container, false);
    }

    protected abstract int getContentView();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImmersionProxy.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs each time the view is created, so both hooks run again whenever the view is
        // rebuilt.
        initView(view);
        loadDatas();
    }

    protected abstract void initView(View view);

    protected abstract void loadDatas();

    @Override
    public void onPause() {
        super.onPause();
        mImmersionProxy.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mImmersionProxy.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImmersionProxy.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mImmersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        mImmersionProxy.onConfigurationChanged(config);
    }

    @Override
    public boolean onBackPressed() {
        // By default the back press is left unconsumed.
        return false;
    }

    @Override
    public boolean immersionBarEnabled() {
        return false;
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onLazyBeforeView() {

    }

    @Override
    public void onLazyAfterView() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    /**
     * Delegates to the host activity, so onAttach must have run first.
     */
    public void showToast(String msg) {
        activity.showToast(msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLoading(Context context) {
        if (loadDialog != null && loadDialog.isShowing()) {
            closeLoading();
        }
        // No tip text is set, unlike BaseActivity.showLoading.
        loadDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        loadDialog.show();
    }

    public static void closeLoading() {
        // Dismisses the dialog but keeps the reference, so loadDialog still points at the
        // dismissed dialog until the next showLoading.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }
}
