/*
 * Shows a splash image chosen by the hour of the day, then, after SPLASH_EXPOSE_MILLS, opens
 * either user setup or the home screen. A stored id of -1 means no user has been set up, and it
 * leads straight to setup. With any other id, Realm is checked for at least one User. An empty
 * database resets the id to -1 and goes to setup; otherwise home is opened.
 */
package com.brivovik.brivovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.user.UserSettingActivity;

import io.realm.Realm;

import java.util.Calendar;

/**
 * 8時から17時台は昼のイントロ、それ以外の時間は夜のイントロを表示する.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before each of the three navigation paths below runs.
     */
    public static final long SPLASH_EXPOSE_MILLS = 1500;
    UserContext userContext;
    private ImageView imageViewIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imageViewIntro = (ImageView) findViewById(R.id.imageViewIntro);
        int currentHourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Hours 8 to 17 get the day image. For example, 7:59 is hour 7 and gets night, 17:59 gets
        // day, and 18:00 gets night.
        if (currentHourOfDay > 7 && currentHourOfDay < 18) {
            imageViewIntro.setBackgroundResource(R.drawable.intro_day);
        } else {
            imageViewIntro.setBackgroundResource(R.drawable.intro_night);
        }

        // 初回起動判定
        userContext = new UserContext(this);

        // タイマー発動
        Handler handler = new Handler();
        // IDが取得できない
        if (userContext.getUserId() == -1) {
            // Navigation is posted on the main thread's handler, so the intro stays visible for
            // the full delay before the activity finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ユーザー設定画面に遷移
                    Intent intent = new Intent(MainActivity.this, UserSettingActivity.class);
                    intent.putExtra("userId", 0L);
                    startActivity(intent);
                    finish();
                }
            }, SPLASH_EXPOSE_MILLS);
        } else {
            // ユーザー情報読み込み
            Realm realm = Realm.getDefaultInstance();
            // Takes any stored User, without filtering by the stored id, so one leftover record is
            // enough to go on to home.
            final User currentUser = realm.where(User.class).findFirst();

            Log.i("TAG", "onCreate: " + currentUser);
            if (currentUser == null) {
                realm.close();
                // 初期化状態に戻す
                userContext.setUserId(-1);
                // ユーザー設定画面に画面遷移
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ユーザー設定画面に遷移
                        Intent intent = new Intent(MainActivity.this, UserSettingActivity.class);
                        intent.putExtra("userId", 0L);
                        startActivity(intent);
                        finish();
                    }
                }, SPLASH_EXPOSE_MILLS);
                userContext.setUserId(-1);
            } else {
                // 一定時間後にホーム画面に入る
                realm.close();
                // The realm is closed before posting, because the delayed task needs no database
                // access.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ホーム画面に画面遷移
                        startActivity(new Intent(MainActivity.this, HomeActivity.class));
                        finish();
                    }
                }, SPLASH_EXPOSE_MILLS);
            }
        }
    }
}
