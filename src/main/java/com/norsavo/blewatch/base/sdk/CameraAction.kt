/*
 * Handed to IData.observeCameraActions observers and to resetCameraActions.
 */
package com.norsavo.blewatch.base.sdk

enum class CameraAction {
    OPEN,
    CLOSE,
    SHOOT
}
