package com.brivovik.brivovik.domain.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current user, kept in SharedPreferences so that it survives a restart; -1 means no user.
 */
public class UserContext {
    private SharedPreferences pref;

    public UserContext(Context context) {
        pref = context.getSharedPreferences("com.brivovik.user", Context.MODE_PRIVATE);
    }

    public long getUserId() {
        return pref.getLong("userId", -1);
    }

    public void setUserId(long userId) {
        // commit writes synchronously before returning, so a getUserId right after, even from a
        // new UserContext, sees the stored value.
        pref.edit().putLong("userId", userId).commit();
    }

    public void setUserName(String userName) {
        pref.edit().putString("userName", userName).commit();
    }
}
