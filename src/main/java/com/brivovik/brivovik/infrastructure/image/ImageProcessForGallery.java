package com.brivovik.brivovik.infrastructure.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

/**
 * Tells where a picked gallery image is: a local file path, an https address for a remote image,
 * or null when the content resolver has to be asked.
 */
public class ImageProcessForGallery {
    private Activity activity;

    public ImageProcessForGallery(Activity activity) {
        this.activity = activity;
    }

    public String processImage(String uri) {
        Uri imageUri = Uri.parse(uri);
        String scheme = imageUri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return imageUri.getPath();
        }
        if ("https".equals(scheme)) {
            return uri;
        }
        // Every other scheme, content and http included, gives null, as does a string with no
        // scheme.
        return null;
    }
}
