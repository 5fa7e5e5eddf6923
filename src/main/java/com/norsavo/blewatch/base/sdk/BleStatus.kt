package com.norsavo.blewatch.base.sdk

/**
 * The link to the watch. value is what JS receives: 0 not connected, 1 connecting, 2 BLE
 * connected, 3 watch connected (ready for commands), 4 failed.
 */
enum class BleStatus(val value: Int) {
    BLE_NO_CONNECT(0),
    BLE_CONNECTING(1),
    BLE_CONNECTED(2),
    BLE_WATCH_CONNECTED(3),
    BLE_FAILURE(4)
}
