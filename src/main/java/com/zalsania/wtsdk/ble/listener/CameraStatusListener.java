package com.zalsania.wtsdk.ble.listener;

/**
 * Camera control from the watch.
 */
public interface CameraStatusListener {
    void onCameraStatusListener(int cameraState);
}
