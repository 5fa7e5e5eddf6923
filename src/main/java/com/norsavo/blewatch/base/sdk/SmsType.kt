/*
 * Declares two plain SMS constants, SEND and STOP, with no fields.
 */
package com.norsavo.blewatch.base.sdk

enum class SmsType {
    SEND,
    STOP
}
