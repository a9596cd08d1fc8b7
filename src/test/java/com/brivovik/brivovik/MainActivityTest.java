/*
 * Robolectric tests of the launch screen. Each test builds MainActivity and lets the splash delay
 * pass on the main looper, then reads the intent that was started. The stored current user and the
 * Realm data file decide whether home or user setup opens.
 */
package com.brivovik.brivovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Idling the main looper for SPLASH_EXPOSE_MILLS runs whatever the activity posted for that
     * delay. Without it, no activity would have been started yet.
     */
    private Intent startAfterIntro() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_EXPOSE_MILLS));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Nothing is stored here, and setup is opened with a "userId" extra of 0 rather than the -1
     * default.
     */
    @Test
    public void freshInstallOpensUserSetupForUserZero() {
        Intent next = startAfterIntro();
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0L, next.getLongExtra("userId", -1));
    }

    @Test
    public void storedCurrentUserOpensHome() {
        Records.user(2, "Mina", "1234-SABC-12XY");
        Records.currentUser(2);
        assertEquals(HomeActivity.class.getName(), startAfterIntro().getComponent().getClassName());
    }

    /**
     * The current user is set to 3, but no user 3 was enrolled. Setup opens, and the stored
     * current user id is reset to -1.
     */
    @Test
    public void currentUserWhoseRecordIsGoneGoesBackToSetup() {
        Records.currentUser(3);
        Intent next = startAfterIntro();
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, new UserContext(RuntimeEnvironment.getApplication()).getUserId());
    }

    /**
     * Overwrites the app's Realm file with plain text bytes and runs the application's onCreate
     * again. The file is expected to be deleted, and the enrolled user with it, so setup opens
     * instead of home.
     */
    @Test
    public void brokenDataFileIsDeletedAtStartAndSetupOpens() throws IOException {
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.currentUser(1);
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), VitaNuovaApplication.REALM_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write("not a data file".getBytes());
        }

        ((VitaNuovaApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertFalse(data.exists());
        assertEquals(UserSettingActivity.class.getName(), startAfterIntro().getComponent().getClassName());
    }
}
