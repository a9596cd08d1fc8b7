/*
 * Runs a skin-moisture measurement screen that swaps between three stacked layouts (choose,
 * connecting, result) by toggling their visibility. The user picks wash, makeup and facial-part
 * options, which are stored in a MeasurePrefContext and restored on the next launch. Pressing
 * start checks the audio permission, the music player, charging and the earjack state, then calls
 * Frequency.startRecording. A Handler fed by an EarphoneBroadcastReceiver tracks the earjack
 * state. A second receiver follows Frequency's calibration, skin-detected and scan-complete
 * broadcasts, which drive the progress text and finally render the result. The result can be saved
 * to Realm as a SkinMoisture record or discarded with retry.
 */
package com.brivovik.brivovik.measure;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brivovik.brivovik.HomeActivity;
import com.brivovik.brivovik.R;
import com.brivovik.brivovik.domain.moisture.FacialPart;
import com.brivovik.brivovik.domain.moisture.SkinMoisture;
import com.brivovik.brivovik.domain.user.UserContext;

import io.realm.Realm;

import java.util.Calendar;

import org.allario.micMonitoring_Freq.Frequency;

public class MeasureActivity extends AppCompatActivity {

    private static final String TAG = "measureActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the measurement after the RECORD_AUDIO grant.
     */
    private static final int PERMISSION_REQUEST = 10;
    private static final int REQUEST_ENABLE_BT = 1;


    /**
     * Message codes switched on by mHandler_Earjack, where each one is mapped to an EARJACK_STATE_
     * value.
     */
    public static final int WHAT_EARPHONE_CONNECT=0;
    public static final int WHAT_EARPHONE_CONNECT_WITH_MIC =1;
    public static final int WHAT_EARPHONE_DISCONNECT =2;

    /**
     * Possible values of mEarjack_state.
     */
    public static final int EARJACK_STATE_CONNECTED = 1;
    public static final int EARJACK_STATE_CONNECTED_WITH_MIC = 2;
    public static final int EARJACK_STATE_DISCONNECTED = 3;
    public static final String BLUETOOTH_CONNECTION_COMPLETE = "brivovik.complete";
    public static final String BLUETOOTH_CONNECTION_FAIL = "brivovik.fail";

    public static String ACTION_CALIBRATION_COMPLETE = "brivovik.calibration_complete";
    public static String ACTION_SKIN_DETECTED = "brivovik.skin_detected";
    public static String ACTION_SCAN_COMPLETE = "brivovik.scan_complete";


    /**
     * Starts as disconnected and is changed only by mHandler_Earjack. measureStart goes ahead only
     * when this is CONNECTED_WITH_MIC and AudioManager also reports a wired headset.
     */
    private int mEarjack_state = EARJACK_STATE_DISCONNECTED;
    /**
     * Shared store for the chosen wash, makeup and facial-part options and the last moisture
     * point. The toggles write it, the result screen formats from it, and the save button copies
     * it into Realm.
     */
    private MeasurePrefContext mPrefScan;
    private AudioManager audioManager;

    // scan part

    private UserContext userContext;
    private LinearLayout chooseLayout;
    private ImageButton chooseBackButton;
    private ImageButton chooseHomeButton;
    private ToggleButton beforeWash;
    private ToggleButton afterWash;
    private ToggleButton noMakeup;
    private ToggleButton baseMakeup;
    private ToggleButton fullMakeup;
    private ToggleButton leftCheek;
    private ToggleButton forehead;
    private ToggleButton rightCheek;
    private Button measureStartBtn;

    private LinearLayout connectingLayout;
    private ImageButton measuringHeaderBackButton;
    private ImageButton measuringHeaderHomeButton;
    private ImageView measuringImageView;
    /**
     * Taken from the background of measuringImageView; started on skin detection and stopped on
     * scan completion, on leaving while finishing, and nowhere else.
     */
    private AnimationDrawable measuringAnimation;
    private TextView connectingStepTextView;
    private TextView connectingInfoTextView;

    private LinearLayout resultLayout;
    private ImageButton resultHeaderBackButton;
    private ImageButton resultHeaderHomeButton;
    private ScrollView parentScrollView;
    private ScrollView descriptionScrollView;

    private TextView resultSubtitle;
    private TextView measureCondition;
    private ImageView resultLevel;
    private TextView moisturePointTextView;
    private TextView resultLevelTextView;
    private ImageView resultGraph;
    private TextView resultDescriptionTextView;
    private Button saveResultButton;
    private Button retryButton;

    /**
     * Recorder driven by this screen through startRecording and stopRecording; its progress comes
     * back only as broadcasts to mReceiver.
     */
    private Frequency frequency;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measure);



        // Supplies the user id stamped on each saved SkinMoisture.
        userContext = new UserContext(this);
        mPrefScan = new MeasurePrefContext(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        //earphone_BroadcastReceiver 등록
        earphone_BroadcastReceiver = new EarphoneBroadcastReceiver(mHandler_Earjack);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the current jack state is delivered right
        // after registering. mHandler_Earjack is already non-null here because field initializers
        // run before onCreate.
        registerReceiver(earphone_BroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        frequency = new Frequency(this);


        // layout - choose

        chooseLayout = (LinearLayout) findViewById(R.id.chooseLayout);

        chooseBackButton = (ImageButton) findViewById(R.id.chooseBackButton);
        chooseHomeButton = (ImageButton) findViewById(R.id.chooseHomeButton);

        beforeWash = (ToggleButton) findViewById(R.id.conditionBeforeWash);
        afterWash = (ToggleButton) findViewById(R.id.conditionAfterWash);
        noMakeup = (ToggleButton) findViewById(R.id.conditionNoMakeup);
        baseMakeup = (ToggleButton) findViewById(R.id.conditionBaseMakeup);
        fullMakeup = (ToggleButton) findViewById(R.id.conditionFullMakeup);
        leftCheek = (ToggleButton) findViewById(R.id.areaLeftCheeck);
        forehead = (ToggleButton) findViewById(R.id.areaForehead);
        rightCheek = (ToggleButton) findViewById(R.id.areaRightCheeck);

        measureStartBtn = (Button) findViewById(R.id.measureStartBtn);

        // common
        View.OnClickListener headerButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each home button leaves for HomeActivity. Each back button acts only when its
                // own layout is the visible one.
                switch (v.getId()) {
                    case R.id.chooseHomeButton:
                    case R.id.measuringHeaderHomeButton:
                    case R.id.resultHeaderHomeButton:
                        goHomeActivity();
                        break;

                    case R.id.chooseBackButton:
                        if (chooseLayout.getVisibility() == View.VISIBLE) {
                            goHomeActivity();
                        }

                    case R.id.measuringHeaderBackButton:
                        if (connectingLayout.getVisibility() == View.VISIBLE) {
                            goStepFromConnectingToChoose();
                        }
                        break;

                    // Going back from the result discards the shown point; it stays in mPrefScan
                    // until the next scan overwrites it.
                    case R.id.resultHeaderBackButton:
                        if (resultLayout.getVisibility() == View.VISIBLE) {
                            goChooseStep();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        chooseBackButton.setOnClickListener(headerButtonListener);
        chooseHomeButton.setOnClickListener(headerButtonListener);

        // Makes each group of toggles behave like radio buttons and saves the choice as it is
        // made.
        View.OnClickListener conditionGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.conditionBeforeWash:
                        // A ToggleButton flips its own state before the click listener runs, so
                        // the clicked one is forced back to checked; otherwise tapping the
                        // selected option would leave the group with nothing checked.
                        beforeWash.setChecked(true);
                        afterWash.setChecked(false);
                        // Stored codes are 0 for before wash and 1 for after. Makeup uses 0 none,
                        // 1 base, 2 full. The facial part is stored as a FacialPart value.
                        mPrefScan.setWashCondition(0);
                        break;

                    case R.id.conditionAfterWash:
                        beforeWash.setChecked(false);
                        afterWash.setChecked(true);
                        mPrefScan.setWashCondition(1);
                        break;

                    case R.id.conditionNoMakeup:
                        noMakeup.setChecked(true);
                        baseMakeup.setChecked(false);
                        fullMakeup.setChecked(false);
                        mPrefScan.setMakeup(0);
                        break;


                    case R.id.conditionBaseMakeup:
                        noMakeup.setChecked(false);
                        baseMakeup.setChecked(true);
                        fullMakeup.setChecked(false);
                        mPrefScan.setMakeup(1);
                        break;

                    case R.id.conditionFullMakeup:
                        noMakeup.setChecked(false);
                        baseMakeup.setChecked(false);
                        fullMakeup.setChecked(true);
                        mPrefScan.setMakeup(2);
                        break;

                    case R.id.areaLeftCheeck:
                        leftCheek.setChecked(true);
                        forehead.setChecked(false);
                        rightCheek.setChecked(false);
                        mPrefScan.setScanningFacialPart(FacialPart.LEFT_CHEEK);
                        break;

                    case R.id.areaForehead:
                        leftCheek.setChecked(false);
                        forehead.setChecked(true);
                        rightCheek.setChecked(false);
                        mPrefScan.setScanningFacialPart(FacialPart.FOREHEAD);
                        break;

                    case R.id.areaRightCheeck:
                        leftCheek.setChecked(false);
                        forehead.setChecked(false);
                        rightCheek.setChecked(true);
                        mPrefScan.setScanningFacialPart(FacialPart.RIGHT_CHEEK);
                        break;

                    default:
                        break;
                }
            }
        };

        beforeWash.setOnClickListener(conditionGroupListener);
        afterWash.setOnClickListener(conditionGroupListener);

        noMakeup.setOnClickListener(conditionGroupListener);
        baseMakeup.setOnClickListener(conditionGroupListener);
        fullMakeup.setOnClickListener(conditionGroupListener);

        leftCheek.setOnClickListener(conditionGroupListener);
        forehead.setOnClickListener(conditionGroupListener);
        rightCheek.setOnClickListener(conditionGroupListener);

        // Restores the last saved selection. A stored code outside the listed cases leaves that
        // whole group unchecked.
        int washCondition = mPrefScan.getWashCondition();
        int makeupCondition = mPrefScan.getMakeupCondition();
        FacialPart facialPart = mPrefScan.getScanningFacialPart();

        switch (washCondition) {
            case 0:
                beforeWash.setChecked(true);
                break;

            case 1:
                afterWash.setChecked(true);
                break;

            default:
                break;
        }

        switch (makeupCondition) {
            case 0:
                noMakeup.setChecked(true);
                break;

            case 1:
                baseMakeup.setChecked(true);
                break;

            case 2:
                fullMakeup.setChecked(true);
                break;

            default:
                break;
        }

        // Switches on the enum read from preferences; a part not listed leaves all three area
        // toggles unchecked.
        switch (facialPart) {
            case LEFT_CHEEK:
                leftCheek.setChecked(true);
                break;

            case FOREHEAD:
                forehead.setChecked(true);
                break;

            case RIGHT_CHEEK:
                rightCheek.setChecked(true);
                break;

            default:
                break;
        }

        // Starts a measurement only once RECORD_AUDIO is held; otherwise it asks for it and
        // onRequestPermissionsResult calls measureStart after a grant.
        measureStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ContextCompat.checkSelfPermission(MeasureActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_DENIED) {

                    // When the system says a rationale should be shown, a dialog explains that the
                    // permission is needed for the moisture device before asking again; "예"
                    // requests it.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(MeasureActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MeasureActivity.this);

                        dialog
                                .setMessage("수분 측정 장비 사용을 위해 권한이 필요합니다.")
                                .setTitle("이어폰 단자 권한 요청")
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(MeasureActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
                                    }
                                })
                                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                    // The "아니오" button only closes the dialog, so the user stays
                                    // on the choose layout.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();



                    } else {

                        // The first request, or one after "don't ask again", goes straight to the
                        // system prompt.
                        ActivityCompat.requestPermissions(MeasureActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
                    }
                } else {
                    measureStart();
                }
            }
        });

        // layout - connecting

        connectingLayout = (LinearLayout) findViewById(R.id.connectingLayout);

        measuringHeaderBackButton = (ImageButton) findViewById(R.id.measuringHeaderBackButton);
        measuringHeaderHomeButton = (ImageButton) findViewById(R.id.measuringHeaderHomeButton);
        measuringImageView = (ImageView) findViewById(R.id.measuringImageView);
        // The layout must give measuringImageView an AnimationDrawable background, or this cast
        // throws.
        measuringAnimation = (AnimationDrawable) measuringImageView.getBackground();

        connectingStepTextView = (TextView) findViewById(R.id.connectingStepTextVIew);
        connectingInfoTextView = (TextView) findViewById(R.id.connectingInfoTextView);

        measuringHeaderBackButton.setOnClickListener(headerButtonListener);
        measuringHeaderHomeButton.setOnClickListener(headerButtonListener);


        // Result
        resultLayout = (LinearLayout) findViewById(R.id.resultLayout);

        resultHeaderBackButton = (ImageButton) findViewById(R.id.resultHeaderBackButton);
        resultHeaderHomeButton = (ImageButton) findViewById(R.id.resultHeaderHomeButton);

        parentScrollView = (ScrollView) findViewById(R.id.parentScrollView);
        descriptionScrollView = (ScrollView) findViewById(R.id.descriptionScrollView);

        resultSubtitle = (TextView) findViewById(R.id.result_subtitle);
        measureCondition = (TextView) findViewById(R.id.measureCondtion);
        resultLevel = (ImageView) findViewById(R.id.resultLevel);
        moisturePointTextView = (TextView) findViewById(R.id.moisturePointTextView);
        resultLevelTextView = (TextView) findViewById(R.id.resultLevelTextView);
        resultGraph = (ImageView) findViewById(R.id.resultGraph);
        resultDescriptionTextView = (TextView) findViewById(R.id.resultDescriptionTextView);
        saveResultButton = (Button) findViewById(R.id.saveResultButton);
        retryButton = (Button) findViewById(R.id.retryButton);

        resultHeaderBackButton.setOnClickListener(headerButtonListener);
        resultHeaderHomeButton.setOnClickListener(headerButtonListener);

        // Touching the outer scroll view lets it intercept touch events again, undoing the request
        // made by the inner listener below.
        parentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the inner description view stops its parent from taking the gesture, so the
        // nested text can scroll on its own. Returning false in both listeners keeps normal
        // scrolling.
        descriptionScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionScrollView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Saves the result currently shown as a new SkinMoisture and returns to the choose layout.
        saveResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createObject and the setters must run between beginTransaction and
                // commitTransaction, since Realm only allows writes inside a transaction.
                Realm r = Realm.getDefaultInstance();
                r.beginTransaction();

                SkinMoisture skinMoisture = r.createObject(SkinMoisture.class);

                skinMoisture.setUserId(userContext.getUserId());
                // The point comes from preferences, where mReceiver stored it on scan completion,
                // not from the text view.
                skinMoisture.setMoisturePoint(mPrefScan.getNowWaterPoint());
                skinMoisture.setFacialPart(mPrefScan.getScanningFacialPart());
                skinMoisture.setWashCondition(mPrefScan.getWashCondition());
                skinMoisture.setMakeupCondition(mPrefScan.getMakeupCondition());

                Calendar ca = Calendar.getInstance();
                skinMoisture.setCreatedAt(ca.getTime());

                r.commitTransaction();

                // Logged before r.close(): a managed Realm object can no longer be read once its
                // Realm instance is closed.
                Log.i(TAG, "onClick: " + skinMoisture);

                r.close();

                goChooseStep();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goChooseStep();
            }
        });

        // Registered last, after every view the receiver writes to has been looked up.
        enrollBroadcastFilter();
    }

    /**
     * Checks run in a fixed order and the first failing one shows its toast. The music player must
     * be closed first, then the phone must not be charging, then a mic-equipped jack must be
     * plugged in. Only then does the connecting layout show calibration text and recording start.
     */
    private void measureStart() {
        if (audioManager.isMusicActive()) {
            Toast.makeText(this, "사용하기 전에 음악플레이어를 닫으십시오.", Toast.LENGTH_LONG).show();
        } else if (isPhonePluggedIn(getApplicationContext())) {
            Toast.makeText(this, "케이블을 뽑아주세요.", Toast.LENGTH_LONG).show();
        } else if (mEarjack_state == EARJACK_STATE_CONNECTED_WITH_MIC && audioManager.isWiredHeadsetOn()) {
            chooseLayout.setVisibility(View.INVISIBLE);
            connectingLayout.setVisibility(View.VISIBLE);
            connectingStepTextView.setText(R.string.measuring_calibration);
            connectingInfoTextView.setText(R.string.measuring_calibration_info);
            frequency.startRecording();
        }
        else
        {
            Toast.makeText(this,"수분 측정기를 연결 해 주세요",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recording and the animation are stopped only when the activity is really finishing; a plain
     * pause, such as a dialog or the permission prompt, leaves them running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()) {
            frequency.stopRecording();
            measuringAnimation.stop();
        }
    }

    /**
     * Drops both receivers registered in onCreate. A failure while unregistering is logged rather
     * than thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(mReceiver);
            unregisterReceiver(earphone_BroadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The back key steps back one layout, checking result first, then connecting, then choose, and
     * leaves for HomeActivity when none is visible. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    goChooseStep();
                } else if (connectingLayout.getVisibility() == View.VISIBLE) {
                    goStepFromConnectingToChoose();
                } else if (chooseLayout.getVisibility() == View.VISIBLE) {
                    goHomeActivity();
                } else {
                    goHomeActivity();
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_REQUEST is handled here; other codes go to the superclass.
        switch(requestCode) {
            case PERMISSION_REQUEST:
                // Permission is granted

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // grantResults can be empty when the prompt is cancelled, so the length is
                    // checked before reading the first entry.
                    measureStart();
                } else {
                    Toast.makeText(MeasureActivity.this, "can't access device because of permission", Toast.LENGTH_SHORT).show();
                }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Shows only the choose layout without touching the recorder, which is already stopped on the
     * paths that reach the result layout.
     */
    private void goChooseStep() {
        chooseLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Used while the connecting layout is visible, so the running recording is stopped before the
     * choose layout returns.
     */
    private void goStepFromConnectingToChoose() {
        frequency.stopRecording();
        chooseLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops recording before leaving, then finishes this activity so returning to home doesn't
     * stack another copy on the back stack.
     */
    private void goHomeActivity() {
        frequency.stopRecording();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Listens for the three Frequency progress actions; mReceiver is a field initialized at
     * construction, so it exists by the time onCreate calls this.
     */
    private void enrollBroadcastFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Frequency.ACTION_CALIBRATION_COMPLETE);
        filter.addAction(Frequency.ACTION_SCAN_COMPLETE);
        filter.addAction(Frequency.ACTION_SKIN_DETECTED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Created and registered in onCreate with mHandler_Earjack, and unregistered in onDestroy.
     */
    private EarphoneBroadcastReceiver earphone_BroadcastReceiver;

    /**
     * Built with the default Handler constructor during activity construction, so its callback
     * runs on the main thread and may touch views.
     */
    Handler mHandler_Earjack = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                case WHAT_EARPHONE_CONNECT:
                    mEarjack_state = EARJACK_STATE_CONNECTED;
                    break;
                case WHAT_EARPHONE_CONNECT_WITH_MIC:
                    mEarjack_state = EARJACK_STATE_CONNECTED_WITH_MIC;
                    break;
                case WHAT_EARPHONE_DISCONNECT:
                    // An error is reported only on a change from connected to disconnected. The
                    // sticky unplugged state delivered at registration, while the field still
                    // holds DISCONNECTED, shows no error.
                    if(mEarjack_state != EARJACK_STATE_DISCONNECTED)
                        deviceConnectionFail();
                    mEarjack_state = EARJACK_STATE_DISCONNECTED;
                    break;
            }
            // Returning false lets Handler.handleMessage also run after this callback.
            return false;
        }
    });

    /**
     * Stops recording and shows a connection error on the connecting layout, clearing its info
     * line. It does not change which layout is visible, so the user leaves with back or home.
     */
    private void deviceConnectionFail()
    {
        frequency.stopRecording();
        connectingStepTextView.setText(getString(R.string.measuring_connection_error));
        connectingInfoTextView.setText("");
        Toast.makeText(getApplicationContext(), "Device connection lost" , Toast.LENGTH_SHORT).show();
    }

    // receiver
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three actions arrive in order during one measurement: calibration done, skin
            // detected, then scan complete with the point.
            String action = intent.getAction();

            if (action.equals(Frequency.ACTION_CALIBRATION_COMPLETE)) {
                connectingStepTextView.setText(R.string.measuring_ready_done);
                connectingInfoTextView.setText(R.string.measuring_keep_contact);

            } else if (action.equals(Frequency.ACTION_SKIN_DETECTED)) {
                // Skin contact switches the text to measuring and starts the frame animation.
                Log.d(TAG, "FrequencyHandler SKIN_DETECTED");
                connectingStepTextView.setText(R.string.measuring_measure);
                connectingInfoTextView.setText(R.string.measuring_measure_info);

                measuringAnimation.start();

            } else if (action.equals(Frequency.ACTION_SCAN_COMPLETE)) {
                Log.d(TAG, "FrequencyHandler SCAN_COMPLETE");

                // Recording and animation stop before the result layout replaces the connecting
                // one.
                frequency.stopRecording();
                measuringAnimation.stop();
                chooseLayout.setVisibility(View.INVISIBLE);
                connectingLayout.setVisibility(View.INVISIBLE);
                resultLayout.setVisibility(View.VISIBLE);

                // A missing "result" extra is treated as a point of 0.
                int result = intent.getIntExtra("result", 0);
                Log.d(TAG, "receiver, result is "+result);
                // Stored before rendering so the save button later writes this same value.
                mPrefScan.setNowWaterPoint(result);

                handleMeasureResult(result);

            }
        }
    };


    /**
     * Fills the result layout. The subtitle and condition lines are formatted from the saved
     * preference explanations, and the point is mapped to a 0..4 level that picks the face image,
     * level text and description. A separate 0..10 index picks the graph image.
     */
    private void handleMeasureResult(int moisturePoint) {

        String resultSubtitle = String.format(getString(R.string.measure_result_subtitle), mPrefScan.getScanningFacialPartExplain());
        String measureCondition = String.format(getString(R.string.measure_result_condition),
                mPrefScan.getIsWashExplain(), mPrefScan.getIsMakeupExplain());

        this.resultSubtitle.setText(resultSubtitle);
        this.measureCondition.setText(measureCondition);

        int resultLevelIndex = getResultLevelIndex(moisturePoint);
        // Ten pieces give graph indexes 0 through 10, matching the eleven result_graph drawables.
        final int NUMBER_OF_MOISTURE_GRAPH_PIECE = 10;
        int resultGraphIndex = getResultGraphIndex(moisturePoint, NUMBER_OF_MOISTURE_GRAPH_PIECE);

        Drawable resultLevelFaceImage = getResultLevelFaceImage(resultLevelIndex);
        String resultLevelText = getResultLevelText(resultLevelIndex);
        Drawable resultGraphImage = getResultGraphImage(resultGraphIndex);
        String resultDescriptionText = getResultDescriptionString(resultLevelIndex);

        resultLevel.setImageDrawable(resultLevelFaceImage);
        moisturePointTextView.setText(String.valueOf(moisturePoint));
        resultLevelTextView.setText(resultLevelText);
        resultGraph.setImageDrawable(resultGraphImage);
        resultDescriptionTextView.setText(resultDescriptionText);
    }

    /**
     * Maps a point to a level band: below 20 gives 0, 20-34 gives 1, 35-49 gives 2, 50-69 gives 3,
     * and 70 or more gives 4. For example, 42 falls through the first two tests and stops at less
     * than 50, giving 2. Negative values also give 0.
     */
    public static int getResultLevelIndex(int moisturePoint) {
        return moisturePoint < 20 ? 0
                : moisturePoint < 35 ? 1
                : moisturePoint < 50 ? 2
                : moisturePoint < 70 ? 3
                : 4;
    }

    /**
     * Finds the first i from 0 to numOfPiece for which the point is at most piece*i+1, with piece
     * = 100/numOfPiece. With 10 pieces and a point of 35, the bounds are 1, 11, 21, 31, 41, so it
     * returns 4; a point of 11 returns 1.
     */
    private int getResultGraphIndex(int moisturePoint, int numOfPiece) {
        final int MAX_PIECE = 100;

        // Integer division: 100/10 gives 10. A numOfPiece above 100 would make piece 0, and then
        // only points of 1 or less match.
        int piece = MAX_PIECE / numOfPiece;
        for(int i = 0; i <= numOfPiece; i++) {
            if (moisturePoint <= piece * i + 1) {
                return i;
            }
        }

        // Reached only when the point exceeds piece*numOfPiece+1, for example 102 or more with 10
        // pieces; those points get the first graph image.
        return 0;
    }

    /**
     * Returns the face icon for a level from getResultLevelIndex; any index outside 0..4 gets
     * ic_face0.
     */
    private Drawable getResultLevelFaceImage(int resultLevelIndex) {
        Drawable drawable;
        switch (resultLevelIndex) {
            case 0:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_face0);
                break;

            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_face1);
                break;

            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_face3);
                break;

            case 3:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_face3);
                break;

            case 4:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_face4);
                break;

            default:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_face0);
        }
        return drawable;
    }

    /**
     * Returns the level label for the same 0..4 index, defaulting to the level-0 string.
     */
    private String getResultLevelText(int resultLevelIndex) {
        String text;
        switch (resultLevelIndex) {
            case 0:
                text = getResources().getString(R.string.measure_result_level_0);
                break;

            case 1:
                text = getResources().getString(R.string.measure_result_level_1);
                break;

            case 2:
                text = getResources().getString(R.string.measure_result_level_2);
                break;

            case 3:
                text = getResources().getString(R.string.measure_result_level_3);
                break;

            case 4:
                text = getResources().getString(R.string.measure_result_level_4);
                break;

            default:
                text = getResources().getString(R.string.measure_result_level_0);
        }
        return text;
    }

    /**
     * Returns one of the eleven graph drawables for a 0..10 index from getResultGraphIndex,
     * defaulting to result_graph_00.
     */
    private Drawable getResultGraphImage(int piece) {
        Drawable drawable;
        switch (piece) {
            case 0:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_00);
                break;

            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_01);
                break;

            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_02);
                break;

            case 3:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_03);
                break;

            case 4:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_04);
                break;

            case 5:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_05);
                break;

            case 6:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_06);
                break;

            case 7:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_07);
                break;

            case 8:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_08);
                break;

            case 9:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_09);
                break;

            case 10:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_10);
                break;

            default:
                drawable = ContextCompat.getDrawable(this, R.drawable.result_graph_00);
        }
        return drawable;
    }

    /**
     * Returns the description for a 0..4 level and null for any other value; handleMeasureResult
     * passes only values from getResultLevelIndex, which stay in 0..4.
     */
    private String getResultDescriptionString(int level) {
        String description = null;
        switch (level) {
            case 0:
                description = getResources().getString(R.string.measure_result_description_0);
                break;

            case 1:
                description = getResources().getString(R.string.measure_result_description_1);
                break;

            case 2:
                description = getResources().getString(R.string.measure_result_description_2);
                break;

            case 3:
                description = getResources().getString(R.string.measure_result_description_3);
                break;

            case 4:
                description = getResources().getString(R.string.measure_result_description_4);
                break;
        }
        return description;
    }

    // 충전 중이거나 AC 충전기가 연결되어 있는지 확인하는 함수
    private boolean isPhonePluggedIn(Context context) {
        // Passing a null receiver only reads the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, so nothing has to be unregistered.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // True while the battery reports charging. A full battery on USB reports another status
        // and moves on to the plug test.
        boolean isPlugged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;

        if (!isPlugged) {
            // When not charging, only an AC plug counts. USB power with a non-charging status
            // returns false and lets the measurement proceed.
            isPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
        }

        return isPlugged;
    }
}
