/*
 * Tests UserSettingActivity for user id 0: dashes are inserted while a serial is typed, a valid
 * save stores the user, makes it current and opens HomeActivity, and invalid input stores nothing.
 * Profile pictures go through a camera capture followed by a crop, including when the activity is
 * recreated in between. A test content provider registered under the MediaStore authority takes
 * the media scanner's place during the camera flow.
 */
package com.brivovik.brivovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivovik.brivovik.HomeActivity;
import com.brivovik.brivovik.R;
import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.domain.user.UserSex;
import com.brivovik.brivovik.infrastructure.image.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private UserSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class).putExtra("userId", 0L);
        return Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
    }

    /**
     * Appends one character at a time so the field's text watcher runs on each keystroke, as it
     * would with typing. Setting the whole text at once would not exercise the dash insertion.
     */
    private static void type(EditText input, String text) {
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
        }
    }

    private static User stored(long userId) {
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).equalTo("userId", userId).findFirst();
        realm.close();
        return user;
    }

    private static void save(UserSettingActivity activity, String name, String serial) {
        ((EditText) activity.findViewById(R.id.nameInput)).setText(name);
        ((EditText) activity.findViewById(R.id.serialInput)).setText(serial);
        activity.findViewById(R.id.buttonSave).performClick();
    }

    @Test
    public void typedSerialGetsDashesAndSaveMakesTheUserCurrent() {
        UserSettingActivity activity = open();
        EditText serial = activity.findViewById(R.id.serialInput);
        type(serial, "1234SABC12XY");
        // Twelve typed characters "1234SABC12XY" come out as "1234-SABC-12XY", with a dash after
        // the fourth and the eighth character.
        assertEquals("1234-SABC-12XY", serial.getText().toString());

        ((EditText) activity.findViewById(R.id.nameInput)).setText("Mina");
        activity.findViewById(R.id.radioFemale).performClick();
        activity.findViewById(R.id.buttonSave).performClick();

        User user = stored(0);
        assertEquals("Mina", user.getName());
        assertEquals(UserSex.FEMALE, user.getSex());
        assertEquals("1234-SABC-12XY", user.getSerialNumber());
        assertEquals(0, new UserContext(activity).getUserId());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNameEmptySerialAndMalformedSerialStoreNothing() {
        UserSettingActivity activity = open();
        save(activity, "", "1234-SABC-12XY");
        assertEquals("이름을(를) 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        save(activity, "Mina", "");
        assertEquals("시리얼 번호을(를) 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        // Each malformed serial differs from the accepted one in one place: the letter after the
        // first dash, a letter in the last group, a letter in the first group, or a missing last
        // group. Each must give the same toast.
        for (String malformed : new String[] {"1234-TABC-12XY", "1234-SABC-1XYZ", "12A4-SABC-12XY", "1234-SABC"}) {
            save(activity, "Mina", malformed);
            assertEquals(malformed, "정확한 시리얼 번호가 아닙니다.", ShadowToast.getTextOfLatestToast());
        }
        assertNull(stored(0));
        // No current user was set, so the user context reports -1, and no screen was started.
        assertEquals(-1, new UserContext(activity).getUserId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changeUserOpensTheUserList() {
        UserSettingActivity activity = open();
        activity.findViewById(R.id.buttonChangeUser).performClick();
        assertEquals(UserListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The host's media scanner, which Android asks for a content address when a file address goes
     * to the camera app.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void playTheCameraHost() {
        // The camera permission is granted and the provider registered before the activity opens,
        // so the take-picture button proceeds to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaScanner.class).create(media);
    }

    /**
     * Writes a 40 by 40 red JPEG to the file path of the crop's output address, standing in for
     * the crop app's result.
     */
    private static void writePicture(Uri cropped) throws IOException {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void pictureFromCameraIsCroppedStoredWithTheUserAndShown() throws IOException {
        playTheCameraHost();
        UserSettingActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.takeProfilePictureBtn).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture result carries no data. The activity has to rely on the EXTRA_OUTPUT address
        // it chose itself before starting the crop.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent());

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePicture((Uri) crop.getParcelableExtra("output"));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue(((ImageView) activity.findViewById(R.id.profilePictureView)).getDrawable() instanceof RoundedBitmapDrawable);
        save(activity, "Mina", "1234-SABC-12XY");
        String path = stored(0).getProfilePicturePath();
        // The stored picture path is relative to the app's folder under external storage,
        // including the "Files" part as spelled here, and the file there must not be empty.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + activity.getPackageName() + "/Files/" + path);
        assertTrue(path, file.length() > 0);
    }

    @Test
    public void pictureSurvivesTheScreenBeingRecreatedWhileCameraAndCropAreOpen() throws IOException {
        playTheCameraHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class).putExtra("userId", 0L);
        ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class, intent).setup();
        controller.get().findViewById(R.id.takeProfilePictureBtn).performClick();

        // Recreating the activity while the camera is open means the capture address must survive
        // through saved state. The crop intent must still name it as its data.
        controller.recreate();
        // The result is delivered directly with ImageManager's request code, because the recreated
        // instance did not start the camera itself.
        controller.get().onActivityResult(ImageManager.REQUEST_TAKE_FROM_CAMERA, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertNotNull(crop.getData());

        writePicture((Uri) crop.getParcelableExtra("output"));
        // A second recreation while the crop is open checks that the crop output address is also
        // kept, so the written picture is still found and shown.
        controller.recreate();
        controller.get().onActivityResult(ImageManager.REQUEST_CROP_IMAGE, Activity.RESULT_OK, new Intent());
        assertTrue(((ImageView) controller.get().findViewById(R.id.profilePictureView)).getDrawable() instanceof RoundedBitmapDrawable);
    }
}
