/*
 * Checks that a backup of the Realm records can be restored, that a backup which cannot be written
 * reports failure, and that restoring an absent file leaves the data alone. Results are read from
 * the latest toast, the files under the app's external files folder, and the default Realm
 * instance.
 */
package com.brivovik.brivovik.domain.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivovik.brivovik.Records;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RealmDataBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void restoringABackupBringsTheStoredRecordsBack() {
        Records.user(1, "Mina", "1234-SABC-12XY");
        Records.moisture(1, FacialPart.FOREHEAD, 42, new Date());
        new RealmDataBackup(app).backup();
        assertEquals("Backup success", ShadowToast.getTextOfLatestToast());
        // The backup must be the only file in the external files folder, and its name must hold a
        // 14-digit timestamp between the prefix and the extension.
        File[] backups = app.getExternalFilesDir(null).listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().matches("brivovik_\\d{14}\\.data"));

        // Deletes every User and SkinMoisture row in one transaction, so the values checked after
        // the restore can only come from the backup file.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(User.class).findAll().deleteAllFromRealm();
        realm.where(SkinMoisture.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        assertEquals(0, Records.count(User.class, 1));

        // Only the bare file name is passed, so restore has to find the file in the same folder
        // that backup wrote to.
        new RealmDataBackup(app).restore(backups[0].getName());

        realm = Realm.getDefaultInstance();
        assertEquals("Mina", realm.where(User.class).equalTo("userId", 1L).findFirst().getName());
        assertEquals(42, realm.where(SkinMoisture.class).findFirst().getMoisturePoint().intValue());
        realm.close();
    }

    @Test
    public void aBackupThatCannotBeWrittenIsNotReportedAsDone() throws IOException {
        Records.user(1, "Mina", "1234-SABC-12XY");
        // The name format has seconds resolution, so blocking ten consecutive seconds from now
        // covers the name backup() will choose if it runs within about nine seconds. For example,
        // if now is 12:00:03.5, the folders cover 12:00:03 through 12:00:12.
        long now = System.currentTimeMillis();
        for (long second = 0; second < 10; second++) {
            // A folder with content under the backup's name keeps the copy from being written.
            String name = "brivovik_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now + second * 1000)) + ".data";
            File taken = new File(app.getExternalFilesDir(null), name);
            assertTrue(taken.mkdirs() && new File(taken, "inside").createNewFile());
        }
        new RealmDataBackup(app).backup();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringAMissingFileSaysSoAndKeepsTheData() {
        Records.user(1, "Mina", "1234-SABC-12XY");
        // A file with this timestamp is never created in the test, so the name cannot exist.
        new RealmDataBackup(app).restore("brivovik_20000101000000.data");
        assertEquals("Not Exists File", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Records.count(User.class, 1));
    }
}
