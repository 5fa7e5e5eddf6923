/*
 * A custom RxAndroidBle operation that emits the connection's raw BluetoothGatt once and keeps it
 * for later reads through getGatt.
 */
package ble;

import android.bluetooth.BluetoothGatt;

import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.internal.connection.RxBleGattCallback;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class GattOperation implements RxBleCustomOperation<BluetoothGatt> {

    public BluetoothGatt gatt;

    /**
     * Returns null until asObservable has run on a connection.
     */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    @Override
    public Observable<BluetoothGatt> asObservable(BluetoothGatt bluetoothGatt, RxBleGattCallback rxBleGattCallback, Scheduler scheduler) {
        this.gatt = bluetoothGatt;
        return Observable.just(bluetoothGatt);
    }
}
