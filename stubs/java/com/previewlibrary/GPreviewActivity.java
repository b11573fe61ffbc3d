// Stand-in for the preview library's GPreviewActivity: a pager of photo fragments with an "n/N" indicator.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;
import com.previewlibrary.wight.PhotoViewPager;
import com.previewlibrary.wight.SmoothImageView;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    private List<IThumbViewInfo> imgUrls;
    private PhotoViewPager viewPager;
    private TextView indicator;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgUrls = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGE_PATHS);
        if (imgUrls == null) {
            imgUrls = new ArrayList<>();
        }
        int currentIndex = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);
        final boolean isSingleFling = getIntent().getBooleanExtra(GPreviewBuilder.KEY_SING_FLING, false);
        final boolean isDrag = getIntent().getBooleanExtra(GPreviewBuilder.KEY_DRAG, false);
        Class<? extends BasePhotoFragment> fragmentClass =
                (Class<? extends BasePhotoFragment>) getIntent().getSerializableExtra(GPreviewBuilder.KEY_CLASSNAME);
        final Class<? extends BasePhotoFragment> pageClass = fragmentClass == null ? BasePhotoFragment.class : fragmentClass;
        final int startIndex = Math.max(0, Math.min(currentIndex, imgUrls.size() - 1));

        int layout = setContentLayout();
        if (layout != 0) {
            setContentView(layout);
            viewPager = findPager(getWindow().getDecorView());
        }
        ViewGroup content = findViewById(android.R.id.content);
        if (viewPager == null) {
            viewPager = new PhotoViewPager(this);
            viewPager.setId(View.generateViewId());
            viewPager.setBackgroundColor(Color.TRANSPARENT);
            content.addView(viewPager, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The type and single-show extras are never read in this stub, so a number indicator
        // appears only when there are two or more items, whatever setType asked for; the library
        // can also draw dots.
        if (imgUrls.size() > 1) {
            indicator = new TextView(this);
            indicator.setTextColor(Color.WHITE);
            indicator.setTextSize(16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = (int) (48 * getResources().getDisplayMetrics().density);
            content.addView(indicator, params);
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return BasePhotoFragment.getInstance(pageClass, imgUrls.get(position),
                        position == startIndex, isSingleFling, isDrag);
            }

            @Override
            public int getCount() {
                return imgUrls.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        viewPager.setCurrentItem(startIndex, false);
        showIndicator(startIndex);
    }

    /** The layout of the preview, or 0 to build it in code. */
    public int setContentLayout() {
        return 0;
    }

    private void showIndicator(int position) {
        if (indicator != null) {
            indicator.setText((position + 1) + "/" + imgUrls.size());
        }
    }

    private static PhotoViewPager findPager(View view) {
        if (view instanceof PhotoViewPager) {
            return (PhotoViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PhotoViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shrinks the current page back into its thumbnail, then finishes. */
    public void transformOut() {
        BasePhotoFragment fragment = currentFragment();
        if (fragment == null || fragment.getView() == null) {
            finish();
            return;
        }
        fragment.transformOut(new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                finish();
            }
        });
    }

    private BasePhotoFragment currentFragment() {
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return null;
        }
        Object item = viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        viewPager.getAdapter().finishUpdate(viewPager);
        return item instanceof BasePhotoFragment ? (BasePhotoFragment) item : null;
    }

    @Override
    public void onBackPressed() {
        transformOut();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ZoomMediaLoader.getInstance().getLoader() != null) {
            ZoomMediaLoader.getInstance().getLoader().clearMemory(getApplicationContext());
        }
    }
}
