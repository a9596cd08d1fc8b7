/*
 * Builds the home screen, which shows today's skin-moisture readings per facial part, a rounded
 * overall score with a matching face icon, the date and a circular profile picture. onCreate first
 * looks up the user whose id is stored in UserContext. If no user is found, it sends the user to
 * the settings screen and stops. Otherwise it queries today's SkinMoisture rows, splits them by
 * facial part, and hands the lists to the text and mean helpers. The static drink helpers are
 * public and are not called from this file; they combine drink records and meal counts into daily
 * intake figures.
 */
package com.brivovik.brivovik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovik.brivovik.components.BrivovikDate;
import com.brivovik.brivovik.domain.analyze.measure.MeasureService;
import com.brivovik.brivovik.domain.drink.Drink;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.User;
import com.brivovik.brivovik.domain.user.UserContext;
import com.brivovik.brivovik.history.graph.HistoryGraphActivity;
import com.brivovik.brivovik.measure.MeasureActivity;
import com.brivovik.brivovik.user.UserSettingActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity {

    // 右頬の測定結果
    private TextView rightCheekText;
    // 額の測定結果
    private TextView foreheadText;
    // 左頬の測定結果
    private TextView leftCheekText;
    // 総合測定結果
    private TextView moisturePercentTextView;
    // 総合測定結果アイコン
    private TextView faceIconTextView;
    private TextView dateTextView;
    /**
     * Only replaced when the user has a non-empty profile picture path; otherwise the image from
     * the layout stays.
     */
    private ImageView HomeProfilePictureView;
    // 記録ボタン
    private Button measureButton;
    // 履歴ボタン
    private Button historyButton;
    // 設定ボタン
    private Button settingButton;
    /**
     * Supplies the stored user id; onCreate resets it to -1 when that id has no matching User
     * record.
     */
    private UserContext userContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // ユーザーのID取得
        userContext = new UserContext(this);

        // 丸く切り取った画像をImageViewに入れる
        HomeProfilePictureView = (ImageView) findViewById(R.id.HomeProfilePictureView);

        dateTextView = (TextView) findViewById(R.id.homeDateTextView);

        leftCheekText = (TextView) findViewById(R.id.leftCheekText);
        foreheadText = (TextView) findViewById(R.id.foreheadText);
        rightCheekText = (TextView) findViewById(R.id.rightCheeckText);
        faceIconTextView = (TextView) findViewById(R.id.faceIconTextView);
        moisturePercentTextView = (TextView) findViewById(R.id.moisturePercentTextView);
        measureButton = (Button) findViewById(R.id.measureMoistureButton);
        settingButton = (Button) findViewById(R.id.settingButton);
        historyButton = (Button) findViewById(R.id.historyButton);

        // 日時テキスト
        Calendar ca = Calendar.getInstance(Locale.getDefault());
        // The same device-default Calendar is reused below for the day bounds, so the shown date
        // and the queried day always match.
        String date = BrivovikDate.getDateText(ca);
        dateTextView.setText(date);

        // ユーザーが登録されているか
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no User has the stored id, which sends control to the setup
        // branch below.
        User user = realm.where(User.class).equalTo("userId", userContext.getUserId()).findFirst();
        // The realm is closed before leaving, and the id is reset to -1. The settings screen then
        // receives userId 0L, the same value the splash screen passes for a first-time setup. The
        // button listeners are never attached on this path.
        if (user == null) {
            realm.close();
            userContext.setUserId(-1L);
            Intent intent = new Intent(HomeActivity.this, UserSettingActivity.class);
            intent.putExtra("userId", 0L);
            startActivity(intent);
            finish();
        } else {
            // 保湿測定結果取得
            Calendar startOfDay = BrivovikDate.getStartOfDay(ca);
            Calendar endOfDay = BrivovikDate.getEndOfDay(ca);
            // Fetches only this user's records from the start to the end of the current day,
            // newest first, so element 0 of each per-part list below is the latest reading.
            RealmResults<SkinMoisture> skinMoistureRealmResults = realm
                    .where(SkinMoisture.class).equalTo("userId", user.getUserId())
                    .between("createdAt", startOfDay.getTime(), endOfDay.getTime())
                    .findAllSorted("createdAt", Sort.DESCENDING);

            // 顔の部位ごとに分類
            List<SkinMoisture> leftCheekMoistureList = new ArrayList<>();
            List<SkinMoisture> foreheadMoistureList = new ArrayList<>();
            List<SkinMoisture> rightCheekMoistureList = new ArrayList<>();
            for (SkinMoisture skinMoisture : skinMoistureRealmResults) {
                // Facial parts other than the three listed match no case and are silently dropped
                // from every list and from the mean.
                switch (skinMoisture.getFacialPart()) {
                    case LEFT_CHEEK:
                        leftCheekMoistureList.add(skinMoisture);
                        break;
                    case FOREHEAD:
                        foreheadMoistureList.add(skinMoisture);
                        break;
                    case RIGHT_CHEEK:
                        rightCheekMoistureList.add(skinMoisture);
                        break;
                }
            }
            // 左頬の測定結果
            setMoistureTextOrDefaultValue(leftCheekText, leftCheekMoistureList);
            // 額の測定結果
            setMoistureTextOrDefaultValue(foreheadText, foreheadMoistureList);
            // 右頬の測定結果
            setMoistureTextOrDefaultValue(rightCheekText, rightCheekMoistureList);
            // 測定結果を平均した結果
            int roundedPointMean = Math.round(
                    MeasureService.calculateMoistureMean(leftCheekMoistureList, foreheadMoistureList, rightCheekMoistureList)
            );
            // Shows the mean of the three lists, rounded to the nearest whole number, as a bare
            // number with no percent sign, unlike the per-part texts.
            moisturePercentTextView.setText(String.valueOf(roundedPointMean));
            // 結果の顔アイコンを取得
            int resultLevelIndex = MeasureActivity.getResultLevelIndex(roundedPointMean);
            // The same rounded score is turned into a level index, and that index chooses the icon
            // drawn above the text.
            int icon = getResultLevelFaceImageDrawableId(resultLevelIndex);
            faceIconTextView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

            // ユーザーの画像を真円にしてセット
            if (!TextUtils.isEmpty(user.getProfilePicturePath())) {
                // The stored picture path is relative; it is resolved under the app's folder on
                // external storage, for example <external>/Android/data/<package>/Files/<name>.
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files/" + user.getProfilePicturePath();
                Bitmap image;
                BitmapFactory.Options option = new BitmapFactory.Options();
                // Default options decode the image at full resolution with no downsampling.
                image = BitmapFactory.decodeFile(path, option);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                roundedBitmapDrawable.setAntiAlias(true);
                // Circular mode crops the bitmap to a circle, and anti-aliasing smooths its edge.
                roundedBitmapDrawable.setCircular(true);
                HomeProfilePictureView.setImageDrawable(roundedBitmapDrawable);
            }
            // Closed only after the user's fields have been read, because a managed Realm object
            // cannot be read once its realm is closed.
            realm.close();
            // イベント
            historyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 履歴画面へ移動
                    Intent intent = new Intent(HomeActivity.this, HistoryGraphActivity.class);
                    startActivity(intent);
                    // Finishing removes home from the back stack, so Back from the history screen
                    // does not return here.
                    finish();
                }
            });
            // 測定
            measureButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 測定する
                    Intent intent = new Intent(HomeActivity.this, MeasureActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // ユーザー設定
            settingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goUserSettingActivity();
                }
            });
        }
    }

    /**
     * Example: 500 of water plus 200 of tea, with 3 meals, gives 500 from drinks (tea is not
     * counted) plus 900 from meals, for 1400.
     */
    public static int calculateDrinkIntakeOfDay(List<Drink> drinkRealmResults, User user) {
        int drinkIntakeSum;
        // ドリンクからの割合
        drinkIntakeSum = calculateDrinkIntakeFromDrink(drinkRealmResults);
        // 食事から(回数から)の割合
        drinkIntakeSum += calculateDrinkIntakeFromMealCountOfDay(user);
        return drinkIntakeSum;
    }

    /**
     * Adds the intake of water, ion drinks and juice only. Tea and caffeine drinks add nothing.
     * Any other type is logged and skipped, so an empty list returns 0.
     */
    public static int calculateDrinkIntakeFromDrink(List<Drink> drinkRealmResults) {
        int drinkIntakeSum = 0;
        for (Drink drinkHistory : drinkRealmResults) {
            switch (drinkHistory.getType()) {
                case WATER:
                case ION_DRINK:
                case JUICE:
                    // 水・イオン飲料・ジュースは摂取量をそのまま加算する
                    drinkIntakeSum += drinkHistory.getIntake();
                    break;
                case TEA:
                case CAFFEINE_DRINK:
                    // お茶・カフェイン飲料は加算しない
                    break;
                default:
                    Log.e("drink", "onCreate: unknown drink type :" + drinkHistory);
                    break;
            }
        }
        return drinkIntakeSum;
    }

    /**
     * A fixed 300 per meal, so 3 meals give 900 and 0 meals give 0.
     */
    public static int calculateDrinkIntakeFromMealCountOfDay(User user) {
        // 1食あたりの水分補給量
        int intakeWaterFromMeal = 300;
        return intakeWaterFromMeal * user.getMealCounts();
    }

    /**
     * Weight is read in grams and integer division truncates, so 60000 g gives 33 * 60000 / 1000 =
     * 1980, and 59999 g gives 1979.
     */
    public static int calculateRecommendDrinkOfDay(User user) {
        Integer weightGram = user.getWeight();
        // 体重の0.033倍を推奨水分量とする
        return 33 * weightGram / 1000;
    }

    /**
     * Shows the first element, which is the newest reading because the list comes from a query
     * sorted newest first. For example, a point of 42 becomes "42%", and an empty list shows "0%".
     */
    public static void setMoistureTextOrDefaultValue(TextView textView, List<SkinMoisture> skinMoistureList) {
        String percentTemplate = "%1$d%%";
        if (skinMoistureList.size() > 0) {
            SkinMoisture skinMoisture = skinMoistureList.get(0);
            textView.setText(String.format(percentTemplate, skinMoisture.getMoisturePoint()));
        } else {
            textView.setText(String.format(percentTemplate, 0));
        }
    }

    /**
     * Maps the result level index to a face drawable; any index outside 0 to 4 falls back to face
     * 0.
     */
    private int getResultLevelFaceImageDrawableId(int resultLevelIndex) {
        switch (resultLevelIndex) {
            case 0:
                return R.drawable.ic_home_face_0;
            case 1:
                return R.drawable.ic_home_face_1;
            case 2:
                return R.drawable.ic_home_face_3;
            case 3:
                return R.drawable.ic_home_face_3;
            case 4:
                return R.drawable.ic_home_face_4;
            default:
                return R.drawable.ic_home_face_0;
        }
    }

    // ユーザー設定に飛ぶ
    private void goUserSettingActivity() {
        // Passes the current stored id, unlike the new-user paths, which pass 0L.
        Intent intent = new Intent(HomeActivity.this, UserSettingActivity.class);
        long userId = userContext.getUserId();
        intent.putExtra("userId", userId);
        startActivity(intent);
        finish();
    }
}
