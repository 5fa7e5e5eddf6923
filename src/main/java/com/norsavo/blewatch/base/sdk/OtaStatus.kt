package com.norsavo.blewatch.base.sdk

/**
 * OTA events; the chained setters attach the details of the event to the constant.
 */
enum class OtaStatus {
    INIT_OK,
    INIT_FAIL,
    GET_FIRMWARE,
    ON_OTA,
    OTA_PROGRESS,
    SUCCESS,
    ERROR,
    ERROR_RETRY,
    OPEN_OTA_PAGE,
    RESOURCE,
    UPGRADE;

    var errMsg: String? = null
    var prog: Float = 0f
    var firmwareVer: String? = null

    fun setErrorMsg(msg: String?) = apply { errMsg = msg }
    fun setProgress(progress: Float) = apply { prog = progress }
    fun setFirmVer(ver: String?) = apply { firmwareVer = ver }
}
