package cn.selvelio.education.ui.fragment;

import cn.selvelio.education.base.BaseFragment;

/**
 * Lazy-loading base fragment on BaseFragment's visibility hooks: onFirstUserVisible runs once, the
 * first time the fragment is shown to the user, and onUserVisible on every later show.
 */
public abstract class LazyFragment extends BaseFragment {
    /**
     * The onVisible that comes with the first show belongs to onFirstUserVisible, so it is skipped.
     */
    private boolean isFirstVisible = true;

    @Override
    public void onLazyAfterView() {
        super.onLazyAfterView();
        onFirstUserVisible();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (isFirstVisible) {
            isFirstVisible = false;
        } else {
            onUserVisible();
        }
    }

    public void onFirstUserVisible() {

    }

    public void onUserVisible() {

    }
}
