package com.brivovik.brivovik.domain.backup;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RealmDataBackup {

    private Context context;
    private static final String TAG = RealmDataBackup.class.getName();

    public RealmDataBackup(Context context) {
        this.context = context;
    }

    /**
     * Copies the default Realm into app-specific external storage under a timestamped name.
     */
    public void backup() {
        // 데이터베이스를 내보낼 위치와 파일 이름 지정

        File exportRealmPATH = context.getExternalFilesDir(null);

        // Second-level timestamp, so two backups in the same second share a name.
        String exportRealmFileName = "brivovik_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".data";

        // Realm 데이터베이스 파일 백업 위치 지정
        Realm r = Realm.getDefaultInstance();
        Log.d(TAG,"Realm DB Path = " + r.getPath());

        try {
            File exportFile = new File(exportRealmPATH, exportRealmFileName);

            // writeCopyTo fails if the target exists, so any same-named file is removed first.
            exportFile.delete();

            r.writeCopyTo(exportFile);
        } catch (io.realm.internal.IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            Toast.makeText(context, "Backup failed", Toast.LENGTH_LONG).show();
            return;
        } finally {
            // Closes the instance opened above, whatever the copy ends with.
            r.close();
        }

        Toast.makeText(context, "Backup success", Toast.LENGTH_LONG).show();
        Log.d(TAG, "File exported to Path: " + context.getExternalFilesDir(null));
    }

    /**
     * Overwrites the internal brivovik.data file with the named external file, then runs migration
     * on it. A file that cannot be copied is reported and not migrated; a missing one leaves the
     * data as it is.
     */
    public void restore(String restoreFileName) {
        // 복원할 파일의 위치와 이름 지정
        File restoreFilePath = context.getExternalFilesDir(null);
        File sourceFile = new File(restoreFilePath, restoreFileName);
        // Realm 데이터베이스 파일 위치 지정
        File realmSystemFilePath = context.getApplicationContext().getFilesDir();
        String realmSystemFileName = "brivovik.data";
        File realmDataFile = new File(realmSystemFilePath, realmSystemFileName);

        if (copyBundledRealmFile(sourceFile, realmDataFile) == null) {
            Toast.makeText(context, "Not Exists File", Toast.LENGTH_LONG).show();
            return;
        }

        migration();
    }

    /**
     * Schema version 0 with an empty migration; the name must match the file restore writes.
     */
    private void migration () {
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("brivovik.data")
                .schemaVersion(0) // 마지막 스키마 수정 버전
                .build();

        try {
            Realm.migrateRealm(config, new RealmMigration() {
                @Override
                public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                }
            });
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            Toast.makeText(context, "Not Exists File", Toast.LENGTH_LONG).show();
        } catch (RuntimeException re){
            re.printStackTrace();
            Toast.makeText(context, "Realm File Restore Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the output path, or null on any IO error; both streams are closed either way.
     */
    private String copyBundledRealmFile(File sourceFile, File outFile) {
        try (FileInputStream inputStream = new FileInputStream(sourceFile);
             FileOutputStream outputStream = new FileOutputStream(outFile)) {

            byte[] buf = new byte[512];
            int bytesRead;

            // read returns -1 at end of stream; a zero-length read also ends the loop.
            while ((bytesRead = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, bytesRead);
            }
            return outFile.getAbsolutePath();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
