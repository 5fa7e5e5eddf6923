/*
 * Plain constants; unlike OtaStatus, none carries details such as progress.
 */
package com.norsavo.blewatch.base.sdk

enum class DialStatus {
    INIT,
    DIAL_START,
    DIAL_PROGRESS,
    BACKGROUND_PROGRESS,
    SUCCESS,
    ERROR
}
