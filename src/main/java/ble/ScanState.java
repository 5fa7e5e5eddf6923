package ble;

/**
 * Whether a watch search is running. Read from the scan's worker thread too.
 */
public class ScanState {
    private static volatile boolean searching;

    public static boolean isSearching() {
        return searching;
    }

    public static void setSearching(boolean value) {
        searching = value;
    }
}
