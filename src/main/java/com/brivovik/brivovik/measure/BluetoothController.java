/*
 * Runs a single device session on handler messages: a scan result with the expected name starts a
 * GATT connection, and discovery must show the expected service. Then two notification descriptor
 * writes, first on the read characteristic and then on the flow-control one, must both be
 * confirmed before "brivovik.complete" is broadcast. BluetoothPlatform turns Android callbacks
 * into the numbered messages that ConnectionHandler consumes, and ConnectionHandler calls back
 * into the platform for each next step. The flags stepScan, connecting, connected and
 * readNotificationEnrolled record how far the session has got, and disconnect() resets them.
 * Delayed messages on a second handler end a stalled connection or calibration with
 * "brivovik.fail".
 */
package com.brivovik.brivovik.measure;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives one device through scan, connect, service discovery, two notification subscriptions and
 * calibration, and reports each outcome as an "brivovik.complete" or "brivovik.fail" broadcast.
 */
public class BluetoothController {
    private static final String TAG = BluetoothController.class.getSimpleName();
    public static final String DEVICE_NAME = "BRIVOVIK";
    /**
     * The service a device must expose to be accepted; the three characteristic UUIDs below are
     * all looked up inside it.
     */
    public final static UUID SSCT_SERVICE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    public final static UUID READ_CHAR_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    public final static UUID FLOW_CONTROL_NOTIFY_CHAR_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9");
    public final static UUID SSCT_WRITE_CHAR_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    /**
     * Runs the calibration write off the handler thread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    private Context context;
    Handler connectionHandler;
    private final BluetoothPlatform bluetoothPlatform;
    /**
     * Message codes carried in Message.what from BluetoothPlatform to ConnectionHandler.
     */
    public static final int DEVICE_SCANNED = 0;
    public static final int DEVICE_SCAN_TIME_END = 1;
    public static final int DEVICE_CONNECT_TRY = 2;
    public static final int DEVICE_CONNECTED = 3;
    public static final int DEVICE_DISCOVERED = 4;
    public static final int NOTIFICATION_ENROLLED = 5;
    public static final int DEVICE_CONNECTION_COMPLETE = 6;
    public static final int DEVICE_DISCONNECTED = 7;
    public static final int DEVICE_CALIBRATED = 8;

    /**
     * Message codes for connectionFailHandler only, which is a different handler from the one the
     * connection codes go to.
     */
    private static final int CONNECTION_TIMEOUT = 1;
    private static final int CALIBRATION_TIMEOUT = 2;

    /**
     * Set only by startScanStep and cleared by stopScan or initStep; while it is false, startScan
     * does nothing and scan results are dropped.
     */
    private boolean stepScan = false;
    private boolean connecting = false;
    private boolean connected = false;

    /**
     * False until the first notification descriptor write is confirmed, so the next
     * NOTIFICATION_ENROLLED is known to be the second one.
     */
    private boolean readNotificationEnrolled;

    private BluetoothGatt bluetoothGatt;
    /**
     * Static, so it is shared by every controller in the process; it holds each GATT that passed
     * the service check until disconnect() closes and clears it.
     */
    static Set<BluetoothGatt> bluetoothGattSet = new HashSet<>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the controller. Each timeout acts only if its flag is still set, so a timeout left
     * pending after success does nothing.
     */
    private Handler connectionFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CONNECTION_TIMEOUT == msg.what) {
                if(connecting) {
                    // Fires 5 seconds after the name match unless both descriptor writes were
                    // confirmed or the service check failed, either of which clears connecting.
                    disconnect();
                    context.sendBroadcast(new Intent("brivovik.fail")) ;
                }
            } else if(CALIBRATION_TIMEOUT == msg.what) {
                // Fires 4 seconds after startCalibration unless DEVICE_CALIBRATED has cleared
                // calibrating first.
                if(calibrating) {
                    disconnect();
                    context.sendBroadcast(new Intent("brivovik.fail")) ;
                }
            }
        }
    };
    private static final String START_CALIBRATION_STRING = "U1NDVCBTVEFSVA==";
    private boolean calibrating = false;

    public boolean isBluetoothCapableDevice() {
        return bluetoothPlatform.isBluetoothCapableDevice();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isEnabled() {
        return bluetoothPlatform.isEnable();
    }

    public void enableBluetooth() {
        bluetoothPlatform.enable();
    }

    public void stopScan() {
        stepScan = false;
        bluetoothPlatform.stopScan();
    }

    /**
     * Resets the session flags first, so a scan step always starts from a fresh state.
     */
    public void startScanStep() {
        initStep();
        stepScan = true;
        startScan();
    }

    public void startScan() {
        // Does nothing once a device has been matched, so a repeated call cannot restart scanning
        // in the middle of a connection.
        if (stepScan && !connecting && !connected) {
            bluetoothPlatform.startScan();
        }
    }

    private void connectTimeout() {
        // At most one deadline is pending: a second call within the window keeps the first
        // deadline, e.g. calls at 0 s and 3 s both fail at 5 s if still connecting.
        if (!connectionFailHandler.hasMessages(CONNECTION_TIMEOUT)) {
            connectionFailHandler.sendEmptyMessageDelayed(CONNECTION_TIMEOUT, 5 * 1000);
        }
    }

    private void calibrationTimeout() {
        // Same single-deadline rule as connectTimeout, giving the device 4 seconds to report
        // ready.
        if (!connectionFailHandler.hasMessages(CALIBRATION_TIMEOUT)) {
            connectionFailHandler.sendEmptyMessageDelayed(CALIBRATION_TIMEOUT, 4 * 1000);
        }
    }

    private void connect(BluetoothDevice device) {
        bluetoothPlatform.connect(device);
    }
    public void disconnect() {
        // Flags are cleared before anything is closed, so a DEVICE_DISCONNECTED raised by the
        // close finds neither connecting nor connected and sends no second failure.
        initStep();
        // The platform's own GATT is closed too, since the set holds a GATT only once it passed
        // the service check.
        bluetoothPlatform.disconnect();
        // The set is only emptied when this controller has accepted a GATT; it then closes every
        // GATT in the set, including any added by other controllers.
        if (bluetoothGatt != null) {
            for(BluetoothGatt gatt : bluetoothGattSet) {
                gatt.disconnect();
                gatt.close();
            }
            bluetoothGattSet.clear();
            bluetoothGatt = null;
        }

        // Both timeouts are removed so no "brivovik.fail" follows a deliberate disconnect.
        connectionFailHandler.removeMessages(CONNECTION_TIMEOUT);
        connectionFailHandler.removeMessages(CALIBRATION_TIMEOUT);
    }

    private void initStep() {
        stepScan = false;
        connecting = false;
        connected = false;
        readNotificationEnrolled = false;
    }

    /**
     * Requires a connected GATT that has the service and write characteristic; otherwise the write
     * on the pool thread throws. The GATT is taken when called, so a later disconnect() that
     * clears the field does not reach the pool thread.
     */
    public void startCalibration() {
        calibrating = true;
        // The deadline starts before the write is queued, so a write that never gets an answer
        // still ends in "brivovik.fail".
        calibrationTimeout();
        final BluetoothGatt gatt = bluetoothGatt;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothGattService service = gatt.getService(SSCT_SERVICE_UUID);
                BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(SSCT_WRITE_CHAR_UUID);
                // The command bytes are the Base64-decoded START_CALIBRATION_STRING; completion is
                // seen when a notification whose command byte is COMMAND_READY produces
                // DEVICE_CALIBRATED.
                bluetoothGattCharacteristic.setValue(Base64.decode(START_CALIBRATION_STRING, Base64.DEFAULT));
                gatt.writeCharacteristic(bluetoothGattCharacteristic);
            }
        });
    }

    /**
     * The handler is made before the platform because the platform posts every scan and GATT event
     * to it; both handlers need a looper on the constructing thread.
     */
    public BluetoothController(Context context) {
        this.context = context;
        connectionHandler = new ConnectionHandler();
        bluetoothPlatform = new BluetoothPlatform(context, connectionHandler);
    }

    /**
     * Each GATT step takes its GATT from msg.obj, because callbacks may come from a GATT the field
     * does not hold yet.
     */
    public class ConnectionHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == DEVICE_SCANNED) {
                // Results still queued after stopScan arrive with stepScan false and are dropped.
                if(stepScan) {
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    // Constant-first equals also covers devices with no name, for which getName
                    // returns null.
                    if (DEVICE_NAME.equals(device.getName())) {
                        stopScan();
                        Log.d(TAG, "CONNECTING ...");

                        // connecting is set before connect so the timeout and the
                        // DEVICE_DISCONNECTED branch both treat the attempt as live.
                        connecting = true;
                        connectTimeout();
                        connect(device);
                    }
                }
            } else if (DEVICE_CONNECTED == msg.what) {
                BluetoothGatt bluetoothGatt = (BluetoothGatt) msg.obj;
                // The field is not set here, since it is only assigned once the service check
                // passes.
                bluetoothPlatform.discoverServices(bluetoothGatt);
            } else if (DEVICE_DISCOVERED == msg.what) {
                BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                BluetoothGattService service = gatt.getService(SSCT_SERVICE_UUID);
                // Any device named "BRIVOVIK" without this service is closed and reported as a
                // failure, once: the connection is no longer pending for the timeout.
                if (service == null) {
                    Log.e(TAG, "NOT BRIVOVIK DEVICE");
                    connecting = false;
                    gatt.disconnect();
                    gatt.close();
                    context.sendBroadcast(new Intent("brivovik.fail")) ;
                } else {
                    // The accepted GATT becomes the one startCalibration and disconnect use.
                    bluetoothGatt = gatt;
                    bluetoothGattSet.add(bluetoothGatt);
                    // Starts the first of the two descriptor writes; its confirmation comes back
                    // as NOTIFICATION_ENROLLED.
                    bluetoothPlatform.setNotify(gatt, service, READ_CHAR_UUID);
                }
            } else if (NOTIFICATION_ENROLLED == msg.what) {
                BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                BluetoothGattService service = gatt.getService(SSCT_SERVICE_UUID);

                if(!readNotificationEnrolled) {
                    // The second write is issued only after the first is confirmed, so the two
                    // writes never overlap on one GATT.
                    bluetoothPlatform.setNotify(gatt, service, FLOW_CONTROL_NOTIFY_CHAR_UUID);
                    readNotificationEnrolled = true;
                    return;
                }
                // Reached on the second confirmation: READ confirmed sets the flag and returns,
                // FLOW_CONTROL confirmed falls through to here.
                connecting = false;
                connected = true;

                context.sendBroadcast(new Intent("brivovik.complete")) ;
            }  else if(DEVICE_DISCONNECTED == msg.what) {
                // A drop before or after completion ends the session as a failure; with neither
                // flag set, e.g. after disconnect(), the event is ignored.
                if(connecting || connected) {
                    disconnect();
                    context.sendBroadcast(new Intent("brivovik.fail")) ;
                }
            } else if(DEVICE_CALIBRATED == msg.what) {
                // Clearing the flag makes a still-pending calibration timeout do nothing.
                calibrating = false;
                context.sendBroadcast(new Intent(MeasureActivity.ACTION_CALIBRATION_COMPLETE));
            }
        }
    };
}
