/*
 * Mutable holder for one snapshot of BLE connection and device sync state; its initial values
 * match the defaults the SportSyncVm getters return.
 */
package com.norsavo.blewatch.base.vm

import com.norsavo.blewatch.base.sdk.BleStatus
import ota.DeviceState
import health.OrderFrom
import Weldalor.ReportMode
import Weldalor.SyncType

class SyncStatus {
    var bleStatus = BleStatus.BLE_NO_CONNECT
    var deviceOrder = OrderFrom.ORDER_FROM_APP
    var devSportStatus = DeviceState.UNKNOW
    var devSportType = SyncType.SYNC_TYPE_HEART
    var reportStatus = ReportMode.REPORT_DISCARD
}
