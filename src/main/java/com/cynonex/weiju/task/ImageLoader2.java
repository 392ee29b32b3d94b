package com.cynonex.weiju.task;

import android.content.Context;
import android.widget.ImageView;

import com.cynonex.weiju.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads pictures into image views through Universal Image Loader. The kind of picture decides the
 * caching: snapshots of door stations change with every call and are never cached, all other
 * pictures are cached in memory and on disk. A missing or unloadable picture shows a grey
 * placeholder.
 */
public class ImageLoader2 {

    /** What a picture shows; also handed to the image viewer in an Intent extra. */
    public enum ImageType {
        DEFAULT, USER, IMAGE, ALBUM, MONITOR_SANP, CALL_SANP, ARRIVED
    }

    public static void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options(ImageType.DEFAULT, false))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void release() {
        ImageLoader.getInstance().destroy();
    }

    public static void display(String url, ImageView view, ImageType type) {
        display(url, view, type, null, false);
    }

    /** fadeIn: the picture fades in when it arrives. */
    public static void display(String url, ImageView view, ImageType type, boolean fadeIn) {
        display(url, view, type, null, fadeIn);
    }

    public static void display(String url, ImageView view, ImageType type, ImageLoadingListener listener,
            boolean fadeIn) {
        ImageLoader.getInstance().displayImage(url, view, options(type, fadeIn), listener);
    }

    private static DisplayImageOptions options(ImageType type, boolean fadeIn) {
        boolean snapshot = type == ImageType.MONITOR_SANP || type == ImageType.CALL_SANP;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.image_placeholder)
                .showImageOnFail(R.color.image_placeholder)
                .cacheInMemory(!snapshot)
                .cacheOnDisk(!snapshot);
        if (fadeIn) {
            builder.displayer(new FadeInBitmapDisplayer(300));
        }
        return builder.build();
    }
}
