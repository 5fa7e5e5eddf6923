/*
 * Reported to the observer given to IData.startDownOta or startDownDial.
 */
package com.norsavo.blewatch.base.sdk

enum class DownloadStatus {
    ON_SUCCESS,
    ON_ERROR
}
