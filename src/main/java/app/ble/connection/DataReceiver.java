/*
 * Handles the reply to each command that executeCommand writes: onDataReceived turns the bytes
 * into a hex string and reads the queue's current command, doing nothing further when the queue or
 * that command is null.
 */
package app.ble.connection;

import util.HexUtil;
import app.ble.sdk.core.command.Command;
import app.ble.sdk.core.callback.DataCallback;
import app.ble.sdk.core.state.StateInfo;
import app.ble.sdk.core.queue.CommandQueue;

public class DataReceiver extends DataCallback {

    public DataReceiver(BleConnectionManager manager) {

    }

    @Override
    public void onDataReceived(int service, int characteristic, byte[] data) {
        String notifyValue = HexUtil.toHexString(data);  // 返回的信息

        CommandQueue queue = BleConnectionManager.commandQueue;
        if (queue != null) {

            Command command = queue.currentCommand;
            if (command != null) {

            }


        }

    }

    @Override
    public void onStateUpdate(StateInfo state) {

    }
}
