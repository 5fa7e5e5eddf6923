/*
 * A single callback that receives a boolean enable flag when state changes.
 */
package bluetooth;

public interface StateListener {
    void onStateChanged(boolean enable);
}
