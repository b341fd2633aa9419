// Stand-in for the maker's base library (not served): shows an image resource (the loading GIF) in an ImageView.
package com.jalnorio.webkit.baselib.utils;

import android.widget.ImageView;

public class ImageLoaderUtil {

    public static void shwGifImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }
}
