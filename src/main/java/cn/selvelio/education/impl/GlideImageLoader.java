/*
 * Loads images into a preview ImageView through Glide for the preview library. A prefix on the URL
 * chooses the path: "[.video]" loads the rest at a fixed 4:3 size with no caching, and other URLs,
 * with any "[.gif]" prefix removed, are loaded with the decoded result kept in the disk cache.
 * Each load reports to the library's MySimpleTarget first, then sets the drawable on the view. The
 * GIF variant also loops animations and enables zoom on a PhotoView. onStop and clearMemory pass
 * straight through to Glide.
 */
package cn.selvelio.education.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import uk.co.senab2.photoview2.PhotoView;

public class GlideImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(@NonNull Fragment context, @NonNull String url, @NonNull final ImageView imageView, @NonNull MySimpleTarget simpleTarget) {
        // "[.video]" is 8 characters long, so substring(8) strips exactly that prefix; for example
        // "[.video]a.mp4" becomes "a.mp4".
        if (url.startsWith("[.video]")) {
            String vr = url.substring(8);
            int width = S.getScreenWidth(context.requireActivity());
            // Integer division truncates: a width of 1080 gives 810, and 1081 gives 3243 / 4 = 810
            // as well.
            int height = width * 3 / 4;
            // Both the disk cache and the memory cache are bypassed, so every display loads again
            // from the source; override fixes the target size and centerCrop fills it without
            // distortion.
            Glide.with(context)
                    .load(vr)
                    .error(R.mipmap.ic_preview_error)
                    .placeholder(R.mipmap.ic_preview_error)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(width,height)
                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The library's callback runs before the drawable is set on the view,
                            // and this order is kept the same in every branch.
                            simpleTarget.onResourceReady();
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            simpleTarget.onLoadFailed(errorDrawable);
                        }

                        // Nothing happens when the request is cleared, so the view keeps whatever
                        // drawable it last received.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            String thumbnail = url;
            // "[.gif]" is 6 characters long, so "[.gif]a.gif" becomes "a.gif"; a URL without
            // either prefix is loaded unchanged.
            if (url.startsWith("[.gif]")) {
                thumbnail = url.substring(6);
            }

            Glide.with(context)
                    .load(thumbnail)
                    .error(R.mipmap.ic_preview_error)
                    .placeholder(R.mipmap.ic_preview_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            simpleTarget.onResourceReady();
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            simpleTarget.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * The video branch matches displayImage exactly; the other branch differs in three ways: it
     * reassigns the url parameter itself, it starts GIF animation, and it turns on zoom.
     */
    @Override
    public void displayGifImage(@NonNull Fragment context, @NonNull String url, @NonNull final ImageView imageView, @NonNull MySimpleTarget simpleTarget) {

        if (url.startsWith("[.video]")) {
            String vr = url.substring(8);
            int width = S.getScreenWidth(context.requireActivity());
            int height = width * 3 / 4;
            Glide.with(context)
                    .load(vr)
                    .error(R.mipmap.ic_preview_error)
                    .placeholder(R.mipmap.ic_preview_error)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(width,height)
                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            simpleTarget.onResourceReady();
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            simpleTarget.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            if (url.startsWith("[.gif]")) {
                // The parameter is overwritten here, so everything after this point, including the
                // logging call, sees the URL without its prefix.
                url = url.substring(6);
            }

                L.w(url);
                Glide.with(context)
                        .load(url)
                        .error(R.mipmap.ic_preview_error)
                        .placeholder(R.mipmap.ic_preview_error)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                simpleTarget.onResourceReady();
                                imageView.setImageDrawable(resource);

                                // A GifDrawable does not play until start is called, and
                                // LOOP_FOREVER keeps it repeating; a still image fails the
                                // instanceof check and skips this step.
                                if (resource instanceof GifDrawable) {
                                    GifDrawable drawable = (GifDrawable) resource;
                                    drawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                                    drawable.start();
                                }

                                // Zoom is turned on only after a successful load, and only when
                                // the view is a PhotoView; on failure the zoom setting is left as
                                // it was.
                                if (imageView instanceof PhotoView) {
                                    PhotoView photoView = (PhotoView) imageView;
                                    photoView.setZoomable(true);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                simpleTarget.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
        }
    }

    /**
     * Pauses Glide's requests tied to this fragment's lifecycle, so loads that are still running
     * stop when the preview is stopped.
     */
    @Override
    public void onStop(Fragment fragment) {
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        // Empties Glide's in-memory cache; Glide requires this call to run on the main thread.
        Glide.get(c).clearMemory();
    }


}
