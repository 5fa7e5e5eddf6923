/*
 * Three callbacks, each given a byte array: sent, notified and received data.
 */
package bluetooth;

public interface DataListener {
    void onSend(byte[] data);
    void onNotify(byte[] data);
    void onReceive(byte[] data);
}
