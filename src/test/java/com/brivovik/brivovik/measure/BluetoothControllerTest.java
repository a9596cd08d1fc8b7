/*
 * Tests BluetoothController against Robolectric's shadow Bluetooth stack: an LE scan finds a fake
 * device, a GATT link is opened, and the outcome is read from the actions the application
 * broadcast. Notifications are injected through the GATT callback, and the tests check which
 * MeasureActivity actions result and in what order. They also check that the link fails when the
 * connection never completes or the expected service is absent.
 */
package com.brivovik.brivovik.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // Both permissions are granted before anything else, so the controller's scan and connect
        // calls are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device reports the controller's own DEVICE_NAME, so a scan result for it names the
        // device the controller works with.
        shadowOf(device).setName(BluetoothController.DEVICE_NAME);
    }

    /**
     * Gives the characteristic the notify property and a writable descriptor under
     * BluetoothPlatform.NOTIFICATION_DESCRIPTOR_UUID. A write that enables notifications then has
     * a descriptor to target.
     */
    private static BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothPlatform.NOTIFICATION_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /**
     * Lists, in the order they were sent, the action of every broadcast the application has sent
     * so far.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Scans, lets the device offer the given service and connect, and waits for the outcome.
     */
    private BluetoothGatt connect(BluetoothGattService offered) throws InterruptedException {
        // Each registered LE scan callback is handed the device with a signal strength of -40 and
        // an empty scan record. Idling the main looper then lets the controller open its GATT
        // link, which the next line reads as the device's first link.
        new BluetoothController(app).startScanStep();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -40, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service and its notification permissions are registered on the link before the
        // connection succeeds, so service discovery and notification setup find them.
        shadowOf(gatt).addDiscoverableService(offered);
        for (BluetoothGattCharacteristic characteristic : offered.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The rest of the connection runs partly off the main thread. The loop idles the looper
        // and sleeps in 20 ms steps until the first broadcast appears, giving up after about 5000
        // ms.
        for (int waited = 0; waited < 5000 && broadcasts().isEmpty(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return gatt;
    }

    @Test
    public void connectsToTheDeviceAndPassesOnItsNotifications() throws InterruptedException {
        BluetoothGattService service = new BluetoothGattService(BluetoothController.SSCT_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = notifying(service, BluetoothController.READ_CHAR_UUID);
        notifying(service, BluetoothController.FLOW_CONTROL_NOTIFY_CHAR_UUID);
        BluetoothGatt gatt = connect(service);
        assertEquals(Arrays.asList(MeasureActivity.BLUETOOTH_CONNECTION_COMPLETE), broadcasts());

        // Walks every command value from ready to complete inclusive. Each 14-byte notification
        // carries the command at index 12 and 57 at index 13, and only the three actions after the
        // connection broadcast are expected.
        for (byte command = BluetoothPlatform.COMMAND_READY; command <= BluetoothPlatform.COMMAND_COMPLETE; command++) {
            byte[] value = new byte[14];
            value[12] = command;
            value[13] = 57;
            read.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(MeasureActivity.BLUETOOTH_CONNECTION_COMPLETE, MeasureActivity.ACTION_CALIBRATION_COMPLETE,
                MeasureActivity.ACTION_SKIN_DETECTED, MeasureActivity.ACTION_SCAN_COMPLETE), broadcasts());
        // The scan-complete broadcast is the fourth, at index 3, and carries the byte at index 13
        // as its result.
        assertEquals(57, shadowOf(app).getBroadcastIntents().get(3).getIntExtra("result", 0));

        // A complete command without the result byte at index 13 must send nothing, so the count
        // stays at four.
        byte[] noResult = new byte[13];
        noResult[12] = BluetoothPlatform.COMMAND_COMPLETE;
        read.setValue(noResult);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        assertEquals(4, broadcasts().size());
    }

    @Test
    public void aConnectionTimeoutClosesTheOpenedLink() {
        new BluetoothController(app).startScanStep();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -40, new byte[0]);
        }
        // No connection change is simulated, so only the controller's timeout can end the attempt
        // within these 5 seconds of main looper time. The link it opened must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(MeasureActivity.BLUETOOTH_CONNECTION_FAIL), broadcasts());
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void aDeviceWithoutTheServiceFails() throws InterruptedException {
        // The offered service has a UUID other than SSCT_SERVICE_UUID, so the connection succeeds
        // but the controller must report failure.
        BluetoothGattService other = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        connect(other);
        assertEquals(Arrays.asList(MeasureActivity.BLUETOOTH_CONNECTION_FAIL), broadcasts());
    }
}
