package com.norsavo.blewatch.base.sdk

/**
 * The ordinal is the byte sent to the watch: STOP 0, FIND 1.
 */
enum class FindAction {
    STOP,
    FIND
}
