package watch;

/**
 * Told whether the JieLi watch's manager came up after a connect.
 */
public interface WatchInitCallback {
    void onInitResult(boolean success);
}
