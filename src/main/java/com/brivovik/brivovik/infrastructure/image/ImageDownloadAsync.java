/*
 * Downloads an image from a URL on a background thread into a new file in the activity's cache
 * directory, then decodes that file at reduced size through ImageOptimization. The decoded bitmap
 * goes to the ImageListener in onPostExecute, which runs on the main thread. The constructor
 * captures the listener, the URL and the cache directory. ImageConvertor starts this task when a
 * gallery path begins with "https".
 */
package com.brivovik.brivovik.infrastructure.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadAsync extends AsyncTask<Void, Void, Bitmap> {
    private ImageManager.ImageListener imageListener;
    private String imageUrl;
    private File downloadDir;

    public ImageDownloadAsync(Activity activity, String url, ImageManager.ImageListener imageListener) {
        this.imageListener = imageListener;
        this.imageUrl = url;
        this.downloadDir = activity.getCacheDir();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The millisecond timestamp keeps successive downloads from overwriting each other's file
        // in the app's own cache folder.
        String filePath = new File(downloadDir, System.currentTimeMillis() + ".jpg").getPath();
        // Both streams are closed, also when the copy throws.
        try (InputStream is = new URL(imageUrl).openStream();
             OutputStream os = new FileOutputStream(new File(filePath))) {
            // Copies one byte per read() call until the stream signals end with -1, then flushes.
            saveRemoteFile(is, os);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the download failed, the file is missing or partial, and decodeFile returns null for
        // it.
        ImageOptimization imageOptimization = new ImageOptimization();
        return imageOptimization.getSizeOptimizedBitmap(filePath);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap means the download or decode failed; the listener then gets no call at
        // all.
        if (result != null) {
            imageListener.finish(result);
        }
    }

    public void saveRemoteFile(InputStream is, OutputStream os) throws IOException {

        while (true) {
            int c = is.read();
            if (c == -1) break;
            os.write(c);
        }
        os.flush();
    }
}
