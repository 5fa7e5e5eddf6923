package com.zalsania.wtsdk.ble.listener;

/**
 * Music control from the watch: 1 previous, 2 next, 3 play, 4 pause, 5 volume up, 6 volume down.
 */
public interface MusicPlayerStatusListener {
    void onMusicPlayerStatusListener(int musicStatus);
}
