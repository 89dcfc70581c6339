/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * Shows images in ImageViews by handing each one on to Picasso, with the caching the caller set.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class BitmapUtils {

    private final Context context;
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Whether downloaded images are read from and kept in the disk (HTTP) cache. */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    /** Whether decoded bitmaps are read from and kept in the memory cache. */
    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    /** Loads uri (http(s) URL, file path or file:/content: uri) into imageView. */
    public void display(ImageView imageView, String uri) {
        Picasso picasso = Picasso.with(context);
        RequestCreator request;
        if (TextUtils.isEmpty(uri)) {
            // Nothing to show: any earlier request on this view is dropped and the view is cleared.
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        if (uri.startsWith("/")) {
            request = picasso.load(new File(uri));
        } else {
            request = picasso.load(uri);
        }
        if (!memoryCacheEnabled) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        if (!diskCacheEnabled) {
            request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }
        request.into(imageView);
    }
}
