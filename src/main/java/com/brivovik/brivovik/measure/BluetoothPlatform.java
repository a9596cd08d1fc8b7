/*
 * Wraps the Bluetooth adapter and one GATT connection, turning Android scan and GATT callbacks
 * into Message objects, coded with BluetoothController's constants, that it posts to the handler
 * given at construction. Scan, connect, discovery and notification setup start here on request,
 * while the controller decides from the messages what to call next. Notification payloads are
 * parsed here: byte 12 selects a command, calibration readiness goes back as a message, and skin
 * detection and the measured result go straight out as broadcasts. Stopping a scan and enabling
 * notifications run on a pool thread rather than on the caller's.
 */
package com.brivovik.brivovik.measure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothPlatform {
    private static final String TAG = BluetoothPlatform.class.getSimpleName();
    /**
     * Descriptor that setNotify writes ENABLE_NOTIFICATION_VALUE into; onDescriptorWrite reports
     * only writes to this one.
     */
    public static final UUID NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    Handler connectionHandler;
    /**
     * Runs stopLeScan and notification setup off the calling thread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Values of byte 12 of a notification payload, as read in onCharacteristicChanged.
     */
    public static final int COMMAND_READY = 1;
    public static final int COMMAND_RUNNING = 2;
    public static final int COMMAND_COMPLETE = 3;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The GATT from the latest connect(); disconnect() closes only this one.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * Volatile because the stop task reads it on a pool thread; it also keeps startScan from
     * registering the same callback twice.
     */
    private volatile boolean isScanning = false;

    public boolean isBluetoothCapableDevice() {
        // getAdapter returns null on hardware without Bluetooth, and the other adapter calls here
        // need it to be non-null.
        return bluetoothAdapter != null;
    }

    public boolean isEnable() {
        return bluetoothAdapter.isEnabled();
    }

    public void startScan() {
        if(!isScanning) {
            // Every result goes to leScanCallback, which posts it without filtering; the
            // controller does the name match.
            bluetoothAdapter.startLeScan(leScanCallback);
            isScanning = true;
        }
    }

    public void stopScan() {
        // Cleared before the stop runs; a startScan in between sets it again, and the queued stop
        // then leaves the new scan registered.
        isScanning = false;

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if(bluetoothAdapter != null && !isScanning) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        });
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        // The device is looked up again by address through this adapter; autoConnect false asks
        // for a direct connection attempt instead of waiting for the device to appear.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress());
        bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
    }

    public void disconnect() {
        // Nulling the field makes a second call do nothing.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public void discoverServices(BluetoothGatt gatt) {
        // The outcome arrives only through onServicesDiscovered; the returned flag is just logged.
        boolean started = gatt.discoverServices();
        Log.d(TAG, "discover started : " + started);
    }

    public BluetoothPlatform(Context context, Handler handler) {
        this.connectionHandler = handler;
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
    }

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Called for each advertisement seen, so one device can be posted many times; the
            // controller stops the scan on its first match.
            Log.d(TAG, "SCANNED! : " + device.getAddress() + " : " + device.getName());
            Message msg = new Message();
            msg.what = BluetoothController.DEVICE_SCANNED;
            msg.obj = device;
            connectionHandler.sendMessage(msg);
        }
    };

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "state: " + status + " -> " + newState  + "addr : " + gatt.getDevice().getAddress());
            // Only the connected and disconnected states are forwarded, and status is logged but
            // not used in the decision.
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                Message msg = new Message();
                msg.what = BluetoothController.DEVICE_CONNECTED;
                msg.obj = gatt;
                connectionHandler.sendMessage(msg);
            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                Message msg = new Message();
                msg.what = BluetoothController.DEVICE_DISCONNECTED;
                msg.obj = gatt;
                connectionHandler.sendMessage(msg);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered gatt: " + gatt + " state: "+ status);
            List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
            // An empty or missing service list posts nothing, so the session stays connecting
            // until the controller's 5 second timeout fails it.
            if(bluetoothGattServices != null && !bluetoothGattServices.isEmpty()) {
                Message msg = new Message();
                msg.what = BluetoothController.DEVICE_DISCOVERED;
                msg.obj = gatt;
                connectionHandler.sendMessage(msg);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "properties : " + Integer.toString(characteristic.getProperties()));
            Log.d(TAG, "value : " + Base64.encodeToString(characteristic.getValue(), Base64.NO_PADDING | Base64.NO_WRAP));
            byte[] valueArray = characteristic.getValue();
            // Byte 12 must exist, so payloads of 12 bytes or fewer are logged and dropped.
            if (valueArray.length < 13) {
                Log.w(TAG, "Unknown command");
                return;
            }
            Log.d(TAG, "command : " + valueArray[12]);

            // Example: a 14 byte payload with byte 12 = 3 and byte 13 = 42 broadcasts
            // ACTION_SCAN_COMPLETE with result 42; byte 12 = 1 posts DEVICE_CALIBRATED with no
            // GATT attached; byte 12 = 2 broadcasts ACTION_SKIN_DETECTED; other values do nothing.
            byte command = valueArray[12];
            if (command == COMMAND_READY) {
                Message msg = new Message();
                msg.what = BluetoothController.DEVICE_CALIBRATED;
                connectionHandler.sendMessage(msg);
            } else if(command == COMMAND_RUNNING) {
                context.sendBroadcast(new Intent(MeasureActivity.ACTION_SKIN_DETECTED));
            } else if(command == COMMAND_COMPLETE && valueArray.length > 13) {
                // COMPLETE also reads byte 13, so a 13 byte COMPLETE payload carries no result and
                // is dropped. The byte is signed, so raw values above 127 come out negative.
                int waterPoint = valueArray[13];
                Log.d(TAG, "percent is " + waterPoint);

                Intent intent = new Intent(MeasureActivity.ACTION_SCAN_COMPLETE);
                intent.putExtra("result", waterPoint);
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Only this descriptor counts, and status is not examined, so any completed write to
            // it posts NOTIFICATION_ENROLLED.
            if(descriptor.getUuid().equals(NOTIFICATION_DESCRIPTOR_UUID)) {
                Message msg = new Message();
                msg.what = BluetoothController.NOTIFICATION_ENROLLED;
                msg.obj = gatt;
                connectionHandler.sendMessage(msg);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * The arguments are captured by the pool task, so the caller returns before the write is
     * issued; completion comes back through onDescriptorWrite.
     */
    public void setNotify(BluetoothGatt bluetoothGatt, BluetoothGattService service, UUID characteristicUUID) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_DESCRIPTOR_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Both steps are needed: enabling locally lets Android deliver notifications to
                // onCharacteristicChanged, and the descriptor write asks the device to send them.
                bluetoothGatt.setCharacteristicNotification(characteristic,true);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        });
    }

    public void enable() {
        // Only requests that the radio turn on; isEnable reports whether it has.
        bluetoothAdapter.enable();
    }
}
