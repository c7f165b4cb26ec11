package com.dalvolor.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a picture from the network into an ImageView (Picasso).
 */
public class ImageUtils {

    public static void loadImage(String url, ImageView imageView) {
        // Empty text becomes null, because Picasso rejects an empty path but loads nothing for
        // null.
        Picasso.with(imageView.getContext()).load(TextUtils.isEmpty(url) ? null : url).into(imageView);
    }

    public static void loadImage(String url, ImageView imageView, int placeholderRes) {
        Picasso.with(imageView.getContext()).load(TextUtils.isEmpty(url) ? null : url).placeholder(placeholderRes).into(imageView);
    }
}
