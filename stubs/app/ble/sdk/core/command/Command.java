/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.command;

import java.util.Arrays;

/**
 * One write to the device. Two commands are equal when they carry the same bytes.
 */
public class Command {
    public byte[] value;

    @Override
    public boolean equals(Object o) {
        return o instanceof Command && Arrays.equals(value, ((Command) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
