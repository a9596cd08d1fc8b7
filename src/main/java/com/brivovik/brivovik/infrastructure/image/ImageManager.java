/*
 * Picks an image from the gallery or the camera, sends it through the system crop activity as a
 * 1:1 JPEG, and hands the cropped bitmap to ImageListener. The host activity calls doGallery or
 * doCamera, then forwards its results to delegateResult. delegateResult starts the crop and, when
 * the crop result arrives, loads the output file. cameraFileUri and cropFileUri carry state
 * between these calls, so the host must also call saveState and restoreState. Static helpers
 * compress bitmaps to a byte limit and save or remove JPEGs in a folder on external storage.
 */
package com.brivovik.brivovik.infrastructure.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageManager extends ImageConvertor {
    private static final String TAG = ImageManager.class.getName();
    private Uri cameraFileUri;
    private Uri cropFileUri;

    /**
     * Request codes passed to startActivityForResult; delegateResult switches on them to decide
     * the next step.
     */
    public static final int REQUEST_PICK_FROM_GALLERY = 0;
    public static final int REQUEST_TAKE_FROM_CAMERA = 1;
    public static final int REQUEST_CROP_IMAGE = 2;

    /**
     * Receives the final bitmap; every call site here passes a non-null bitmap.
     */
    public interface ImageListener {
        void finish(Bitmap bitmap);
    }

    /**
     * The activity launches every intent and supplies the content resolver. setImageListener must
     * be called before a crop result arrives, because delegateResult calls the listener directly.
     */
    public ImageManager(Activity activity){
        this.activity = activity;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Keeps the camera and crop files across a recreation of the host activity, which hands its
     * saved state to restoreState.
     */
    public void saveState(Bundle outState) {
        outState.putParcelable("cameraFileUri", cameraFileUri);
        outState.putParcelable("cropFileUri", cropFileUri);
    }

    public void restoreState(Bundle savedInstanceState) {
        // On a first creation the bundle is null, and the current URIs are kept.
        if (savedInstanceState != null) {
            cameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
            cropFileUri = savedInstanceState.getParcelable("cropFileUri");
        }
    }

    /**
     * Arguments are in the order (resultCode, requestCode), the reverse of onActivityResult. Any
     * result other than RESULT_OK, such as a cancel, does nothing and leaves both URIs unchanged.
     */
    public void delegateResult(int resultCode, int requestCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            Intent cropIntent = null;
            switch (requestCode) {
                case REQUEST_PICK_FROM_GALLERY:
                    // Every crop gets a new, empty target file, and the crop activity writes its
                    // output there.
                    cropFileUri = Uri.fromFile(makeImageFile());
                    cropIntent = makeCropIntent(data.getData(), cropFileUri);
                    activity.startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
                    break;
                case REQUEST_TAKE_FROM_CAMERA:
                    cropFileUri = Uri.fromFile(makeImageFile());
                    // cameraFileUri is set by doCamera, or by restoreState after the activity was
                    // recreated.
                    cropIntent = makeCropIntent(cameraFileUri, cropFileUri);
                    activity.startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
                    break;
                case REQUEST_CROP_IMAGE:
                    try {
                        // cropFileUri holds the value set when the crop was started, kept across a
                        // recreation by saveState and restoreState.
                        bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), cropFileUri);
                    } catch (IOException e) {
                        Log.e(TAG, "delegateResult: ", e);
                        Toast.makeText(activity, "Fail to create profile image", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            // Only the crop branch produces a bitmap; the gallery and camera branches just chain
            // into the crop request.
            if (bitmap != null)
                imageListener.finish(bitmap);
        }
    }

    /**
     * With "return-data" false, the crop activity writes to the "output" URI instead of returning
     * the image in the intent. This is why REQUEST_CROP_IMAGE reads from cropFileUri.
     */
    private Intent makeCropIntent(Uri sourceFileUri, Uri cropResultFileUri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceFileUri, "image/*");
        intent.putExtra("output", cropResultFileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("crop", true);
        intent.putExtra("return-data", false);

        return intent;
    }

    /**
     * Opens the picker on external images. The chosen content URI comes back in data.getData().
     */
    public void doGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_FROM_GALLERY);
    }

    public void doCamera() {
        File profileImageFile = makeImageFile();
        // This field is assigned before the camera starts because REQUEST_TAKE_FROM_CAMERA reads
        // it as the crop source.
        cameraFileUri = Uri.fromFile(profileImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        activity.startActivityForResult(intent, REQUEST_TAKE_FROM_CAMERA);
    }

    public static Bitmap getImageFromPath(String path){
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Asks the decoder to keep about one pixel in ten per side, which greatly cuts memory use.
        option.inSampleSize = 10;

        return BitmapFactory.decodeFile(path, option);
    }

    /**
     * Lowers JPEG quality in steps of 5 until the encoded size falls below maxByte, re-encoding
     * the whole bitmap each time. Example: with quality 90 and maxByte 200000, if 90 gives 300000
     * bytes and 85 gives 190000, it returns 85. The bitmap itself is not changed; only the chosen
     * quality is returned.
     */
    public static int compress(Bitmap bitmap, int maxByte, int quality){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bImage = baos.toByteArray();

        // The test uses >=, so a size exactly equal to maxByte still triggers another step.
        if(bImage.length >= maxByte)
            return compress(bitmap, maxByte, quality - 5);
        else
            return quality;
    }

    public static String getLocalDirPath(){
        return Environment.getExternalStorageDirectory() + "/campusstore/";
    }

    public static void saveImageToLocal(String filename, Bitmap bitmap, int quality){
        // A null bitmap writes nothing. Failures are only printed, and the stream is closed in
        // finally.
        if(bitmap != null) {
            String dirPath = getLocalDirPath();
            File file = new File(dirPath);

            if (!file.exists())
                file.mkdirs();

            File fileCacheItem = new File(dirPath + filename);
            OutputStream out = null;

            try {
                // If the file already exists, the FileOutputStream truncates it, so saving under
                // the same name replaces the old image.
                fileCacheItem.createNewFile();
                out = new FileOutputStream(fileCacheItem);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void removeImageInLocal(String filename){
        File fileCacheItem = new File(getLocalDirPath() + filename);
        // The result of delete is ignored, so removing a missing file has no effect.
        fileCacheItem.delete();
    }

    /**
     * The name has millisecond resolution, so the camera file and the crop made from it differ.
     */
    private File makeImageFile() {
        String dirPath = Environment.getExternalStorageDirectory() + "/brivovik/";
        String fileName = getNowTime() + ".jpg";

        File file = new File(dirPath);

        if (!file.exists()) {
            file.mkdirs();
        }

        return new File(file, fileName);
    }

    private String getNowTime() {
        // Gives 17 digits, from the year down to the millisecond, so the names sort in time order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);

        return formatter.format(new Date());
    }
}
