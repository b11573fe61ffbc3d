// Stand-in for the preview library's builder: starts a GPreviewActivity (or subclass) on a list of items.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    static final String KEY_IMAGE_PATHS = "imagePaths";
    static final String KEY_POSITION = "position";
    static final String KEY_TYPE = "type";
    static final String KEY_SING_FLING = "isSingleFling";
    static final String KEY_DRAG = "isDrag";
    static final String KEY_SHOW = "isShow";
    static final String KEY_CLASSNAME = "className";

    /**
     * In this stub the indicator type has only Number; the library's enum also offers a dot
     * indicator.
     */
    public enum IndicatorType {
        Number
    }

    private final Activity activity;
    private final Intent intent = new Intent();
    private Class<?> className;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public static GPreviewBuilder from(Fragment fragment) {
        return new GPreviewBuilder(fragment.getActivity());
    }

    public GPreviewBuilder to(Class<?> className) {
        this.className = className;
        return this;
    }

    public GPreviewBuilder setData(List<? extends IThumbViewInfo> imgUrls) {
        intent.putParcelableArrayListExtra(KEY_IMAGE_PATHS, new ArrayList<IThumbViewInfo>(imgUrls));
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends BasePhotoFragment> fragmentClass) {
        intent.putExtra(KEY_CLASSNAME, fragmentClass);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        intent.putExtra(KEY_POSITION, currentIndex);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra(KEY_TYPE, type);
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean isSingleFling) {
        intent.putExtra(KEY_SING_FLING, isSingleFling);
        return this;
    }

    public GPreviewBuilder setDrag(boolean isDrag) {
        intent.putExtra(KEY_DRAG, isDrag);
        return this;
    }

    public GPreviewBuilder setSingleShowType(boolean isShow) {
        intent.putExtra(KEY_SHOW, isShow);
        return this;
    }

    public void start() {
        intent.setClass(activity, className == null ? GPreviewActivity.class : className);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
