/*
 * Interface for loading a URL image into an ImageView; Serializable, so implementations can be
 * serialized.
 */
package cn.selvelio.education.ui.widget.ImagePicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable{
    void loadImage(ImageView imageView, String url);

    void loadPreImage(ImageView imageView, String url);

    void clearMemoryCache();
}
