// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bluetooth_connect.bean.ble;

/** What a BLE scan saw of a device, as the scan callbacks carry it (the project only names the type). */
public class BleScanMessage {
}
