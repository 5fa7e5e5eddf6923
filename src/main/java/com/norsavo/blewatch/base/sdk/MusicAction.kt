package com.norsavo.blewatch.base.sdk

/**
 * Music keys from the watch; VOLUME carries the volume it asks for.
 */
enum class MusicAction {
    PAUSE,
    PLAY,
    LAST,
    NEXT,
    VOLUME;

    var volume: Int = 0

    fun setVol(vol: Int) = apply { volume = vol }
}
