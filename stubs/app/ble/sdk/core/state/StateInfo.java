/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.state;

/**
 * The outcome of a link, notify or write step: a GATT status, or FAILED / TIMEOUT.
 */
public class StateInfo {
    public static final int FAILED = -1;
    public static final int TIMEOUT = -2;

    public final int code;
    public final String message;

    public StateInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
