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

/**
 * Downloads imageUrl to a local file, then decodes it scaled down; the listener fires on the main
 * thread only when decoding succeeds.
 */
public class ImageDownloadAsync extends AsyncTask<Void, Void, Bitmap> {
    private ImageManager.ImageListener imageListener;
    private String imageUrl;

    public ImageDownloadAsync(Activity activity, String url, ImageManager.ImageListener imageListener) {
        this.imageListener = imageListener;
        this.imageUrl = url;
    }

    @Override
    protected Bitmap doInBackground(Void... register) {
        String FilePath = null;
        try {
            // The millisecond timestamp keeps successive downloads from overwriting each other's
            // file.
            FilePath = "/exit_softory/" + System.currentTimeMillis() + ".jpg";
            InputStream is = new URL(imageUrl).openStream();
            OutputStream os = new FileOutputStream(new File(FilePath));

            saveRemoteFile(is, os);

            // The input stream is never closed, and the output is closed only when no exception
            // occurs.
            os.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even after a failed download; decoding a missing or partial file yields null, so
        // the listener is not called.
        ImageOptimization imageOptimization = new ImageOptimization();
        return imageOptimization.getSizeOptimizedBitmap(FilePath);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            imageListener.finish(result);
        }
    }

    /**
     * Copies one byte per read call until end of stream, then flushes; neither stream is closed
     * here.
     */
    public void saveRemoteFile(InputStream is, OutputStream os) throws IOException {

        while (true) {
            int c = is.read();
            if (c == -1) break;
            os.write(c);
        }
        os.flush();
    }
}
