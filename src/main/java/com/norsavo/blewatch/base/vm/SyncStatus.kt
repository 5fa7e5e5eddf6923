package com.norsavo.blewatch.base.vm

import com.norsavo.blewatch.base.sdk.BleStatus
import sport.DevSportStatus
import sport.DeviceOrder
import sync.SyncReportStatus
import sync.SyncSportType

/**
 * Defaults match the SportSyncVm getter fallbacks, so having no status reads the same as a new
 * one.
 */
class SyncStatus {
    var bleStatus = BleStatus.BLE_NO_CONNECT
    var deviceOrder = DeviceOrder.ORDER_FROM_APP
    var devSportStatus = DevSportStatus.UNKNOW
    var devSportType = SyncSportType.SYNC_TYPE_HEART
    var reportStatus = SyncReportStatus.REPORT_DISCARD
}
