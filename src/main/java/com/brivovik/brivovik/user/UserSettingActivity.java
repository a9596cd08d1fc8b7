/*
 * Lets a user create or edit a profile (name, sex, device serial and a circular profile picture)
 * stored in Realm, then makes that user current in UserContext and opens the home screen. onCreate
 * reads the "userId" and "deviceSerial" extras, fills the form from the matching Realm record and
 * wires every listener, hiding the serial form when the serial is already valid. Pictures come
 * through ImageManager: the button handlers check runtime permissions, onRequestPermissionsResult
 * resumes the camera or gallery once access is granted, and onActivityResult hands results back.
 * The ImageListener writes each bitmap into the app's external Files directory and keeps only its
 * file name, and saving validates name and serial before an upsert keyed by userId.
 */
package com.brivovik.brivovik.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivovik.brivovik.HomeActivity;
import com.brivovik.brivovik.R;
import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.domain.user.UserSex;
import com.brivovik.brivovik.infrastructure.image.ImageManager;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class UserSettingActivity extends AppCompatActivity {

    private static final String TAG = UserSettingActivity.class.getName();
    /**
     * Limit that triggers trimming in the serial watcher; text is cut to MAX_LENGTH-1 = 14
     * characters, exactly the length of a full serial such as "1234-SABC-12XY" (three groups of
     * four plus two dashes).
     */
    public static final int MAX_LENGTH = 15;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to resume the gallery or camera.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    private static final int CAMERA_PERMISSION_REQUEST = 2;

    /**
     * Holds the current user id and name; an id of -1 is treated here as no current user, which
     * blocks header navigation and makes back exit the app.
     */
    private UserContext userContext;
    private ImageView userSettingHomeButton;
    private ImageView userSettingBackButton;
    private LinearLayout userFormLayout;
    private EditText nameInput;
    private RadioGroup sexRadioGroup;
    private RadioButton radioMale;
    private RadioButton radioFemale;

    private LinearLayout serialLayout;
    private EditText serialInput;
    private Button changeUserButton;
    private Button saveUserButton;
    private ImageView profilePictureView;
    private Button takeProfilePictureBtn;
    private Button chooseProfilePictureBtn;
    private ImageManager imageManager;
    /**
     * Bare file name, not a full path, of the chosen picture inside the app's external Files
     * directory; null if none was chosen or storing failed, and saved as-is into User.
     */
    private String profilePicturePathInput;
    /**
     * Id from the "userId" extra, 0 when the extra is absent; used both to look up the record and
     * as the key of the saved User.
     */
    private Long userIdParam;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 guarantees the first
     * press only shows the toast.
     */
    private long lastBackPressTime;
    private Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);


        //Get Parameter
        userIdParam = this.getIntent().getLongExtra("userId", 0);
        String deviceSerialParam = this.getIntent().getStringExtra("deviceSerial");

        //Initialize UserContext
        userContext = new UserContext(this);

        userSettingHomeButton = (ImageView) findViewById(R.id.userSettingHomeButton);
        userSettingBackButton = (ImageView) findViewById(R.id.userSettingBackButton);
        // headerButtonListener is a field initialised at construction, so it is already non-null
        // here.
        userSettingBackButton.setOnClickListener(headerButtonListener);
        userSettingHomeButton.setOnClickListener(headerButtonListener);

        //Initialize UserForm
        userFormLayout = (LinearLayout) findViewById(R.id.layoutUserForm);
        imageManager = new ImageManager(this);
        // Brings back ImageManager state saved in onSaveInstanceState so a capture begun before
        // the activity was recreated can still be delivered; on first creation the bundle is null.
        imageManager.restoreState(savedInstanceState);
        profilePictureView = (ImageView) findViewById(R.id.profilePictureView);
        takeProfilePictureBtn = (Button) findViewById(R.id.takeProfilePictureBtn);
        chooseProfilePictureBtn = (Button) findViewById(R.id.chooseProfilePictureBtn);

        nameInput = (EditText) findViewById(R.id.nameInput);
        sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
        // Male is pre-checked so the group starts with a selection, matching the MALE default in
        // getUserSexFromRadioGroup.
        sexRadioGroup.check(R.id.radioMale);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);

        //Initialize SerialForm
        serialLayout = (LinearLayout) findViewById(R.id.layoutSerialForm);
        serialInput = (EditText) findViewById(R.id.serialInput);
        // Prefilled from the intent; a stored user's serial set below overwrites it.
        serialInput.setText(deviceSerialParam);
        serialInput.addTextChangedListener(new TextWatcher() {
            // Set when the text reaches 3 or 8 characters. Typing 1, 2, 3 sets it; typing 4 gives
            // "1234", clears it and appends "-" to make "1234-". Deleting the dash back to "1234"
            // adds nothing, because the flag is already false.
            boolean flag=false;
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }
            public void afterTextChanged(Editable s){
                if(s.length()==3 || s.length()==8){
                    flag=true;
                }
                if((flag&&s.length()==4)||(flag&&s.length()==9)){
                    flag=false;
                    // s.append changes the Editable itself, and setText re-enters this watcher at
                    // length 5 or 10, where no branch fires; the cursor is moved to the end
                    // because setText resets it.
                    serialInput.setText(s.append('-'));
                    serialInput.setSelection(s.length());
                }
                if(s.length()>=MAX_LENGTH){
                    // Deleting from index MAX_LENGTH-1 keeps the first 14 characters, so a 15th
                    // typed character is dropped and the cursor is pinned at the end.
                    s.delete(MAX_LENGTH-1,s.length());
                    serialInput.setText(s);
                    serialInput.setSelection(MAX_LENGTH-1);
                }
            }
        });
        changeUserButton = (Button) findViewById(R.id.buttonChangeUser);
        saveUserButton = (Button) findViewById(R.id.buttonSave);

        //Populate Profile Form
        Realm realm = Realm.getDefaultInstance();
        // When no record matches, for example userIdParam 0 with no such user, the form keeps its
        // defaults for a new user.
        User user = realm.where(User.class).equalTo("userId",userIdParam).findFirst();
        if(user != null){
            // copyFromRealm detaches the object so its getters stay usable apart from the realm,
            // which is closed below.
            User unManagedUser = realm.copyFromRealm(user);
            Log.i(TAG, "onCreate: "+unManagedUser);
            if(!TextUtils.isEmpty(unManagedUser.getProfilePicturePath())){
                // Same directory that getOutputMediaFile writes into; the stored value is only a
                // file name, so the full path is rebuilt here.
                String path = Environment.getExternalStorageDirectory()+"/Android/data/"+getApplicationContext().getPackageName()+"/Files"+"/"+unManagedUser.getProfilePicturePath();
                BitmapFactory.Options option = new BitmapFactory.Options();
                Bitmap src = BitmapFactory.decodeFile(path, option);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(),src);
                roundedDrawable.setAntiAlias(true);
                roundedDrawable.setCircular(true);
                profilePictureView.setImageDrawable(roundedDrawable);
                profilePicturePathInput = unManagedUser.getProfilePicturePath();
            }
            nameInput.setText(unManagedUser.getName());
            // Any sex value other than these two keeps the pre-checked male button.
            switch (unManagedUser.getSex()){
                case MALE:
                    sexRadioGroup.check(R.id.radioMale);
                    break;
                case FEMALE:
                    sexRadioGroup.check(R.id.radioFemale);
                    break;
            }
            serialInput.setText(unManagedUser.getSerialNumber());
        }
        realm.close();

        //Hide SerialForm
        String serialFromInput = serialInput.getText().toString();
        if(isValidSerial(serialFromInput)) serialLayout.setVisibility(View.INVISIBLE);

        // Runs after a camera or gallery result. The bitmap is written to disk first so
        // profilePicturePathInput holds its file name, then shown cropped to a circle; a null
        // bitmap leaves both unchanged.
        imageManager.setImageListener(new ImageManager.ImageListener() {
            @Override
            public void finish(Bitmap bitmap) {
                if(bitmap != null){
                    profilePicturePathInput = storeImage(bitmap);
                    //Convert to circle
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(),bitmap);
                    roundedDrawable.setAntiAlias(true);
                    roundedDrawable.setCircular(true);
                    profilePictureView.setImageDrawable(roundedDrawable);
                }
            }
        });
        takeProfilePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When access is denied, the camera opens only later, from
                // onRequestPermissionsResult, once the user grants it.
                if(ContextCompat.checkSelfPermission(UserSettingActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                    // The rationale dialog appears only when Android reports the permission was
                    // denied before; its Yes button requests it again and No does nothing.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(UserSettingActivity.this, Manifest.permission.CAMERA)){
                        new AlertDialog.Builder(UserSettingActivity.this)
                                .setMessage("프로필 사진 지정을 위해 카메라 접근 권한이 필요합니다.")
                                .setTitle("카메라 접근 권한 요청")
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ActivityCompat.requestPermissions(UserSettingActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                                    }
                                })
                                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }else{
                        ActivityCompat.requestPermissions(UserSettingActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA_PERMISSION_REQUEST);
                    }
                }else{
                    imageManager.doCamera();
                }

            }
        });
        chooseProfilePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the camera button, but gated on WRITE_EXTERNAL_STORAGE with request
                // code STORAGE_PERMISSION_REQUEST, and it opens the gallery once granted.
                int checkPermissionResult = ContextCompat.checkSelfPermission(UserSettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(PackageManager.PERMISSION_DENIED == checkPermissionResult){
                    if(ActivityCompat.shouldShowRequestPermissionRationale(UserSettingActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        new AlertDialog.Builder(UserSettingActivity.this)
                                .setMessage("프로필 사진 지정을 위해 앨범 접근 권한이 필요합니다.")
                                .setTitle("엘범 접근 권한 요청")
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ActivityCompat.requestPermissions(UserSettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
                                    }
                                })
                                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }else{
                        ActivityCompat.requestPermissions(UserSettingActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_PERMISSION_REQUEST);
                    }
                }else{
                    imageManager.doGallery();
                }
            }
        });
        saveUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long userId = userIdParam;
                String name = nameInput.getText().toString();
                UserSex sex = getUserSexFromRadioGroup();
                String serialNumber = serialInput.getText().toString();
                String profilePicturePath = profilePicturePathInput;

                //Input Empty Validation
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.profile_msg_empty_input_validation),getResources().getString(R.string.profile_label_name)), Toast.LENGTH_LONG).show();
                }else if(TextUtils.isEmpty(serialNumber)){
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.profile_msg_empty_input_validation),getResources().getString(R.string.profile_label_serial)), Toast.LENGTH_LONG).show();
                }
                else{
                    if(!isValidSerial(serialNumber)){
                        Toast.makeText(getApplicationContext(), "정확한 시리얼 번호가 아닙니다.", Toast.LENGTH_SHORT).show();
                    }else{
                        // A fresh User replaces every field of the stored one, so the creation
                        // time is copied from the existing record when there is one and set to now
                        // only for a new id.
                        User user = new User();
                        user.setUserId(userId);
                        user.setProfilePicturePath(profilePicturePath);
                        user.setName(name);
                        user.setSex(sex);
                        user.setSerialNumber(serialNumber);
                        Realm realm = Realm.getDefaultInstance();
                        User beforeUser = realm.where(User.class).equalTo("userId", userIdParam).findFirst();
                        user.setModifiedAt(new Date());
                        if(beforeUser == null){
                            user.setCreateAt(new Date());
                        }else{
                            user.setCreateAt(beforeUser.getCreateAt());
                        }
                        realm.beginTransaction();
                        // copyToRealmOrUpdate inserts, or overwrites the record with the same
                        // primary key; copyFromRealm detaches a copy so its id and name can be
                        // read after the realm closes.
                        User managedUser = realm.copyToRealmOrUpdate(user);
                        User unManagedUser = realm.copyFromRealm(managedUser);
                        Log.i(TAG, "execute: "+unManagedUser);
                        realm.commitTransaction();
                        realm.close();
                        // Makes the saved user the current one, which lifts the -1 checks in the
                        // header buttons and the back key.
                        userContext.setUserId(unManagedUser.getUserId());
                        userContext.setUserName(unManagedUser.getName());
                        goHomeActivity();
                    }
                }
            }
        });
        changeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUserListActivity();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case resumes the action the user tapped when the first requested permission is
        // granted; a denied or cancelled request, which gives an empty grantResults, shows a toast
        // instead.
        switch (requestCode){
            case STORAGE_PERMISSION_REQUEST:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    imageManager.doGallery();
                }else{
                    Toast.makeText(this,"can't open gallery because of permission", Toast.LENGTH_SHORT).show();
                }
                // The storage case returns without calling super, while the camera case breaks and
                // reaches the super call.
                return;
            case CAMERA_PERMISSION_REQUEST:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    imageManager.doCamera();
                }else{
                    Toast.makeText(this,"can't open camera because of permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets ImageManager keep its own state across recreation; onCreate reads it back through
        // restoreState.
        imageManager.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its request code, is handed to ImageManager.
        imageManager.delegateResult(resultCode,requestCode,data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        switch (keyCode){
            // Back never returns to the previous screen. With no current user (id -1) it goes
            // through the double-press exit, otherwise to HomeActivity; isConsume stays false for
            // this key.
            case KeyEvent.KEYCODE_BACK:
                if(userContext.getUserId() == -1){
                    exitApp();
                }else{
                    goHomeActivity();
                }
                break;
            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    private boolean exitApp(){
        // The first press, or one more than 2000 ms after the last, only shows the toast and
        // records the time. A second press within that window, for example after 1500 ms, cancels
        // the toast and kills the process.
        if(lastBackPressTime < System.currentTimeMillis()-2000){
            toast = Toast.makeText(this, "다시 back 버튼을 눌러 종료합니다.", Toast.LENGTH_LONG);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
        if(toast != null) toast.cancel();
            android.os.Process.killProcess(android.os.Process.myPid());
            this.finish();
            return true;
    }

    private boolean isValidSerial(String serialNumber){
        // Splits on dashes, and anything other than exactly three parts fails. Worked example
        // "1234-SABC-12XY" gives the parts "1234", "SABC" and "12XY".
        String[] splitedSerialNumber = TextUtils.split(serialNumber,"-");
        if(splitedSerialNumber.length==3){
//            1.시리얼번호 4자리,4자리,4자리
            for(String element : splitedSerialNumber){
                // This length check must pass first, since the substring calls below assume each
                // part has four characters.
                if(element.length() != 4){
                    return false;
                }
            }
//            2. 일부는 반드시 숫자
            List<String> mustBeDigitSerial = new ArrayList<>();
            // Required digits are all of part 0 and the first two characters of part 2, here
            // "1234" and "12".
            mustBeDigitSerial.add(splitedSerialNumber[0].substring(0,4));
            mustBeDigitSerial.add(splitedSerialNumber[2].substring(0,2));
            for(String element : mustBeDigitSerial){
                if(!TextUtils.isDigitsOnly(element)){
                    return false;
                }
            }

//            3. 일부는 반드시 charset
            List<String> mustBeCharSerialList = new ArrayList<>();
            // Required letters are all of part 1 and the last two characters of part 2, checked
            // one character at a time against ASCII a-z and A-Z, here "S", "A", "B", "C", "X" and
            // "Y".
            mustBeCharSerialList.add(splitedSerialNumber[1].substring(0,1));
            mustBeCharSerialList.add(splitedSerialNumber[1].substring(1,2));
            mustBeCharSerialList.add(splitedSerialNumber[1].substring(2,3));
            mustBeCharSerialList.add(splitedSerialNumber[1].substring(3,4));
            mustBeCharSerialList.add(splitedSerialNumber[2].substring(2,3));
            mustBeCharSerialList.add(splitedSerialNumber[2].substring(3,4));
            Pattern hasNoncharPattern = Pattern.compile("[^a-zA-Z]");
            for(String element : mustBeCharSerialList){
                if(hasNoncharPattern.matcher(element).find()){
                    return false;
                }
            }

//            4. 짝수 패턴에 맞으면 실패 (in splitedSerialNumber[0])
            List<String> mustBeEvenNumberSerialList = new ArrayList<>();
            mustBeEvenNumberSerialList.add(splitedSerialNumber[0].substring(2,3));
            mustBeEvenNumberSerialList.add(splitedSerialNumber[0].substring(3,4));
            Pattern pattern = Pattern.compile("^/d*[02468]$");
            for(String element : mustBeEvenNumberSerialList){
                if(pattern.matcher(element).find()){
                    return false;
                }
            }

//            5. 홀수 패턴에 맞으면 실패 (in splitedSerialNumber[0])
            List<String> mustBeOddNumberSerialList = new ArrayList<>();
            mustBeOddNumberSerialList.add(splitedSerialNumber[0].substring(2,3));
            mustBeOddNumberSerialList.add(splitedSerialNumber[0].substring(3,4));
            pattern = Pattern.compile("^/d*[13579]$");
            for(String element : mustBeOddNumberSerialList){
                if(pattern.matcher(element).find()){
                    return false;
                }
            }

//            6. 일부는 반드시 S
            List<String> fixedValueList = new ArrayList<>();
            // Part 1 must start with S in either case, so "1234-sabc-12XY" passes as well; after
            // the earlier checks the worked example returns true.
            fixedValueList.add("S");
            List<String> mustBeFixedValueList = new ArrayList<>();
            mustBeFixedValueList.add(splitedSerialNumber[1].substring(0,1));
            for(int i=0; i<fixedValueList.size();i++){
                if(!fixedValueList.get(i).equalsIgnoreCase(mustBeFixedValueList.get(i))){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private String storeImage(Bitmap bitmap){
        File pictureFile = getOutputMediaFile();
        // A null file means the Files directory could not be created.
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Compressed as JPEG at quality 70. Only the file name is returned, and onCreate later
            // joins it back to the Files directory; on either exception null is returned, so the
            // saved user gets no picture path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            return pictureFile.getName();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    private File getOutputMediaFile(){
        // Same directory as the path rebuilt in onCreate.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getApplicationContext().getPackageName()+"/Files");
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // Create a media file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String mImageName="MI_"+ timeStamp +".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Maps the checked radio id to UserSex; no selection (-1) or any other id falls back to MALE.
     */
    private UserSex getUserSexFromRadioGroup(){
        int selectedUserSex = sexRadioGroup.getCheckedRadioButtonId();
        UserSex sex ;
        switch (selectedUserSex){
            case R.id.radioMale:
                sex = UserSex.MALE;
                break;
            case R.id.radioFemale:
                sex = UserSex.FEMALE;
                break;
            default:
                sex = UserSex.MALE;

        }
        return sex;
    }

    //Assume decimalNumberText is two part - fore part and rear part
    private String[] trimUnderPointNumber(String[] decimalNumberText, int trimSize){
        String[] trimedDecimalNumber = new String[2];
        trimedDecimalNumber[0] = decimalNumberText[0];
        if(decimalNumberText[1].length() > trimSize){
            trimedDecimalNumber[1] = decimalNumberText[1].substring(0,trimSize);
        }else{
            trimedDecimalNumber[1] = decimalNumberText[1];
        }
        return trimedDecimalNumber;
    }

    /**
     * Scales a fractional part to three digits: 5 becomes 500, 42 becomes 420, and 123 or more is
     * unchanged. Negative values also take the first branch, and null throws on unboxing.
     */
    private Integer padUnderPointNumber(Integer originRear){
        if(originRear<10) return originRear*100;
        if(originRear<100) return originRear*10;
        return originRear;
    }

    private void goHomeActivity(){
        startActivity(new Intent(this, HomeActivity.class));
        // finish removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    private void goUserListActivity(){
        Intent intent = new Intent(this, UserListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both header buttons act only when a current user exists (id not -1), and both go to
     * HomeActivity; otherwise a tap does nothing.
     */
    private View.OnClickListener headerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.userSettingBackButton:
                    if(userContext.getUserId()!=-1) goHomeActivity();
                    break;
                case R.id.userSettingHomeButton:
                    if(userContext.getUserId()!=-1) goHomeActivity();
                    break;
                default:
                    break;
            }
        }
    };
}
