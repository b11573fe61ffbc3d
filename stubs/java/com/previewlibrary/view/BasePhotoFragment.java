// Stand-in for the preview library's photo page: one picture loaded through ZoomMediaLoader.
package com.previewlibrary.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;
import com.previewlibrary.wight.SmoothImageView;

public class BasePhotoFragment extends Fragment {
    private static final String KEY_ITEM = "key_item";
    private static final String KEY_TRANS_PHOTO = "is_trans_photo";
    private static final String KEY_SING_FILING = "isSingleFling";
    private static final String KEY_DRAG = "isDrag";

    protected SmoothImageView imageView;
    protected View rootView;
    protected MySimpleTarget mySimpleTarget;
    private ProgressBar loading;

    public static BasePhotoFragment getInstance(Class<? extends BasePhotoFragment> fragmentClass, IThumbViewInfo item,
                                                boolean currentIndex, boolean isSingleFling, boolean isDrag) {
        BasePhotoFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            fragment = new BasePhotoFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ITEM, item);
        bundle.putBoolean(KEY_TRANS_PHOTO, currentIndex);
        bundle.putBoolean(KEY_SING_FILING, isSingleFling);
        bundle.putBoolean(KEY_DRAG, isDrag);
        fragment.setArguments(bundle);
        return fragment;
    }

    public IThumbViewInfo getBeanViewInfo() {
        return getArguments() == null ? null : (IThumbViewInfo) getArguments().getParcelable(KEY_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(new SmoothImageView(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(inflater.getContext());
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        imageView = findImageView(view);
        if (imageView == null) {
            imageView = new SmoothImageView(view.getContext());
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        IThumbViewInfo info = getBeanViewInfo();
        if (info == null) {
            return;
        }
        imageView.setThumbRect(info.getBounds());
        mySimpleTarget = new MySimpleTarget() {
            @Override
            public void onResourceReady() {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (errorDrawable != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
            }
        };
        // The app marks GIF items with a ".gif" marker in the URL.
        String url = info.getUrl();
        if (url != null && url.toLowerCase().contains(".gif")) {
            ZoomMediaLoader.getInstance().getLoader().displayGifImage(this, url, imageView, mySimpleTarget);
        } else {
            ZoomMediaLoader.getInstance().getLoader().displayImage(this, url, imageView, mySimpleTarget);
        }
        // The isDrag argument is stored but never read in this stub, so there is no
        // drag-down-to-close, which the library's fragment turns on from that flag. getVideoUrl is
        // never called either, so video items show no play button as they do in the library.
        if (getArguments().getBoolean(KEY_SING_FILING)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof GPreviewActivity) {
                        ((GPreviewActivity) getActivity()).transformOut();
                    }
                }
            });
        }
        if (getArguments().getBoolean(KEY_TRANS_PHOTO) && savedInstanceState == null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    transformIn();
                }
            });
        } else {
            rootView.setBackgroundColor(Color.BLACK);
        }
    }

    private static SmoothImageView findImageView(View view) {
        if (view instanceof SmoothImageView) {
            return (SmoothImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SmoothImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void transformIn() {
        imageView.transformIn(new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                rootView.setBackgroundColor(Color.BLACK);
            }
        });
    }

    public void transformOut(SmoothImageView.onTransformListener listener) {
        changeBg(Color.TRANSPARENT);
        imageView.transformOut(listener);
    }

    public void changeBg(int color) {
        rootView.setBackgroundColor(color);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ZoomMediaLoader.getInstance().getLoader() != null) {
            ZoomMediaLoader.getInstance().getLoader().onStop(this);
        }
    }
}
