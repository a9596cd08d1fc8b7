package com.brivovik.brivovik.infrastructure.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Base for ImageManager that turns camera or gallery results into bitmaps; activity and
 * imageListener must be set by the subclass before either conversion runs.
 */
public class ImageConvertor extends ImageOptimization {
    protected Activity activity;
    protected ImageDownloadAsync imageDownloadAsync;
    protected ImageManager.ImageListener imageListener;

    /**
     * The file at cameraFileUri is decoded first and then deleted, so it cannot be read again
     * after this returns.
     */
    protected Bitmap cameraToImage(Uri cameraFileUri) {
        String imagePath = cameraFileUri.getPath();
        Bitmap cameraBitmap = getOptimizedBitmap(imagePath);
        // 임시로 생성된 파일 삭제
        removeTempBitmap(imagePath);

        return cameraBitmap;
    }

    /**
     * Returns null when the image is remote; the bitmap then arrives later through imageListener
     * from ImageDownloadAsync.
     */
    protected Bitmap galleryToImage(Intent data) {
        Bitmap returnBitmap = null;
        String path = null;
        ImageProcessForGallery imgProcess = new ImageProcessForGallery(activity);
        try {
            path = imgProcess.processImage(data.getData().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed processImage leaves path null, so the content resolver lookup in initPath is
        // the fallback; when that finds no path either, there is no bitmap.
        if (path == null) {
            path = initPath(data);
            if (path != null)
                returnBitmap = getOptimizedBitmap(path);
        } else {
            // substring(0, 5) throws StringIndexOutOfBoundsException for a path shorter than five
            // characters.
            if (path.substring(0, 5).equals("https")) {
                imageDownloadAsync = new ImageDownloadAsync(activity, path, imageListener);
                imageDownloadAsync.execute();
            } else
                returnBitmap = getOptimizedBitmap(path);
        }

        return returnBitmap;
    }

    /**
     * Looks up the DATA column for the picked URI; returns null when the query gives no cursor or
     * the cursor has no rows.
     */
    private String initPath(Intent data) {
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
        int columnIndex = 0;
        if (cursor != null) {
            columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        } else {
            return null;
        }

        if (cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();

        return path;
    }

    private void removeTempBitmap(String imagePath) {
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
