/*
 * Shows up to six stored user profiles in fixed rows, each with a picture, a name, a select button
 * and a delete button, and lets the user open a slot in the settings screen or delete its user.
 * onCreate binds the views, attaches shared click listeners, then displayUserList loads every User
 * record from Realm into userList, indexed by user id, and fills each occupied row. Selecting a
 * row opens UserSettingActivity with that slot index, whether the slot is empty, and a device
 * serial taken from the stored users. Deleting asks for confirmation, refuses the current user,
 * and removes that user with its drink, skin moisture and makeup records in one transaction. Every
 * navigation out of this screen finishes this activity.
 */
package com.brivovik.brivovik.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovik.brivovik.HomeActivity;
import com.brivovik.brivovik.R;
import com.brivovik.brivovik.domain.drink.Drink;
import com.brivovik.brivovik.domain.makeup.Makeup;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.domain.user.UserContext;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends AppCompatActivity {

    private ImageButton userListBackButton;
    private ImageButton userListHomeButton;

    private ImageView profilePictureButton01;
    private ImageView profilePictureButton02;
    private ImageView profilePictureButton03;
    private ImageView profilePictureButton04;
    private ImageView profilePictureButton05;
    private ImageView profilePictureButton06;

    private TextView UsernameTextView01;
    private TextView UsernameTextView02;
    private TextView UsernameTextView03;
    private TextView UsernameTextView04;
    private TextView UsernameTextView05;
    private TextView UsernameTextView06;

    private ImageButton profileSelectButton01;
    private ImageButton profileSelectButton02;
    private ImageButton profileSelectButton03;
    private ImageButton profileSelectButton04;
    private ImageButton profileSelectButton05;
    private ImageButton profileSelectButton06;

    private ImageButton profileDeleteButton01;
    private ImageButton profileDeleteButton02;
    private ImageButton profileDeleteButton03;
    private ImageButton profileDeleteButton04;
    private ImageButton profileDeleteButton05;
    private ImageButton profileDeleteButton06;

    /**
     * [ユーザーID, User]
     */
    private User userList[] = new User[6];

    /**
     * Supplies the id of the current user; -1 is treated as no current user by the header, the row
     * marking and goUserSettingActivity, and deletion compares slot ids against it.
     */
    private UserContext userContext;

    /**
     * ヘッダリスナー
     */
    private View.OnClickListener headerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.userListBackButton:
                    goUserSettingActivity();
                    break;

                case R.id.userListHomeButton:
                    // With no current user (id -1) the home button leads to the settings screen
                    // instead of the home screen.
                    if(userContext.getUserId() == -1) {
                        goUserSettingActivity();
                    } else {
                        goHomeActivity();
                    }
                    break;
            }
        }
    };

    /**
     * 選択リスナー
     */
    View.OnClickListener profileSelectButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The serial passed on is the last non-empty serial found while scanning slots 0 to 5
            // in order, or null when no loaded user has one; for example, if slots 1 and 4 both
            // have serials, slot 4's serial is used.
            String deviceSerial = null;
            for(User user: userList){
                if(user != null && !TextUtils.isEmpty(user.getSerialNumber())){
                    deviceSerial = user.getSerialNumber();
                }
            }

            // Each select button passes its slot index as the user id, and isNew is true when that
            // slot holds no user, so tapping an empty row opens settings to create a new profile
            // in that slot.
            switch (v.getId()) {
                case R.id.profileSelectButton01:
                    goUserSettingActivity(0, (userList[0]==null), deviceSerial);
                    break;

                case R.id.profileSelectButton02:
                    goUserSettingActivity(1, (userList[1]==null), deviceSerial);
                    break;

                case R.id.profileSelectButton03:
                    goUserSettingActivity(2, (userList[2]==null), deviceSerial);
                    break;

                case R.id.profileSelectButton04:
                    goUserSettingActivity(3, (userList[3]==null), deviceSerial);
                    break;

                case R.id.profileSelectButton05:
                    goUserSettingActivity(4, (userList[4]==null), deviceSerial);
                    break;

                case R.id.profileSelectButton06:
                    goUserSettingActivity(5, (userList[5]==null), deviceSerial);
                    break;
            }
        }
    };

    /**
     * ダイアログを閉じる
     */
    DialogInterface.OnClickListener dismissDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Confirm handler bound to one slot index, which doubles as the user id because userList is
     * indexed by user id.
     */
    class UserDeleteDialogListener implements DialogInterface.OnClickListener {
        long userId;
        public UserDeleteDialogListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The current user cannot be deleted; only a toast is shown and the dialog closes
            // without any data change.
            if(userContext.getUserId() == userId) {
                Toast.makeText(UserListActivity.this, getString(R.string.changer_toast_can_not_delete), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserListActivity.this, "complete", Toast.LENGTH_SHORT).show();

                // The delete finishes before navigation, and since the current user was just ruled
                // out, the id that goUserSettingActivity reads still refers to a user who was not
                // deleted.
                deleteUser(userId);
                goUserSettingActivity();
            }
        }
    }

    /**
     * 削除リスナー
     */
    View.OnClickListener userDeleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String confirm = getString(R.string.btn_confirm);
            String cancel = getString(R.string.btn_cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(UserListActivity.this, R.style.AppCompatDialogTheme)
                    .setTitle(getString(R.string.changer_dialog_question_delete))
                    .setNegativeButton(cancel, dismissDialogListener).setCancelable(true);

            // The builder carries only the cancel button until a case matches; the confirm button
            // is added and the dialog shown only for an occupied slot, so tapping delete on an
            // empty row does nothing.
            switch (v.getId()) {

                case R.id.profileDeleteButton01:
                    if(userList[0] != null) builder.setPositiveButton(confirm, new UserDeleteDialogListener(0)).create().show();
                    break;

                case R.id.profileDeleteButton02:
                    if(userList[1] != null) builder.setPositiveButton(confirm, new UserDeleteDialogListener(1)).create().show();
                    break;

                case R.id.profileDeleteButton03:
                    if(userList[2] != null) builder.setPositiveButton(confirm, new UserDeleteDialogListener(2)).create().show();
                    break;

                case R.id.profileDeleteButton04:
                    if(userList[3] != null) builder.setPositiveButton(confirm, new UserDeleteDialogListener(3)).create().show();
                    break;

                case R.id.profileDeleteButton05:
                    if(userList[4] != null) builder.setPositiveButton(confirm, new UserDeleteDialogListener(4)).create().show();
                    break;

                case R.id.profileDeleteButton06:
                    if(userList[5] != null) builder.setPositiveButton(confirm, new UserDeleteDialogListener(5)).create().show();
                    break;
            }
        }
    };

/**
 * UserLayoutパーツ格納クラス
 */
    class UserLayoutComponentGroup {
        /**
         * Holds the four views of one row so displayUserList can fill row i from list position i
         * without repeating the six-way view fields.
         */
        private ImageView profilePictureButton;
        private TextView userNameTextView;
        private ImageButton profileSelectButton;
        private ImageButton profileDeleteButton;

        public UserLayoutComponentGroup(ImageView profilePictureButton, TextView userNameTextView, ImageButton profileSelectButton, ImageButton profileDeleteButton) {
            this.profilePictureButton = profilePictureButton;
            this.userNameTextView = userNameTextView;
            this.profileSelectButton = profileSelectButton;
            this.profileDeleteButton = profileDeleteButton;
        }

        public ImageView getProfilePictureButton() {
            return profilePictureButton;
        }

        public TextView getUserNameTextView() {
            return userNameTextView;
        }

        public ImageButton getProfileSelectButton() {
            return profileSelectButton;
        }

        public ImageButton getProfileDeleteButton() {
            return profileDeleteButton;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        // UserContext must exist before displayUserList runs, because setUserToRow reads the
        // current user id to mark the selected row.
        userContext = new UserContext(this);

        //ヘッダ
        userListBackButton= (ImageButton) findViewById(R.id.userListBackButton);
        userListHomeButton= (ImageButton) findViewById(R.id.userListHomeButton);

        userListBackButton.setOnClickListener(headerButtonListener);
        userListHomeButton.setOnClickListener(headerButtonListener);

        //プロフィール画像
        profilePictureButton01 = (ImageView) findViewById(R.id.profilePictureButton01);
        profilePictureButton02 = (ImageView) findViewById(R.id.profilePictureButton02);
        profilePictureButton03 = (ImageView) findViewById(R.id.profilePictureButton03);
        profilePictureButton04 = (ImageView) findViewById(R.id.profilePictureButton04);
        profilePictureButton05 = (ImageView) findViewById(R.id.profilePictureButton05);
        profilePictureButton06 = (ImageView) findViewById(R.id.profilePictureButton06);

        //ユーザー名
        UsernameTextView01= (TextView) findViewById(R.id.UsernameTextView01);
        UsernameTextView02= (TextView) findViewById(R.id.UsernameTextView02);
        UsernameTextView03= (TextView) findViewById(R.id.UsernameTextView03);
        UsernameTextView04= (TextView) findViewById(R.id.UsernameTextView04);
        UsernameTextView05= (TextView) findViewById(R.id.UsernameTextView05);
        UsernameTextView06= (TextView) findViewById(R.id.UsernameTextView06);

        //選択ボタン
        profileSelectButton01= (ImageButton) findViewById(R.id.profileSelectButton01);
        profileSelectButton02= (ImageButton) findViewById(R.id.profileSelectButton02);
        profileSelectButton03= (ImageButton) findViewById(R.id.profileSelectButton03);
        profileSelectButton04= (ImageButton) findViewById(R.id.profileSelectButton04);
        profileSelectButton05= (ImageButton) findViewById(R.id.profileSelectButton05);
        profileSelectButton06= (ImageButton) findViewById(R.id.profileSelectButton06);

        //削除ボタン
        profileDeleteButton01= (ImageButton) findViewById(R.id.profileDeleteButton01);
        profileDeleteButton02= (ImageButton) findViewById(R.id.profileDeleteButton02);
        profileDeleteButton03= (ImageButton) findViewById(R.id.profileDeleteButton03);
        profileDeleteButton04= (ImageButton) findViewById(R.id.profileDeleteButton04);
        profileDeleteButton05= (ImageButton) findViewById(R.id.profileDeleteButton05);
        profileDeleteButton06= (ImageButton) findViewById(R.id.profileDeleteButton06);

        // All six select buttons share one listener that tells them apart by view id; the six
        // delete buttons below share another in the same way.
        profileSelectButton01.setOnClickListener(profileSelectButtonListener);
        profileSelectButton02.setOnClickListener(profileSelectButtonListener);
        profileSelectButton03.setOnClickListener(profileSelectButtonListener);
        profileSelectButton04.setOnClickListener(profileSelectButtonListener);
        profileSelectButton05.setOnClickListener(profileSelectButtonListener);
        profileSelectButton06.setOnClickListener(profileSelectButtonListener);

        profileDeleteButton01.setOnClickListener(userDeleteButtonListener);
        profileDeleteButton02.setOnClickListener(userDeleteButtonListener);
        profileDeleteButton03.setOnClickListener(userDeleteButtonListener);
        profileDeleteButton04.setOnClickListener(userDeleteButtonListener);
        profileDeleteButton05.setOnClickListener(userDeleteButtonListener);
        profileDeleteButton06.setOnClickListener(userDeleteButtonListener);

        // Runs last because it writes into the views looked up above.
        displayUserList();
    }

    /**
     * ユーザー情報を一覧表示する
     */
    private void displayUserList() {

        Realm r = Realm.getDefaultInstance();

        // Every stored User is loaded; there is no filter or ordering, since placement comes from
        // each user's id.
        RealmResults<User> userRealmResults = r.where(User.class).findAll();

        for (User user : userRealmResults) {
            // A user's id is used directly as its array index, so ids must lie in 0 to 5, the six
            // rows; copyFromRealm makes detached copies, so userList stays readable after
            // r.close() below and later in the click handlers.
            userList[user.getUserId().intValue()] = r.copyFromRealm(user);
        }


        //レイアウトコンポーネントグループ
        List<UserLayoutComponentGroup> userLayoutComponentGroupList = new ArrayList<>();

        // Groups are added in slot order so list index i matches userList[i] in the loop below.
        userLayoutComponentGroupList.add(
                new UserLayoutComponentGroup(profilePictureButton01, UsernameTextView01, profileSelectButton01, profileDeleteButton01)
        );

        userLayoutComponentGroupList.add(
                new UserLayoutComponentGroup(profilePictureButton02, UsernameTextView02, profileSelectButton02, profileDeleteButton02)
        );

        userLayoutComponentGroupList.add(
                new UserLayoutComponentGroup(profilePictureButton03, UsernameTextView03, profileSelectButton03, profileDeleteButton03)
        );

        userLayoutComponentGroupList.add(
                new UserLayoutComponentGroup(profilePictureButton04, UsernameTextView04, profileSelectButton04, profileDeleteButton04)
        );

        userLayoutComponentGroupList.add(
                new UserLayoutComponentGroup(profilePictureButton05, UsernameTextView05, profileSelectButton05, profileDeleteButton05)
        );

        userLayoutComponentGroupList.add(
                new UserLayoutComponentGroup(profilePictureButton06, UsernameTextView06, profileSelectButton06, profileDeleteButton06)
        );

        // Empty slots are left as the layout defines them, with no picture, name or selection set.
        for (int i=0; i<userList.length; i++){
            //ユーザー登録されている場合は表示
            if(userList[i] != null){
                User user = userList[i];
                setUserToRow(userLayoutComponentGroupList.get(i), user);
            }
        }

        // The Realm was only needed for loading; the rows now hold plain values and userList holds
        // detached copies.
        r.close();

    }

    /**
     * Used by the select buttons: passes the slot as userId together with isNewUser and
     * deviceSerial extras, then finishes this activity.
     */
    private void goUserSettingActivity(long userId, boolean isNew, String deviceSerial) {
        Intent intent = new Intent(UserListActivity.this, UserSettingActivity.class);
        intent.putExtra("isNewUser", isNew);
        intent.putExtra("userId", userId);
        intent.putExtra("deviceSerial", deviceSerial);
        startActivity(intent);
        finish();
    }

    private void setUserToRow(UserLayoutComponentGroup components, User user) {
        // A row is marked selected when its user's id equals the current user id; for example,
        // with current id 2 only the user in slot 2 gets the selected icon.
        boolean selected = (userContext.getUserId() == user.getUserId().longValue());
        setRow(
                components.getProfilePictureButton(),
                user.getProfilePicturePath(),
                components.getUserNameTextView(),
                user.getName(),
                components.getProfileSelectButton(),
                selected);
    }

    private void setRow(
            ImageView profilePictureView,
            String profilePicturePath,
            TextView userNameTextView,
            String userName,
            ImageButton profileSelectButton,
            boolean selected) {

        if(!TextUtils.isEmpty(profilePicturePath)) {
            // The stored picture path is relative; a stored value p becomes the external storage
            // directory followed by /Android/data/, the package name, /Files/ and then p.
            String path = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files/" + profilePicturePath;
            BitmapFactory.Options option = new BitmapFactory.Options();
            Bitmap image = BitmapFactory.decodeFile(path, option);
            // The decoded bitmap is wrapped in a drawable made circular with antialiasing, so the
            // picture shows as a round avatar; an empty path leaves the view's layout image in
            // place.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),image);
            roundedBitmapDrawable.setAntiAlias(true);
            roundedBitmapDrawable.setCircular(true);
            profilePictureView.setImageDrawable(roundedBitmapDrawable);
        }

        userNameTextView.setText(userName);
        // Only the selected row gets the positive select icon; rows that are not selected keep the
        // icon the layout gives them.
        if(selected) {
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.profile_change_select_positive);
            profileSelectButton.setImageDrawable(drawable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // The back key is handled here: it opens the settings screen and finishes this
            // activity instead of running the default back handling.
            case KeyEvent.KEYCODE_BACK:
                goUserSettingActivity();
                break;
            default:
                // 上記以外のキーが押下された場合、親クラスの onKeyDown を呼び出します。
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Used by the header, the back key and after a deletion: it passes only the current user id,
     * mapping -1 (no current user) to slot 0, and sends no isNewUser or deviceSerial extras.
     */
    private void goUserSettingActivity() {
        Intent intent = new Intent(UserListActivity.this, UserSettingActivity.class);
        long userId = userContext.getUserId();
        if(userId == -1) {
            userId = 0;
        }
        intent.putExtra("userId", userId);
        startActivity(intent);
        finish();
    }

    private void goHomeActivity() {
        Intent intent = new Intent(UserListActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * ユーザーを削除する
     * @param userId ユーザーID
     */
    private void deleteUser(final long userId) {
        Realm r = Realm.getDefaultInstance();
        // executeTransaction runs every delete below in one transaction, so the user's drink, skin
        // moisture and makeup records and the user record itself are removed together.
        r.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                // Dependent records are matched on their userId field and removed before the user
                // record.
                RealmResults<Drink> drinkRealmResults = realm.where(Drink.class).equalTo("userId", userId).findAll();
                drinkRealmResults.deleteAllFromRealm();

                RealmResults<SkinMoisture> skinMoistureRealmResults = realm.where(SkinMoisture.class).equalTo("userId", userId).findAll();
                skinMoistureRealmResults.deleteAllFromRealm();

                RealmResults<Makeup> makeupRealmResults = realm.where(Makeup.class).equalTo("userId", userId).findAll();
                makeupRealmResults.deleteAllFromRealm();

                User user = realm.where(User.class).equalTo("userId", userId).findFirst();
                user.deleteFromRealm();
            }
        });
        r.close();
    }

}
