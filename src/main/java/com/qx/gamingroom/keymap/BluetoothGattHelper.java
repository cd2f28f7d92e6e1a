/*
 * Wrappers over a BluetoothGatt that read a characteristic, write one without response, or switch
 * its notifications. Each method checks that the adapter and GATT objects exist, looks up the
 * service and then the characteristic by UUID, and returns false at the first missing piece.
 * Otherwise it returns the Android GATT call's result, which only says whether the operation was
 * started; the outcome arrives through the connection's callback.
 */
package com.qx.gamingroom.keymap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BluetoothGattHelper {
	 /**
	  * The standard Client Characteristic Configuration descriptor, which setNotification writes
	  * to turn notifications on or off at the remote device.
	  */
	 public static final UUID CLIENT_CONFIG_UUID =
	            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	    /**
	     * Unlike the other two methods, this one takes the characteristic UUID before the service
	     * UUID.
	     */
	    public static boolean readCharacteristic(BluetoothAdapter mBluetoothAdapter, BluetoothGatt mBluetoothGatt, UUID charUuid, UUID serverUuid) {
	        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
	            return false;
	        }
	        BluetoothGattService RxService = mBluetoothGatt.getService(serverUuid);
	        if (RxService == null) {
	            return false;
	        }
	        BluetoothGattCharacteristic mReadCharacteristic = RxService.getCharacteristic(charUuid);
	        if (mReadCharacteristic == null) {
	            return false;
	        }
	        return mBluetoothGatt.readCharacteristic(mReadCharacteristic);
	    }
	 
	    public static boolean writeCharacteristic(BluetoothAdapter mBluetoothAdapter, BluetoothGatt mBluetoothGatt, UUID serverUuid, UUID charUuid, byte[] b) {
	        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)
	                ) {
	            return false;
	        }
	        BluetoothGattService RxService = mBluetoothGatt.getService(serverUuid);
	        if (RxService == null) {
	            return false;
	        }
	        BluetoothGattCharacteristic mWriteCharacteristic = RxService.getCharacteristic(charUuid);
	        if (mWriteCharacteristic == null) {
	            return false;
	        }
	        mWriteCharacteristic.setValue(b);
	        // No-response writes get no acknowledgement from the remote side, so true only means
	        // the write was started.
	        mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	        return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	    }
	 
	    public static boolean setNotification(BluetoothAdapter mBluetoothAdapter, BluetoothGatt mBluetoothGatt, UUID serverUuid, UUID charUuid, boolean enable) {
	        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
	            return false;
	        }
	        BluetoothGattService RxService = mBluetoothGatt.getService(serverUuid);
	        if (RxService == null) {
	            return false;
	        }
	        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(charUuid);
	        if (RxChar == null) {
	            return false;
	        }
	        // This only enables local delivery of notifications; the remote side is told through
	        // the descriptor written below. The return value is not checked.
	        mBluetoothGatt.setCharacteristicNotification(RxChar, enable);
	 
	        BluetoothGattDescriptor descriptor = RxChar.getDescriptor(CLIENT_CONFIG_UUID);
	        if (descriptor != null) {
	            byte[] val = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
	                    : new byte[]{0x00, 0x00};
	            if (!descriptor.setValue(val)) {
	                return false;
	            }
	            return mBluetoothGatt.writeDescriptor(descriptor);
	        }

	        // A characteristic without the configuration descriptor reports false, even though
	        // local notification was already switched above.
	        return false;
	    }
}
