/*
 * Decodes image files at reduced resolution and can rotate the result upright from the file's EXIF
 * orientation. getOptimizedBitmap decodes with sizeOptimization, then passes the bitmap and the
 * same path to adjustDirection. getSizeOptimizedBitmap decodes only. The standard width and height
 * are passed into sizeOptimization on each call, and setStandardSize can change them first.
 */
package com.brivovik.brivovik.infrastructure.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageOptimization {
    /**
     * Default 400 by 400. Callers that need another size call setStandardSize before decoding.
     */
    private int standardWidth = 400;
    private int standardHeight = 400;

    public void setStandardSize(int width, int height){
        this.standardWidth = width;
        this.standardHeight = height;
    }

    public Bitmap getOptimizedBitmap(String path) {
        return adjustDirection(sizeOptimization(path, standardWidth, standardHeight), path);
    }

    public Bitmap getSizeOptimizedBitmap(String path) {
        return sizeOptimization(path, standardWidth, standardHeight);
    }

    /* 회전 각도 구하기 */
    private int getDegrees(String path) {
        ExifInterface exInterface = null;

        try {
            exInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exInterface == null)
            return 0;

        int orientation = exInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int degrees = exifOrientationToDegrees(orientation);

        return degrees;
    }

    /* 미리 지정한 각도 천환 */
    private int exifOrientationToDegrees(int orientation) {
        int degree = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        return degree;
    }

    /* reSized 사이즈 얻기 */
    protected Bitmap sizeOptimization(String imagePath, int width, int height) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmOptions.inJustDecodeBounds = false;
        // Each side is divided by 8, so a 4000x3000 photo decodes as 500x375, one sixty-fourth of
        // the pixels.
        bmOptions.inSampleSize = 8;
        bmOptions.inPurgeable = true; // for GC

        // Returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(imagePath, bmOptions);
    }

    /* 이미지 회전 값 적용 */
    protected Bitmap adjustDirection(Bitmap src, String path) {
        int degree = getDegrees(path);
        Bitmap dst = null;

        // A null bitmap or an angle of 0 passes through unchanged.
        if (degree != 0 && src != null) {
            Matrix matrix = new Matrix();
            int dx = src.getWidth();
            int dy = src.getHeight();

            // Rotates about the centre. createBitmap fits the output to the rotated bounds, so a
            // 500x375 source turned 90 degrees becomes 375x500.
            matrix.setRotate(degree, (float) dx / 2, (float) dy / 2);

            try {
                dst = Bitmap.createBitmap(src, 0, 0, dx, dy, matrix, true);

                // createBitmap may return the source itself, so the source is recycled only when a
                // new bitmap was made; recycling the returned bitmap would leave it unusable.
                if (src != dst) {
                    src.recycle();
                    src = null;
                }
            } catch (OutOfMemoryError e) {
                // When memory runs out, the unrotated source is returned instead of failing.
                dst = src;
            }
        } else dst = src;

        return dst;
    }
}
