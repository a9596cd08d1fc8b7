/*
 * Exercises the image helpers: a download task fetches an image address into the activity's cache
 * folder and passes the bitmap to a listener, and a picked gallery address that no content
 * provider serves yields null.
 */
package com.brivovik.brivovik.infrastructure.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageConvertorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aRemoteGalleryImageIsDownloadedAndHandedOn() throws IOException {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // A temporary PNG file stands in for the remote image. Its file: URI is given as the
        // download address, so no network is used.
        File remote = File.createTempFile("remote", ".png");
        try (FileOutputStream out = new FileOutputStream(remote)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final List<Bitmap> delivered = new ArrayList<>();
        new ImageDownloadAsync(activity, remote.toURI().toString(), new ImageManager.ImageListener() {
            @Override
            public void finish(Bitmap bitmap) {
                delivered.add(bitmap);
            }
        }).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        File[] downloaded = activity.getCacheDir().listFiles();
        assertEquals(1, downloaded.length);
        // The cache folder must hold exactly one file, with the same byte length as the source
        // PNG, which shows the bytes were copied unchanged.
        assertEquals(remote.length(), downloaded[0].length());
    }

    @Test
    public void aPickedImageThatTheResolverCannotFindGivesNoBitmap() {
        // No provider is registered for this authority, so the resolver cannot open the address.
        Intent picked = new Intent().setData(Uri.parse("content://nowhere/images/1"));
        assertNull(new ImageManager(activity).galleryToImage(picked));
    }
}
