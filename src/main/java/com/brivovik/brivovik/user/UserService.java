/*
 * Writes User records to the default Realm and returns detached copies, stamping the creation time
 * on enrollment and the modification time on every save.
 */
package com.brivovik.brivovik.user;

import android.util.Log;

import com.brivovik.brivovik.domain.user.User;

import io.realm.Realm;

import java.util.Date;

public class UserService {
    private final String TAG = "UserService";

    public UserService() {
    }

    /**
     * ユーザーを登録して登録後ユーザーを返す。
     * 引数のuserには新規ユーザーを渡す。
     * @param user ユーザーインスタンス
     * @return 登録したユーザ
     */
    public User enrollUser(User user) {
        Realm realm = Realm.getDefaultInstance();
        Date date = new Date();
        user.setCreateAt(date);
        User savedUser = saveUser(user, realm);
        realm.close();
        return savedUser;
    }

    /**
     * ユーザーを更新して更新後ユーザーを返す。
     * @param user ユーザーインスタンス
     * @return 更新後ユーザー
     */
    public User updateUser(User user) {
        Realm realm = Realm.getDefaultInstance();
        User beforeUser = realm.where(User.class).equalTo("userId", user.getUserId()).findFirst();
        // Copies the stored creation time onto the incoming user so an update keeps the original
        // value.
        user.setCreateAt(beforeUser.getCreateAt());
        User savedUser = saveUser(user, realm);
        realm.close();
        return savedUser;
    }

    private User saveUser(User user, Realm realm) {
        realm.beginTransaction();
        Date date = new Date();
        user.setModifiedAt(date);

        // copyToRealmOrUpdate inserts or replaces by primary key within the open transaction.
        User saveResultUser =  realm.copyToRealmOrUpdate(user);
        Log.i(TAG, "execute: " + saveResultUser);

        realm.commitTransaction();
        // A detached copy is returned so the caller can still use it after the Realm is closed.
        user = realm.copyFromRealm(saveResultUser);
        return user;
    }

}
