/*
 * Three constants with no attached values; only identity and ordinal differ.
 */
package com.norsavo.blewatch.base.sdk

enum class BatteryStatus {
    UN_CHARGE,
    ON_CHARGE,
    UNBIND
}
