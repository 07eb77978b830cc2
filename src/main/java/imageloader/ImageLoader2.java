/*
 * Wraps a Glide RequestManager in a fluent builder. with picks the manager for a context, load
 * stores the URL and starts a drawable request, each option method replaces that request with a
 * refined one, and into starts it. load must come before any option method or into, since they
 * build on the request it sets.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.wellera.R;

/**
 * Image loading over Glide: with(context).load(url)[.options].into(imageView).
 */
public class ImageLoader2 {

    private final RequestManager manager;
    private String url;
    private RequestBuilder<Drawable> request;

    private ImageLoader2(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader2 with(Context context) {
        return new ImageLoader2(Glide.with(context));
    }

    public ImageLoader2 load(String url) {
        this.url = url;
        // Each option method stores back the builder its Glide call returns, so options accumulate
        // on request.
        request = manager.load(url);
        return this;
    }

    /**
     * Loads the image as a Bitmap, for a Glide target of the caller's.
     */
    public RequestBuilder<Bitmap> asBitmap() {
        // Starts a separate Bitmap request from the stored URL, so options set on the drawable
        // request do not carry over.
        return manager.asBitmap().load(url);
    }

    public ImageLoader2 placeholder(int resId) {
        request = request.placeholder(resId);
        return this;
    }

    public ImageLoader2 error(int resId) {
        request = request.error(resId);
        return this;
    }

    public ImageLoader2 setCenterCrop(boolean centerCrop) {
        // false leaves the request unchanged rather than undoing an earlier centerCrop.
        if (centerCrop) {
            request = request.centerCrop();
        }
        return this;
    }

    public ImageLoader2 skipMemoryCache(boolean skip) {
        request = request.skipMemoryCache(skip);
        return this;
    }

    /**
     * The app's default cover shown while loading and when the image fails.
     */
    public ImageLoader2 defaultOptions() {
        request = request.placeholder(R.mipmap.defualt_video_cover_image).error(R.mipmap.defualt_video_cover_image);
        return this;
    }

    public void into(ImageView imageView) {
        request.into(imageView);
    }
}
