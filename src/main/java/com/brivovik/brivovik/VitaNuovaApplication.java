/*
 * Sets up the app process. It enables Stetho browser inspection of Realm files whose names end in
 * "data", which matches REALM_FILE_NAME. Then it installs the default Realm configuration. A test
 * open at startup deletes the database file if it cannot be opened, so later calls to
 * Realm.getDefaultInstance start with an empty store.
 */
package com.brivovik.brivovik;

import android.app.Application;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmFileException;

import java.util.regex.Pattern;

/**
 * VitaNuovaアプリのApplicationクラス.
 */
public class VitaNuovaApplication extends Application {

    // Realmのスキーマバージョン.
    public static final int REALM_SCHEME_VERSION = 0;
    // DBファイルの名前.
    public static final String REALM_FILE_NAME = "brivovik.data";

    @Override
    public void onCreate() {
        super.onCreate();

        // DB Stethoの設定.
        RealmInspectorModulesProvider modulesProvider = RealmInspectorModulesProvider.builder(this)
                .databaseNamePattern(Pattern.compile(".*data"))
                .withMetaTables()
                .withLimit(1000)
                .build();

        // Stetho初期化.
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableWebKitInspector(modulesProvider)
                        .build());

        // Realm.init must run before any configuration is built or any instance is opened.
        Realm.init(this);
        RealmConfiguration config = getBrivovikRealmConfig();
        Realm.setDefaultConfiguration(config);
        // DBファイルが開けない場合はDBを破棄する
        try {
            // Opens and closes one instance only to check that the file is readable.
            Realm realm = Realm.getDefaultInstance();
            realm.close();
        } catch (RealmFileException e) {
            Log.e(VitaNuovaApplication.class.getName(), "wrong realm files will be deleted!", e);
            // Deletes the whole database file, so every stored user and measurement is lost; the
            // next open creates a new, empty file.
            Realm.deleteRealm(config);
        }

    }

    /**
     * Realmの設定を返す.
     *
     * @return 設定.
     */
    public static RealmConfiguration getBrivovikRealmConfig() {
        // Every default instance uses this file name and schema version.
        return new RealmConfiguration.Builder()
                .name(REALM_FILE_NAME)
                .schemaVersion(REALM_SCHEME_VERSION)
                .build();
    }
}
