// Stand-in for the preview library's load callback, handed to the app's image loader.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public abstract class MySimpleTarget {
    public abstract void onResourceReady();

    public abstract void onLoadFailed(Drawable errorDrawable);
}
